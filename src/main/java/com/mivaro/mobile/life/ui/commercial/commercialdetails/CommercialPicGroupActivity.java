/*
 * Shows a branch's image groups as swipeable pages with a tab strip above them. onCreate reads the
 * group list and branch id from the launching intent. An empty list only reveals the no-pictures
 * view. Otherwise initHeader builds one tab TextView per group and initComponent builds one
 * CommercialPicGroupFragment per group inside a ViewPager. initHeader must run first, because the
 * page listener calls updateTabHead, which reads mTvList and mLlayout. The strip shows a window of
 * at most DISPLAY_TABS tabs around the current page, rebuilt on each page selection, and the
 * upload button forwards the branch id and group list toward CommercialUploadPicActivity.
 */
package com.mivaro.mobile.life.ui.commercial.commercialdetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingFragmentActivity;
import com.mivaro.mobile.life.models.commercial.CommercialImageGroupBean;
import com.mivaro.mobile.life.utils.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

public class CommercialPicGroupActivity extends SuningLifeSlidingFragmentActivity implements View.OnClickListener {

    private LinearLayout mLlayout;
    /**
     * Weight 1.0 with MATCH_PARENT, shared by every tab, so the visible tabs split the strip width
     * equally.
     */
    private LinearLayout.LayoutParams layoutParams;
    private Button mBtnUploadPic;
    private String mBranchId;
    private ArrayList<TextView> mTvList;
    private TextView tvTitle;
    // 显示的tab数目
    private static int DISPLAY_TABS = 3;
    /**
     * Position of the selected page, kept in step by onPageSelected and read by updateTabHead to
     * place the tab window.
     */
    private int index = 0;
    private ViewPager mViewpager;
    List<Fragment> fragmentList = new ArrayList<Fragment>();
    List<String> titleList = new ArrayList<String>();
    public ArrayList<CommercialImageGroupBean> mImageGroupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercial_pics);
        mImageGroupList = getIntent().getParcelableArrayListExtra("imageGroupList");
        mBranchId = getIntent().getStringExtra("branchId");
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        backToLastPage(this);
        // An empty list skips both init methods, so the tab strip, pager and upload button are
        // never set up.
        if (mImageGroupList.size() == 0) {
            findViewById(R.id.llNoGroupPic).setVisibility(View.VISIBLE);
            tvTitle = (TextView) findViewById(R.id.title);
            tvTitle.setText("商铺图集");
        } else {
            initHeader();
            initComponent();
            findViewById(R.id.llNoGroupPic).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Tab ids were set to their list positions in initHeader, so the id is also the page index
        // to show.
        int id = v.getId();
        mViewpager.setCurrentItem(id);
    }

    public void updateTabHead() {
        // Tabs are removed and re-added each time so only the current window stays in the strip.
        mLlayout.removeAllViews();
        // 设置应显示的tab数目
        DISPLAY_TABS = mImageGroupList.size() > 3 ? 3 : mImageGroupList.size();
        // Every tab gets its colour, shown or not, so a tab that enters the window later already
        // carries the right highlight.
        for (int i = 0; i < mImageGroupList.size(); i++) {
            TextView tv = mTvList.get(i);
            if (i == index) {
                tv.setBackgroundColor(getResources().getColor(R.color.orange));
            } else {
                tv.setBackgroundColor(getResources().getColor(R.color.gray_3));
            }
        }
        // Worked example with 5 groups (window of 3): index 0 shows tabs 0–2, index 4 shows tabs
        // 2–4 (5 - 3 + i), and index 2 shows tabs 1–3 (index - 1 + i), keeping the current tab in
        // the middle.
        if (index == 0) {
            for (int i = 0; i < DISPLAY_TABS; i++) {
                mLlayout.addView(mTvList.get(i), layoutParams);
            }
        } else if (index == mImageGroupList.size() - 1) {
            for (int i = 0; i < DISPLAY_TABS; i++) {
                mLlayout.addView(mTvList.get(mImageGroupList.size() - DISPLAY_TABS + i), layoutParams);
            }
        } else {
            for (int i = 0; i < DISPLAY_TABS; i++) {
                mLlayout.addView(mTvList.get(index - 1 + i), layoutParams);
            }
        }
    }

    private void initComponent() {
        mBtnUploadPic = (Button) findViewById(R.id.btn_filter_right_plus);
        tvTitle = (TextView) findViewById(R.id.title);
        mBtnUploadPic.setVisibility(View.VISIBLE);
        tvTitle.setText("商铺图集");
        mViewpager = (ViewPager) findViewById(R.id.viewPager);
        // Page titles are just "title 1", "title 2" and so on; the tab strip shows the group names
        // instead.
        for (int i = 0; i < mImageGroupList.size(); i++) {
            titleList.add("title " + (i + 1));
            // Each fragment gets the branch id plus its group's id and name, in the same order as
            // the tab list.
            fragmentList.add(new CommercialPicGroupFragment(mBranchId, mImageGroupList.get(i).imgGroupId, mImageGroupList.get(i).imgGroupName, CommercialPicGroupActivity.this));
        }
        mViewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Sliding of the activity itself is enabled only while the first page is selected.
                setSlidAbility(position == 0);
                index = position;
                updateTabHead();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // Going to page 1 and back to 0 makes onPageSelected fire for page 0, so sliding and the
        // tab highlight are set for the first page; asking for 0 while already on 0 gives no
        // callback.
        mViewpager.setCurrentItem(1);
        mViewpager.setCurrentItem(0);
        mBtnUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("branchId", mBranchId);
                intent.putParcelableArrayListExtra("imageGroupList", mImageGroupList);
                intent.setClass(CommercialPicGroupActivity.this, CommercialUploadPicActivity.class);
                // The intent is handed to FunctionUtils.checkForLogin together with the target
                // class rather than started here.
                FunctionUtils.checkForLogin(CommercialPicGroupActivity.this, intent, CommercialUploadPicActivity.class);
            }
        });
    }

    private void initHeader() {
        // Built before initComponent attaches the listener that calls updateTabHead, which indexes
        // this list by page position.
        mTvList = new ArrayList<TextView>();
        mLlayout = (LinearLayout) findViewById(R.id.tab_layout);
        for (int i = 0; i < mImageGroupList.size(); i++) {
            TextView textView = new TextView(this.getApplicationContext());
            textView.setText(mImageGroupList.get(i).imgGroupName);
            textView.setId(i);
            textView.setOnClickListener(this);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.black));
            mTvList.add(textView);
        }

        // Draws the first window while index is still 0.
        updateTabHead();
    }

    /**
     * Serves the prebuilt fragment and title lists by position.
     */
    static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;
        private List<String> titleList;

        public MyPagerAdapter(final FragmentManager fm, final List<Fragment> fragmentList, final List<String> titleList) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        @Override
        public Fragment getItem(final int position) {
            // Gives null when the list is empty; getCount is then 0.
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // A position past the end of the titles yields an empty title.
            return titleList.size() > position ? titleList.get(position) : "";
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }
}
