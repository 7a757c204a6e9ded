/*
 * Collects a refund reason and quantity for an order, then sends the refund request. The extras
 * written by RefundSelectVoucherActivity are validated in onCreate, and the screen closes if any
 * required one is missing. In single-use mode the quantity is the number of comma-separated
 * orderItemIds. In multi-use mode the user picks 1 to min(notUse, 5) from a dialog. Six
 * CheckedTextViews act as a single-choice group that maps by index to reasonCodes. The refund
 * button posts MSG_DO_REFUND to mHandler, which sends the request through OrderRefundProcessor and
 * also handles the success and failure message codes; confirming success returns RESULT_OK.
 */
package com.mivaro.mobile.life.ui.mylife.myorder;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.mylife.OrderRefundProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 退货/退款<br>
 */
public class ToRefundActivity extends SuningLifeSlidingActivity implements View.OnClickListener {

    /**
     * These keys must match the extras that RefundSelectVoucherActivity.doRefund writes.
     */
    public static final String PARAM_IS_MULTI_USE = "isMultiUse";
    public static final String PARAM_ORDER_ID = "orderId";
    public static final String PARAM_PRICE = "price";
    public static final String PARAM_TUAN_GOU_TYPE = "tuanGouType";
    public static final String PARAM_VOUCHER_TYPE = "voucherType";
    /** 按单使用参数orderItemIds，多个可用英文逗号隔开 */
    public static final String PARAM_ORDER_ITEM_IDS = "orderItemIds";
    /** 按多使用参数 */
    public static final String PARAM_MULTI_NOT_USE = "notUse";

    /** 系统默认设置的最大退款数量 */
    private static final int SYSTEM_MAX_REFUND_QUANTITY = 5;

    /**
     * Dialog id used by showDialog, onCreateDialog and dismissDialog.
     */
    private static final int DLG_PICK_REFUND = 0x100010;
    /**
     * Message codes handled in mHandler's switch, next to the refund result codes.
     */
    private static final int MSG_UPDATE_QUANTITY = 0;
    private static final int MSG_DO_REFUND = 1;

    private boolean isMultiUse;
    private String orderId;
    private String tuanGouType;
    private String voucherType;
    /** 按单使用参数orderItemIds，多个可用英文逗号隔开 */
    private String orderItemIds;
    /** 按多使用参数 */
    private int multiNotUse;
    /**
     * Per-unit price; each amount shown is quantity times this value.
     */
    private double price;
    /** 最大退款数量 */
    private int maxRefundQuantiy;

    private View llMultiUseTag;
    private View llMultiUseContent;
    private View rlSingleUsePanel;
    private TextView tvMultiRefundQuantity;
    private TextView tvMultiRefundAmount;
    private TextView tvSingleRefundQuantity;
    private TextView getTvSingleUseAmount;
    /**
     * Order matters: the item at index i maps to reasonCodes[i].
     */
    private List<CheckedTextView> listTv = new ArrayList<CheckedTextView>();
    private Dialog mDlgPick;
    private String[] reasonCodes = {"1004", "1003", "1005", "1006", "1002", "1001"};

    /**
     * Stays 0 in multi-use mode until a quantity is picked, and the refund button refuses anything
     * below 1.
     */
    private int refundQuantity = 0;
    private double refundAmount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams(getIntent().getExtras());

        // orderItemIds is required only in single-use mode. On failure, quitClose runs and
        // initView is never reached.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(voucherType)
                || TextUtils.isEmpty(tuanGouType) || (!isMultiUse && TextUtils.isEmpty(orderItemIds))) {
            quitClose(getString(R.string.invalidArgument));
        } else {
            // For example, notUse 8 caps at 5, and notUse 3 stays 3. In single-use mode
            // multiNotUse stays 0, but the pick dialog is never opened there.
            maxRefundQuantiy = multiNotUse > SYSTEM_MAX_REFUND_QUANTITY ? SYSTEM_MAX_REFUND_QUANTITY : multiNotUse;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_order_to_refund);
            setSubPageTitle(R.string.myorder_refund);
            initView();
        }
    }

    private void initParams(Bundle bundle) {
        // A missing flag means single-use mode.
        this.isMultiUse = bundle.getBoolean(PARAM_IS_MULTI_USE, false);
        if (!isMultiUse) {
            this.orderItemIds = bundle.getString(PARAM_ORDER_ITEM_IDS);
        } else {
            // Defaults to 0 when the extra is absent.
            this.multiNotUse = bundle.getInt(PARAM_MULTI_NOT_USE);
        }
        this.orderId = bundle.getString(PARAM_ORDER_ID);
        this.tuanGouType = bundle.getString(PARAM_TUAN_GOU_TYPE);
        this.voucherType = bundle.getString(PARAM_VOUCHER_TYPE);
        this.price = bundle.getDouble(PARAM_PRICE);
    }

    private void initView() {
        backToLastPage(this);

        llMultiUseTag = findViewById(R.id.llMultiUseTag);
        llMultiUseContent = findViewById(R.id.llMultiUseContent);
        rlSingleUsePanel = findViewById(R.id.rlSingleUsePanel);
        tvMultiRefundQuantity = (TextView) findViewById(R.id.tvMultiRefundQuantity);
        tvMultiRefundAmount = (TextView) findViewById(R.id.tvMultiRefundAmount);
        tvSingleRefundQuantity = (TextView) findViewById(R.id.tvSingleRefundQuantity);
        getTvSingleUseAmount = (TextView) findViewById(R.id.tvSingleRefundAmount);

        findViewById(R.id.btnRefund).setOnClickListener(this);
        findViewById(R.id.llRefundPick).setOnClickListener(this);

        listTv.add((CheckedTextView) findViewById(R.id.chkItemOther));// 其他
        listTv.add((CheckedTextView) findViewById(R.id.chkItemTooMuch));// 数量多
        listTv.add((CheckedTextView) findViewById(R.id.chkItemNoTime));// 使用不方便
        listTv.add((CheckedTextView) findViewById(R.id.chkItemFailBook));// 无法预约
        listTv.add((CheckedTextView) findViewById(R.id.chkItemBadComment));// 服务效果差
        listTv.add((CheckedTextView) findViewById(R.id.chkItemRegret));// 改变主意
        for (CheckedTextView tv : listTv) {
            tv.setOnClickListener(this);
        }
        // The first item starts checked, so getRefundReason returns reasonCodes[0] unless the user
        // changes it.
        listTv.get(0).setChecked(true);

        if (!isMultiUse) {
            findViewById(R.id.rlSingleUsePanel).setVisibility(View.VISIBLE);
            findViewById(R.id.llMultiUseTag).setVisibility(View.GONE);
            findViewById(R.id.llMultiUseContent).setVisibility(View.GONE);
            // Sets refundQuantity from the number of ids.
            updateSingleUseAmount(orderItemIds);
        } else {
            findViewById(R.id.rlSingleUsePanel).setVisibility(View.GONE);
            findViewById(R.id.llMultiUseTag).setVisibility(View.VISIBLE);
            findViewById(R.id.llMultiUseContent).setVisibility(View.VISIBLE);
            // refundQuantity is still 0 here, so the display starts at 0 and 0.00.
            updateMutliUseAmount(refundQuantity);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (DLG_PICK_REFUND == id) {
            // Built once and cached, so its rows reflect maxRefundQuantiy and price as they stood
            // at first show.
            if (mDlgPick == null)
                mDlgPick = createRefundPickDialog();
            return mDlgPick;
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        if (id == DLG_PICK_REFUND)
            ;
        else
            super.onPrepareDialog(id, dialog);
    }

    /**
     * 创建选择窗口，采用模态dialog显示<br>
     */
    private Dialog createRefundPickDialog() {
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        // For example, a maximum of 3 at price 12.5 gives the rows 1/"12.50", 2/"25.00" and
        // 3/"37.50".
        for (int i = 1; i <= maxRefundQuantiy; i++) {// 要从1开始
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("quantity", "" + i);
            item.put("amount", String.format("%.2f", i * price));// 金额保留两位小数
            data.add(item);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        SimpleAdapter adp = new SimpleAdapter(this, data, R.layout.item_refund_multi_use, new String[] {
                "quantity", "amount"
        }, new int[] {
                R.id.tvQuantity, R.id.tvAmount
        });

        ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.dlg_pop_pick, null);
        listView.setAdapter(adp);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 stands for quantity 1.
                int quantity = position + 1;// 从1开始对应数量
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_QUANTITY, quantity));
                dismissDialog(DLG_PICK_REFUND);
            }
        });

        Dialog dlg = new Dialog(this, android.R.style.Theme_Dialog);
        dlg.setContentView(listView);
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // The dialog takes 90% of the screen width.
        params.width = (int) (metrics.widthPixels * 0.9f);
        dlg.getWindow().setAttributes(params);
        dlg.getWindow().setBackgroundDrawableResource(R.color.transparent);
        return dlg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefund:
                // Single-use mode always has at least one id, so only multi-use mode can be
                // blocked here.
                if (isMultiUse && 1 > refundQuantity) {
                    this.displayToastShort("请先选择要退款的数量");
                } else {
                    mHandler.sendEmptyMessage(MSG_DO_REFUND);
                }
                break;
            case R.id.llRefundPick:
                showDialog(DLG_PICK_REFUND);
                break;
            default:
                // 选择框
                break;
        }
        // 判断是否是选择框
        if (-1 != listTv.indexOf(v)) {
            for (CheckedTextView tv : listTv)
                tv.setChecked(tv == v);
        }
    }

    /** 获取类型代码 */
    private String getRefundReason() {
        // Returns "" only if no item is checked, which the default check and the click handling
        // prevent.
        String s = "";
        for (int i = 0; i < listTv.size(); i++) {
            if (listTv.get(i).isChecked()) {
                s = reasonCodes[i];
                break;
            }
        }
        return s;
    }

    /**
     * 更新AmountUI<br>
     */
    private void updateMutliUseAmount(int quantity) {
        this.refundQuantity = quantity;
        // For example, quantity 2 at price 12.5 gives 25.0, shown as "25.00".
        this.refundAmount = quantity * price;
        tvMultiRefundQuantity.setText(String.valueOf(quantity));
        tvMultiRefundAmount.setText(String.format("%.2f", refundAmount));// 金额保留两位小数
    }

    /**
     * 单使用情况下，更新金额显示<br>
     */

    private void updateSingleUseAmount(String orderItemIds) {
        // For example, "11,13" gives 2. onCreate rejects an empty string before this runs.
        this.refundQuantity = orderItemIds.split(",").length;
        this.refundAmount = refundQuantity * price;
        tvSingleRefundQuantity.setText(String.valueOf(refundQuantity));
        // The amount is shown with two decimals and a 元 suffix.
        getTvSingleUseAmount.setText(String.format("%.2f元", refundAmount));
    }

    /** 回调 */
    private Handler mHandler = new Handler() {// handler处理：是处理其他线程的信息。

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_REFUND: {
                    ToRefundActivity.this.displayProgressDialog(R.string.handleRefunding);

                    // The processor is given mHandler, the handler whose switch handles the refund
                    // success and failure codes below.
                    OrderRefundProcessor pcr = new OrderRefundProcessor(mHandler);
                    // orderItemIds is null in multi-use mode. The quantity is sent as a string, as
                    // is the reason code picked from the checked item.
                    pcr.sendRequest(SuningLifeApplication.getInstance().globleUserId, orderId, tuanGouType, voucherType, orderItemIds, getRefundReason(), String.valueOf(refundQuantity));
                }
                    break;
                case MSG_UPDATE_QUANTITY: {
                    int quantity = (Integer) msg.obj;
                    // Only non-negative picks update the display.
                    if (quantity >= 0)
                        updateMutliUseAmount(quantity);
                }
                    break;
                case SuningLifeHandleMessage.MSG_MYLIFE_ORDER_REFUND_SUC:// 退款成功
                    hideProgressDialog();// 隐藏进度条显示
                    // RESULT_OK is set only when the user confirms this alert, and the previous
                    // screen then finishes as well.
                    displayAlertMessage(getString(R.string.refundSuccess),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ToRefundActivity.this.setResult(RESULT_OK);
                                    ToRefundActivity.this.finish();
                                }
                            }, null, getString(R.string.sure), null);
                    break;
                case SuningLifeHandleMessage.MSG_MYLIFE_ORDER_REFUND_FAIL:// 退款失败
                    hideProgressDialog();// 隐藏进度条显示
                    // Prefixes msg.obj to the failure text.
                    displayAlertMessage(msg.obj + ":" + getString(R.string.refundOrderFail));
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
}
