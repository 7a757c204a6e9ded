/*
 * Inflates the shop's picture page, finds its ListView and adds an extra inflated view as a list
 * header; no adapter is set here.
 */
package com.mivaro.mobile.life.ui.commercial.commercialmapdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mivaro.mobile.life.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商铺展示业家相册的Fragment
 *
 */

public class CommercialShowPicsFragment extends Fragment {


    private ListView mLvShowPics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.fragment_commercial_show_pics,
                container, false);
        mLvShowPics = (ListView) view.findViewById(R.id.lvShowPics);
        // The header is inflated with no parent, so the layout attributes on its root element are
        // not applied.
        View emptyView = inflater.inflate(R.layout.empty_view_for_commercial, null);
        mLvShowPics.addHeaderView(emptyView);
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            data.add("ada");
        }

        return view;
    }


}
