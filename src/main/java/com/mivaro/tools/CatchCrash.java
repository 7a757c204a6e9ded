package com.mivaro.tools;

import android.content.Context;

import com.mivaro.statistics.StatisticsProcessor;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records uncaught exceptions under the "crash" statistics key as time|stack trace, then hands
 * them on to the handler that was installed before.
 */
public class CatchCrash implements Thread.UncaughtExceptionHandler {

	private Context mContext;
	private Thread.UncaughtExceptionHandler mPrevious;

	public void init(Context context) {
		mContext = context.getApplicationContext();
		mPrevious = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			new GeneralInformationGet(mContext).saveInformationappend("crash",
					StatisticsProcessor.getCurrentTime() + "|" + sw.toString());
		} finally {
			if (mPrevious != null) {
				mPrevious.uncaughtException(thread, ex);
			}
		}
	}
}
