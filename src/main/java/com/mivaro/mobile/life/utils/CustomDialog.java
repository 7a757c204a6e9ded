/*
 * Dialog with a custom layout holding a message and up to three buttons (positive, negative and
 * cancel), sized to 90% of the screen width. Each button setter shows its button only when given a
 * listener, and wraps that listener so the dialog dismisses after it runs. prepare then widens the
 * lone button when exactly one is visible, so it must be called after the setters.
 */
package com.mivaro.mobile.life.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;

@SuppressWarnings("deprecation")
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);
		// 设置宽度
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the width is changed. For example, a display 1080 px wide gives 972 px, and the int
		// cast truncates toward zero.
		lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
		getWindow().setAttributes(lp);
	}

	public void setMessage(CharSequence mMessage) {
		// This needs the content view set in onCreate; the view is looked up again on each call.
		TextView message = (TextView) findViewById(R.id.message);
		message.setText(mMessage);
	}

	public void setPositiveButton(CharSequence title, final View.OnClickListener mPositiveListener) {
		// A null listener leaves the button and its container as they are, so the layout decides
		// whether they show.
		if (mPositiveListener != null) {
			Button button = (Button) findViewById(R.id.button_positive);
			findViewById(R.id.layout_button_positive).setVisibility(View.VISIBLE);
			button.setSingleLine(true);
			button.setText(title);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The caller's listener runs first and the dialog dismisses afterwards, so the
					// dialog is still showing while the listener runs.
					mPositiveListener.onClick(v);
					CustomDialog.this.dismiss();
				}
			});
		}
	}

	public void setNegativeButton(CharSequence title, final View.OnClickListener mNegativeListener) {
		if (mNegativeListener != null) {
			Button button = (Button) findViewById(R.id.button_negative);
			findViewById(R.id.layout_button_negative).setVisibility(View.VISIBLE);
			button.setSingleLine(true);
			button.setText(title);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mNegativeListener.onClick(v);
					CustomDialog.this.dismiss();
				}
			});
		}
	}

	public void setOnCancelListener(final View.OnClickListener mCancelListener) {
		if (mCancelListener != null) {
			Button button = (Button) findViewById(R.id.button_cancel);
			findViewById(R.id.layout_button_cancel).setVisibility(View.VISIBLE);
			button.setSingleLine(true);
			// The cancel button always shows the pub_cancel text, since this setter takes no
			// title.
			button.setText(R.string.pub_cancel);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mCancelListener.onClick(v);
					CustomDialog.this.dismiss();
				}
			});
		}
	}

	public void prepare(Context mContext) {
		// Visibility is read from the containers that the setters showed, so it reflects the
		// latest setter calls.
		boolean isPosButton = findViewById(R.id.layout_button_positive).getVisibility() == View.VISIBLE ? true : false;
		boolean isNegButton = findViewById(R.id.layout_button_negative).getVisibility() == View.VISIBLE ? true : false;
		boolean isCancelButton = findViewById(R.id.layout_button_cancel).getVisibility() == View.VISIBLE ? true : false;

		// Exactly one visible button gets a fixed width of 150 dp with wrap-content height. With
		// two or three buttons visible, no branch matches and the layout's own sizing is kept.
		if (isPosButton && !isNegButton && !isCancelButton) {
			LinearLayout.LayoutParams reqLayout = new LinearLayout.LayoutParams(FunctionUtils.dip2px(mContext, 150.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout) findViewById(R.id.layout_button_positive)).setLayoutParams(reqLayout);
		}
		if (isNegButton && !isPosButton && !isCancelButton) {
			LinearLayout.LayoutParams reqLayout = new LinearLayout.LayoutParams(FunctionUtils.dip2px(mContext, 150.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout) findViewById(R.id.layout_button_negative)).setLayoutParams(reqLayout);

		}
		if (isCancelButton && !isPosButton && !isNegButton) {
			LinearLayout.LayoutParams reqLayout = new LinearLayout.LayoutParams(FunctionUtils.dip2px(mContext, 150.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout) findViewById(R.id.layout_button_cancel)).setLayoutParams(reqLayout);
		}
	}

}
