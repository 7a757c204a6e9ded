/*
 * Shows one order's details and lets the user cancel it, pay for it, ask for a refund, or open its
 * voucher list and extra details. Work runs through one Handler: internal message codes start a
 * processor request or the payment screen, and each processor posts its success or failure code
 * back to the same Handler. The order is fetched again on every resume, after a successful cancel
 * and after a payment that returns RESULT_OK. The status from the first fetch is kept so that
 * onFinish can report whether the order changed while this screen was open.
 */
package com.mivaro.mobile.life.ui.mylife.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.mylife.CancelOrderProcessor;
import com.mivaro.mobile.life.logical.mylife.OrderDetailProcessor;
import com.mivaro.mobile.life.models.mylife.MultiUseVoucherBean;
import com.mivaro.mobile.life.models.mylife.OrderDetailBean;
import com.mivaro.mobile.life.models.mylife.SingleUseVoucherBean;
import com.mivaro.mobile.life.ui.groupbuy.PaySelectActivity;
import com.mivaro.mobile.life.ui.logon.LogonActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.utils.StringUtil;
import com.mivaro.mobile.sdk.helper.LogX;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderDetailActivity extends SuningLifeSlidingActivity implements OnClickListener {
    
    /**
     * 参数：订单ID
     */
    public static final String PARAM_ORDER_ID = "orderId";   
    /**
     * 参数：团购类型
     */
    public static final String PARAM_TUANGOU_TYPE = "tuanGouType";
    
    /**
     * 页面返回值：原订单状态已变更
     */
    public static final int RESULT_CHANGED = 1801;
    
    /**
     * Internal commands for mHandler. They share its switch with the processor result codes, so
     * their values must differ from those constants.
     */
    private static final int MSG_DO_CANCEL_ORDER = 0;
    private static final int MSG_DO_FETCH_ORDER = 1;
    private static final int MSG_DO_PAY = 2;
    
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int ACT_SIGN_IN = 4880;
    private static final int ACT_PAY = 4881;
    
    
    /**
     * Both are read from the launching intent and sent with every fetch and cancel request.
     */
    private String orderId;
    private String tuanGouType;
    
    /**
     * Set only by the first successful fetch. onFinish compares it with the latest status.
     */
    private String originalOrderStatus = null;
    
    private Button btnCancel;
    private Button btnRefund;
    private Button btnToPay;
    private TextView tvVoucherList;
    private TextView tvOrderItemDetail;
    
    /**
     * Latest fetched order, null until the first fetch succeeds. The click handlers read its
     * fields without a null check.
     */
    private OrderDetailBean order;
    private OrderDetailProcessor orderPrcsr;
    
    
    /**
     * Acts both as a command queue and as the callback target. Processors built with this Handler
     * post their results here, so every binding and dialog change runs on the thread whose Looper
     * it uses.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            case MSG_DO_CANCEL_ORDER:
                // A new processor is created for each cancel. It sends the current user id from
                // the application singleton with orderId and tuanGouType.
                CancelOrderProcessor cancelOrderPrcsr = new CancelOrderProcessor(mHandler);
                cancelOrderPrcsr.sendRequest(SuningLifeApplication.getInstance().globleUserId, 
                        orderId, tuanGouType);
                // The dialog opens after the request is sent, and both cancel results close it.
                displayProgressDialog(R.string.requesting);
                break;
            case MSG_DO_FETCH_ORDER:
                displayProgressDialog(R.string.fetchingOrderDetail);
                orderPrcsr = new OrderDetailProcessor(mHandler);
                orderPrcsr.sendRequest(SuningLifeApplication.getInstance().globleUserId, 
                        orderId, tuanGouType);
                break;
            case MSG_DO_PAY:
                // Payment uses the fetched order's id, amount and type rather than the intent
                // extras. The result comes back as ACT_PAY.
                Intent intentPay = new Intent(OrderDetailActivity.this, PaySelectActivity.class);
                intentPay.putExtra("orderId", order.orderId);
                intentPay.putExtra("orderAmount", order.orderAmount);
                intentPay.putExtra("tuanGouType", order.tuanGouType);
                startActivityForResult(intentPay, ACT_PAY);
                break;     
            case SuningLifeHandleMessage.MSG_MYLIFE_ORDER_DETAIL_SUC:
                // order detail fetched
                hideProgressDialog();
                order = (OrderDetailBean)msg.obj;                
                if (null != order) {
                    // Only the first success sets the baseline, so a refetch after cancel or pay
                    // does not overwrite it. Example: the first fetch returns "0", the user
                    // cancels, and the refetch returns another status, so onFinish returns
                    // RESULT_CHANGED.
                    if (null == originalOrderStatus) {
                        originalOrderStatus = order.status;
                    }  
                    bindOrder(order);
                } else {
                    // A success message with no order closes the screen.
                    quitClose("null order");
                }
                break;
            case SuningLifeHandleMessage.MSG_MYLIFE_ORDER_DETAIL_FAIL:
                // order detail fetch failed
                quitClose(msg.obj + ":" + getString(R.string.FailTofetchOrder));
                break;                
            case SuningLifeHandleMessage.MSG_MYLIFE_CANCEL_ORDER_SUC:
                // order cancelled
                displayToastShort(R.string.cancelOrderSuc);
                hideProgressDialog();
                // Refetch so that the buttons and panels match the status after the cancel.
                mHandler.sendEmptyMessage(MSG_DO_FETCH_ORDER);
                break;
            case SuningLifeHandleMessage.MSG_MYLIFE_CANCEL_ORDER_FAIL:
                // order cancel failed
                displayToastShort(R.string.cancelOrderFail);
                // For this code the processor's payload is expected to be a String, which is cast
                // here for the log.
                LogX.e(OrderDetailActivity.this, (String)msg.obj);
                hideProgressDialog();
                break;
            default:
                // Codes that are not handled here go to the base Handler.
                super.handleMessage(msg);
                break;            
            }
        }
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without a signed-in user id the screen closes before any layout is set. The return stops
        // the rest of setup.
        if(TextUtils.isEmpty(SuningLifeApplication.getInstance().globleUserId)){
        	quitClose(getString(R.string.needSignInFirst));
        	return;
        }
        
        orderId = getIntent().getStringExtra(PARAM_ORDER_ID);
        tuanGouType = getIntent().getStringExtra(PARAM_TUANGOU_TYPE);
        
        // Both extras are required. An empty string passes this check.
        if (null == orderId || null == tuanGouType) {
            quitClose("invalid argument");
            return;
        }
        
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_order_detail);
        setSubPageTitle(R.string.myorder_orderdetail);
        initComponent();
               
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Fetches on every resume, both on first show and on return from any screen, so a progress
        // dialog appears each time.
        mHandler.sendEmptyMessage(MSG_DO_FETCH_ORDER);
    }
    
    
    private void initComponent() {
        backToLastPage(this);
        
        btnCancel = (Button) findViewById(R.id.btnCancelOrder);
        btnRefund = (Button) findViewById(R.id.btnRefund);
        btnToPay = (Button) findViewById(R.id.btnPay);
        
        btnCancel.setOnClickListener(this);
        btnRefund.setOnClickListener(this);
        btnToPay.setOnClickListener(this);
        
        tvVoucherList = (TextView) findViewById(R.id.tvCouponDetail);
        tvVoucherList.setOnClickListener(this);
        
        tvOrderItemDetail = (TextView) findViewById(R.id.tvOrderOtherDetail);
        tvOrderItemDetail.setOnClickListener(this);
               
    }
    
    
    /**
     * Fills the text fields from the order, then sets which buttons and panels are visible from
     * its status and contents. It runs after every successful fetch, so every visibility is set
     * again each time.
     */
    private void bindOrder(OrderDetailBean order) {
        TextView tv = (TextView) findViewById(R.id.tvPdtName);
        tv.setText(order.snProName);
        
        tv = (TextView) findViewById(R.id.tvOrderId);
        tv.setText(order.orderId);
        
        // Unit price is the total parsed as a double divided by the integer sale count. Example:
        // orderAmount "99.00" and saleCount "3" give 33.0, shown as "￥33.00".
        double price = Double.valueOf(order.orderAmount) / Integer.valueOf(order.saleCount);
        tv = (TextView) findViewById(R.id.tvPrice);
        tv.setText(String.format("￥%.2f", price));
        
        tv = (TextView) findViewById(R.id.tvQuantity);
        tv.setText("×" + order.saleCount);
        
        tv = (TextView) findViewById(R.id.tvAmount);
        // The total is shown as the raw string from the order, not reformatted.
        tv.setText("￥" + order.orderAmount);
        
        
        String strDate = StringUtil.cutOutDate(order.createTime, getString(R.string.parseTimeError));
        tv = (TextView) findViewById(R.id.tvDate);
        tv.setText(strDate);
        
        // status "0": unpaid
        btnCancel.setVisibility("0".equals(order.status) ? View.VISIBLE : View.GONE);
        // Cancel and pay are always shown or hidden together.
        btnToPay.setVisibility("0".equals(order.status) ? View.VISIBLE : View.GONE);
        
        btnRefund.setVisibility(isOrderRefundable(order) ? View.VISIBLE : View.GONE);
        
        // The voucher entry appears for a non-empty single-use list or for any multi-use map, even
        // one with no remaining uses.
        if ((null != order.voucherList && order.voucherList.length != 0) || null != order.voucherMap) {
            tvVoucherList.setVisibility(View.VISIBLE);
        } else {
            tvVoucherList.setVisibility(View.GONE);
        }
        
        // orderId is never null here, but it can be empty.
        if (!TextUtils.isEmpty(order.tips) && !TextUtils.isEmpty(orderId)) {
            tvOrderItemDetail.setVisibility(View.VISIBLE);
        } else {
            tvOrderItemDetail.setVisibility(View.GONE);
        }
        
        // The divider separates the two entries, so it shows only when both are visible. Example:
        // vouchers present and tips empty hide the divider but keep the panel.
        if (View.GONE != tvVoucherList.getVisibility() && View.GONE != tvOrderItemDetail.getVisibility()) {
            findViewById(R.id.couponBelowDivider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.couponBelowDivider).setVisibility(View.GONE);
        }
        
        // The enclosing panel is hidden only when neither entry is visible.
        if (View.GONE == tvVoucherList.getVisibility() && View.GONE == tvOrderItemDetail.getVisibility()) {
            findViewById(R.id.llExtraPanel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llExtraPanel).setVisibility(View.VISIBLE);
        }
    }
    
    
    
    /**
     * Returns false unless status is "1" and refundType is "1". Otherwise it compares each
     * voucher's end time with the current time. A time that fails to parse is logged and counted
     * as neither expired nor unexpired. The result is true when some voucher is unexpired, or
     * when expireRefundType is "1" and some voucher has expired.
     */
    private boolean isOrderRefundable(OrderDetailBean order) {
        boolean isThereNotExpired = false;
        boolean isThereExpired = false;
        
        if ("1".equals(order.status)) {
            
            // End times must match this pattern, including milliseconds. A string that does not
            // match is logged and skipped.
            SimpleDateFormat endTimeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            
            if ("1".equals(order.refundType)) {
                //1. 是否有券未过期
                if (null != order.voucherMap && Integer.valueOf(order.voucherMap.notUse) > 0) {
                    Date d = null;
                    try {
                        d = endTimeFmt.parse(order.voucherMap.endTime);
                    } catch (ParseException e) {
                        LogX.je(this, e);
                    }
                    if (null != d) {
                        // The comparison is strict, so an end time exactly equal to now counts as
                        // expired.
                        if (d.getTime() > System.currentTimeMillis()) {
                            isThereNotExpired = true;
                        } else {
                            isThereExpired = true;
                        }
                    }
                }
                
                //2. 是否有券未过期
                if (null != order.voucherList && order.voucherList.length > 0) {
                    // Each single-use voucher counts whatever its own status is.
                    for (SingleUseVoucherBean voucher : order.voucherList) {
                        Date d = null;
                        
                        try {
                            d = endTimeFmt.parse(voucher.endTime);
                        } catch (ParseException e) {
                            LogX.je(this, e);
                        }
                        if (null != d) {
                            if (d.getTime() > System.currentTimeMillis()) {
                                isThereNotExpired = true;
                            } else {
                                isThereExpired = true;
                            }
                        }                        
                    }
                }   
                
                if (("1".equals(order.refundType) && isThereNotExpired)
                        || ("1".equals(order.expireRefundType) && isThereExpired)) {
                    return true;
                }                                              
            }
        }
        
        return false;
    }
    
    
    @Override
    protected void onFinish() {
        // RESULT_OK when no order was fetched or the status matches the first fetched one,
        // otherwise RESULT_CHANGED.
        setResult((null == order || order.status.equals(originalOrderStatus)) ? RESULT_OK : RESULT_CHANGED);        
        super.onFinish();
    }        
    
    
    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
        case R.id.btnCancelOrder:
                // Only the confirm button posts the cancel command. The other listener does
                // nothing and just lets the dialog close.
                displayAlertMessage(getString(R.string.sureToCancelOrder),
                        new OnClickListener() {  
                            @Override 
                            public void onClick(View view) { 
                                mHandler.sendEmptyMessage(MSG_DO_CANCEL_ORDER);
                            } 
                        }, 
                        new OnClickListener() { 
                            @Override 
                            public void onClick(View v) { } 
                        }, 
                        getString(R.string.sure), getString(R.string.cancel));
            break;
        case R.id.tvCouponDetail:            
            Intent vIntent = new Intent(this, OrderVoucherListActivity.class);
            // A multi-use map takes precedence over the single-use list. It is wrapped in a
            // one-element array because the list screen reads arrays.
            vIntent.putExtra(OrderVoucherListActivity.PARAM_VOUCHER_TYPE, order.voucherType);
            vIntent.putExtra(OrderVoucherListActivity.PARAM_TUANGOU_TYPE, order.tuanGouType);            
            if (null != order.voucherMap) {                
                vIntent.putExtra(OrderVoucherListActivity.PARAM_MULTI_USE_VOUCHERS, new MultiUseVoucherBean[]{order.voucherMap});
                FunctionUtils.checkForLogin(this, vIntent, OrderVoucherListActivity.class);
            } else if (null != order.voucherList) {
                vIntent.putExtra(OrderVoucherListActivity.PARAM_SINGLE_USE_VOUCHERS, order.voucherList);
                FunctionUtils.checkForLogin(this, vIntent, OrderVoucherListActivity.class);
            } else {
                // Reached only when the order has neither a map nor a list of vouchers.
                displayToastShort(R.string.noVoucherFound);
            }
            break;
        case R.id.tvOrderOtherDetail:
            // The detail screen closes itself when both tips and description are empty.
            i = new Intent(this, OrderItemDetailActivity.class);
            i.putExtra(OrderItemDetailActivity.PARAM_TITLE, order.snProName);
            i.putExtra(OrderItemDetailActivity.PARAM_TIPS, order.tips);
            i.putExtra(OrderItemDetailActivity.PARAM_DESC, order.description);
            startActivity(i);
            break;
        case R.id.btnPay:
            // A signed-in user goes straight to payment. Otherwise sign-in is started, and a
            // RESULT_OK from it resumes payment in onActivityResult.
            if(SuningLifeApplication.getLoginStatus()){
            	mHandler.sendEmptyMessage(MSG_DO_PAY);
            }else{
            	startActivityForResult(new Intent(this, LogonActivity.class), ACT_SIGN_IN);
            }
        	break;
        case R.id.btnRefund:
            i = new Intent(this, RefundSelectVoucherActivity.class);
            i.putExtra("order", order);
            // Refunds need at least one voucher source. Otherwise the user is told to contact
            // service.
            if (null != order.voucherList || null != order.voucherMap) {
                FunctionUtils.checkForLogin(this, i, RefundSelectVoucherActivity.class);
            } else {
                displayAlertMessage(R.string.invalidOrderStateAndContactService);
            }
            break;
        default:
            break;            
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        switch (requestCode) {
        case ACT_SIGN_IN:
            if (RESULT_OK == resultCode) {
                // onActivityResult runs before onResume, so payment is posted ahead of onResume's
                // refetch and uses the order already held.
                mHandler.sendEmptyMessage(MSG_DO_PAY);
            }
            break;
        case ACT_PAY:
            if (RESULT_OK == resultCode) {
                // onResume posts its own fetch after this, so a successful payment queues two
                // fetches.
                mHandler.sendEmptyMessage(MSG_DO_FETCH_ORDER);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
        
    }

}
