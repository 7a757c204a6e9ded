package com.mivaro.mobile.life.logical;

import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.mivaro.mobile.life.config.SuningLifeConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.LifeServer;

/**
 * The stand-in server up, the config set as the start sets it, and a handler that collects what the
 * processors send: requests run on the config's thread pool, so a test waits for the next message.
 */
class ServerReplies {

	private final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
	final Handler handler;

	ServerReplies() {
		LifeServer.start();
		new SuningLifeConfig();
		SuningLifeConfig.getInstance().setUrl("prd");
		HandlerThread thread = new HandlerThread("replies");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
	}

	/** The next message a processor sent, waiting up to 30 s. */
	Message next() throws InterruptedException {
		Message msg = messages.poll(30, TimeUnit.SECONDS);
		assertNotNull("no answer within 30 s", msg);
		return msg;
	}
}
