package com.mivaro.mobile.life.ui.mylife.fresh;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips the user's avatar half a turn around its vertical centre line. The listener gets every
 * interpolated time, so the caller can swap the picture once the flip passes halfway.
 */
public class UserHoleRotateAnimation extends Animation {
    /** One flip, in ms. */
    private static final long DURATION = 800L;

    private Camera mCamera;
    private float mCenterX;
    private float mCenterY;
    private InterpolatedTimeListener mListener;

    public UserHoleRotateAnimation() {
        setDuration(DURATION);
    }

    public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
        mListener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mListener.interpolatedTime(interpolatedTime);
        float degree = 180f * interpolatedTime;
        // Past halfway the other face is shown, so turn it back by half a turn to keep it from
        // being mirrored.
        if (interpolatedTime > 0.5f) {
            degree -= 180f;
        }
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degree);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }

    /**
     * Told the interpolated time (0..1) of every frame.
     */
    public interface InterpolatedTimeListener {
        void interpolatedTime(float interpolatedTime);
    }
}
