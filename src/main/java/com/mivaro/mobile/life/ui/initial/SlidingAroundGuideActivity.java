/*
 * Shows the first-run guide as three full-screen image pages in a ViewPager, and on the last page
 * reveals a button that opens the home screen. Opening this screen clears the firstInstallAPK
 * preference at once, so startup will not route here again. Page views are built once into
 * mListViews and handed to the pager by MyPagerAdapter. The page-scroll listener and two
 * animations set the button's visibility, sharing state through mPrevPageIndex and
 * isFirstOpenAnim.
 */
package com.mivaro.mobile.life.ui.initial;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 滑动引导页功能界面,首次安装后,启动滑动引导画面
 * 
 */
public class SlidingAroundGuideActivity extends SuningLifeActivity {

    private ViewPager myViewPager;
    private MyPagerAdapter myAdapter;
    private List<View> mListViews;
    // 引导页的图片
    private final int guideImg[] = { R.drawable.loading_page_01, R.drawable.loading_page_02,R.drawable.loading_page_03 };
    private Button mBtnSlidingGuide;
    private Animation mAnimBtnIn;
    private Animation mAnimBtnOut;
    /**
     * Becomes true after the in-animation ends for the first time; before that, its end leaves the
     * button hidden.
     */
    private boolean isFirstOpenAnim = false;
    /**
     * Page index from the previous scroll callback, so the in-animation starts only when the pager
     * arrives at the last page.
     */
    private int mPrevPageIndex = 0;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_guide);

        // Written before anything else, so the guide is not shown on the next start even if the
        // user leaves it early.
        SuningLifeApplication.getInstance().putPreferencesVal("firstInstallAPK", false);
        myAdapter = new MyPagerAdapter();
        mListViews = new ArrayList<View>();

        myViewPager = (ViewPager) this.findViewById(R.id.viewpagerguild);
        mBtnSlidingGuide = (Button) this.findViewById(R.id.btnSlidingGuide);
        myViewPager.setAdapter(myAdapter);
        
        mAnimBtnIn = AnimationUtils.loadAnimation(this, R.anim.anim_sliding_btn_in);
        mAnimBtnOut = AnimationUtils.loadAnimation(this, R.anim.anim_sliding_btn_out);
        // Attached here without startAnimation; the listener below treats its first completion
        // differently from later ones.
        mBtnSlidingGuide.setAnimation(mAnimBtnIn);
        mAnimBtnIn.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first time this animation ends, the button stays invisible and the flag is
                // set. Each later end, which follows a scroll onto the last page, leaves the
                // button visible.
                if(isFirstOpenAnim){
                    mBtnSlidingGuide.setVisibility(View.VISIBLE);
                }else{
                    mBtnSlidingGuide.setVisibility(View.INVISIBLE);
                    isFirstOpenAnim = true;
                }
                
            }
        });
        
        mAnimBtnOut.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once it has slid out, the button is made invisible, so it no longer takes
                // clicks.
                mBtnSlidingGuide.setVisibility(View.INVISIBLE);
                
            }
        });
        

        // 添加view
        for (int i = 0; i < guideImg.length; i++) {
            // One page view for each entry of guideImg, so this list and getCount stay the same
            // length.
            mListViews.add(generateContentView(i));
        }

        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                // position is the index of the page at the pager's left edge. With three images,
                // scrolling from page 1 onto page 2 gives position 2 with mPrevPageIndex 1, which
                // starts the in-animation once; later callbacks on page 2 see a previous index of
                // 2 and skip it. A scroll that shows an earlier page starts the out-animation if
                // the button is visible.
                if (position == guideImg.length - 1){
                    if(mPrevPageIndex != guideImg.length - 1){
                        mBtnSlidingGuide.startAnimation(mAnimBtnIn);
                    }
                }else{
                    if(mBtnSlidingGuide.getVisibility() == View.VISIBLE)
                        mBtnSlidingGuide.startAnimation(mAnimBtnOut);
                }
                
                mPrevPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        
        mBtnSlidingGuide.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startHomeActivity("com.mivaro.mobile.ebuy.tabChanedHome");
                // finish() takes the guide off the back stack, so Back from home does not return
                // to it.
                finish();
            }
        });
    }

    /**
     * 有第几个滑动框生成一个imageView,并返回View
     * 
     * @param position
     *            已添加的界面的位置,描述要添加的是第几个view
     * @return View对象
     */
    private View generateContentView(int position) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View convertView = mInflater.inflate(R.layout.activity_guide_view, null);
        ImageView groupBuyImageView = (ImageView)convertView.findViewById(R.id.viewpagerGuildImg);

        // position must be a valid index of guideImg. The image is set as the view's background.
        groupBuyImageView.setBackgroundResource(guideImg[position]);

        return convertView;
    }
    
    /**
     * 适配器对象
     * 
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImg.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is keyed by its own View, which is the object instantiateItem returns.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved or restored.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
            
        }

        @Override
        public void finishUpdate(View arg0) {
            
        }
    }

}
