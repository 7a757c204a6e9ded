/*
 * Shows the user's electronic vouchers in a pull-to-refresh list backed by MyVoucherAdapter. The
 * adapter is given the user id, a status filter, a start of 0 and a page size of "10".
 * onCreateView builds the adapter and loads the first page, and pull-to-refresh and doFilter both
 * reload through updateAdapter with the refresh flag set. doFilter maps the host's filter codes
 * "0" to "4" to the status values sent to the adapter, and a row tap opens VoucherDetailActivity
 * for that item.
 */
package com.mivaro.mobile.life.ui.mylife;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.models.mylife.MyCouponListBean;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.mylife.adapter.MyVoucherAdapter;
import com.mivaro.mobile.life.widgets.RefreshListView;

@SuppressLint("ValidFragment")
public class MyVoucherFragment extends Fragment {
    private Context mContext;
    private String voucherState = "0";
    private MyVoucherAdapter mMyVoucherAdapter;
    private RefreshListView lvMyVoucherList; // 小票券
    private View mContentView; // Fragment的View
    private MyCouponListBean myCouponListBean; // 当前点击的券
    private String userId;

    /**
     * This is an instance method that returns a new fragment, not this one. mContext is used by
     * the adapter and item clicks; if it is not set, onCreateView uses the host activity.
     */
    public MyVoucherFragment getInstance(MyVoucherActivity context, String voucherState) {
        MyVoucherFragment fragment = new MyVoucherFragment();
        fragment.mContext = context;
        fragment.voucherState = voucherState;
        return fragment;
    }

    /**
     * Needs onCreateView to have run first, because mMyVoucherAdapter is built there. Codes map as
     * "0" to no status (null), "1" to "2", "2" to "4", "3" to "3" and "4" to "9"; for example, the
     * used filter "2" sends status "4". Any other code changes nothing. Each match restarts from
     * index 0 with the refresh flag set.
     */
    public void doFilter(Context context, String voucherState) {
        String nextPageCount = "10";
        if (voucherState.equals("0")) { // 全部电子券货码
            mMyVoucherAdapter.setParams(userId, null, 0, nextPageCount);
            updateAdapter(mMyVoucherAdapter, true);
        } else if (voucherState.equals("1")) // 未使用电子券 (小票上显示为未操作)
        {
            mMyVoucherAdapter.setParams(userId, "2", 0, nextPageCount);
            updateAdapter(mMyVoucherAdapter, true);
        } else if (voucherState.equals("2")) // 已使用电子券
        {
            mMyVoucherAdapter.setParams(userId, "4", 0, nextPageCount);
            updateAdapter(mMyVoucherAdapter, true);
        } else if (voucherState.equals("3")) // 已过期电子券
        {
            mMyVoucherAdapter.setParams(userId, "3", 0, nextPageCount);
            updateAdapter(mMyVoucherAdapter, true);
        } else if (voucherState.equals("4")) // 待反馈取消券(小票上显示为待反馈的货码券)
        {
            mMyVoucherAdapter.setParams(userId, "9", 0, nextPageCount);
            updateAdapter(mMyVoucherAdapter, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher, null, true);
        mContentView = view;
        // The user id is read once, when the view is created, and reused by every filter and row
        // tap.
        userId = SuningLifeApplication.getInstance().globleUserId;
        lvMyVoucherList = (RefreshListView) view.findViewById(R.id.my_voucher_list);
        if (mContext == null) {
            mContext = getActivity();
        }
        mMyVoucherAdapter =
                new MyVoucherAdapter(lvMyVoucherList, mContext);

        // The first load starts at index 0 with no status filter and skips the refresh flag.
        mMyVoucherAdapter.setParams(userId, null, 0, "10");
        updateAdapter(mMyVoucherAdapter, false);
        lvMyVoucherList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateAdapter(mMyVoucherAdapter, true);
            }
        });
        lvMyVoucherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The tapped position is shifted down by one before indexing the adapter's data,
                // so row 1 maps to item 0.
                myCouponListBean = mMyVoucherAdapter.mDataBeanList.get(position - 1);
                Intent intent = new Intent();
                intent.putExtra("userId", userId);
                intent.putExtra("couponId", myCouponListBean.couponId);
                intent.putExtra("sourceType", myCouponListBean.sourceType);
                intent.setClass(mContext, VoucherDetailActivity.class);
                mContext.startActivity(intent);
            }
        });
        return view;
    }
    
    /***
     * 更新适配器
     * 
     * @param adapter
     * @param setNeedRefresh 是否刷新
     */
    private void updateAdapter(CompRequestListAdapter adapter, boolean setNeedRefresh) {
        // The adapter and its scroll listener are attached only on the first call; later calls
        // keep the attached adapter. The refresh flag calls setAdapterRefresh before
        // loadContent(false) reloads.
        if (lvMyVoucherList.getAdapter() == null) {
            lvMyVoucherList.setAdapter(adapter);
            lvMyVoucherList.setOnScrollListener(adapter);
        }
        if (setNeedRefresh) {
            adapter.setAdapterRefresh();
        }
        adapter.loadContent(false);
    }


}
