package com.mivaro.mobile.life.ui.commercial.commercialmapdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivaro.mobile.life.R;

/**
 * Page 0 ("details") of the map detail panel.
 * CommercialDetailFragment passes it no data, so it shows only its layout.
 */
public class CommercialShowDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commercial_show_details, container, false);
    }
}
