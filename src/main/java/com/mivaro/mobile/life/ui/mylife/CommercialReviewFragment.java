/*
 * Shows a pull-to-refresh list of the current user's commercial-area reviews. onCreateView
 * inflates the list and installs the refresh listener. onActivityCreated then builds a
 * CommercialReviewAdapter with the customer number held by the application object and the fixed
 * parameter "5", and starts the first load. Later pulls go through the same updateAdapter path
 * with the refresh flag set.
 */
package com.mivaro.mobile.life.ui.mylife;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.mylife.adapter.CommercialReviewAdapter;
import com.mivaro.mobile.life.widgets.RefreshListView;

/**
 * 类描述：商圈点评
 */
public class CommercialReviewFragment extends Fragment {
    private RefreshListView commercial_review_list;
    private CommercialReviewAdapter mCommercialReviewAdapter;

    public static CommercialReviewFragment getInstance() {
        return new CommercialReviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_commercial_review, null, true);
        commercial_review_list = (RefreshListView) rootView.findViewById(R.id.commercial_review_list);
        commercial_review_list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses mCommercialReviewAdapter, which is only assigned later in
                // onActivityCreated.
                updateAdapter(mCommercialReviewAdapter, true);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListData();
    }

    private void initListData() {
        mCommercialReviewAdapter = new CommercialReviewAdapter(commercial_review_list, getActivity());
        String userId = SuningLifeApplication.getInstance().globalCustNum;
        mCommercialReviewAdapter.setParams(userId, "5");
        updateAdapter(mCommercialReviewAdapter, false);
    }

    private void updateAdapter(CompRequestListAdapter adapter, boolean adapterRefresh) {
        // The adapter is attached once, as both list adapter and scroll listener; later calls
        // reuse it and only ask for content again.
        if (commercial_review_list.getAdapter() == null) {
            commercial_review_list.setAdapter(adapter);
            commercial_review_list.setOnScrollListener(adapter);
        }
        // With the refresh flag, setAdapterRefresh is called before loadContent; the initial load
        // skips it.
        if (adapterRefresh) {
            adapter.setAdapterRefresh();
        }
        adapter.loadContent(false);
    }

}
