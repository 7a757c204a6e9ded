/*
 * Builds the More tab screen. Six rows share one onClick, which dispatches to adding a merchant, a
 * manual version check, a feedback dialog, clearing the image cache, the about page or a call to
 * customer service. Every onResume starts a VersionProcessor request with the installed version
 * code. mHandler then switches the update row between a new-version marker and a disabled
 * up-to-date notice. The back key is taken over to switch to tab 0 instead of closing the
 * activity.
 */
package com.mivaro.mobile.life.ui.more;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.logical.home.VersionProcessor;
import com.mivaro.mobile.life.ui.more.dialog.FeedBackDialog;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.utils.VersionUpdate;

/**
 * 更多页面
 *
 */
public class MoreActivity extends SuningLifeActivity implements View.OnClickListener {
    
    private RelativeLayout addMerchantRl,updateVerRl, feedBackRl, clearStoreRl, aboutUsRl, serviceTelRl;
    private ImageView newUpdateFlagImg;
    private TextView mUpdateTips;
    private ImageView mUpdateArrow;
    
    /**
     * Only the two version messages are handled. Until one arrives, the status text keeps the
     * checking message set in onResume.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SuningLifeHandleMessage.MSG_GET_SELF_VERSION_SUCCESS: //有新版本,显示更新标志
                newUpdateFlagImg.setVisibility(View.VISIBLE);
                mUpdateArrow.setVisibility(View.VISIBLE);
                mUpdateTips.setVisibility(View.GONE);
                // Re-enables the row after an earlier up-to-date result made it unclickable.
                updateVerRl.setClickable(true);
                break;
            // The code treats this message as meaning the installed build is current, so the arrow
            // and marker are hidden and the row stops reacting to taps.
            case SuningLifeHandleMessage.MSG_GET_VERSION_JSON_ERROR: //如果是最新版本,则显示已经是最新版本提示
                newUpdateFlagImg.setVisibility(View.GONE);
                mUpdateArrow.setVisibility(View.GONE);
                mUpdateTips.setText("已经是最新版本");
                mUpdateTips.setVisibility(View.VISIBLE);
                updateVerRl.setClickable(false);
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setSubPageTitle(R.string.more_title);
        initView();
        initListener();
        
    }
    
    private void initView() {
        addMerchantRl = (RelativeLayout) findViewById(R.id.addMerchantRl);
        updateVerRl = (RelativeLayout) findViewById(R.id.updateVerRl);
        feedBackRl = (RelativeLayout) findViewById(R.id.feedBackRl);
        clearStoreRl = (RelativeLayout) findViewById(R.id.clearStoreRl);
        aboutUsRl = (RelativeLayout) findViewById(R.id.aboutUsRl);
        serviceTelRl = (RelativeLayout) findViewById(R.id.serviceTelRl);
        newUpdateFlagImg = (ImageView) findViewById(R.id.newUpdateFlagImg);
        mUpdateArrow = (ImageView) findViewById(R.id.ivUpdateFlagArrow);
        mUpdateTips = (TextView) findViewById(R.id.tvUpdateStatus);
    }
    
    private void initListener() {
        addMerchantRl.setOnClickListener(this);
        updateVerRl.setOnClickListener(this);
        feedBackRl.setOnClickListener(this);
        clearStoreRl.setOnClickListener(this);
        aboutUsRl.setOnClickListener(this);
        serviceTelRl.setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mUpdateTips.setText("正在检查版本更新...");
        // Runs on every resume, not only on create, so the status refreshes each time the user
        // returns. It sends the package name and that package's installed version code, turned
        // into a string by concatenation.
        new VersionProcessor(mHandler, "self").sendRequest("com.mivaro.mobile.life", VersionUpdate.getVerCode(this, "com.mivaro.mobile.life") + "");
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.addMerchantRl :
            // checkForLogin is given the target class, so the merchant form opens through the
            // login check.
            FunctionUtils.checkForLogin(this, new Intent(), MoreAddMerchantActivity.class);
            break;
        case R.id.updateVerRl :
            displayProgressDialog("正在检查是否最新版本...");
            new VersionUpdate(MoreActivity.this,true);
            break;
        case R.id.feedBackRl :
            FeedBackDialog feedBackDialog = new FeedBackDialog(this, R.style.customdialog);    
            feedBackDialog.show();  
            break;
        case R.id.clearStoreRl :
            displayProgressDialog("正在清除缓存，请稍后...");
            // The cache deletion runs in doInBackground off the main thread. onPostExecute runs
            // back on the main thread, where the dialog can be hidden and a toast shown.
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){

                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean clearFlag = FunctionUtils.clearPrefImgCache(MoreActivity.this,"/SNImageCache");
                    return clearFlag;
                    
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    hideProgressDialog();
                    if (result) {
                        displayToastShort("清除缓存成功");
                    } else {
                        // Any false result from clearPrefImgCache is reported as a missing SD
                        // card.
                        displayToastShort("SD卡不存在，清除缓存失败！");
                    }
                }
            };
            task.execute();
            break;
        case R.id.aboutUsRl :
            FunctionUtils.redirectActivity(MoreActivity.this, MoreAboutUsActivity.class);
            break;
        case R.id.serviceTelRl :
            displayAlertMessage("客服热线：4001234567", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 调用系统拨打电话功能   
                    Intent  intent = new Intent( "android.intent.action.CALL",Uri.parse( "tel:4001234567"));   
                    // Uses the CALL action, which dials straight away rather than opening the
                    // dialer. It runs only when the user presses the confirm button of the alert.
                    startActivity( intent);   
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    
                }
            }, "拨打", "取消");
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is consumed and turned into a switch to tab 0. Repeats and
        // all other keys return false without calling the superclass.
        if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            changeTab(0);
            return true;
        } else
            return false;
    }
}
