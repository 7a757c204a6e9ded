/*
 * Two-tab review screen in which a ViewPager holds the commercial and service review fragments,
 * and two buttons above it select the page. Button taps and page swipes both go through
 * changeTabBtnBg, so the highlighted button follows the current page either way. setSlidAbility is
 * enabled only while page 0 is selected.
 */
package com.mivaro.mobile.life.ui.mylife;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：我的评价页面
 */
public class MyReviewActivity extends SuningLifeSlidingFragmentActivity implements View.OnClickListener {
    private Button commercialReviewBtn, serviceReviewBtn, btnBack;
    private Fragment commercialReviewFragment;
    private Fragment serviceReviewFragment;
    private ViewPager mViewPager;
    /**
     * Page order is fixed by insertion: index 0 is commercial reviews and index 1 service reviews,
     * matching the button handling in onClick and changeTabBtnBg.
     */
    List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_review);

        initComponent();
        initListener();
    }

    private void initComponent() {
        ((TextView) findViewById(R.id.title)).setText(R.string.title_my_review);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        commercialReviewBtn = (Button) findViewById(R.id.commercialReviewBtn);
        serviceReviewBtn = (Button) findViewById(R.id.serviceReviewBtn);
        mViewPager = (ViewPager) findViewById(R.id.reviewViewPager);
        commercialReviewFragment = CommercialReviewFragment.getInstance();
        serviceReviewFragment = ServiceReviewFragment.getInstance();

        mFragmentList.add(commercialReviewFragment);
        mFragmentList.add(serviceReviewFragment);

        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), mFragmentList));
        // Set before initListener runs, so onPageSelected is not called for this initial page and
        // changeTabBtnBg is not applied.
        mViewPager.setCurrentItem(0);
    }

    private void initListener() {
        btnBack.setOnClickListener(this);
        commercialReviewBtn.setOnClickListener(this);
        serviceReviewBtn.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // Only the first page keeps the sliding behaviour; any other page disables it.
                    setSlidAbility(true);
                } else {
                    setSlidAbility(false);
                }
                changeTabBtnBg(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commercialReviewBtn:
                // The buttons are recoloured directly too, because setCurrentItem on the page
                // already shown does not trigger onPageSelected.
                changeTabBtnBg(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.serviceReviewBtn:
                changeTabBtnBg(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the selected tab with an orange background and black text, and gives the other
     * light gray and Silver11; any position other than 1 gets the page-0 styling.
     */
    private void changeTabBtnBg(int position) {
        switch (position) {
            case 0:
                commercialReviewBtn.setBackgroundResource(R.color.orange);
                serviceReviewBtn.setBackgroundResource(R.color.lightgray);
                commercialReviewBtn.setTextColor(getResources().getColor(R.color.black));
                serviceReviewBtn.setTextColor(getResources().getColor(R.color.Silver11));
                break;
            case 1:
                commercialReviewBtn.setBackgroundResource(R.color.lightgray);
                serviceReviewBtn.setBackgroundResource(R.color.orange);
                commercialReviewBtn.setTextColor(getResources().getColor(R.color.Silver11));
                serviceReviewBtn.setTextColor(getResources().getColor(R.color.black));
                break;
            default:
                commercialReviewBtn.setBackgroundResource(R.color.orange);
                serviceReviewBtn.setBackgroundResource(R.color.lightgray);
                commercialReviewBtn.setTextColor(getResources().getColor(R.color.black));
                serviceReviewBtn.setTextColor(getResources().getColor(R.color.Silver11));
                break;
        }
    }

    /**
     * FragmentPagerAdapter looks up fragments it already added through the FragmentManager before
     * calling getItem, so the same instances from fragmentList are reused.
     */
    static class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // A null or empty list gives null; otherwise the position goes straight to get, which
            // relies on getCount keeping positions in range.
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, so the pager shows nothing.
            return fragmentList == null ? 0 : fragmentList.size();
        }

    }
}
