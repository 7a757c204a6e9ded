package com.mivaro.mobile.life.ui.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyListDataBean;
import com.mivaro.mobile.life.ui.component.CompSearchActivity;
import com.mivaro.mobile.life.ui.groupbuy.adapter.GroupBuyListAdapter;

import java.util.Map;

/**
 * Group buy search activity
 * 
 */
public class GroupBuySearchActivity extends CompSearchActivity {

    /**
     * Every page shows the number of items
     */
    private static final String PAGE_SIZE = "12";

    /**
     * The key word
     */
    private String mSearchKey;

    /**
     * The data is matched to the list Adapter
     */
    private GroupBuyListAdapter mGroupBuyListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keyword acquisition data request
     * 
     * @param searchKey
     *            The search keywords
     * @param listView
     *            The Adapter is matched to the list
     */
    @Override
    public void sendKeyWordSearchRequest(String searchKey, ListView listView) {
        mSearchKey = searchKey;
        // One adapter is built on the first search and reused for later keywords. It gets no
        // handler, so no filter-data messages are sent.
        if (mGroupBuyListAdapter == null) {
            mGroupBuyListAdapter = new GroupBuyListAdapter(listView, this, null);
        }
        // Keyword search uses default sort "00" with no area, category or location.
        mGroupBuyListAdapter.setSearchParams(mCityId, "00", PAGE_SIZE, mSearchKey, null , null, null, null, null);
        updateAdapter(mGroupBuyListAdapter);
    }

    /**
     * Specify the keyword save profile keywords
     */
    @Override
    public String getHistorySPKeyName() {
        // Search history is stored under this name; another value would not find entries saved
        // under it.
        return "GroupBuySearchHistory";
    }

    /**
     * Prompts the specified search key box
     */
    @Override
    public String getInputHint() {
        return getResources().getString(R.string.search_groupbuy);
    }

    /**
     * Not used by this screen
     */
    @Override
    public void sendSearchRequest(String... params) {

    }

    /**
     * Not used by this screen; no tab data is required
     */
    @Override
    public Map<String, Object> getTabData() {
        return null;
    }

    /**
     * Set the item click event for the Listview
     */
    @Override
    public void listViewItemClickEvent(AdapterView<?> arg0, View view, int position, long id) {
        // The position is used directly here, while the nearby list subtracts one.
        GroupBuyListDataBean bean = mGroupBuyListAdapter.getmDataBeanList().get(position);
        Intent intent = new Intent(this, GroupBuyDetailActivity.class);
        intent.putExtra("tuanGouType", bean.goodSrc);
        intent.putExtra("isReserve", bean.reserve);
        // Source "1" items are opened by goodId, others by snProId, as in the nearby list.
        if ("1".equals(bean.goodSrc)) {
            intent.putExtra("id", bean.goodId);
        } else {
            intent.putExtra("id", bean.snProId);
        }
        startActivity(intent);
    }

}
