/*
 * Hosts two pages in a ViewPager, electronic vouchers at index 0 (MyVoucherFragment) and coupons
 * at index 1 (MyCouponFragment), with a title button and an indicator image for each page and a
 * filter button that opens a drop-down. Swipes and title taps both end in updataCurTitleView and
 * set bElectronicCoupon, which decides which filter popup the filter button opens. A filter choice
 * is stored in voucherState or couponState and passed to the matching fragment's filter method.
 * popupState tracks whether a popup is showing, so the filter button and the back key close it
 * instead of acting again.
 */
package com.mivaro.mobile.life.ui.mylife;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * description:我的小票券类
 */

public class MyVoucherActivity extends SuningLifeSlidingFragmentActivity implements View.OnClickListener {

    /**
     * 当前电子券状态
     */
    private String voucherState = "0";
    /**
     * Coupon filter code passed to MyCouponFragment.doCouponFilter: "2" for all, "0" for
     * unexpired, "1" for expired, as set in dealWithNotBe.
     */
    private String couponState = "0";

    private ListView lvMyVoucherList;
    private ListView lvMyConponList;
    private Button tvMyVoucherCoupon;
    private Button txMyVoucherElectronicTicket;
    /**
     * false while page 0 (vouchers) is selected and true for page 1; onClick opens dealWithBe when
     * false and dealWithNotBe when true.
     */
    private Boolean bElectronicCoupon = false;
    private Button btnScreenMore;
    private Button btnBack;
    private View layout;
    private PopupWindow pop;
    private int popupState = 0;// 当前popupWindow状态, 0为初始未显示状态, 1为已显示选中态

    private LinearLayout mLlEmptyView;

    /**
     * Both arrays are indexed by page: 0 is the electronic ticket tab and 1 the coupon tab, sized
     * to match titleCount.
     */
    private Button[] titleButton;
    private ImageView[] titleImage;
    private int titleCount = 2;
    private MyVoucherFragment mMyVoucherFragment;
    private MyCouponFragment mMyCouponFragment;
    private TextView mTitle;
    private ViewPager mViewPager;

    List<Fragment> mFragmentList = new ArrayList<Fragment>(); // 页面集合
    List<String> mTitleList = new ArrayList<String>(); // 标题集合
    /**
     * mPreClickID is the index whose indicator image is currently visible; updataCurTitleView
     * hides it and moves it to the new index.
     */
    private int mPreClickID = 0;// 前一个标签id以及当前标签id
    private int mCurClickID = 0;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // requestWindowFeature has to be called before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_voucher);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.title_my_voucher);
        mViewPager = (ViewPager) findViewById(R.id.VoucherViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Passes true only while the first page is showing.
                setSlidAbility(arg0 == 0);
                // Keeps mCurClickID in step with swipes, so the next title tap slides the
                // indicator from the page actually shown.
                mCurClickID = mViewPager.getCurrentItem();
                updataCurTitleView(mCurClickID);
                if(mCurClickID==0){
                    bElectronicCoupon = false;
                }else{
                    bElectronicCoupon = true;
                }
            }
        });
        initComponent();
        initClick();
    }

    /**
     * 初始化组件
     */
    private void initComponent() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnScreenMore = (Button) findViewById(R.id.btn_filter_right_more);
        btnScreenMore.setVisibility(View.VISIBLE);
        mLlEmptyView = (LinearLayout) findViewById(R.id.llEmptyView);

        // The click loop and updataCurTitleView both bound indexes by titleCount, so titleCount
        // must not exceed these array lengths.
        titleButton = new Button[2];
        titleImage = new ImageView[2];
        titleButton[0] = (Button) findViewById(R.id.my_voucher_electronic_ticket);
        titleButton[1] = (Button) findViewById(R.id.my_voucher_coupon);
        titleImage[0] = (ImageView) findViewById(R.id.atmeimage);
        titleImage[1] = (ImageView) findViewById(R.id.commentimage);
        titleCount = 2;
        for (int i = 0; i < titleCount; i++) {
            titleButton[i].setOnClickListener(sortClickListener);
        }
        // getInstance returns a second, new fragment carrying this activity and voucherState. The
        // instance created with new only serves to make the call.
        // After recreation the pager adapter reuses the fragments already held by the fragment
        // manager, so those are looked up first and new ones are made only when none exist.
        FragmentManager fm = getSupportFragmentManager();
        // FragmentPagerAdapter tags the fragments it adds as "android:switcher:" plus the pager's
        // view id, a colon and the position, so these lookups find the fragments left by an
        // earlier instance of the pager.
        Fragment restoredVoucher = fm.findFragmentByTag("android:switcher:" + R.id.VoucherViewPager + ":0");
        Fragment restoredCoupon = fm.findFragmentByTag("android:switcher:" + R.id.VoucherViewPager + ":1");
        // The instanceof test also covers a null lookup, in which case a new fragment is made.
        mMyVoucherFragment = restoredVoucher instanceof MyVoucherFragment ? (MyVoucherFragment) restoredVoucher
                : new MyVoucherFragment().getInstance(this, voucherState);
        mMyCouponFragment = restoredCoupon instanceof MyCouponFragment ? (MyCouponFragment) restoredCoupon
                : new MyCouponFragment(this);
        mFragmentList.add(mMyVoucherFragment);
        mFragmentList.add(mMyCouponFragment);
        // The adapter calls getItem only for positions the fragment manager does not already hold,
        // so restored fragments and the list entries must be the same objects for filters to reach
        // the visible pages.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), mFragmentList));
        mViewPager.setCurrentItem(0);
        // Case 2 shows the pager and hides the empty view.
        setEmptyView(2);

        lvMyVoucherList = (ListView) findViewById(R.id.my_voucher_list);
    }

    private final View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Slides the previously selected indicator horizontally by the gap between the left
            // edges; for example, a previous tab at left 0 and a tapped tab at left 360 give a
            // slide of 360 px to the right.
            Animation animation = new TranslateAnimation(0, view.getLeft() - titleButton[mPreClickID].getLeft(), 0, 0);
            // 动画的执行时间
            animation.setDuration(200);
            // With fill-after off, the image jumps back to its start when the slide ends;
            // updataCurTitleView then hides it and shows the tapped tab's image.
            animation.setFillAfter(false);
            animation.setFillBefore(false);
            // Finds the tapped button's index. A view not in titleButton leaves mCurClickID
            // unchanged and starts no animation, so the end callback never fires.
            for (int i = 0; i < titleCount; i++) {
                if (titleButton[i] == view) {
                    mCurClickID = i;
                    titleImage[mPreClickID].startAnimation(animation);
                    if(mCurClickID==0){
                        bElectronicCoupon = false;
                    }else{
                        bElectronicCoupon = true;
                    }
                    break;
                }
            }
            // The pager moves only once the slide ends, so the indicator animation plays before
            // the page scrolls.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    updataCurTitleView(mCurClickID);
                    mViewPager.setCurrentItem(mCurClickID, true);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
        }
    };

    /**
     * The parameter shadows the field of the same name. Indexes outside 0 to titleCount-1 are
     * ignored. Tapping the current tab hides and then re-shows the same image, which leaves it
     * visible.
     */
    private void updataCurTitleView(final int mCurClickID) {
        if (mCurClickID >= 0 && titleCount > mCurClickID) {
            titleButton[mPreClickID].setEnabled(true);
            titleImage[mPreClickID].setVisibility(View.INVISIBLE);
            titleImage[mCurClickID].setVisibility(View.VISIBLE);
            this.mPreClickID = mCurClickID;
        }
    }

    /**
     * 属性绑定
     */
    private void initClick() {
        btnBack.setOnClickListener(this);
        btnScreenMore.setOnClickListener(this);
    }

    /**
     * 处理电子券筛选的 popup window
     */
    private void dealWithBe() {
        // Each call inflates a fresh layout and replaces pop with a new PopupWindow, so only the
        // latest popup is referenced. The five buttons map to voucherState "0" to "4", which
        // doFilter turns into adapter status values.
        layout =
                getLayoutInflater().inflate(
                        R.layout.myvoucher_screen_popupwindow, null);
        // The last argument makes the popup focusable. Together with the background and
        // outside-touch settings, a touch outside closes it, and that closing runs the dismiss
        // listener set in onClick.
        pop =
                new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 要为popWindow设置一个背景才有效
        pop.setBackgroundDrawable(new ColorDrawable(0));
        // 设置popupWindow显示的动画
        pop.setAnimationStyle(R.style.PopupAnimation);
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        pop.showAsDropDown(btnScreenMore);
        // Marks the popup as showing, so the next filter-button tap or back key closes it instead
        // of opening another.
        popupState = 1;

        Button tvSelectAll = (Button) layout.findViewById(R.id.selectAll);
        Button tvSelectUnUsed = (Button) layout.findViewById(R.id.selectInoperatived);
        Button tvSelectExpired = (Button) layout.findViewById(R.id.selectExpired);
        Button tvSelectUsed = (Button) layout.findViewById(R.id.selectUsed);
        Button tvSelectWaitInoperative = (Button) layout.findViewById(R.id.selectWaitInoperative);
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 全部电子券货码
                // Each choice resets popupState, closes the popup, stores the code and reloads the
                // voucher page with it.
                popupState = 0;
                pop.dismiss();
                voucherState = "0";
                mMyVoucherFragment.doFilter(MyVoucherActivity.this, voucherState);
            }
        });
        tvSelectUnUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 未使用电子券
                popupState = 0;
                pop.dismiss();
                voucherState = "1";
                mMyVoucherFragment.doFilter(MyVoucherActivity.this, voucherState);
            }
        });
        tvSelectUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 已使用电子券
                popupState = 0;
                pop.dismiss();
                voucherState = "2";
                mMyVoucherFragment.doFilter(MyVoucherActivity.this, voucherState);
            }
        });
        tvSelectExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 已过期电子券
                popupState = 0;
                pop.dismiss();
                voucherState = "3";
                mMyVoucherFragment.doFilter(MyVoucherActivity.this, voucherState);
            }
        });
        tvSelectWaitInoperative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 待反馈券
                popupState = 0;
                pop.dismiss();
                voucherState = "4";
                mMyVoucherFragment.doFilter(MyVoucherActivity.this, voucherState);
            }
        });
    }

    /**
     * 处理非电子券筛选的 popup window
     */
    private void dealWithNotBe() {
        // Same popup setup as dealWithBe, but for coupons. The codes do not follow the button
        // order: "All" sends "2", "Unexpired" sends "0" and "Expired" sends "1".
        layout =
                getLayoutInflater().inflate(
                        R.layout.mycoupon_screen_popupwindow, null);
        pop =
                new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 要为popWindow设置一个背景才有效
        pop.setBackgroundDrawable(new ColorDrawable(0));
        // 设置popupWindow显示的动画
        pop.setAnimationStyle(R.style.PopupAnimation);
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        pop.showAsDropDown(btnScreenMore);
        popupState = 1;

        Button tvCouponAll = (Button) layout.findViewById(R.id.couponAll);
        Button tvCouponUnExpired = (Button) layout.findViewById(R.id.couponUnExpired);
        Button tvCouponExpired = (Button) layout.findViewById(R.id.couponExpired);
        tvCouponAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 全部优惠券
                popupState = 0;
                pop.dismiss();
                couponState = "2";
                mMyCouponFragment.doCouponFilter(MyVoucherActivity.this, couponState);
            }
        });
        tvCouponUnExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 未过期优惠券
                popupState = 0;
                pop.dismiss();
                couponState = "0";
                mMyCouponFragment.doCouponFilter(MyVoucherActivity.this, couponState);
            }
        });
        tvCouponExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 已过期优惠券
                popupState = 0;
                pop.dismiss();
                couponState = "1";
                mMyCouponFragment.doCouponFilter(MyVoucherActivity.this, couponState);
            }
        });
    }
    
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        case R.id.btn_filter_right_more: // popup window 筛选事件
            // Closed: opens the filter popup for the page currently selected. Open: closes it.
            if (popupState == 0) { // 未显示

                if (!bElectronicCoupon) {
                    dealWithBe();
                } else {
                    dealWithNotBe();
                }
            } else if (popupState == 1) { // 显示中
                popupState = 0;
                pop.dismiss();
            }
            // Attached after either branch to whichever popup pop now holds. On the first tap pop
            // was just created above, and it resets popupState when the popup closes by an outside
            // touch.
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupState = 0;
                }
            });
            break;
        }
    }
    /**
     * 0 and 1 both hide the pager and leave the empty view's visibility as it was; 2 shows the
     * pager and hides the empty view; any other value changes nothing.
     */
    private void setEmptyView(int isRetry) {
        switch (isRetry) {
        case 0:
            mViewPager.setVisibility(View.GONE);
            break;
        case 1:
            mViewPager.setVisibility(View.GONE);
            break;
        case 2:
            mViewPager.setVisibility(View.VISIBLE);
            mLlEmptyView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasEventHandler = true;
        // Acts only on the first back key-down (repeat count 0): it closes an open popup, and
        // otherwise leaves the screen. Every other key, and repeated back events, return false, so
        // they are reported as not handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (popupState == 1) {
                popupState = 0;
                pop.dismiss();
            } else {
                onBackPressed();
            }
        } else {
            hasEventHandler = false;
        }
        return hasEventHandler;
    }
    /**
     * Serves the fragments from the list it is given. getItem returns null for an empty list, and
     * getCount is 0 for a null list.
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
        public Fragment getItem(int arg0) {
            return (fragmentList == null || fragmentList.size() == 0) ? null : fragmentList.get(arg0);
        }
    }
}
