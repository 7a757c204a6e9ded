/*
 * Gives fragment-based screens the same sliding behavior: each setContentView overload ends in the
 * two-argument one, which puts the content in a hidden horizontal sliding frame, slides it in from
 * a posted runnable, and finishes the Activity when the frame reports MSG_EXIT_APP after a swipe.
 * Back presses and the back button both play the exit animation, whose end calls onFinish to
 * finish.
 */
package com.mivaro.mobile.life;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.mivaro.mobile.life.widgets.HorizontalScrollFrameLayout;

public class SuningLifeSlidingFragmentActivity extends SuningLifeFragmentActivity {
    /**
     * Set on the first back press and cleared nowhere in this class, so once the exit animation
     * has started, further back presses do nothing.
     */
    private boolean isPendingExit = false;

    private HorizontalScrollFrameLayout mWrapperLayout;
    private Animation mAnimActIn;
    private Animation mAnimActOut;

    public void setContentView(int layoutResID) {
        final View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(contentView);
    }

    public void setContentView(View view) {
        setContentView(view, null);
    }
    /**
     * Needs the content already set, since it looks up btn_back in the current view tree; with no
     * such view it does nothing, otherwise it shows the button and routes clicks through
     * onBackPressed so they play the exit animation.
     */
    public void backToLastPage(SuningLifeSlidingFragmentActivity slidActivity) {
        Button btn_back = (Button)findViewById(R.id.btn_back);
        if (btn_back != null) {
            btn_back.setVisibility(View.VISIBLE);
                btn_back.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        SuningLifeSlidingFragmentActivity.this.onBackPressed();
                    }
                });
            }
        }
    public void setContentView(View contentView, ViewGroup.LayoutParams params) {
        if (params == null) {
            // Null params make the content fill the wrapper; both shorter overloads always pass
            // null.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        final View wrapperView = LayoutInflater.from(this).inflate(R.layout.activity_sliding_wrapper, null);
        mWrapperLayout = (HorizontalScrollFrameLayout) wrapperView.findViewById(R.id.sliding_wrapper);
        mWrapperLayout.addView(contentView, params);
        mWrapperLayout.setVisibility(View.INVISIBLE);

        mAnimActIn = AnimationUtils.loadAnimation(this, R.anim.anim_act_in);
        // The full AnimationListener interface is implemented here, so the callbacks not needed
        // stay empty.
        mAnimActIn.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                mWrapperLayout.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationEnd(Animation animation) {}

            @Override public void onAnimationRepeat(Animation animation) {}
        });
        mAnimActOut = AnimationUtils.loadAnimation(this, R.anim.anim_act_out);
        mAnimActOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override public void onAnimationEnd(Animation animation) {
                onFinish();
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });

        // The slide-in starts only when the posted runnable runs, after this method and
        // super.setContentView have completed.
        wrapperView.post(new Runnable() {
            @Override public void run() {
                mWrapperLayout.startAnimation(mAnimActIn);
            }
        });

        // 滑动出栈完成后由滑动布局发来消息，结束当前Activity
        final Handler h = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A swipe has already moved the page away, so finish directly without the exit
                    // animation.
                    case HorizontalScrollFrameLayout.MSG_EXIT_APP:
                        // 直接finish，显示背景
                        finish();
                        break;
                    default:super.handleMessage(msg);
                }
            }
        };
        mWrapperLayout.setHandler(h);

        // Calls super because this class's own overload would wrap the wrapper in another one.
        super.setContentView(wrapperView);
    }

    /**
     * 先播放退出动画，动画结束后再结束Activity
     */
    @Override public void onBackPressed() {
        if (!isPendingExit) {
            isPendingExit = true;
            mWrapperLayout.startAnimation(mAnimActOut);
        }
    }

    protected void onFinish() {
        finish();
    }

    /**
     * mWrapperLayout exists only after setContentView, so call this afterwards.
     */
    protected void setSlidAbility(boolean isEnabled) {
        mWrapperLayout.setSlidAbility(isEnabled);
    }
}
