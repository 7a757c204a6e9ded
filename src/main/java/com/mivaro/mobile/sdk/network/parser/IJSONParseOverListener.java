/*
 * Receives a parser's outcome: a key-to-holder map, an error code and message, or action strings.
 */
package com.mivaro.mobile.sdk.network.parser;

import java.util.Map;

public interface IJSONParseOverListener {
	public abstract void onParseOver(Map<String, JSONDataHolder> jsonDataHolder);
	public abstract void onParseError(int errorCode, String errorMsg);
	public abstract void sendRequest(String ...action);
}
