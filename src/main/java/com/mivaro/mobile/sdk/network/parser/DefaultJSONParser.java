package com.mivaro.mobile.sdk.network.parser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a response as one JSON object into a map of holders and passes it to the listener.
 */
public class DefaultJSONParser extends Parser {

	private IJSONParseOverListener mListener;

	public DefaultJSONParser(IJSONParseOverListener listener) {
		mListener = listener;
	}

	@Override
	public void parser(String response, Object... params) throws JSONException {
		Map<String, JSONDataHolder> map = new HashMap<String, JSONDataHolder>();
		JSONDataHolder.buildJSONMap(map, new JSONObject(response));
		mListener.onParseOver(map);
	}

	@Override
	public void parserError(int errorCode, String errorMsg, Object... params) {
		mListener.onParseError(errorCode, errorMsg);
	}
}
