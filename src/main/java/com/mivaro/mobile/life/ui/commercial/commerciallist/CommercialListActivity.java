/*
 * Hosts a list fragment and a map-detail fragment in two overlapping containers, showing one at a
 * time and switching between them with a two-stage flip around the Y axis. flipOver and flipBack
 * work out from current visibility which container turns away and which turns in, and they notify
 * the map fragment when the flip starts and ends. Back presses are routed by which container is
 * showing and by open-state flags, and the tab and detail listener callbacks are forwarded to the
 * matching fragment.
 */
package com.mivaro.mobile.life.ui.commercial.commerciallist;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeFragmentActivity;
import com.mivaro.mobile.life.ui.commercial.commercialmapdetails.CommercialDetailFragment;
import com.mivaro.mobile.life.ui.commercial.commercialmapdetails.CommercialMapDetailFragment;
import com.mivaro.mobile.life.ui.component.CompTabFragment;

import java.util.Map;

/**
 *实现了CompTabFragment接口
 */
public class CommercialListActivity extends SuningLifeFragmentActivity implements CompTabFragment.TabFragmentListener,
        CommercialDetailFragment.CommercialDetailListener {

    private CommercialListFragment mFgCommlist;

    private CommercialMapDetailFragment mFgMapDetail;

    private View vCommList, vListOverMap;

    /**
     * Static, so it is shared by every instance; onBackPressed reads it to decide whether back
     * closes the list fragment's tab fragment.
     */
    public static boolean isTabFragmentOpen = false;

    /**
     * Milliseconds for each half of a flip, so a full flip takes 700 ms.
     */
    private static final int ANIM_DURATION = 350;
    
    private Map<String, String> mMapData;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_commercial_list_container);
        initComponent();
    }

    private void initComponent() {
        vCommList = findViewById(R.id.comm);
        vListOverMap = findViewById(R.id.map);
        // Looks for a fragment already in the container first, so after the activity is recreated
        // the restored fragment is reused instead of a second one being added on top.
        mFgCommlist = (CommercialListFragment) getSupportFragmentManager().findFragmentById(R.id.comm);
        if (mFgCommlist == null) {
            mFgCommlist = CommercialListFragment.newInstance(new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.comm, mFgCommlist).commit();
        }

        mFgMapDetail = (CommercialMapDetailFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mFgMapDetail == null) {
            mFgMapDetail = CommercialMapDetailFragment.newInstance(new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.map, mFgMapDetail).commit();
        }

        // Starts with the list showing; the flip methods work on the basis that exactly one of the
        // two containers is VISIBLE.
        vCommList.setVisibility(View.VISIBLE);
        vListOverMap.setVisibility(View.GONE);
    }

    public void flipOver() {
        // With the list VISIBLE and the map GONE, visi is the list and invisi is the map; with the
        // map showing and the list GONE, visi is the map and invisi is the list.
        final View visi = vCommList.getVisibility() == View.VISIBLE ? vCommList : vListOverMap;
        final View invisi = vListOverMap.getVisibility() != View.VISIBLE ? vListOverMap : vCommList;

        // The first half turns the outgoing view from 0 to -90 degrees, where it is edge-on, and
        // speeds up; the second half turns the incoming view from 90 to 0 and slows down, so the
        // turn seems to keep one direction.
        ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visi, "rotationY", 0.f, -90.f);
        visToInvis.setDuration(ANIM_DURATION);
        visToInvis.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
        final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisi, "rotationY",
                90.f, 0f);
        invisToVis.setDuration(ANIM_DURATION);
        invisToVis.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
        visToInvis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFgMapDetail.onFlipAnimStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The views swap at the edge-on midpoint, when neither face can be seen, so no
                // mirrored content shows.
                visi.setVisibility(View.GONE);
                invisToVis.start();
                invisi.setVisibility(View.VISIBLE);
            }
        });

        invisToVis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFgMapDetail.onFlipAnimEnd();
            }
        });

        visToInvis.start();
    }

    /**
     * The reverse flip: the outgoing view turns 0 to 90 and the incoming view turns -90 to 0.
     */
    public void flipBack() {
        final View visi = vCommList.getVisibility() == View.VISIBLE ? vCommList : vListOverMap;
        final View invisi = vListOverMap.getVisibility() != View.VISIBLE ? vListOverMap : vCommList;

        ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visi, "rotationY", 0.f, 90.f);
        visToInvis.setDuration(ANIM_DURATION);
        visToInvis.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
        final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisi, "rotationY",
                -90.f, 0f);
        invisToVis.setDuration(ANIM_DURATION);
        invisToVis.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
        visToInvis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFgMapDetail.onBackAnimStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlike flipOver, the outgoing view stays VISIBLE through the second half, parked
                // edge-on at 90 degrees, and is hidden only when that half ends.
                invisi.setVisibility(View.VISIBLE);
                invisToVis.start();
            }
        });

        invisToVis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                visi.setVisibility(View.GONE);
                mFgMapDetail.onBackAnimEnd();
            }
        });

        visToInvis.start();
    }

    @Override
    public void onBackPressed() {
        // Map side: back closes the map fragment's inner fragment if one is open, otherwise it
        // flips back to the list. List side: back closes an open tab fragment, otherwise the list
        // fragment handles it. super.onBackPressed is not called here.
        if (vCommList.getVisibility() != View.VISIBLE) {
            if (mFgMapDetail.mIsFragmentOpen) {
                mFgMapDetail.dealWithMapInerFragment();
            } else {
                flipBack();
            }
        } else {
            if (isTabFragmentOpen) {
                mFgCommlist.removeFragment();
            } else {
                mFgCommlist.onFragmentBackPressed();
            }
        }
    }

    @Override
    public void fragmentCallBack(int leftListPostiton, int rightListPosition) {
        mFgCommlist.fragmentCallBack(leftListPostiton, rightListPosition);
    }

    @Override
    public void afterFragmentRemove() {
        mFgCommlist.afterFragmentRemove();
    }

    @Override
    public void dealWithMapClick() {
        mFgMapDetail.dealWithMapClick();
    }

    /**
     * Start and end hooks with the same names as the calls flipOver makes on the map fragment.
     */
    public interface IFlipItem {
        void onFlipAnimStart();

        void onFlipAnimEnd();
    }

    /**
     * Start and end hooks with the same names as the calls flipBack makes on the map fragment.
     */
    public interface IBackItem {
        void onBackAnimStart();

        void onBackAnimEnd();
    }
    
    public interface IBackPressed{
        void onFragmentBackPressed();
    }

    public interface IBackPress {

        void dealWithMapInerFragment();

    }

    /**
     * mMapData is only stored and returned here; nothing in this class fills it.
     */
    public Map<String, String> getmMapData() {
		return mMapData;
	}

	public void setmMapData(Map<String, String> mMapData) {
		this.mMapData = mMapData;
	}

}
