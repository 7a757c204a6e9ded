/*
 * Lists merchant address entries that the launching activity passes in. onCreate sets the layout
 * and title, finds the ListView, and then initData binds the "addressInfo" extra to it through
 * GroupBuyAddressAdapter.
 */
package com.mivaro.mobile.life.ui.groupbuy;

import android.os.Bundle;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyAddressBean;
import com.mivaro.mobile.life.ui.groupbuy.adapter.GroupBuyAddressAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupBuyAddressActivity extends SuningLifeSlidingActivity {

    private ListView mAddressList;
    private List<GroupBuyAddressBean> mAddressData;
    private GroupBuyAddressAdapter mAddressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupbuy_addressinfo);
        setSubPageTitle("商家信息");
        backToLastPage(this);
        initComponents();
        // Must run after initComponents, because initData sets the adapter on mAddressList.
        initData();
    }

    private void initComponents() {
        mAddressList = (ListView) findViewById(R.id.groupbuy_address_list);
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // The extra must be an ArrayList of GroupBuyAddressBean; the cast is unchecked, so the
        // element type is not verified here.
        mAddressData = (ArrayList<GroupBuyAddressBean>) getIntent().getSerializableExtra("addressInfo");
        mAddressAdapter = new GroupBuyAddressAdapter(this, mAddressData);
        mAddressList.setAdapter(mAddressAdapter);
    }
}
