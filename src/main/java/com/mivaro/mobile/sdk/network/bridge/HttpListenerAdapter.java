package com.mivaro.mobile.sdk.network.bridge;

import com.mivaro.mobile.sdk.network.parser.Parser;

import java.io.IOException;

import org.json.JSONException;

/**
 * Hands a request's outcome to its parser. A response that cannot be parsed is reported through
 * parserError with Parser.JSON_PARSE_ERROR; runtime exceptions are left to the request, which
 * reports them as failures.
 */
public class HttpListenerAdapter implements IHttpListener {

	private Parser mParser;

	public void setParser(Parser parser) {
		mParser = parser;
	}

	@Override
	public void onHttpSuccess(String result, Object... httpEvent) {
		try {
			mParser.parser(result, httpEvent);
		} catch (JSONException e) {
			mParser.parserError(Parser.JSON_PARSE_ERROR, e.toString(), httpEvent);
		} catch (IOException e) {
			mParser.parserError(Parser.JSON_PARSE_ERROR, e.toString(), httpEvent);
		}
	}

	@Override
	public void onHttpFailure(int errorCode, String errMsg, Object... httpEvent) {
		mParser.parserError(errorCode, errMsg, httpEvent);
	}
}
