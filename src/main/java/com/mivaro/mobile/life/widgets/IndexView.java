/*
 * Draws a vertical strip of section labels and turns touches on it into row indexes. onMeasure
 * sizes the width from the widest label plus horizontal padding. onDraw splits the height, less
 * vertical padding, into equal rows and centres each label, colouring the row held in
 * mCurrentSection. onTouchEvent maps the touch Y to a row, stores it for onDraw and reports it to
 * the listener on down, move and up. With no sections set, nothing is drawn and no touches are
 * reported.
 */
package com.mivaro.mobile.life.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndexView extends View {

    private static final String TAG = "IndexView";

    /**
     * Colour for the row in mCurrentSection; the paint returns to mOrgColor after that row is
     * drawn.
     */
    private final int mHighLightColor = 0xFFFF8000;
    private final int mOrgColor = Color.BLACK;

    private IndexTouchListener mListener;
    private Paint mIndexPaint;
    private float mDensity;
    /**
     * Text size uses scaledDensity so labels follow the user's font scale, while padding uses
     * plain density.
     */
    private float mScaledDensity;
    private String[] mSections;
    /**
     * Set only in onMeasure when sections exist; onDraw centres labels horizontally against it.
     */
    private int mWidth;

    private float mHorizontalPadding;
    private float mVerticalPadding;
    /**
     * -1 means no row is highlighted; onIndex sets it and onReleaseIndex clears it.
     */
    private int mCurrentSection = -1;

    public IndexView(Context context) {
        super(context);
        initialize();
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public IndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setIndexTouchListener(IndexTouchListener l) {
        mListener = l;
    }

    private void initialize() {
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mScaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        // For example, density 2 gives 20 px top and bottom padding and 8 px side padding.
        mVerticalPadding = 10 * mDensity;
        mHorizontalPadding = 4 * mDensity;

        mIndexPaint = new Paint();
        mIndexPaint.setColor(mOrgColor);
        mIndexPaint.setAntiAlias(true);
        mIndexPaint.setTextSize(12 * mScaledDensity);
    }

    public void setSections(String[] sections) {
        mSections = sections;
        // Layout is requested because the width depends on the widest label.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections != null && mSections.length > 0) {
            float sectionHeight = (getHeight() - 2 * mVerticalPadding) / mSections.length;
            // Centres the text height within its row; for example, a 19 px row with 14 px text
            // gives 2.5 px above.
            float paddingTop = (sectionHeight - (mIndexPaint.descent() - mIndexPaint.ascent())) / 2;
            float paddingLeft = 0;
            boolean isHighLighted = false;
            float baseY = 0;
            for (int i = 0; i < mSections.length; i++) {
                paddingLeft = (mWidth - mIndexPaint.measureText(mSections[i])) / 2;
                isHighLighted = i == mCurrentSection;
                if (isHighLighted) {
                    // The one shared paint is recoloured here and reset below, so only this row is
                    // drawn highlighted.
                    mIndexPaint.setColor(mHighLightColor);
                }
                // ascent is negative, so subtracting it moves from the top of the text box down to
                // the baseline.
                baseY = mVerticalPadding + i * sectionHeight + paddingTop - mIndexPaint.ascent();
                canvas.drawText(mSections[i], paddingLeft, baseY, mIndexPaint);
                if (isHighLighted) {
                    mIndexPaint.setColor(mOrgColor);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSections != null && mSections.length > 0) {
            float maxWidth = 0;
            for (int i = 0; i < mSections.length; i++) {
                float tempWidth = mIndexPaint.measureText(mSections[i]);
                if (tempWidth > maxWidth) {
                    maxWidth = tempWidth;
                }
            }
            // The cast truncates; for example, padding 4 and a widest label of 7.6 give 15.6, so
            // 15.
            mWidth = (int) (2 * mHorizontalPadding + maxWidth);
            // EXACTLY fixes the width to the labels; with no sections the parent's spec passes
            // through unchanged.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction() & MotionEvent.ACTION_MASK;
        float posY = event.getY();

        int height = getHeight();

        if (mSections != null && mSections.length > 0) {
            // Maps the touch Y to a row across the height less the vertical padding onDraw uses,
            // e.g. density 1 (padding 10), height 400, 20 sections, y 130 gives
            // floor(120 / 380 * 20) = 6. Touches above or below the view give out-of-range
            // values, so the result is clamped.
            int index = (int) Math.floor((posY - mVerticalPadding) / (height - 2 * mVerticalPadding) * mSections.length);
            if(index < 0) {
                index = 0;
            }
            if(index >= mSections.length) {
                index = mSections.length - 1;
            }
            if(MotionEvent.ACTION_DOWN == act || MotionEvent.ACTION_MOVE == act) {
                onIndex(index);
            }
            
            if(MotionEvent.ACTION_UP == act) {
                onReleaseIndex(index);
            }
        }
        super.onTouchEvent(event);
        // Returning true keeps the whole gesture, so later MOVE and UP events reach this view.
        return true;
    }

    private void onIndex(int index) {
        mCurrentSection = index;
        invalidate();
        if(mListener != null) {
            mListener.onIndex(index);
        }
    }
    
    private void onReleaseIndex(int index) {
        // Release clears the highlight but still reports the row under the finger when it lifts.
        mCurrentSection = -1;
        invalidate();
        if(mListener != null) {
            mListener.onRelease(index);
        }
    }

    public interface IndexTouchListener {
        public void onIndex(int index);
        public void onRelease(int index);
    }

}
