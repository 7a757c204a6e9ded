/*
 * Lists the user's coupons in a pull-to-refresh list and opens a coupon's detail screen on tap.
 * onCreateView builds a MyCouponAdapter with the global user id and default parameters, starts the
 * first load, then installs the refresh and click listeners. doCouponFilter later swaps the
 * adapter parameters and reloads through the same updateAdapter path. The adapter is attached to
 * the list only on the first updateAdapter call.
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
import com.mivaro.mobile.life.models.mylife.CouponListBean;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponDetailActivity;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.mylife.adapter.MyCouponAdapter;
import com.mivaro.mobile.life.widgets.RefreshListView;

/**
 * @title: 我的优惠券
 */
@SuppressLint("ValidFragment")
public class MyCouponFragment extends Fragment {
    private RefreshListView lvMyCouponList;
    private MyCouponAdapter mMyCouponAdapter;
    private Context mContext;
    private View mContentView;
    private String userId;
    /**
     * 功能：装载每个优惠券的数据bean
     */
    private CouponListBean couponListBean;

    /**
     * The lint check is suppressed because this fragment has a constructor with arguments. The
     * detail screen is started from the hosting activity once the view is created.
     */
    @SuppressLint("ValidFragment")
    public MyCouponFragment(Context context) {
        super();
        mContext = context;
    }

    public MyCouponFragment() {
        super();
    }

    /**
     * Needs onCreateView to have run, since it uses mMyCouponAdapter and userId. States "0" and
     * "1" are passed through as the filter, "2" clears it to null like the initial load, and any
     * other value does nothing.
     */
    public void doCouponFilter(Context context, String couponState) {
        if (couponState.equals("0")) {
            mMyCouponAdapter.setParams(userId, "0",couponState, 0, "10");
            updateAdapter(mMyCouponAdapter, true);
        } else if (couponState.equals("1")) {
            mMyCouponAdapter.setParams(userId, "0",couponState, 0, "10");
            updateAdapter(mMyCouponAdapter, true);
        } else if(couponState.equals("2")){
            mMyCouponAdapter.setParams(userId, "0",null, 0, "10");
            updateAdapter(mMyCouponAdapter, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_coupon, null, true);
        mContext = getActivity();
        userId = SuningLifeApplication.getInstance().globleUserId;
        lvMyCouponList = (RefreshListView) mContentView.findViewById(R.id.my_conpon_list);
        mMyCouponAdapter = new MyCouponAdapter(lvMyCouponList, mContext);
        // The initial load passes null as the coupon state, the same unfiltered query
        // doCouponFilter uses for "2".
        mMyCouponAdapter.setParams(userId, "0", null,0, "10");
        updateAdapter(mMyCouponAdapter, false);
        // 优惠券 - 下拉刷新
        lvMyCouponList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateAdapter(mMyCouponAdapter, true);
            }
        });
        // 优惠券 - 列表条目点击事件
        lvMyCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted from position, so the first list row is not mapped to
                // mDataBeanList; e.g. tapping row 3 opens the coupon at index 2.
                couponListBean = mMyCouponAdapter.mDataBeanList.get(position - 1);
                Intent intent = new Intent(mContext, CouponDetailActivity.class);
                intent.putExtra("couponId", couponListBean.couponId);
                intent.putExtra("flag", "2");
                mContext.startActivity(intent);
            }
        });
        return mContentView;
    }

    /**
     * A true loadMore calls setAdapterRefresh before loading; the pull listener and doCouponFilter
     * pass true, the first load passes false.
     */
    private void updateAdapter(CompRequestListAdapter adapter, boolean loadMore) {
        if (lvMyCouponList.getAdapter() == null) {
            lvMyCouponList.setAdapter(adapter);
            lvMyCouponList.setOnScrollListener(adapter);
        }
        if (loadMore) {
            adapter.setAdapterRefresh();
        }
        adapter.loadContent(false);
    }
}
