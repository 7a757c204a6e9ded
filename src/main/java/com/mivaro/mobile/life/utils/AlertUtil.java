/*
 * Shows activity dialogs through accessor objects. A register method builds a
 * ProgressDialogAccessor or a MutableDialogAccessor and registers it with the activity, and a
 * display method later fills that accessor's bundle and asks the activity to show it. The display
 * order matters: getBundle clears and returns the bundle, the puts fill it, updateDialogInfos
 * copies the values into fields, and only then does displayDialog run. The accessor's create and
 * prepare build and fill the dialog from those fields, while saveState and restoreState keep the
 * fields under index-suffixed keys. Each public method comes as a pair, one for each activity base
 * class, with identical bodies.
 */
package com.mivaro.mobile.life.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeFragmentActivity;

public class AlertUtil {

	/**
	 * Shared message for the RuntimeException thrown when an accessor's bundle is null.
	 */
	private static final String errorMessage = "paramBundle is null in setDialogInfos().";

	public static void displayTitleMessageDialog(SuningLifeActivity acitvity, IDialogAccessor accessor, CharSequence title, CharSequence message) {
		// The positive button reads the pub_confirm string and the negative title is null. The
		// negative button still appears only if the accessor was registered with a negative
		// listener, because CustomDialog shows buttons by listener, not by title.
		String posTitle = acitvity.getResources().getString(R.string.pub_confirm);
		displayTitleMessageDialog(acitvity, accessor, title, message, posTitle, null);
	}

	public static void displayTitleMessageDialog(SuningLifeFragmentActivity acitvity, IDialogAccessor accessor, CharSequence title, CharSequence message) {
		String posTitle = acitvity.getResources().getString(R.string.pub_confirm);
		displayTitleMessageDialog(acitvity, accessor, title, message, posTitle, null);
	}

	public static void displayTitleMessageDialog(SuningLifeActivity activity, IDialogAccessor accessor, CharSequence titile, CharSequence message,
			CharSequence posTitle, CharSequence negTitle) {
		// getBundle clears the bundle, so every key from an earlier call is gone before these four
		// are written. A null negTitle is stored as null.
		Bundle bundle = accessor.getBundle();
		bundle.putCharSequence(MutableDialogAccessor.TITLE, titile);
		bundle.putCharSequence(MutableDialogAccessor.MESSAGE, message);
		bundle.putCharSequence(MutableDialogAccessor.POSITIVE_TITLE, posTitle);
		bundle.putCharSequence(MutableDialogAccessor.NEGATIVE_TITLE, negTitle);

		// Copies the bundle into the accessor's fields. Without this call the dialog would show
		// the texts from the previous update.
		accessor.updateDialogInfos();
		activity.displayDialog(accessor);

	}

	public static void displayTitleMessageDialog(SuningLifeFragmentActivity activity, IDialogAccessor accessor, CharSequence titile, CharSequence message,
			CharSequence posTitle, CharSequence negTitle) {
		Bundle bundle = accessor.getBundle();
		bundle.putCharSequence(MutableDialogAccessor.TITLE, titile);
		bundle.putCharSequence(MutableDialogAccessor.MESSAGE, message);
		bundle.putCharSequence(MutableDialogAccessor.POSITIVE_TITLE, posTitle);
		bundle.putCharSequence(MutableDialogAccessor.NEGATIVE_TITLE, negTitle);

		accessor.updateDialogInfos();
		activity.displayDialog(accessor);

	}

	public static void displayProgressDialog(SuningLifeActivity activity, IDialogAccessor accessor, CharSequence message) {
		/**
		 * dialog title must not be null
		 */
		Bundle bundle = accessor.getBundle();
		bundle.putCharSequence(ProgressDialogAccessor.TITLE, activity.getResources().getString(R.string.app_name));
		// The message must be non-null, because ProgressDialogAccessor.prepare calls length() on
		// it.
		bundle.putCharSequence(ProgressDialogAccessor.MESSAGE, message);

		accessor.updateDialogInfos();
		activity.displayDialog(accessor);

	}

	public static void displayProgressDialog(SuningLifeFragmentActivity activity, IDialogAccessor accessor, CharSequence message) {
		/**
		 * dialog title must not be null
		 */
		Bundle bundle = accessor.getBundle();
		bundle.putCharSequence(ProgressDialogAccessor.TITLE, activity.getResources().getString(R.string.app_name));
		bundle.putCharSequence(ProgressDialogAccessor.MESSAGE, message);

		accessor.updateDialogInfos();
		activity.displayDialog(accessor);

	}

	public static IDialogAccessor registerProgressDialogAccessor(SuningLifeActivity activity) {
		// The accessor is registered before any display call, so the activity already holds it
		// when displayProgressDialog later fills it.
		IDialogAccessor accessor = new ProgressDialogAccessor(activity);
		activity.registerDialog(accessor);
		return accessor;
	}

	public static IDialogAccessor registerProgressDialogAccessor(SuningLifeFragmentActivity activity) {
		IDialogAccessor accessor = new ProgressDialogAccessor(activity);
		activity.registerDialog(accessor);
		return accessor;
	}

	public static IDialogAccessor registerMutableDialogAccessor(SuningLifeActivity activity) {
		// The empty positive listener is non-null, so CustomDialog still shows the positive
		// button, whose own wrapper dismisses the dialog after this no-op runs. The negative and
		// cancel listeners are null, so those buttons are left untouched.
		View.OnClickListener posListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
		IDialogAccessor accessor = new MutableDialogAccessor(activity, posListener, null, null);
		activity.registerDialog(accessor);
		return accessor;
	}

	public static IDialogAccessor registerMutableDialogAccessor(SuningLifeFragmentActivity activity) {
		View.OnClickListener posListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
		IDialogAccessor accessor = new MutableDialogAccessor(activity, posListener, null, null);
		activity.registerDialog(accessor);
		return accessor;
	}

	public static IDialogAccessor registerMutableDialogAccessor(SuningLifeActivity activity, View.OnClickListener posListener, View.OnClickListener negListener,
			View.OnClickListener cancelListener) {
		IDialogAccessor accessor = new MutableDialogAccessor(activity, posListener, negListener, cancelListener);
		activity.registerDialog(accessor);
		return accessor;
	}

	public static IDialogAccessor registerMutableDialogAccessor(SuningLifeFragmentActivity activity, View.OnClickListener posListener,
			View.OnClickListener negListener, View.OnClickListener cancelListener) {
		IDialogAccessor accessor = new MutableDialogAccessor(activity, posListener, negListener, cancelListener);
		activity.registerDialog(accessor);
		return accessor;
	}

	/**
	 * Drives a spinner ProgressDialog: create builds it, and prepare swaps in the custom progress
	 * layout and the message. The title and message move between the bundle, the fields and saved
	 * state, but create always sets the app_name string as the title.
	 */
	@SuppressWarnings("deprecation")
	public static class ProgressDialogAccessor implements IDialogAccessor {

		private static final String TITLE = "title";
		private static final String MESSAGE = "message";
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private Bundle mBundle;
		private ProgressBar mProgress;

		private ProgressDialogAccessor(Context context) {
			mContext = context;
			mBundle = new Bundle();
		}

		@Override
		public Dialog create() {
			// The anonymous subclass catches the view passed to setView and keeps its progress bar
			// in mProgress. prepare uses that bar, so it needs a dialog made here whose view has
			// already been set.
			ProgressDialog progressDialog = new ProgressDialog(mContext) {
				@Override
				public void setView(View view) {
					super.setView(view);
					mProgress = (ProgressBar) view.findViewById(android.R.id.progress);
				}
			};
			progressDialog.setIcon(R.drawable.icon);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The back action can cancel the dialog, but a touch outside it cannot.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			return progressDialog;

		}

		@Override
		public void prepare(Dialog dialog) {

			ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setContentView(R.layout.progress_dialog_custom);
			// An empty message leaves the message view at the layout's own visibility; only a
			// non-empty message is written and made visible.
			if (mMessage.length() > 0) {
				TextView message = (TextView) progressDialog.findViewById(R.id.message);
				message.setText(mMessage);
				message.setVisibility(View.VISIBLE);
			}
			mProgress.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);

		}

		@Override
		public void restoreState(Bundle bundle, int index) {
			// The passed bundle becomes mBundle, and later getBundle calls clear and reuse it.
			mBundle = bundle;
			if (mBundle == null) {
				throw new RuntimeException(errorMessage);
			}
			// Keys carry the index so several dialogs can share one saved bundle; for example,
			// index 2 reads dialog_title2 and dialog_message2.
			mTitle = mBundle.getCharSequence("dialog_title" + index);
			mMessage = mBundle.getCharSequence("dialog_message" + index);
		}

		@Override
		public void saveState(Bundle bundle, int index) {
			mBundle = bundle;
			if (mBundle == null) {
				throw new RuntimeException(errorMessage);
			}
			mBundle.putCharSequence("dialog_title" + index, mTitle);
			mBundle.putCharSequence("dialog_message" + index, mMessage);
		}

		@Override
		public Bundle getBundle() {
			if (mBundle == null) {
				throw new RuntimeException(errorMessage);
			}
			// Clearing before returning gives every caller an empty bundle, so values never carry
			// over from one display to the next.
			mBundle.clear();
			return mBundle;
		}

		@Override
		public void updateDialogInfos() {
			if (mBundle == null) {
				throw new RuntimeException(errorMessage);
			} else {
				// getCharSequence keeps styled text as well as plain strings in this copy.
				mTitle = mBundle.getCharSequence(TITLE);
				mMessage = mBundle.getCharSequence(MESSAGE);
			}
		}

	}

	/**
	 * Drives a CustomDialog with up to three buttons. The listeners are fixed at construction,
	 * while the title, message and button texts change on each display through the bundle.
	 */
	public static class MutableDialogAccessor implements IDialogAccessor {
		private static final String TITLE = "title";
		private static final String MESSAGE = "message";
		private static final String POSITIVE_TITLE = "positive_title";
		private static final String NEGATIVE_TITLE = "negative_title";
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveTitle;
		private CharSequence mNegativeTitle;
		private final View.OnClickListener mPositiveListener;
		private final View.OnClickListener mNegativeListener;
		private final View.OnClickListener mCancelListener;
		private Bundle mBundle;
		private CustomDialog mCustomDialog;

		private MutableDialogAccessor(Context context, View.OnClickListener posListener, View.OnClickListener negLinstner, View.OnClickListener cancelListener) {
			mContext = context;
			mPositiveListener = posListener;
			mNegativeListener = negLinstner;
			mCancelListener = cancelListener;
			mBundle = new Bundle();
		}

		@Override
		public Bundle getBundle() {
			if (mBundle == null) {
				throw new RuntimeException(errorMessage);
			}
			mBundle.clear();
			return mBundle;
		}

		@Override
		public void updateDialogInfos() {
			if (mBundle == null) {
				throw new RuntimeException(errorMessage);
			} else {
				mTitle = mBundle.getCharSequence(TITLE);
				mMessage = mBundle.getCharSequence(MESSAGE);
				mPositiveTitle = mBundle.getCharSequence(POSITIVE_TITLE);
				mNegativeTitle = mBundle.getCharSequence(NEGATIVE_TITLE);
			}
		}

		@Override
		public Dialog create() {
			// The dialog is kept so that getDialog can return it; before create runs, getDialog
			// returns null.
			mCustomDialog = new CustomDialog(mContext, R.style.customdialog);
			return mCustomDialog;
		}

		public CustomDialog getDialog() {
			return mCustomDialog;
		}

		@Override
		public void prepare(Dialog dialog) {
			// The cast requires a dialog built by create. The button setters look up views in the
			// content view, so this must run after the dialog's onCreate. alertDialog.prepare
			// comes last because it reads the visibilities the setters have just set.
			CustomDialog alertDialog = (CustomDialog) dialog;
			alertDialog.setTitle(mTitle);
			alertDialog.setMessage(mMessage);
			alertDialog.setPositiveButton(mPositiveTitle, mPositiveListener);
			alertDialog.setNegativeButton(mNegativeTitle, mNegativeListener);
			alertDialog.setOnCancelListener(mCancelListener);
			alertDialog.prepare(mContext);
		}

		@Override
		public void restoreState(Bundle bundle, int index) {
			// Unlike ProgressDialogAccessor, this uses the passed bundle directly, neither
			// checking it for null nor keeping it. The keys end in the index, for example
			// dialog_pos_title0 for index 0.
			mTitle = bundle.getCharSequence("dialog_title" + index);
			mMessage = bundle.getCharSequence("dialog_message" + index);
			mPositiveTitle = bundle.getCharSequence("dialog_pos_title" + index);
			mNegativeTitle = bundle.getCharSequence("dialog_neg_title" + index);
		}

		@Override
		public void saveState(Bundle bundle, int index) {
			bundle.putCharSequence("dialog_title" + index, mTitle);
			bundle.putCharSequence("dialog_message" + index, mMessage);
			bundle.putCharSequence("dialog_pos_title" + index, mPositiveTitle);
			bundle.putCharSequence("dialog_neg_title" + index, mNegativeTitle);
		}

	}

}
