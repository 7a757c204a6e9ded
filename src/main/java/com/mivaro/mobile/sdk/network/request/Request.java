package com.mivaro.mobile.sdk.network.request;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.sdk.network.IHttpConnectionFactory;

/**
 * Base of all requests. A request is sent on the config's thread pool: httpPost/httpGet fetch
 * the connection factory from the current config at send time (the config may be replaced), set
 * its timeout from getTimeOutDuration(), and run httpConnect on a pool thread. The listener, and
 * so the parser, is therefore called on that worker thread; processors post their results to
 * their handlers.
 */
public abstract class Request {

	protected IHttpConnectionFactory mHttpFactory;

	/**
	 * Passed back to the listener as the event object of every callback.
	 */
	protected Object mBindObj;

	/**
	 * addNVS true sends the parameters as a POST body, false as a query string (GET).
	 */
	protected abstract void httpConnect(boolean addNVS);

	/**
	 * Connect and read timeout in milliseconds.
	 */
	protected int getTimeOutDuration() {
		return 20000;
	}

	public void httpPost() {
		send(true);
	}

	public void httpGet() {
		send(false);
	}

	private void send(final boolean addNVS) {
		SuningLifeConfig config = SuningLifeConfig.getInstance();
		mHttpFactory = config.getConnectionFactory();
		mHttpFactory.setTimeOut(getTimeOutDuration());
		config.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				httpConnect(addNVS);
			}
		});
	}
}
