/*
 * Personal-center screen built on a ListViewPro whose header shows either the logged-in nickname
 * with a logoff button, or a logged-out avatar that opens login. Each onResume with a non-empty
 * user id puts "-1" in the single adapter row and asks UnPaidOrderNumProcessor for the
 * unpaid-order count. Replies arrive on mHandler, which writes the count, "0" or "-2" into that
 * row, clears freshTag and plays the header rotation. Logoff results also arrive on mHandler.
 * blIslogon, freshTag and mHeaderView are static, so they are held at class level rather than per
 * instance.
 */
package com.mivaro.mobile.life.ui.mylife;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.logical.logon.LogoffProcessor;
import com.mivaro.mobile.life.logical.mylife.UnPaidOrderNumProcessor;
import com.mivaro.mobile.life.ui.mylife.fresh.ListViewPro;
import com.mivaro.mobile.life.ui.mylife.fresh.MyLifeAdapter;
import com.mivaro.mobile.life.ui.mylife.fresh.UserHoleRotateAnimation;
import com.mivaro.mobile.life.utils.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 *
 */
public class MyLifeActivity extends SuningLifeActivity implements View.OnClickListener, ListViewPro.OnRotateListener, UserHoleRotateAnimation.InterpolatedTimeListener {
    private static final String TAG = "LILITH";
    /**
     * 未登录情况布局
     */
    private LinearLayout llMyLifeNoLogon;
    /**
     * 登录获取到用户信息布局
     */
    private LinearLayout llMyLifeLogon;

    /**
     * Login flag, re-read from the application on each pageInfoShow and also set by login results
     * and the logon-fail message.
     */
    public static Boolean blIslogon;


    /**
     * 退出登录按钮
     */
    private Button btnShutdown;


    /**
     * 未登录时的用户头像
     */
    private ImageView ivNologonPic;

    /**
     * 用户昵称
     */
    private TextView tvUserName;

    private UnPaidOrderNumProcessor unPaidPrcsr;

    public static final int MYLIFE_LOGON_SUCCESS = 0x60001;

    private static final int MYLIFE_LOGON_FAIL = 0x60002;
    
    /**
     * Images cycled by onRotate through currentDrawableId; interpolatedTime shows the selected one
     * past the animation's midpoint.
     */
    private int[] drawableIds = {R.drawable.mine_head_login, R.drawable.mine_head_login};

    private ListViewPro mListViewPro;
    private MyLifeAdapter adapter;
    /** 是否属于刷新 */
    public static Boolean freshTag;

    /** header view */
    private ImageView userHoleImg;
    /**
     * Header inflated in initComponent; the login layouts, nickname and rotating avatar are all
     * looked up inside it.
     */
    public static View mHeaderView;

    private LinearLayout lRefreshView;

    /**
     * Receives results from UnPaidOrderNumProcessor and LogoffProcessor, and is also handed to
     * mListViewPro through setHandler.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SuningLifeHandleMessage.MSG_LOG_OFF_SUCCESS:
                    hideProgressDialog();
                    Intent intent = new Intent();
                    // The row is reset to "0" after checkForLogin, so no unpaid count from the old
                    // session stays visible.
                    FunctionUtils.checkForLogin(MyLifeActivity.this, intent, null);
                    adapter.setDatas(getData("0"));
                    break;
                // Logoff refused by the server or not answered.
                case SuningLifeHandleMessage.MSG_LOG_OFF_FAIL:
                case SuningLifeHandleMessage.MSG_LOG_OFF_ERROR:
                    hideProgressDialog();
                    displayToastShort("注销失败，请稍后再试！");
                    break;
                case SuningLifeHandleMessage.MSG_MYLIFE_UNPAID_ORDER_NUM_SUC:
                    String iUnpaid = (String) msg.obj;
                    // An empty reply and "0" both become "0"; any other string, e.g. "3", goes
                    // into the row as is.
                    if (TextUtils.isEmpty(iUnpaid) || "0".equals(iUnpaid)) {
                        adapter.setDatas(getData("0"));
                    } else {
                        adapter.setDatas(getData(iUnpaid));
                    }
                    // freshTag must be false before onRotate so the final rotation runs once
                    // instead of repeating forever.
                    freshTag = false;
                    onRotate();
                    break;
                case SuningLifeHandleMessage.MSG_MYLIFE_UNPAID_ORDER_NUM_FAIL:
                    adapter.setDatas(getData(String.valueOf(0)));
                    freshTag = false;
                    // The row ends up holding "-2", since this second setDatas replaces the "0"
                    // set just above.
                    adapter.setDatas(getData("-2"));
                    displayToastShort("请求待付款数量失败，请重试！");
                    onRotate();
                    break;

                case MYLIFE_LOGON_FAIL:
                    //未登录情况布局
                    llMyLifeLogon.setVisibility(View.GONE);
                    llMyLifeNoLogon.setVisibility(View.VISIBLE);
                    blIslogon = false;
                    break;
                    
                case 0x60005:
                	// Re-runs the onResume body, reissuing the unpaid-count request and refreshing
                	// the header.
                	onResume();
                	break;

                default:
                    break;
            }
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        setSubPageTitle(R.string.title_persion_center);
        initComponent();
        initClick();
        initListener();
        // Created after initComponent, and onResume runs after onCreate, so the processor exists
        // when onResume sends with it.
        unPaidPrcsr = new UnPaidOrderNumProcessor(mHandler);
    }

    private void initComponent() {
        btnShutdown = (Button) findViewById(R.id.btn_filter_right_shutdown);
        btnShutdown.setVisibility(View.VISIBLE);
        blIslogon = SuningLifeApplication.getLoginStatus();

        mListViewPro = (ListViewPro) findViewById(R.id.listViewPro);
        mListViewPro.setHandler(mHandler);
        // Inflated with a null parent so it can be added as a list header; it is added before
        // setAdapter, as header views must be.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.item_mylife, null);
        // header view's init
        userHoleImg = (ImageView) mHeaderView.findViewById(R.id.persion_center_user_photo);
        mListViewPro.addHeaderView(mHeaderView);

        adapter = new MyLifeAdapter(this);

        // The adapter holds one row whose string is the unpaid count, built by getData.
        adapter.setDatas(getData("0"));
        mListViewPro.setAdapter(adapter);
        mListViewPro.setSelector(R.drawable.hide_listview_yellow_selector);
        llMyLifeLogon = (LinearLayout) mHeaderView.findViewById(R.id.myLifeLogon);
        llMyLifeNoLogon = (LinearLayout) mHeaderView.findViewById(R.id.myLifeNoLogon);
        ivNologonPic = (ImageView) mHeaderView.findViewById(R.id.persion_center_unlogon_user_photo);
        tvUserName = (TextView) mHeaderView.findViewById(R.id.persion_center_builder_lee);
        pageInfoShow();
    }
    
    private void orderFresh(){
    	
    }
    
    /**
     * 判断页面的显示和是否有权限访问订单
     */
    private void pageInfoShow() {
    	// Re-reads the login status each time, so onResume reflects a login or logoff done
    	// elsewhere.
    	blIslogon = SuningLifeApplication.getLoginStatus();
        if (!blIslogon) {
            llMyLifeLogon.setVisibility(View.GONE);
            llMyLifeNoLogon.setVisibility(View.VISIBLE);
            btnShutdown.setVisibility(View.GONE);
        } else {
            llMyLifeLogon.setVisibility(View.VISIBLE);
            llMyLifeNoLogon.setVisibility(View.GONE);
            btnShutdown.setVisibility(View.VISIBLE);
            tvUserName.setText(SuningLifeApplication.getInstance().getUserNick());
        }
    }

    /**
     * Wraps the value in a one-element list; e.g. "3" gives ["3"].
     */
    public List<String> getData(String num) {
        List<String> list = new ArrayList<String>();
        list.add(num);
        return list;
    }

    private void initListener() {
        mListViewPro.setOnRotateListener(this);
    }

    @Override
    public void onRotate() {
        UserHoleRotateAnimation animation = new UserHoleRotateAnimation();
        animation.setFillAfter(true);
        animation.setInterpolatedTimeListener(this);
        // While freshTag is true the rotation restarts endlessly; a later onRotate with it false
        // replaces it with a single pass, since startAnimation swaps the view's animation.
        if (freshTag) {
            animation.setRepeatMode(Animation.RESTART);
            animation.setRepeatCount(Animation.INFINITE);
        }
        userHoleImg.startAnimation(animation);
        // Advances currentDrawableId and wraps to 0; with two drawables it alternates 0, 1, 0, and
        // so on, e.g. from 1 the test fails and the index becomes 0.
        final int i = currentDrawableId < drawableIds.length - 1 ? ++currentDrawableId : 0;
        currentDrawableId = i;
    }

    private int currentDrawableId;

    @Override
    public void interpolatedTime(float interpolatedTime) {
        // Swaps the image only after the halfway point of the animation, decoding the drawable
        // chosen by the latest onRotate on each such frame.
        if (interpolatedTime > 0.5f) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableIds[currentDrawableId]);
            userHoleImg.setImageBitmap(bitmap);
        }
    }

    private void initClick() {
        btnShutdown.setOnClickListener(this);
        ivNologonPic.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // An empty user id skips the request and leaves the row unchanged.
        String custNum = ((SuningLifeApplication) getApplication()).globleUserId;
        if (!TextUtils.isEmpty(custNum)) {
            adapter.setDatas(getData("-1"));
            unPaidPrcsr.sendRequest(custNum);
        }
        pageInfoShow();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.persion_center_unlogon_user_photo:
                FunctionUtils.checkForLogin(this, new Intent(), null);
                break;
            case R.id.btn_filter_right_shutdown:
                shutdownDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, whatever the requestCode; other results leave the header as
        // it was.
        switch (resultCode) {
            case RESULT_OK: // 用户登陆成功
                llMyLifeLogon.setVisibility(View.VISIBLE);
                llMyLifeNoLogon.setVisibility(View.GONE);
                blIslogon = true;
                break;
        }
    }

    /**
     * 注销登录
     */
    protected void shutdownDialog() {
        displayAlertMessage("您确定注销登录吗？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogoffProcessor logoffProcessor = new LogoffProcessor(mHandler);
                logoffProcessor.sendRequest();
                // The progress dialog opened here is closed by the logoff success, fail or error
                // message in mHandler.
                displayProgressDialog("正在注销用户...");
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        }, "登出", "取消");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press switches to tab 0 and consumes the event; repeats and other keys
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            changeTab(0);
            return true;
        }
        return false;
    }
}
