/*
 * Shows a shop's details as four swipeable pages in a ViewPager, with a row of four title buttons
 * that each have an indicator image under them. Tapping a button slides the current indicator
 * toward that button for 200 ms, then shows that button's indicator and moves the pager to it.
 * Swiping the pager updates the indicator through onPageSelected. mPreClickID records which
 * indicator is visible and is shared by both paths. The hosting activity must implement
 * CommercialDetailListener, which receives the tap on the return-to-map row.
 */
package com.mivaro.mobile.life.ui.commercial.commercialmapdetails;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.mivaro.mobile.life.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家详情页
 */
public class CommercialDetailFragment extends Fragment {

    private LinearLayout mLlReturnToMap;
    private RatingBar mCommercialLevel;
    private ViewPager mViewPager;
    private ImageView[] titleImage;
    private Button[] titleButton;

    /**
     * titleCount fixes the tab count at four; the button array, image array and page list all use
     * indexes 0 to 3 to match. mPreClickID is the index of the visible indicator, and mCurClickID
     * is the index being moved to.
     */
    private int titleCount = 4, mPreClickID = 0, mCurClickID = 0;

    private CommercialShowDetailsFragment mShowDetails;
    private CommercialShowPicsFragment mShowPics;
    private CommercialShowServicesFragment mShowServices;
    private CommercialShowPointsDetails mShowPoints;

    private CommercialDetailListener mCommercialDetailListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // CommercialDetailListener.
        mCommercialDetailListener = (CommercialDetailListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.fragment_commercial_details, container,
                false);
        // initComponent must run first because initFragment sets the adapter on the mViewPager
        // found here.
        initComponent(view);
        initFragment();
        mCommercialLevel.setProgress(9);

        mLlReturnToMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCommercialDetailListener.dealWithMapClick();
            }
        });
        return view;
    }


    /**
     * Hides the indicator at mPreClickID, shows the one at aClickID, then records aClickID as the
     * new current index. For example, going from 0 to 2 hides image 0, shows image 2 and sets
     * mPreClickID to 2. An index outside 0 to titleCount-1 is ignored and nothing changes.
     */
    private void updataCurTitleView(int aClickID) {
        if (aClickID < 0 || titleCount <= aClickID) {
            return;
        }

        titleButton[mPreClickID].setEnabled(true);
        titleImage[mPreClickID].setVisibility(View.INVISIBLE);

        titleImage[aClickID].setVisibility(View.VISIBLE);
        mPreClickID = aClickID;

    }

    private void initComponent(View view) {

        mLlReturnToMap = (LinearLayout) view.findViewById(R.id.llShowMap);
        mCommercialLevel = (RatingBar) view.findViewById(R.id.rbCommercialLevel);

        mViewPager = (ViewPager) view.findViewById(R.id.vpCommercialDetails);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Fires both for swipes and for the setCurrentItem call in the tap listener, so
                // the indicator stays in step with the page shown.
                mCurClickID = mViewPager.getCurrentItem();
                updataCurTitleView(mCurClickID);
            }
        });

        titleButton = new Button[titleCount];
        titleImage = new ImageView[titleCount];
        titleButton[0] = (Button) view.findViewById(R.id.btnShowDetailsFragment);
        titleButton[1] = (Button) view.findViewById(R.id.btnShowPicsFragment);
        titleButton[2] = (Button) view.findViewById(R.id.btnShowServicesFragment);
        titleButton[3] = (Button) view.findViewById(R.id.btnShowPointsFragment);
        titleImage[0] = (ImageView) view.findViewById(R.id.ivShowDetails);
        titleImage[1] = (ImageView) view.findViewById(R.id.ivShowPics);
        titleImage[2] = (ImageView) view.findViewById(R.id.ivShowServices);
        titleImage[3] = (ImageView) view.findViewById(R.id.ivShowPoints);
        // All four buttons share one listener, which finds the tapped button by comparing
        // references.
        for (int i = 0; i < titleCount; i++) {
            titleButton[i].setOnClickListener(sortClickListener);
        }
    }

    private void initFragment() {
        // Clearing first means a second onCreateView replaces the four pages instead of appending
        // four more to the list the adapter reads.
        mFragmentList.clear();
        mShowDetails = new CommercialShowDetailsFragment();
        mShowPics = new CommercialShowPicsFragment();
        mShowServices = new CommercialShowServicesFragment();
        mShowPoints = new CommercialShowPointsDetails();
        mFragmentList.add(mShowDetails);
        mFragmentList.add(mShowPics);
        mFragmentList.add(mShowServices);
        mFragmentList.add(mShowPoints);
        mViewPager.setAdapter(new MyPagerAdapter(getFragmentManager(), mFragmentList));
        mViewPager.setCurrentItem(0);
    }

    private final View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The slide distance is the tapped button's left edge minus the left edge of the
            // button that owns the visible indicator. If the indicator sits under a button at x=0
            // and the tapped button is at x=270, the image slides 270 px right. Both fill flags
            // are false, so the image snaps back afterward and the switch itself is done by
            // changing visibility.
            TranslateAnimation imageAmin = new TranslateAnimation(0, 0 + v.getLeft() - titleButton[mPreClickID].getLeft(), 0, 0);
            imageAmin.setDuration(200);
            imageAmin.setFillAfter(false);
            imageAmin.setFillBefore(false);
            // The animation starts only when the tapped view matches one of the buttons. Without a
            // match nothing animates, the end callback never runs, and neither the page nor the
            // indicator changes.
            for (int i = 0; i < titleCount; i++) {
                if (titleButton[i] == v) {
                    mCurClickID = i;
                    titleImage[mPreClickID].startAnimation(imageAmin);
                    break;
                }
            }

            // The listener is attached after startAnimation. It still fires, because the animation
            // does not begin until the next frame is drawn.
            imageAmin.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The indicator is switched before the pager moves. onPageSelected then calls
                    // updataCurTitleView again with the same index, and that second call leaves
                    // the same image visible.
                    updataCurTitleView(mCurClickID);
                    mViewPager.setCurrentItem(mCurClickID, true);
                }
            });
        }
    };

    /**
     * The adapter holds this same list object, so the clear and add calls in initFragment change
     * what the adapter serves.
     */
    List<Fragment> mFragmentList = new ArrayList<Fragment>();

    /**
     * Serves pages straight from the shared list. A null list counts as zero pages, and getItem
     * returns null when the list is empty.
     */
    static class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {

            if (fragmentList == null || fragmentList.size() == 0) {

                return null;
            } else {

                return fragmentList.get(position);
            }
        }
    }

    /**
     * Implemented by the host activity and called when the return-to-map row is tapped.
     */
    public interface CommercialDetailListener {
        public void dealWithMapClick();
    }

}
