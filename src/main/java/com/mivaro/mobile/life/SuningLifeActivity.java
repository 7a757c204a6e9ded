/*
 * Abstract base for the app's activity-group screens, supplying title-bar helpers, an inner
 * loading view, alert, progress and toast helpers, network checks, tab switching and a
 * managed-dialog registry. Dialogs go through IDialogAccessor objects: registerDialog gives each
 * accessor an integer id equal to its list position, displayDialog shows it by that id or queues
 * it while paused, and onCreateDialog and onPrepareDialog map the id back to the accessor. The
 * paused flag, the pending queue and the set of displayed ids are kept in step by onPause,
 * onResume, save/restore and onDestroy. An exit broadcast registered in onCreate finishes the
 * activity.
 */
package com.mivaro.mobile.life;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.mobile.life.ui.component.SuningTabActivity;
import com.mivaro.mobile.life.utils.AlertUtil;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.utils.IDialogAccessor;
import com.mivaro.mobile.life.widgets.LoadingView;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.statistics.StatisticsProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SuningLifeActivity extends ActivityGroup {

    /**
     * Last dialog built by onCreateDialog; getDialogInstance returns it, and if creation throws it
     * is returned again unchanged.
     */
    protected Dialog mShowDialog;
    protected View mLoadView;
    /**
     * Set by both onPause variants and cleared by both onResume variants; while it is true,
     * displayDialog queues instead of showing.
     */
    protected boolean mIsPaused;
    /**
     * Shared by all instances; starts at 1 and is incremented on each no-argument onResume.
     */
    static int pageorder = 1;
    /**
     * Static, so the tab frame set through any subclass is seen by all of them; changeTab needs it
     * set first.
     */
    protected static SuningTabActivity mFrameActivity;
    protected IDialogAccessor mMutableDialogAccessor;
    protected IDialogAccessor mProgressDialogAccessor;
    /**
     * Accessors requested while paused; null until the first onResume creates it, then replaced
     * with a fresh list after every replay.
     */
    private List<IDialogAccessor> mPendingDialogs;
    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     */
    private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finish when the exit broadcast arrives.
            finish();
        }
    };

    public SuningLifeActivity() {
        Collections.synchronizedList(mDialogs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content must not be added to the window before this point, because requesting a window
        // feature after content is added fails.
        super.onCreate(savedInstanceState);
        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // register receiver for exit event
        registerReceiver(mLoggedOutReceiver, new IntentFilter("android.intent.action.ACTIVITYEXIT"));

        // These two accessors back the displayAlertMessage and displayProgressDialog overloads;
        // hideProgressDialog looks up the progress accessor's dialog id.
        mMutableDialogAccessor = AlertUtil.registerMutableDialogAccessor(this);
        mProgressDialogAccessor = AlertUtil.registerProgressDialogAccessor(this);

    }

    public void setSubPageTitle(int resId) {
        setSubPageTitle(getResources().getString(resId));
    }

    public void setSubPageTitle(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    /**
     * Shows the close button and makes it finish the given activity, which may be a different one
     * from this; nothing happens if the layout has no such button.
     */
    public void cancleToLastPage(final SuningLifeActivity activity) {
        Button btn = (Button) findViewById(R.id.btn_close);
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Shows the back button and routes its click to this activity's onBackPressed; nothing happens
     * if the layout has no such button.
     */
    public void backToLastPage(final SuningLifeActivity activity) {
        Button btn = (Button) findViewById(R.id.btn_back);
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuningLifeActivity.this.onBackPressed();
                }
            });
        }
    }

    public void hideTitleLayout() {
        RelativeLayout tv = (RelativeLayout) findViewById(R.id.serviceheader);
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * mLoadView must be assigned first. It is wrapped, centered, in a full-size RelativeLayout
     * padded 30dp from the top, added over the content, and started hidden, so
     * displayInnerLoadView and hideInnerLoadView only toggle its visibility.
     */
    public void addInnerLoadView() {
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(mLoadView, params);
        layout.setPadding(0, FunctionUtils.dip2px(this, 30), 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        addContentView(layout, layoutParams);
        mLoadView.setVisibility(View.GONE);
    }

    public void displayInnerLoadView() {
        mLoadView.setVisibility(View.VISIBLE);
    }

    public void hideInnerLoadView() {
        mLoadView.setVisibility(View.GONE);
    }

    /**
     * With onlyToast the indicator shows just the message; otherwise it shows a retry button wired
     * to asyncTask, and the message is not shown.
     */
    public void displayInnerErrorView(String message, LoadingView.LoadEvent asyncTask, boolean onlyToast) {
        LoadingView mLoadingView = (LoadingView) mLoadView.findViewById(R.id.loading_ind);
        if (onlyToast) {
            mLoadingView.showTextOnly();
            mLoadingView.setLoadHiteText(message);
        } else {
            mLoadingView.showRetryBtn(true);
            mLoadingView.setLoadEvent(asyncTask);
        }
    }

    public void displayAlertMessage(String msg) {
        AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor, getResources().getString(R.string.app_name), msg);
    }

    public void displayAlertMessage(int msgResId) {
        AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor, getResources().getString(R.string.app_name), getResources().getString(msgResId));
    }

    public void displayProgressDialog(int msgResId) {
        AlertUtil.displayProgressDialog(this, mProgressDialogAccessor, getResources().getString(msgResId));
    }

    public void displayProgressDialog(String msg) {
        AlertUtil.displayProgressDialog(this, mProgressDialogAccessor, msg);
    }

    public void displayAlertMessage(String title, String msg) {
        AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor, title, msg);
    }

    public void displayAlertMessage(int titleResId, int msgResId) {
        AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor, getResources().getString(titleResId), getResources().getString(msgResId));
    }

    /**
     * Removes the dialog only if its id is in the displayed set, so calling this when no progress
     * dialog is showing does nothing; removeDialog discards the dialog, so the next showing
     * rebuilds it through onCreateDialog.
     */
    public void hideProgressDialog() {

        Integer id = mDialogMap.get(mProgressDialogAccessor);
        if (mDisplayedDialogs.contains(id)) {
            removeDialog(id);
            mDisplayedDialogs.remove(id);
        }
    }

    /**
     * display dialog with custom positive/negtive button click listener
     */

    public void displayAlertMessage(String msg, View.OnClickListener posClick, View.OnClickListener negClick, String posTitle, String negTitle) {
        // A new accessor carrying the caller's listeners is built on each call instead of reusing
        // mMutableDialogAccessor.
        IDialogAccessor iaccessor = AlertUtil.registerMutableDialogAccessor(this, posClick, negClick, null);

        AlertUtil.displayTitleMessageDialog(this, iaccessor, getText(R.string.app_name), msg, posTitle, negTitle);
    }

    public void displayExitAppDialog() {

        String posTitle = getResources().getString(R.string.pub_confirm);
        String negTitle = getResources().getString(R.string.pub_cancel);
        View.OnClickListener posListener = new View.OnClickListener() {

            public void onClick(View v) {
                // Finishes this screen before asking the application to exit.
                SuningLifeActivity.this.finish();
                SuningLifeApplication.getInstance().exit();
            }
        };
        View.OnClickListener negListener = new View.OnClickListener() {

            // Cancel takes no action of its own.
            public void onClick(View v) {
            }
        };
        IDialogAccessor finishDialogAccessor = AlertUtil.registerMutableDialogAccessor(this, posListener, negListener, null);
        AlertUtil.displayTitleMessageDialog(this, finishDialogAccessor, getText(R.string.app_name), getText(R.string.exit_confirm), posTitle, negTitle);
    }

    /* Dialog handling: START */
    private List<IDialogAccessor> mDialogs = new ArrayList<IDialogAccessor>();
    /**
     * Maps each registered accessor to its id, which is its index in mDialogs.
     */
    private Map<IDialogAccessor, Integer> mDialogMap = new HashMap<IDialogAccessor, Integer>();
    /**
     * Ids currently shown; used to hide the progress dialog, to save visibility per id, and to
     * dismiss everything in onDestroy.
     */
    private Set<Integer> mDisplayedDialogs = new HashSet<Integer>();

    /**
     * Throws IllegalStateException for an accessor never passed to registerDialog. While paused
     * the accessor is queued for onResume; while finishing, nothing is shown or recorded.
     */
    public void displayDialog(IDialogAccessor accessor) {
        Integer id = mDialogMap.get(accessor);
        if (id == null) {
            throw new IllegalStateException("registerDialog must be called before displayDialog");
        }

        if (mIsPaused) {
            LogX.i(this, "Dialog (id=" + id + ") was not shown as the application was paused. Dialog will be shown onResume");
            mPendingDialogs.add(accessor);
            return;
        }

        if (!isFinishing()) {
            showDialog(id);
            mDisplayedDialogs.add(id);
        }

    }

    /**
     * Registering the same accessor twice is ignored, and it keeps its first id. Ids count up from
     * 0 in registration order, so the third new accessor gets id 2; save and restore rely on this
     * to match state by index.
     */
    public final synchronized void registerDialog(IDialogAccessor accessor) {
        // Look up the dialog object.
        final Map<IDialogAccessor, Integer> dialogMap = mDialogMap;
        if (dialogMap.containsKey(accessor)) {
            return;
        }

        final List<IDialogAccessor> dialogs = mDialogs;
        dialogMap.put(accessor, dialogs.size());
        dialogs.add(accessor);
    }

    public Dialog getDialogInstance() {
        return mShowDialog;
    }

    public void displayToastShort(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
    }

    public void displayToastShort(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void displayToastLong(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
    }

    public void displayToastLong(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false and shows a toast when there is no active network, and true otherwise.
     */
    public boolean checkCurrentNetWork() {
        boolean resultB = true;
        if (FunctionUtils.getActiveNetwork(this) == null) {
            resultB = false;
            displayToastShort(getString(R.string.get_intent_fail));
        }
        return resultB;
    }

    /**
     * Opposite sense to the no-argument overload: returns true, after toasting the given error,
     * only when there is no active network.
     */
    public boolean checkCurrentNetWork(String error) {
        boolean resultB = false;
        if (FunctionUtils.getActiveNetwork(this) == null) {
            resultB = true;
            displayToastShort(error);
        }
        return resultB;
    }

    public void setFrameActivity(SuningTabActivity activity) {
        mFrameActivity = activity;
    }

    /**
     * Logs an error instead of throwing when no frame activity has been set.
     */
    public void changeTab(int index) {
        if (mFrameActivity == null) {
            LogX.je(this, new RuntimeException("The frame activity is not initialized!"));
        } else {
            mFrameActivity.setTab(index);
        }
    }

    public void onTabVisibilityChange(boolean isHide) {

    }

    /**
     * A null or empty action falls back to the tab-home action; FLAG_ACTIVITY_CLEAR_TOP brings a
     * running SuningTabActivity forward and closes the activities above it.
     */
    public void startHomeActivity(String action) {
        Intent intent = new Intent();
        if (TextUtils.isEmpty(action)) {
            intent.setAction("com.mivaro.mobile.ebuy.tabChanedHome");
        } else {
            intent.setAction(action);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, SuningTabActivity.class);
        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        try {
            // Look up the dialog instance.
            final int size = mDialogs.size();
            // Ids come from registerDialog, so id % size is normally the id itself, e.g. id 2 with
            // 3 accessors gives 2. With none registered the modulo throws ArithmeticException,
            // which is caught and logged, and the previous mShowDialog is returned.
            mShowDialog = mDialogs.get(id % size).create();
        } catch (RuntimeException e) {
            LogX.je(this, e);
        }
        return mShowDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        final int size = mDialogs.size();
        // Lets the accessor refresh the reused dialog before each showing.
        mDialogs.get(id % size).prepare(dialog);
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each accessor saves its state under its index, next to a dialog_visibility flag
        // recording whether that id was shown.
        for (int i = mDialogs.size() - 1; i >= 0; i--) {
            mDialogs.get(i).saveState(outState, i);
            outState.putBoolean("dialog_visibility" + i, mDisplayedDialogs.contains(i));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // State is matched by index, so accessors must be registered in the same order as before
        // saving for each state to reach the right accessor.
        for (int i = mDialogs.size() - 1; i >= 0; i--) {
            mDialogs.get(i).restoreState(savedInstanceState, i);
            String str = "dialog_visibility" + i;
            if (savedInstanceState.getBoolean(str)) {
                mDisplayedDialogs.add(i);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A NullPointerException from the statistics call is logged and swallowed, so the
            // resume goes on.
            StatisticsProcessor.onResume(this);
        } catch (NullPointerException ne) {
            LogX.e("daxianfeng", "大先锋上的异常捕获！");
        }

        // Cleared before the replay so that displayDialog shows the queued dialogs instead of
        // adding them back to the list being iterated.
        mIsPaused = false;
        if (mPendingDialogs != null) {
            // Show the dialogs again
            for (Iterator<IDialogAccessor> iter = mPendingDialogs.iterator(); iter.hasNext(); ) {
                displayDialog(iter.next());
            }
        }
        // Replaced after the replay; on the first resume this also creates the queue.
        mPendingDialogs = new ArrayList<IDialogAccessor>();
        pageorder++;
    }

    /**
     * Frame variant: the same dialog replay as onResume, but with no statistics call and no
     * pageorder increment.
     */
    protected void onResume(boolean isframe) {
        super.onResume();

        mIsPaused = false;
        if (mPendingDialogs != null) {
            // Show the dialogs again
            for (Iterator<IDialogAccessor> iter = mPendingDialogs.iterator(); iter.hasNext(); ) {
                displayDialog(iter.next());
            }
        }
        mPendingDialogs = new ArrayList<IDialogAccessor>();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    /**
     * Frame variant of onPause; it also marks the screen paused, so later dialog requests are
     * queued.
     */
    protected void onPause(boolean isframe) {
        super.onPause();
        mIsPaused = true;
    }

    /**
     * Kills all managed dialogs. Called when the activity is being destroyed
     */
    @Override
    protected void onDestroy() {
        // Dismisses every dialog still shown before the window goes away, then empties the set.
        if (mDisplayedDialogs != null) {
            for (Iterator<Integer> iter = mDisplayedDialogs.iterator(); iter.hasNext(); ) {
                dismissDialog(iter.next());
            }
            mDisplayedDialogs.clear();
        }

        super.onDestroy();
        // Unregistered after super.onDestroy, pairing the registration in onCreate.
        unregisterReceiver(mLoggedOutReceiver);

    }

    /**
     * Show a short toast and finish the activity.
     */
    protected void quitClose(CharSequence msg) {

        // The toast is shown before finish, so the message still appears while the screen closes.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }
}
