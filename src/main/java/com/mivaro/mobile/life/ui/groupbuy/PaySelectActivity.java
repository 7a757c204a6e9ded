/*
 * Payment-method page reached after an order is placed: it takes the order id, amount and
 * group-buy type from the Intent, shows the amount, and queries the signed-in user's YFB balance
 * on entry, disabling the wallet row when the result is "0". Each payment row starts a two-step
 * flow: a processor request reports to mHandler, which then opens either the UnionPay plugin or
 * EppWapPayActivity. Their results come back through onActivityResult, which posts a local
 * message, so success on either path ends in the same redirect dialog.
 */
package com.mivaro.mobile.life.ui.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.groupbuy.EppWapProcessor;
import com.mivaro.mobile.life.logical.groupbuy.GroupUnionPayProcessor;
import com.mivaro.mobile.life.logical.groupbuy.YFBBalanceQueryProcessor;
import com.mivaro.mobile.life.ui.mylife.myorder.OrderDetailActivity;
import com.mivaro.mobile.life.utils.AlertUtil;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.utils.IDialogAccessor;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 支付方式选择页
 * 
 */
public class PaySelectActivity extends SuningLifeSlidingActivity implements
        View.OnClickListener {

    /**
     * Extra keys written by OrderFormActivity and passed on to OrderDetailActivity after payment.
     */
    public static final String PARAM_ORDER_ID = "orderId";
    public static final String PARAM_ORDER_AMOUNT = "orderAmount";
    public static final String PARAM_TUAN_GOU_TYPE = "tuanGouType";
    
    /**
     * No currency sign here: an amount of "37.5" shows as 37.50.
     */
    private static final String FORMAT_AMOUNT = "%.2f";

    /**
     * Compared case-insensitively with the pay_result extra returned from the UnionPay activity.
     */
    private static final String R_SUCCESS = "success";

    /**
     * Local codes posted from onActivityResult to mHandler, handled next to the shared message
     * codes.
     */
    private static final int MSG_UNIONPAY_SUCCESS = 1;
    private static final int MSG_UNIONPAY_FAIL = 2;
    private static final int MSG_YFB_SUCCESS = 3;
    private static final int MSG_YFB_FAIL = 4;

    private RelativeLayout mRlPayWithEbuy;

    private RelativeLayout mRlPayWithUnion;
    
    private RelativeLayout mRlPayWithUniontest;

    private TextView mTvAmount;

    private String mOrderId;
    private String mOrderAmount;
    /**
     * Passed as the last argument of UPPayAssistEx.startPayByJAR.
     */
    String serverMode = "00";
    private String mTotalAccount;

    private String mStr;

    private String mEppWapPayForm = null;

    private String mTuangouType;

    private YFBBalanceQueryProcessor mYFBBalanceQueryProcessor;

    /**
     * Request code for EppWapPayActivity; onActivityResult treats every other request code as a
     * UnionPay result.
     */
    private static final int ACT_EPAY = 0x13100709;

    private TextView mYfbTipTv;

    /**
     * onCreate
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(getIntent().getExtras());
        // All three extras must be non-empty and a user id must be set, otherwise the page quits
        // before any layout is set.
        if (TextUtils.isEmpty(mOrderId) || TextUtils.isEmpty(mOrderAmount) || TextUtils.isEmpty(mTuangouType)) {
           
            quitClose(getString(R.string.invalidArgument));
        } else if (TextUtils.isEmpty(SuningLifeApplication.getInstance().globleUserId)) {
            quitClose(getString(R.string.needSignInFirst));
        } else {
            // requestWindowFeature has to come before setContentView, as the platform requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.act_groupbuy_pay_select);
            initComponent();
            // Runs after initComponent because the balance result writes to mYfbTipTv and
            // mRlPayWithEbuy.
            queryYFBBalance();
        }
    }

    /**
     * 初始化数据
     * 
     * @param bundle
     *            Intent参数
     */
    private void initData(Bundle bundle) {
        mOrderId = bundle.getString(PARAM_ORDER_ID);
        mOrderAmount = bundle.getString(PARAM_ORDER_AMOUNT);
        mTuangouType = bundle.getString(PARAM_TUAN_GOU_TYPE);
    }

    /**
     * 初始化组件
     * 
     */
    private void initComponent() {
        backToLastPage(this);
        setSubPageTitle("选择支付方式");

        mTvAmount = (TextView) findViewById(R.id.tvAmount);
        mRlPayWithEbuy = (RelativeLayout) findViewById(R.id.rlWithEbuy);
        mRlPayWithUnion = (RelativeLayout) findViewById(R.id.rlWithUnionPay);
        mRlPayWithUniontest = (RelativeLayout) findViewById(R.id.rlWithUnionPay_test);
        
        mYfbTipTv = (TextView) findViewById(R.id.yfbtip);

        mRlPayWithUnion.setOnClickListener(this);
        mRlPayWithEbuy.setOnClickListener(this);
        mRlPayWithUniontest.setOnClickListener(this);

        // mOrderAmount was checked non-empty in onCreate but must also parse as a number here.
        mTvAmount.setText(String.format(FORMAT_AMOUNT,
                Double.valueOf(mOrderAmount)));
    }

    /**
     * 处理点击事件
     * 
     * @param v
     *            view对象
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.rlWithEbuy: {// 易付宝支付
                // With no active network only a toast is shown; otherwise the GET_GROUP_YFB_PAY
                // cases in mHandler continue the flow and hide the progress dialog.
                if (FunctionUtils.getActiveNetwork(PaySelectActivity.this) == null) {
                    displayToastShort(R.string.get_intent_fail);
                } else {
                    SuningLifeApplication app = (SuningLifeApplication) getApplication();
                    // 第一步，申请易付宝wap支付
                    EppWapProcessor eppPayProcessor = new EppWapProcessor(
                            mHandler);
                    eppPayProcessor.setParams(mOrderId, app.globleUserId,
                            app.accountNo, "");
                    eppPayProcessor.getRequest();
                    displayProgressDialog(R.string.loading);
                }
                break;
            }
            case R.id.rlWithUnionPay: {// 银联支付
                // Same network check; the MSG_UNION_PAY_GET_INFO cases in mHandler continue the
                // flow and hide the progress dialog.
                if (FunctionUtils.getActiveNetwork(PaySelectActivity.this) == null) {
                    displayToastShort(R.string.get_intent_fail);
                } else {
                    SuningLifeApplication app = (SuningLifeApplication) getApplication();
                    // 第一步获取订单号和订单流水号
                    GroupUnionPayProcessor unionPayProcessor = new GroupUnionPayProcessor(
                            mHandler);
                    unionPayProcessor.setParams(mOrderId,
                            app.globleUserId,
                            app.memberCardNo,
                            mOrderAmount);
                    unionPayProcessor.getRequest();
                    displayProgressDialog(R.string.loading);
                }
                break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACT_EPAY:
                if (RESULT_OK == resultCode) {
                    mHandler.sendEmptyMessage(MSG_YFB_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MSG_YFB_FAIL);
                }
                break;
            default:
                // The payment counts as successful only when an Intent came back and its
                // pay_result equals "success" ignoring case; any other outcome, including a null
                // Intent, posts MSG_UNIONPAY_FAIL.
                if (data != null
                        && data.getExtras().containsKey("pay_result")
                        && !TextUtils.isEmpty(data.getExtras().getString(
                                "pay_result"))
                        && data.getExtras().getString("pay_result")
                                .equalsIgnoreCase(R_SUCCESS)) {
                    mHandler.sendEmptyMessage(MSG_UNIONPAY_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MSG_UNIONPAY_FAIL);
                }
                break;
        }
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SuningLifeHandleMessage.MSG_UNION_PAY_GET_INFO_SUCCESS: {// 获取银联流水号成功
                    hideProgressDialog();
                    // The string form of msg.obj is handed to the UnionPay plugin; its result is
                    // expected in onActivityResult, in the branch for request codes other than
                    // ACT_EPAY.
                    mStr = String.valueOf(msg.obj);
                    // 第二步收银台支付
                    UPPayAssistEx.startPayByJAR(PaySelectActivity.this,
                            PayActivity.class, null, null, mStr, serverMode);
                    break;
                }
                case SuningLifeHandleMessage.MSG_UNION_PAY_GET_INFO_FAIL: {// 获取银联流水号失败
                    hideProgressDialog();
                    displayToastShort(String.valueOf(msg.obj));
                    break;
                }

                case MSG_UNIONPAY_SUCCESS: {

                    showPaySuccessRedirect();
                    break;
                }

                case MSG_UNIONPAY_FAIL: {

                    displayToastShort(R.string.payFailRetry);
                    break;
                }

                case SuningLifeHandleMessage.GROUP_QUERY_BALANCE_SUCCESS: {
                    // 处理易付宝余额查询结果
                    hideProgressDialog();
                    // Only a result of "0" disables the wallet row and shows the red hint; any
                    // other value, and the failure case below, leaves the row enabled.
                    if (String.valueOf(msg.obj).equals("0")) {
                        mYfbTipTv.setText("易付宝暂未激活，请到易购官网激活后使用");
                        mYfbTipTv.setTextColor(getResources().getColor(R.color.red));
                        mRlPayWithEbuy.setEnabled(false);
                    }

                    break;
                }
                case SuningLifeHandleMessage.GROUP_QUERY_BALANCE_FAILURE: {// 易付宝余额查询失败
                    hideProgressDialog();

                    break;
                }
                case SuningLifeHandleMessage.GET_GROUP_YFB_PAY_SUCCESS: {// 易付宝wap支付申请成功
                    hideProgressDialog();
                    // The returned form goes to EppWapPayActivity under the key punchoutForm, and
                    // its result comes back to onActivityResult under ACT_EPAY.
                    mEppWapPayForm = String.valueOf(msg.obj);
                    Intent intentWap = new Intent();
                    intentWap.setClass(PaySelectActivity.this,
                            EppWapPayActivity.class);
                    intentWap.putExtra("punchoutForm",	mEppWapPayForm);
                    startActivityForResult(intentWap, ACT_EPAY);
                    break;
                }
                case SuningLifeHandleMessage.GET_GROUP_YFB_PAY_FAIL: {
                    // 处理易付宝wap支付申请失败信息
                    hideProgressDialog();
                    displayToastShort(String.valueOf(msg.obj));
                    break;
                }
                case MSG_YFB_SUCCESS: {

                    showPaySuccessRedirect();
                    break;
                }
                case MSG_YFB_FAIL: {

                    displayToastShort(R.string.payFailRetry);
                    break;
                }

            }

        }
    };

    /**
     * The progress dialog shown here is hidden by either of the two balance result cases in
     * mHandler.
     */
    public void queryYFBBalance() {
        String globleUserId = SuningLifeApplication.getInstance().globleUserId;
        mYFBBalanceQueryProcessor = new YFBBalanceQueryProcessor(mHandler,
                this);
        mYFBBalanceQueryProcessor.sendRequest(globleUserId);
        displayProgressDialog(R.string.loading);
    }

    /**
     * 显示支付成功，跳转对话框
     * 
     */
    private void showPaySuccessRedirect() {
        // The first listener opens the order detail with FLAG_ACTIVITY_CLEAR_TOP, passing the
        // order id and type; the second opens the home screen with an action string. Both finish
        // this page, so the payment page can't be reached again through back.
        IDialogAccessor iaccessor = AlertUtil.registerMutableDialogAccessor(this,
                new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent orderDetailIntent = new Intent(PaySelectActivity.this, OrderDetailActivity.class);
                orderDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                orderDetailIntent.putExtra(PaySelectActivity.PARAM_ORDER_ID, mOrderId);
                orderDetailIntent.putExtra(PaySelectActivity.PARAM_TUAN_GOU_TYPE, mTuangouType);
                startActivity(orderDetailIntent);
                PaySelectActivity.this.finish();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startHomeActivity("com.mivaro.mobile.ebuy.tabChanedGroupBuy");
                PaySelectActivity.this.finish();
            }
        }, null);
        
        registerDialog(iaccessor);
        AlertUtil.displayTitleMessageDialog(this, iaccessor, getString(R.string.app_name),
                getString(R.string.paySuccessRedirect),
                "查看订单", "继续逛逛");
        // The dialog is made non-cancelable only when the accessor is a MutableDialogAccessor, so
        // that the user has to choose one of the two buttons.
        if (iaccessor instanceof AlertUtil.MutableDialogAccessor) {
        	((AlertUtil.MutableDialogAccessor) iaccessor).getDialog().setCancelable(false);
        }
    }

}
