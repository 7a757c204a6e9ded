/*
 * Sets this adapter's parser to a DefaultJSONParser built around the given listener, so parse
 * callbacks go to that listener.
 */
package com.mivaro.mobile.sdk.network.bridge;

import com.mivaro.mobile.sdk.network.parser.DefaultJSONParser;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;

public class DefaultJSONListener extends HttpListenerAdapter {
	
	public DefaultJSONListener(IJSONParseOverListener parseOverListener){
		setParser(new DefaultJSONParser(parseOverListener));
	}

}
