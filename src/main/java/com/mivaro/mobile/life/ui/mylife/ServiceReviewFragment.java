/*
 * Shows service reviews in a pull-to-refresh list. onCreateView inflates the view and registers
 * the refresh listener. onActivityCreated then builds a ServiceReviewAdapter with the customer
 * number and the fixed values "5" and "1", and loads it. The first load and each pull-to-refresh
 * go through updateAdapter.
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
import com.mivaro.mobile.life.ui.mylife.adapter.ServiceReviewAdapter;
import com.mivaro.mobile.life.widgets.RefreshListView;

public class ServiceReviewFragment extends Fragment {

    private RefreshListView service_review_list;
    private ServiceReviewAdapter serviceReviewAadAdapter;

    public static ServiceReviewFragment getInstance() {
        return new ServiceReviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_review, null, true);
        service_review_list = ((RefreshListView) view.findViewById(R.id.service_review_list));
        service_review_list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter field is set in onActivityCreated, which runs after onCreateView, so
                // it exists by the time this refresh listener can be triggered.
                updateAdapter(serviceReviewAadAdapter, true);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListData();
    }

    private void initListData() {
        // Built here rather than in onCreateView, because it needs both the inflated list and the
        // host activity.
        serviceReviewAadAdapter = new ServiceReviewAdapter(service_review_list, getActivity());
        serviceReviewAadAdapter.setParams(SuningLifeApplication.getInstance().globalCustNum, "5", "1");
        updateAdapter(serviceReviewAadAdapter, false);
    }

    /***
     * 更新适配器
     * 
     * @param adapterMessage
     * @param setNeedRefresh
     */
    private void updateAdapter(CompRequestListAdapter adapterMessage, boolean setNeedRefresh) {
        // The adapter and its scroll listener are attached only when the list has none yet; later
        // calls just reload, after resetting the adapter when the refresh flag is set.
        if (service_review_list.getAdapter() == null) {
            service_review_list.setAdapter(adapterMessage);
            service_review_list.setOnScrollListener(adapterMessage);
        }
        if (setNeedRefresh)
            adapterMessage.setAdapterRefresh();
        adapterMessage.loadContent(false);
    }
}
