package com.mivaro.mobile.sdk.network.parser;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;

/**
 * Base for response parsers; parser() handles a raw response and parserError() handles a failed
 * request.
 */
public abstract class Parser {
	
	/**
	 * Error code used when the response text cannot be parsed as JSON.
	 */
	public final static int JSON_PARSE_ERROR = -1001;

	/**
	 * Parse the response
	 * 
	 * @param response
	 * @param params
	 * @throws JSONException
	 * @throws ParseException
	 * @throws IOException
	 */
	public abstract void parser(String response, Object... params) throws JSONException,
			ParseException, IOException;

	/**
	 * Parse the error handling
	 * 
	 * @param errorCode
	 * @param errorMsg
	 * @param params
	 */
	public abstract void parserError(int errorCode, String errorMsg, Object... params);

}
