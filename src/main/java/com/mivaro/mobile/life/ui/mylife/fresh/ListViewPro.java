/*
 * Stretches a header background view while the user drags the list down, and on release animates
 * it back to its recorded height. On release it may also fire a refresh callback.
 * dispatchTouchEvent does the work: ACTION_DOWN records the background's bounds and the start Y
 * and builds a TouchTool; ACTION_MOVE turns the drag into a new background height; ACTION_UP
 * checks the 300-pixel threshold, notifies the listener and handler, then starts mScroller.
 * computeScroll advances that return animation on each frame. The header comes from
 * MyLifeActivity's static mHeaderView, and the drag logic runs only while MyLifeActivity.blIslogon
 * is true.
 */
package com.mivaro.mobile.life.ui.mylife.fresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.logical.mylife.UnPaidOrderNumProcessor;
import com.mivaro.mobile.life.ui.mylife.MyLifeActivity;
import com.mivaro.mobile.sdk.helper.LogX;

/**
 * 我的生活刷新ListView
 */
public class ListViewPro extends ListView
{
    public static final String TAG = "ListViewPro";
    /**
     * Message code sent to the handler from setHandler after a release that passes the refresh
     * threshold.
     */
    public static final int UPADTE_ORDER_NUM_SUCCESS = 0x60005;
    
    /**
     * 移动的步长
     */
    static final int LEN = 200;
    
    private Context mContext;
    /**
     * 滚动器
     */
    private Scroller mScroller;
    private View bgView;
    private View headView;
    private float startY;
    /***
     *  触摸工具类
     */
    private TouchTool tool;
    
    private float currentY;
    private float currentX;
    /**
     * Background height captured on ACTION_DOWN; the return animation on ACTION_UP targets this
     * bottom.
     */
    private int bgViewH;
    //垂直滚动位置
    private int top;
    //水平滚动位置
    private int left;
    private Handler refeshHandler;
    private UnPaidOrderNumProcessor unPaidPrcsr;
    public ListViewPro(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        mScroller = new Scroller(mContext);
        
    }
    
    public ListViewPro(Context context)
    {
        super(context);
        mContext = context;
        mScroller = new Scroller(mContext);
        
    }
    
    /**
     * Every constructor creates mScroller, which dispatchTouchEvent checks before every event
     * and computeScroll reads on every frame.
     */
    public ListViewPro(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mScroller = new Scroller(mContext);
    }
    
    /**
     * Must be set whenever a rotate listener is set, because the refresh path on release sends a
     * message to this handler without checking it for null.
     */
    public void setHandler(Handler handler)
    {
        this.refeshHandler = handler;
    }
    
    public void setOnRotateListener(OnRotateListener onRotateListener)
    {
        this.onRotateListener = onRotateListener;
    }
    
    /**
     * 滚动类型。true：回到初始位置;false：拉动滚动
     */
    private boolean scrollerType;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        
        // While the return animation runs, events go straight to the list's own onTouchEvent,
        // which skips the drag logic and normal dispatch to children.
        if (!mScroller.isFinished())
        {
            // if scroller is moving, intercept touch event
            return super.onTouchEvent(ev);
        }
        
        // The header is re-read from the activity's static field on every event, so it must exist
        // before any touch reaches this list.
        headView = MyLifeActivity.mHeaderView;
        bgView = headView.findViewById(R.id.fresh_background);
        currentX = ev.getX();
        currentY = ev.getY();
        
        headView.getTop();
        // 从登入界面返回需判断是否已经登入
        if (MyLifeActivity.blIslogon)
        {
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, "ACTION_DOWN!!!");
                    left = bgView.getLeft();
                    // top holds the background's bottom edge, not its top; the TouchTool and the
                    // move bounds both use it as the starting height.
                    top = bgView.getBottom();
                    bgViewH = bgView.getHeight();
                    startY = currentY;
                    tool = new TouchTool(left, top, left, top + LEN);
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    Log.i(TAG, "ACTION_MOVE!!!");
                    Log.i(TAG, "currentX" + currentX);
                    Log.i(TAG, "currentY" + currentY);
                    Log.i(TAG, "headView.getTop()=" + headView.getTop());
                    Log.i(TAG, "headView.isShown()=" + headView.isShown());
                    // Resizing happens only while the header is visible and not scrolled above the
                    // list's top, so dragging mid-list does not stretch it.
                    if (headView.isShown() && headView.getTop() >= 0)
                    {
                        if (tool != null)
                        {
                            
                            int offsetY = tool.getScrollY(currentY - startY);
                            // The height is applied only inside a band; for example, with top and
                            // header bottom both 300, offsets from 300 to 500 (300 + LEN) are used
                            // and others ignored.
                            if (offsetY >= top && offsetY <= headView.getBottom()+LEN)
                            {
                                RelativeLayout.LayoutParams params =
                                        new RelativeLayout.LayoutParams(bgView.getWidth(),
                                                offsetY);
                                bgView.setLayoutParams(params);
                                
                            }
                            
                        }
                        // Marks drag mode, so the height updates in computeScroll stay off until
                        // the next release.
                        scrollerType = false;
                    }
                    break;
                
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "ACTION_UP!!!");
                    // For example, a press at 100 released at 450 moves 350 > 300 and triggers a
                    // refresh; a release at 380 does not.
                    if (isRotate(startY, currentY))
                    {
                        if (onRotateListener != null)
                        {
                            // The flag is set before onRotate runs, so the listener already sees
                            // it.
                            MyLifeActivity.freshTag = true;
                            onRotateListener.onRotate();
                            //发送消息给主线程
                            refeshHandler.sendEmptyMessage(UPADTE_ORDER_NUM_SUCCESS);
                          
                        }
                        
                    }
                    scrollerType = true;
                    // Animates from the current bottom back to bgViewH over LEN = 200 ms; for
                    // example, a bottom of 450 with bgViewH 300 gives dy = -150, and x slides from
                    // left to 0.
                    mScroller.startScroll(bgView.getLeft(), bgView.getBottom(), 0
                            - bgView.getLeft(), bgViewH - bgView.getBottom(), LEN);
                    invalidate();
                    break;
                
                default:
                    break;
            }
        }
        // Each event still goes through normal dispatch afterwards, so the list scrolls and
        // handles taps as usual.
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void computeScroll()
    {
        // computeScrollOffset returns true only while the animation is running, so nothing moves
        // once it has finished.
        if (mScroller.computeScrollOffset())
        {
            // scrolling is not finished
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            LogX.d(this, "x=" + x);
            LogX.d(this, "y=" + y);
            bgView.layout(0, 0, x + bgView.getWidth(), y);
            
            invalidate();
            
            // Height params are written only during a release animation and only while y exceeds
            // LEN, so this path never sets a height of 200 or less.
            if (!mScroller.isFinished() && scrollerType && y > LEN)
            {
                
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(bgView.getWidth(),
                                y);
                bgView.setLayoutParams(params);
                
            }
            
        }
        
    }
    
    /**
     * 滑动是否超过300
     * 
     * @param startY 起始Y
     * @param curY 当前Y
     */
    private boolean isRotate(float startY, float curY)
    {
        
        // Only downward movement of more than 300 pixels counts; upward drags give a negative
        // difference and return false.
        if ((curY - startY) > 300)
        {
            
            return true;
        }
        
        return false;
    }
    
    /**
     * 刷新接口
     */
    private OnRotateListener onRotateListener;
    
    /**
     * 刷新接口
     */
    public interface OnRotateListener
    {
        public abstract void onRotate();
    }
}
