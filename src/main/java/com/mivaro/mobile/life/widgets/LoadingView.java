package com.mivaro.mobile.life.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;

/**
 * The in-page loading indicator: a progress bar with a hint text while loading; on failure a
 * fail image with a retry button, or the hint text alone.
 */
public class LoadingView extends FrameLayout {

	/**
	 * What the retry button runs, normally the load that failed.
	 */
	public interface LoadEvent {
		void reload();
	}

	private View mProgressBar;
	private TextView mHiteText;
	private View mRetryBtn;
	private View mFailImage;
	private LoadEvent mLoadEvent;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.loadingview, this, true);
		mProgressBar = findViewById(R.id.loadprogressbar);
		mHiteText = (TextView) findViewById(R.id.hite_text);
		mRetryBtn = findViewById(R.id.retry);
		mFailImage = findViewById(R.id.fail_image);
		mRetryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back to the loading look, then run the load again.
				showRetryBtn(false);
				mLoadEvent.reload();
			}
		});
	}

	/**
	 * Shows only the hint text: no progress, no fail image, no retry.
	 */
	public void showTextOnly() {
		mProgressBar.setVisibility(View.GONE);
		mFailImage.setVisibility(View.GONE);
		mRetryBtn.setVisibility(View.GONE);
	}

	public void setLoadHiteText(String text) {
		mHiteText.setText(text);
	}

	/**
	 * true shows the failure look (fail image and retry button instead of the progress bar);
	 * false goes back to the loading look.
	 */
	public void showRetryBtn(boolean show) {
		mProgressBar.setVisibility(show ? View.GONE : View.VISIBLE);
		mFailImage.setVisibility(show ? View.VISIBLE : View.GONE);
		mRetryBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setLoadEvent(LoadEvent loadEvent) {
		mLoadEvent = loadEvent;
	}
}
