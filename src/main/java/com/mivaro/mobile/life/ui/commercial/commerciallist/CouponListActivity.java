/*
 * A coupon list screen with tab filters: it reads the isShowNear extra, builds a CouponListAdapter
 * with starting parameters and loads the first page. Tab changes arrive through sendSearchRequest,
 * which rebuilds the adapter parameters and reloads. The search field opens the coupon search
 * screen with the same near-mode flag, item taps open coupon details, and the map button, hidden
 * at start, passes the adapter's map data to a map screen.
 */
package com.mivaro.mobile.life.ui.commercial.commerciallist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.models.commercial.CouponListDataBean;
import com.mivaro.mobile.life.ui.commercial.adapter.CouponListAdapter;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.component.CompTabFragmentWithSlidingActivity;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuyMapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListActivity extends CompTabFragmentWithSlidingActivity{
    /**
     * True only when the isShowNear extra is exactly 0, as in the search screens.
     */
    private boolean mIsShowNear;

    private CouponListAdapter mAdapter;

    private ListView mCouponListView;

    private Button mBtnBack, mBtnMap;

    private TextView mSearchInput;

    private Map<String, String> mMapData;

    private static final String PAGE_SIZE = "12";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        initComponent();
        initListData();
    }

    void initListData() {
        Intent intent = getIntent();
        // 根据用户是否定位来获取到页面刚开始展示的数据
        if (intent.hasExtra("isShowNear")) {
            if (0 == intent.getIntExtra("isShowNear", 1)) {
                mIsShowNear = true;
            }
        }
        initTab();
        // Created after initComponent because it needs the list view; sendSearchRequest and the
        // click listeners use mAdapter without a null check.
        mAdapter = new CouponListAdapter(mCouponListView, this);
        if (mIsShowNear) {
            // Near mode preselects the "1000" tab and sends the same value as the radius argument,
            // with sort "0".
            setTabSelect("1000", null);
            mAdapter.setSearchParams(mCityId, mLatitude, mLongitude, "1000", "0", PAGE_SIZE, null, null, null, null);
        } else {
            // Sort "1" is the first visible option after the index shift applied in
            // sendSearchRequest: index 0 becomes "1".
            mAdapter.setSearchParams(mCityId, null, null, null, "1", PAGE_SIZE, null, null, null, null);
        }
        updateAdapter(mAdapter);
    }

    void initComponent() {
        mCouponListView = (ListView) findViewById(R.id.lvCouponList);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnMap = (Button) findViewById(R.id.btn_map);
        mBtnMap.setVisibility(View.GONE);
        mSearchInput = (TextView) findViewById(R.id.tv_title_search);
        mSearchInput.setHint(R.string.search_coupons);
        mCouponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                CouponListDataBean bean = mAdapter.getmDataBeanList().get(position);
                Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
                intent.putExtra("couponId", bean.couponId);
                // Distance goes to the detail screen only in near mode, and only when it is
                // present and not "-1.0".
                if(bean.distance!=null&&!"-1.0".equals(bean.distance)&&mIsShowNear){
                    intent.putExtra("distance", bean.distance);
                }
                intent.putExtra("flag","1");
                startActivity(intent);
            }

        });
        mSearchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any open tab fragment is closed before leaving. The flag is passed back in the
                // same encoding it was read in, 0 meaning near.
                removeFragment();
                Intent intent = new Intent(CouponListActivity.this, CouponSearchActivity.class);
                intent.putExtra("isShowNear", mIsShowNear?0:1);
                startActivity(intent);
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the map needs a non-empty list that is not still loading; otherwise a
                // toast is shown.
                if (mAdapter.getmDataBeanList().size() == 0) {
                    displayToastShort("列表无数据，无法进入地图页");
                } else {
                    if (mAdapter.getIsLoading()) {
                        displayToastShort("列表正在加载，无法进入地图页");
                    } else {
                        Intent intent = new Intent(CouponListActivity.this, GroupBuyMapActivity.class);
                        mMapData = mAdapter.getMapData();
                        // putExtra needs a Serializable, so the map is cast to HashMap; if
                        // getMapData returns any other Map type, this throws ClassCastException.
                        intent.putExtra("mapData",(HashMap<String, String>)mMapData);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void sendSearchRequest(String... params) {
        String radius = null;
        String addressIdA = null;
        String addressIdB = null;
        String catagoryId;
        if (params[3] == null) {
            catagoryId = params[2];
        } else {
            catagoryId = params[3];
        }
        if (params[0] == null) {
            radius = params[1];
        } else {
            addressIdA = params[0];
            addressIdB = params[1];
        }
        // Without location, getTabData removes order option 0, so every index shifts; "0" is sent
        // as "1". The shifted value is written back into the caller's params array. Radius and
        // coordinates are dropped in this mode.
        if (!mIsShowNear) {
            params[4] = String.valueOf(Integer.parseInt(params[4])+1);
            mAdapter.setSearchParams(mCityId, null, null, null, params[4], PAGE_SIZE, null, addressIdA,
                    addressIdB, catagoryId);
        } else {
            mAdapter.setSearchParams(mCityId, mLatitude, mLongitude, radius, params[4], PAGE_SIZE, null,
                    addressIdA, addressIdB, catagoryId);
        }
        updateAdapter(mAdapter);
    }

    /**
     * The adapter is attached, and also set as the scroll listener, only on the first call; every
     * call then reloads the content with loadContent(false).
     */
    private void updateAdapter(CompRequestListAdapter adapter) {
        if (mCouponListView.getAdapter() == null) {
            mCouponListView.setAdapter(adapter);
            mCouponListView.setOnScrollListener(adapter);
        }
        adapter.loadContent(false);
    }

    @Override
    public Map<String, Object> getTabData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("addressList", SuningLifeApplication.getInstance().mAddressList);
        map.put("addressMap", SuningLifeApplication.getInstance().mAddressMap);
        map.put("catogoryList", SuningLifeApplication.getInstance().mCatogoryList);
        map.put("catogoryMap", SuningLifeApplication.getInstance().mCatogoryMap);
        String[] arrays = getResources().getStringArray(R.array.couponOrder);
        List<String> list = new ArrayList<String>();
        for(String s : arrays){
            list.add(s);
        }
        if (!mIsShowNear) {
            // Pairs with the +1 shift in sendSearchRequest.
            list.remove(0);
        }
        map.put("orderList", list);
        return map;
    }
}
