/*
 * Base activity that gives every screen shared title, toast, alert and progress-dialog helpers
 * plus a managed-dialog registry. Dialogs are registered as IDialogAccessor objects whose list
 * index becomes the id passed to showDialog, and onCreateDialog and onPrepareDialog map that id
 * back to the accessor. While paused, displayDialog queues requests that onResume replays; shown
 * ids are tracked so hideProgressDialog, state saving and onDestroy can dismiss or restore them.
 * Each instance also listens on the application context for the ACTIVITYEXIT broadcast and
 * finishes itself, and registerDialog must be called for an accessor before displayDialog.
 */
package com.mivaro.mobile.life;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.mobile.life.ui.component.SuningTabActivity;
import com.mivaro.mobile.life.utils.AlertUtil;
import com.mivaro.mobile.life.utils.IDialogAccessor;
import com.mivaro.mobile.sdk.helper.LogX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * 所有Activity的基类
 * 
 */

public class SuningLifeFragmentActivity extends FragmentActivity

{
    protected View mLoadView;
    public static final String TAB_ID_GROUP_BUY = "groupbuy";
    public static int pageorder = 1;
   
    
    /**最近创建的对话框*/
    protected Dialog mShowDialog;
    
    /**
     * 接收广播是否关闭页面
     */
    private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	// Fired by the ACTIVITYEXIT broadcast from SuningLifeApplication.exit, closing this
        	// screen.
        	finish();
        }
    };
    
    
    /**
     * Static, so one tab frame is shared by all activities; set through setFrameActivity and read
     * by changeTab and getLastTab.
     */
    protected static SuningTabActivity mFrameActivity;
    protected boolean mIsPaused;
    protected IDialogAccessor mMutableDialogAccessor;
    protected IDialogAccessor mProgressDialogAccessor;

    public void setSubPageTitle(int resourceId)
    {
        Resources res = getResources();
        setSubPageTitle(res.getString(resourceId));
    }

    /**
     * @title 设置Title文本的内容
     * @param text
     *            需要显示的文本内容
     */
    public void setSubPageTitle(CharSequence text)
    {
    	// Layouts without a title view are skipped silently.
    	TextView titleView = (TextView) findViewById(R.id.title);
    	if(titleView!=null)
    		titleView.setText(text);
    }
    
    /**
     * 设置取消按钮
     */
    public void cancleToLastPage(SuningLifeFragmentActivity mActivity)
    {
    	// finish is called on the passed activity, which need not be this one.
    	final SuningLifeFragmentActivity activity = mActivity;
    	Button btn = (Button) findViewById(R.id.btn_close);
    	if(btn!=null)
    	{
    		btn.setVisibility(View.VISIBLE);
    		btn.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View arg0)
				{
					activity.finish();
				}
    		});
    	}
    }
    
    /**
     * 隐藏头部
     */
    public void hideTitleLayout()
    {
        RelativeLayout serviceheader = (RelativeLayout) findViewById(R.id.serviceheader);
        if(serviceheader!=null)
        		serviceheader.setVisibility(View.GONE);
    }
	
	
    @Override
    protected void onCreate(Bundle arg0)
    {
    	// 自定义标题栏，没有默认title
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);
        // Registered on the application context rather than the activity, so onDestroy must
        // unregister it.
        getApplication().registerReceiver(mLoggedOutReceiver,
                new IntentFilter("android.intent.action.ACTIVITYEXIT"));
        // Both accessors come from AlertUtil; displayAlertMessage and the progress helpers reuse
        // them.
        mMutableDialogAccessor = AlertUtil.registerMutableDialogAccessor(this);
        mProgressDialogAccessor = AlertUtil.registerProgressDialogAccessor(this);
    
    }
   
    
    /**
     * 注册Dialog
     * 
     * @param dialog
     */
    public synchronized final void registerDialog(IDialogAccessor dialog) {
    	// An accessor already registered keeps its original id; a new one gets the next index, so
    	// ids match positions in mDialogs.
    	if (!mDialogMap.containsKey(dialog)) {
			mDialogMap.put(dialog, mDialogs.size());
			mDialogs.add(dialog);
		}
	}

	/**
	 * 显示对话框
	 * @param dialog
	 */
	public void displayDialog(IDialogAccessor dialog) {
		Integer id = mDialogMap.get(dialog);
		if (id == null) {
			// Unregistered accessors are rejected with IllegalStateException.
			throw new IllegalStateException(
					"registerDialog must be called before displayDialog");
		}
		// While paused the request is queued for onResume instead of being shown.
		if (mIsPaused == true) {
			LogX.i(this, "Dialog (id=" + id
							+ ") was not shown as the application was paused. Dialog will be shown onResume");
			mPendingDialogs.add(dialog);
			return;
		}
		// A finishing activity neither shows the dialog nor records it as displayed.
		if(this.isFinishing()==false){
			showDialog(id);
			mDisplayedDialogs.add(id);		
		}
	}
    
    
    /**
     * 设置底部菜单的主窗口，当需要操作底部菜单时，应执行该方法
     * @param frame
     */
    public void setFrameActivity(SuningTabActivity frame)
    {
    	// Overwrites the static frame for every activity.
    	mFrameActivity = frame;
    }
    
    /**
     * 底部菜单是否显示，供子类重载
     * @param show 如果为true则底部菜单显示，false则菜单隐藏
     */
    public void onTabVisibilityChange(boolean show)
    {
    	//Do nothing, to be overridden by subclasses.
    }
    
    /**
     * @title 跳转至指定Tab
     */
    public void changeTab(int index)
    {
    	// Without a frame the error is logged and the call returns without changing tab.
    	if(mFrameActivity == null)
    	{
    		LogX.je(this, new RuntimeException("The frame activity is not initialized!"));
    		return;
    	}
    	mFrameActivity.setTab(index);
    }
    
    /**
     * @return 获得上一个跳转至的Tab
     */
    public String getLastTab()
    {
    	if(mFrameActivity == null)
    	{
    		LogX.je(this, new RuntimeException("The frame activity is not initialized!"));
    		// Returns null when no frame is set.
    		return null;
    	}
    	return mFrameActivity.mLastTab;
    }
    
    
    
    
	/**
	 * @title 显示Toast
	 * @param resId
	 *            字符串编号
	 */
	public void displayToastShort(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @title 显示Toast
	 * @param msg
	 *            字符串内容
	 */
	public void displayToastShort(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @title 显示Toast
	 * @param resId
	 *            字符串编号
	 */
	public void displayToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * @title 显示Toast
	 * @param msg
	 *            字符串内容
	 */
	public void displayToastLong(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void displayAlertMessage(String message) {
		AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor,
				getResources().getString(R.string.app_name), message);
	}

	public void displayAlertMessage(int messageId) {
		AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor,
				getResources().getString(R.string.app_name), getResources()
						.getString(messageId));
	}

	public void displayAlertMessage(String title, String message) {
		AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor,
				title, message);
	}

	public void displayAlertMessage(int titleId, int messageId) {
		AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor,
				getResources().getString(titleId), getResources().getString(
						messageId));
	}
	
	public void displayAlertMessage(String message, View.OnClickListener positiveClickListener,
			View.OnClickListener negativeClickListener, String positiveLable,
			String negativeLable) {
		// Builds a fresh accessor carrying the given listeners for this one message instead of
		// using the shared mMutableDialogAccessor.
		IDialogAccessor iaccessor = AlertUtil.registerMutableDialogAccessor(
				this, positiveClickListener, negativeClickListener, null);
		AlertUtil.displayTitleMessageDialog(this, iaccessor, getText(R.string.app_name),
				message, positiveLable, negativeLable);
	}

	public void displayProgressDialog(int resId) {
		AlertUtil.displayProgressDialog(this, mProgressDialogAccessor,
				getResources().getString(resId));
	}

	/**
	 * @title 显示progress对话框
	 * @param message
	 *            对话框内容
	 */
	public void displayProgressDialog(String message) {
		AlertUtil.displayProgressDialog(this, mProgressDialogAccessor, message);
	}

	public void hideProgressDialog() {
		// If the progress accessor was never registered, id is null and the set lookup finds
		// nothing, so nothing happens; removeDialog also drops the cached dialog so the next
		// display recreates it.
		Integer id = mDialogMap.get(mProgressDialogAccessor);
		if (mDisplayedDialogs.contains(id)) {
			removeDialog(id);
			mDisplayedDialogs.remove(id);
		}
	}
	
	/** The list of all registered dialogs */
	private List<IDialogAccessor> mDialogs = new ArrayList<IDialogAccessor>();
	/**
	 * Null until the first onResume creates it.
	 */
	private List<IDialogAccessor> mPendingDialogs;
	/** The map of all registered dialogs */
	private Map<IDialogAccessor, Integer> mDialogMap = new HashMap<IDialogAccessor, Integer>();
	/** List of displayed dialogs */
	private Set<Integer> mDisplayedDialogs = new HashSet<Integer>();
	
	public SuningLifeFragmentActivity() {
		Collections.synchronizedList(mDialogs);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		try {
			int numDialogs = mDialogs.size();
			// Since ids are list indices, id % size maps each registered id to its own accessor,
			// e.g. with three dialogs id 2 gives index 2; a RuntimeException is logged and the
			// previous mShowDialog is returned instead.
			mShowDialog = mDialogs.get(id % numDialogs).create();
		} catch (RuntimeException e) {
			LogX.je(this, e);
		}
		return mShowDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		int numDialogs = mDialogs.size();
		IDialogAccessor dialogAccessor = mDialogs.get(id % numDialogs);

		// The accessor refreshes the reused dialog before each show.
		dialogAccessor.prepare(dialog);
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Each accessor saves its own state under its index, plus a dialog_visibility flag telling
		// whether that id was showing.
		for (int i = mDialogs.size() - 1; i >= 0; i--) {
			mDialogs.get(i).saveState(outState, i);
			outState.putBoolean("dialog_visibility" + i, mDisplayedDialogs
					.contains(i));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoration relies on the accessors being registered again in the same order, so index i
		// refers to the same dialog as when saved.
		for (int i = mDialogs.size() - 1; i >= 0; i--) {
			mDialogs.get(i).restoreState(savedInstanceState, i);
			String key = "dialog_visibility" + i;
			if (savedInstanceState.getBoolean(key)) {
				mDisplayedDialogs.add(i);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsPaused = false;

		// Queued requests are replayed now that mIsPaused is false, so none is queued again while
		// iterating; the list is then replaced with an empty one.
		if (mPendingDialogs != null) {
			for (Iterator<IDialogAccessor> iter = mPendingDialogs.iterator(); iter
					.hasNext();) {
				displayDialog(iter.next());
			}
		}
		mPendingDialogs = new ArrayList<IDialogAccessor>();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Makes displayDialog queue requests instead of showing them until onResume.
		mIsPaused = true;
	}

	@Override
	protected void onDestroy() {
		if (mDisplayedDialogs != null) {
			for (Iterator<Integer> iter = mDisplayedDialogs.iterator(); iter
					.hasNext();) {
				// Dismisses each dialog still showing before the activity goes away.
				dismissDialog(iter.next());
			}
			mDisplayedDialogs.clear();
		}
		// Pairs with the registration in onCreate.
		getApplication().unregisterReceiver(mLoggedOutReceiver);
		super.onDestroy();
	}
}
