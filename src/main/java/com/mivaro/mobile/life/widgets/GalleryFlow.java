/*
 * Gallery that gives each child a 3D look by tilting it around the Y axis, in proportion to how
 * far its centre lies from the gallery centre. onSizeChanged records the centre of the padded
 * area. getChildStaticTransformation turns a child's horizontal offset into an angle, and
 * transformationImageView builds the matrix for that angle from a Camera. Both constructors enable
 * static transformations so that the Gallery asks for a transformation for each child.
 */
package com.mivaro.mobile.life.widgets;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 扩展Gallery，实现滚动时的立体效果
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	/**
	 * Largest tilt in degrees; a child one full child-width away from the centre reaches it.
	 */
	private final int maxAngle = 60;
	private final int maxZoom = -120;
    /* Gallery中心#x坐标值 */
	public int mxGalleryCenter;
    /* Gallery中心#y坐标值 */
	public int myGalleryCenter;

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
        //使用矩阵变换（平移，旋转）
		t.setTransformationType(Transformation.TYPE_MATRIX);

        int childWidth = child.getWidth();
        //Gallery中某项view的中心点坐标
		int xChildCenter = child.getWidth() / 2 + child.getLeft();
        //比较Gallery中心点和item中心点
		if (xChildCenter == mxGalleryCenter) {
			// 如果当前item就在Gallery的中心，使用默认的效果
            //翻转角度为0，即不翻转
            this.transformationImageView(child, t,0);
		} else {
            //计算当前item比Gallery中心具体偏移多少个角度
			int rotateAngle = (int) ((float) (mxGalleryCenter - xChildCenter) / childWidth * maxAngle);
			// rotateAngle is (gallery centre − child centre) / child width × 60. With the centre
			// at 240, a 100-wide child centred at 290 gets -30 degrees, and children left of the
			// centre get positive angles. Beyond one width the angle is clamped to ±60; for
			// example, an offset of 150 gives -90, which is stored as -60.
			if (Math.abs(rotateAngle) > maxAngle) {
				rotateAngle = (rotateAngle < 0) ? -maxAngle : maxAngle;
			}
			this.transformationImageView(child, t, rotateAngle);
		}
        // On API 15 and up the child is invalidated so that its new transformation is redrawn
        // while the gallery scrolls.
        if (Build.VERSION.SDK_INT >= 15) {
            child.invalidate();
        }

		// Returning true tells the Gallery to apply t when it draws the child.
		return true;
	}
	
	/**
	 * 按给定角度沿Y轴翻转子view，并根据角度调整远近
	 */
	private void transformationImageView(View child, Transformation t, int rotateAngle) {
		int childWidth = child.getWidth();
		int childHeight = child.getHeight();
		// A new Camera is made on each call, so no camera state carries over between children.
		Camera camera = new Camera();
		camera.save();
        camera.translate(0, 0, 100.0f);
		int absoluteAngle = Math.abs(rotateAngle);
		// Every child is first pushed back by 100. A child tilted less than 60 degrees then moves
		// by 1.5×angle−120, so the centre child ends at -20 (closer and larger), a 40-degree child
		// ends at 40, and a 60-degree child stays at 100.
		if (absoluteAngle < maxAngle) {
            //放大Item
			camera.translate(0.0f, 0.0f, (int) (absoluteAngle * 1.5) - 120);
		}
        //沿Y轴翻转rotateAngle角度
		camera.rotateY(rotateAngle);
		
		Matrix matrix = t.getMatrix();
		camera.getMatrix(matrix);
        //以子view中心为旋转中心
		matrix.preTranslate(-(childWidth / 2.0f), -(childHeight / 2.0f));
		matrix.postTranslate(childWidth / 2.0f, childHeight / 2.0f);
		// Restoring pops the earlier save; the matrix has already been copied into t.
		camera.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Each centre is the middle of the padded content area; for example, width 480 with
		// padding 20 left and 40 right gives (480−60)/2+20 = 230.
		super.onSizeChanged(w, h, oldw, oldh);
        //计算Gallery中心点坐标，去除padding，获得准确值
		mxGalleryCenter = (w - this.getPaddingLeft() - this.getPaddingRight())
				/ 2 + this.getPaddingLeft();
		myGalleryCenter = (h - this.getPaddingTop() - this.getPaddingBottom())
				/ 2 + this.getPaddingTop();
	}

}
