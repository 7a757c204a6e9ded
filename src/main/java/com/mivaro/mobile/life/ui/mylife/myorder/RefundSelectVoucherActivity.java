/*
 * Lets the user choose which vouchers of an order to refund, then passes that choice on to
 * ToRefundActivity. initData keeps two kinds of candidates: single-use vouchers whose status
 * matches VOUCHER_STATUS_VALID, or the order's one multi-use voucher if its notUse count is above
 * zero. VoucherAdapter lists whichever set is present and records each row's checkbox state by
 * position. doRefund turns the checked positions into extras and starts ToRefundActivity for a
 * result. On RESULT_OK this screen finishes too; any other result shows a failure toast.
 */
package com.mivaro.mobile.life.ui.mylife.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.models.mylife.MultiUseVoucherBean;
import com.mivaro.mobile.life.models.mylife.OrderDetailBean;
import com.mivaro.mobile.life.models.mylife.SingleUseVoucherBean;
import com.mivaro.mobile.life.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择退款项<br>
 */
public class RefundSelectVoucherActivity extends SuningLifeSlidingActivity implements
        View.OnClickListener {

    /**
     * Extra key for the Parcelable OrderDetailBean that a caller must supply; initData reads it.
     */
    public static final String PARAM_ORDER = "order";
    private static final int ACT_TO_REFUND = 0x0000;
    /**
     * Only single-use vouchers whose status equals this string are listed.
     */
    private static final String VOUCHER_STATUS_VALID = "2";

    private OrderDetailBean order;
    /**
     * At most one of these two arrays drives the screen, and single-use takes priority. It is
     * non-null whenever order.voucherList exists, even if no voucher passed the filter.
     */
    private SingleUseVoucherBean[] singleUseVouchers = null;
    private MultiUseVoucherBean[] multiUseVouchers = null;
    private Button btnRefund;
    private VoucherAdapter adp;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set so that both arrays are ready for initView. The intent
        // must carry extras that hold the order.
        initData(getIntent().getExtras());
        // Android requires a window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_single_use_refund_select);
        setSubPageTitle(R.string.myorder_refund);
        initView();
    }

    private void initData(Bundle bundle) {
        order = bundle.getParcelable(PARAM_ORDER);

        List<SingleUseVoucherBean> list = new ArrayList<SingleUseVoucherBean>();
        if (order.voucherList != null) {
            for (SingleUseVoucherBean voucher : order.voucherList) {
                // Putting the constant first means a null status is simply skipped.
                if (VOUCHER_STATUS_VALID.equals(voucher.status))
                    list.add(voucher);
            }
            // The array can be empty but not null, so initView still chooses the single-use
            // adapter for it.
            singleUseVouchers = new SingleUseVoucherBean[list.size()];
            list.toArray(singleUseVouchers);
        }

        if (order.voucherMap != null) {
            // notUse is parsed with Integer.valueOf, so a non-numeric or null value throws
            // NumberFormatException. For example, "3" gives a one-element array holding
            // voucherMap, and "0" gives an empty array.
            multiUseVouchers = Integer.valueOf(order.voucherMap.notUse) > 0 ? new MultiUseVoucherBean[] {order.voucherMap} : new MultiUseVoucherBean[0];
        }
    }

    private void initView() {
        backToLastPage(this);

        btnRefund = (Button) findViewById(R.id.btnRefund);
        btnRefund.setOnClickListener(this);

        listView = (ListView) findViewById(android.R.id.list);
        // If neither array was built, the order carried neither list, and an IllegalStateException
        // ends the screen.
        if (singleUseVouchers != null)
            adp = new VoucherAdapter(this, singleUseVouchers, mVoucherBinder);
        else if (multiUseVouchers != null)
            adp = new VoucherAdapter(this, multiUseVouchers, mVoucherBinder);
        else
            throw new IllegalStateException("need voucher list");// 不可能的场景。

        listView.setAdapter(adp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefund:
                doRefund();
                break;
            default:
                break;
        }
    }

    /** 拼出所有参数，进入退货页面 */
    private void doRefund() {
        // With no rows checked, or an empty list, this alert appears instead of navigation. So an
        // empty multi-use array never reaches multiUseVouchers[0] below.
        if (adp.getCheckedPos().length < 1) {
            this.displayAlertMessage(R.string.selectRefundItemFirst);
        } else {
            // The multi-use flag is true exactly when the single-use array is null. Only one of
            // notUse or the joined orderItemIds is added, matching the checks in
            // ToRefundActivity.onCreate.
            Intent intent = new Intent(this, ToRefundActivity.class);

            /* 默认参数 */
            intent.putExtra(ToRefundActivity.PARAM_IS_MULTI_USE, singleUseVouchers == null ? true : false);
            intent.putExtra(ToRefundActivity.PARAM_ORDER_ID, order.orderId);
            intent.putExtra(ToRefundActivity.PARAM_TUAN_GOU_TYPE, order.tuanGouType);
            intent.putExtra(ToRefundActivity.PARAM_VOUCHER_TYPE, order.voucherType);
            // A per-unit price; ToRefundActivity multiplies it by the chosen quantity.
            intent.putExtra(ToRefundActivity.PARAM_PRICE, calcPrice());

            /* 按单、多使用参数 */
            if (singleUseVouchers == null)
                intent.putExtra(ToRefundActivity.PARAM_MULTI_NOT_USE, Integer.valueOf(multiUseVouchers[0].notUse));
            else
                intent.putExtra(ToRefundActivity.PARAM_ORDER_ITEM_IDS, concatRefundOrderItemIds());

            /* 启动 */
            startActivityForResult(intent, ACT_TO_REFUND);
        }
    }

    /**
     * 连接列表中选中的预退款orderItemId<br>
     */
    private String concatRefundOrderItemIds() {
        // Positions index singleUseVouchers directly, because the adapter was built on that same
        // array.
        int[] checkedPos = adp.getCheckedPos();
        StringBuffer orderItemIds = new StringBuffer();
        // The flag puts a comma only between entries. For example, checked rows with ids 11 and 13
        // give "11,13".
        boolean isFirst = true;
        for (int i : checkedPos) {
            if (!isFirst) {
                orderItemIds.append(",").append(singleUseVouchers[i].orderItemId);
            } else {
                isFirst = false;
                orderItemIds.append(singleUseVouchers[i].orderItemId);
            }
        }
        return orderItemIds.toString();
    }

    /**
     * 算出单价<br>
     */
    private double calcPrice() {
        // The multi-use divisor adds the four counters. For example, preused 0, notUse 2, used 1
        // and obsolete 1 give 4, and an orderAmount of "100" then gives 25.0.
        int count;
        if (singleUseVouchers == null)
            count = Integer.valueOf(multiUseVouchers[0].preused)
                    + Integer.valueOf(multiUseVouchers[0].notUse)
                    + Integer.valueOf(multiUseVouchers[0].used)
                    + Integer.valueOf(multiUseVouchers[0].obsolete);// 最大个数
        else {
            // Every voucher of the order is counted here, whatever its status. For example, 3 of
            // them on an orderAmount of "90" give 30.0 each.
            count = order.voucherList.length;
        }
        // orderAmount is parsed with Double.valueOf, so it must be a numeric string.
        double amount = Double.valueOf(order.orderAmount);// 订单总价
        return (amount / count);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACT_TO_REFUND:
                // ToRefundActivity sets RESULT_OK only after the user confirms its success dialog.
                // Every other result code leaves this screen open and shows the toast.
                if (resultCode == RESULT_OK) {
                    finish();
                } else {
                    this.displayToastShort(R.string.refundOrderFail);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Initialised with the activity, before onCreate, so it is already non-null when initView
     * hands it to the adapter, which rejects null. bind dispatches on the runtime type of each
     * array element.
     */
    private VoucherAdapter.IViewBinder mVoucherBinder = new VoucherAdapter.IViewBinder() {

        @Override
        public void bind(VoucherAdapter.ViewHolder holder, Object obj) {
            if (obj instanceof SingleUseVoucherBean) {
                bindSingleUseVoucher(holder, (SingleUseVoucherBean) obj);
            } else if (obj instanceof MultiUseVoucherBean) {
                bindMultiUseVoucher(holder, (MultiUseVoucherBean) obj);
            } else {
                throw new IllegalArgumentException("unspported Type");
            }
        }

        private void bindSingleUseVoucher(VoucherAdapter.ViewHolder holder, SingleUseVoucherBean obj) {
            // With isMulti false, spOrderId is shown in place of the voucher code when both
            // voucherType and spOrderId are non-empty.
            String code = selectCouponNo(false, order.voucherType, obj.voucherCode, obj.spOrderId);

            holder.title.setText(code);

            String s = getString(R.string.parseTimeError);
            String strStartTime = StringUtil.cutOutDate(obj.startTime, s);
            String strEndTime = StringUtil.cutOutDate(obj.endTime, s);
            holder.content.setText(strStartTime + "至" + strEndTime);
            // Each single-use row stands for exactly one voucher, so the count is fixed at 1.
            holder.quantity.setText("未使用:" + 1);
        }

        private void bindMultiUseVoucher(VoucherAdapter.ViewHolder holder, MultiUseVoucherBean obj) {
            String code = selectCouponNo(true, order.voucherType, obj.voucherCode, obj.spOrderId);

            holder.title.setText(code);

            String s = getString(R.string.parseTimeError);
            String strStartTime = StringUtil.cutOutDate(obj.startTime, s);
            String strEndTime = StringUtil.cutOutDate(obj.endTime, s);
            holder.content.setText(strStartTime + "至" + strEndTime);
            // A multi-use row shows how many uses are left.
            holder.quantity.setText("未使用:" + obj.notUse);

        }
    };

    /**
     * Positions double as stable item ids, and check states are keyed by position so they survive
     * view recycling.
     */
    private static final class VoucherAdapter extends BaseAdapter {

        public static interface IViewBinder {
            public void bind(ViewHolder holder, Object obj);
        }

        private Object[] arrVoucher;// voucher集合
        /**
         * Holds position to checked. An unchecked row can stay in the map with false, which is why
         * getCheckedPos filters on the value.
         */
        private SparseArray<Boolean> checkedList = new SparseArray<Boolean>();
        private IViewBinder binder;
        /** 上下文内容，用来加载布局xml */
        private Context context;

        public VoucherAdapter(Context context, Object[] arrVoucher, IViewBinder binder) {
            this.context = context;
            this.arrVoucher = arrVoucher;
            if (binder == null)
                throw new IllegalArgumentException();
            this.binder = binder;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            return arrVoucher.length;
        }

        @Override
        public Object getItem(int position) {
            return arrVoucher[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both voucher kinds use the same row layout.
            return createViewFromResource(position, convertView, parent, R.layout.list_item_refund_single_use);
        }

        /**
         * 参照adapter.createViewFromResource<br>
         */
        private View createViewFromResource(int position, View convertView, ViewGroup parent, int res) {
            View v = convertView;
            // Inflates and looks up the child views only when no recycled view is given. The
            // holder is stored as the tag so that recycled rows skip findViewById.
            if (v == null) {
                v = LayoutInflater.from(context).inflate(res, null);
                ViewHolder holder = new ViewHolder();
                holder.chk = (CheckBox) v.findViewById(R.id.chk);
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.content = (TextView) v.findViewById(R.id.content);
                holder.quantity = (TextView) v.findViewById(R.id.quantity);
                v.setTag(holder);
            }

            bindView((ViewHolder) v.getTag(), position);

            return v;

        }

        /** 绑定元素 */
        private void bindView(final ViewHolder holder, final int position) {
            binder.bind(holder, arrVoucher[position]);

            // Restores this position's state, because a recycled CheckBox may still show another
            // row's state. Positions never touched default to false.
            holder.chk.setChecked(checkedList.get(position, false));
            // checkbox引起的相关设置
            holder.chk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled when this runs, so isChecked is the new
                    // state. The listener is replaced on each bind so that it captures the row's
                    // current position.
                    checkedList.put(position, holder.chk.isChecked());
                }
            });
        }

        /**
         * @return int[] 集合内容不可能为空
         */
        public int[] getCheckedPos() {
            // For example, a map of {0:true, 1:false, 3:true} gives [0, 3], in ascending order of
            // key.
            ArrayList<Integer> positions = new ArrayList<Integer>();
            for (int i = 0; i < checkedList.size(); i++) {
                int pos = checkedList.keyAt(i);
                if (checkedList.get(pos, false))
                    positions.add(pos);
            }
            Integer[] arrPosition = positions.toArray(new Integer[0]);
            int[] result = new int[arrPosition.length];
            for (int i = 0; i < arrPosition.length; i++) {
                result[i] = arrPosition[i];
            }
            return result;
        }

        /**
         * 一组view的holder<br>
         */
        private static final class ViewHolder {
            CheckBox chk;
            TextView title;
            TextView content;
            TextView quantity;
        }

    }

    /**
     * 获取券号或顺订单号<br>
     */
    private static String selectCouponNo(boolean isMulti, String voucherType, String voucherCode,
            String spOrderId) {
        // Example: a single-use voucher with voucherType and spOrderId both set shows spOrderId. A
        // multi-use voucher, or one missing either value, shows voucherCode.
        return (!TextUtils.isEmpty(voucherType) && !TextUtils.isEmpty(spOrderId)) && !isMulti ? spOrderId
                : voucherCode;
    }
}
