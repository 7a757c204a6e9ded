/*
 * A shop search screen on top of a shared search base: a keyword or a tab selection becomes
 * parameters for a CommercialListAdapter, and updateAdapter then reloads it. The isShowNear extra
 * decides whether coordinates are sent and which sort options are offered, and with them how sort
 * indexes are translated. Tapping a result opens the shop detail, and what that screen returns can
 * preselect a region or category tab and run the search again.
 */
package com.mivaro.mobile.life.ui.commercial.commerciallist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.models.commercial.CommercialListDataBean;
import com.mivaro.mobile.life.ui.commercial.adapter.CommercialListAdapter;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialDetailActivity;
import com.mivaro.mobile.life.ui.component.CompSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommercialSearchActivity extends CompSearchActivity {

    /**
     * The last keyword, kept so that later tab-driven searches still carry it.
     */
    private String mSearchKey;

    private CommercialListDataBean mDataBean;

    /**
     * True only when the isShowNear extra is exactly 0; a missing extra or any other value leaves
     * it false.
     */
    private boolean mIsShowNear;

    private CommercialListAdapter mCommercialAdapter;

    private static final String PAGE_SIZE = "12";

    private String mSearchInputHint = "搜商铺";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // 根据用户是否定位来获取到页面刚开始展示的数据
        if (intent.hasExtra("isShowNear")) {
            // The default of 1 means that an extra with no int value does not switch on near mode.
            if (0 == intent.getIntExtra("isShowNear", 1)) {
                mIsShowNear = true;
            }
        }
        // mIsShowNear is set before initTab and the first search, since getTabData and both search
        // methods read it.
        initTab();
        if (intent.hasExtra("keyWord")) {
            mSearchKey = intent.getStringExtra("keyWord");
            mSearchInput.setText(mSearchKey);
            doSearch(mSearchKey);
        }

    }

    @Override
    public void sendKeyWordSearchRequest(String searchKey, ListView listView) {
        mSearchKey = searchKey;
        // The adapter is created lazily here; sendSearchRequest and listViewItemClickEvent use it
        // without a null check, so a keyword search must run first.
        if (mCommercialAdapter == null) {
            mCommercialAdapter = new CommercialListAdapter(listView, this, null, false);
        }
        // A keyword search resets the filters: no radius, address or category, and sort "0".
        // Coordinates are sent only in near mode.
        if (mIsShowNear) {
            mCommercialAdapter.setSearchParams(mCityId, mLatitude, mLongitude, null, "0", PAGE_SIZE, mSearchKey, null,
                    null, null);
        } else {
            mCommercialAdapter.setSearchParams(mCityId, null, null, null, "0", PAGE_SIZE, mSearchKey, null, null, null);
        }
        updateAdapter(mCommercialAdapter);
    }

    @Override
    public String getInputHint() {
        return mSearchInputHint;
    }

    @Override
    public void sendSearchRequest(String... params) {
        String radius = null;
        String addressIdA = null;
        String addressIdB = null;
        // params holds, in order: address A, or null to mean slot 1 is a radius; address B or the
        // radius; a category; a second category that overrides the first when it is non-null; and
        // the sort index.
        if (params[0] == null) {
            radius = params[1];
        } else {
            addressIdA = params[0];
            addressIdB = params[1];
        }
        String catagoryId;
        if (params[3] == null) {
            catagoryId = params[2];
        } else {
            catagoryId = params[3];
        }
        String sortType;
        // Without location, getTabData drops the order option at index 1, so indexes from 1 up are
        // shifted by one; "2" is sent as "3", while "0" stays "0". params[4] must be numeric or
        // parseInt throws.
        if(!mIsShowNear&&!"0".equals(params[4])){
            sortType = String.valueOf(Integer.parseInt(params[4])+1);
        }else{
            sortType = params[4];
        }
        mCommercialAdapter.setSearchParams(mCityId, mLatitude, mLongitude, radius, sortType, PAGE_SIZE, mSearchKey,
                addressIdA, addressIdB, catagoryId);
        updateAdapter(mCommercialAdapter);
    }

    @Override
    public String getHistorySPKeyName() {
        return "CommercialSearchHistory";
    }

    @Override
    public Map<String, Object> getTabData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("addressList", SuningLifeApplication.getInstance().mAddressList);
        map.put("addressMap", SuningLifeApplication.getInstance().mAddressMap);
        map.put("catogoryList", SuningLifeApplication.getInstance().mCatogoryList);
        map.put("catogoryMap", SuningLifeApplication.getInstance().mCatogoryMap);
        // The array is copied into an ArrayList because the remove below needs a resizable list.
        String[] arrays = getResources().getStringArray(R.array.commercialOrder);
        List<String> list = new ArrayList<String>();
        for (String s : arrays) {
            list.add(s);
        }
        if (!mIsShowNear) {
            // Pairs with the +1 shift in sendSearchRequest.
            list.remove(1);
        }
        map.put("orderList", list);
        return map;
    }

    @Override
    public void listViewItemClickEvent(AdapterView<?> arg0, View v, int position, long arg3) {
        mDataBean = mCommercialAdapter.getmDataBeanList().get(position);
        Intent intent = new Intent(this, CommercialDetailActivity.class);
        intent.putExtra("branchId", mDataBean.branchId);
        intent.putExtra("fromActivity", "CommercialSearchActivity");
        // Request code 0 is what onActivityResult checks for.
        startActivityForResult(intent, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && data != null) {
            // Each returned id selects its own tab; if both ids are present, both are applied
            // before the single new search built from getTabParams.
            if (data.hasExtra("regionId")) {
                String addressId = data.getStringExtra("regionId");
                setTabSelect(addressId, null);
            }
            if (data.hasExtra("categoryId")) {
                String categoryId = data.getStringExtra("categoryId");
                setTabSelect(null, categoryId);
            }
            sendSearchRequest(getTabParams());
        }
    }

}
