/*
 * Measures itself to the largest box of a set width:height ratio that fits inside the size its
 * parent offers, and records how content of the source size given to setSize maps into that box.
 * setSize or setAspectRatio stores the ratio and requests layout; onMeasure then shrinks one side,
 * recomputes mScale and mMatrix, and measures children at the exact new size. Until a positive
 * ratio is set, the normal FrameLayout measurement stands.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} that resizes itself to match a specified aspect ratio.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private static final String TAG = "AspectRatioFrameLayout";
    /**
     * The width : height ratio of the view.
     */
    private float mAspectRatio;
    private int mSrcWidth;
    private int mSrcHeight;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSize(int srcWidth, int srcHeight) {
        mSrcWidth = srcWidth;
        mSrcHeight = srcHeight;
        setAspectRatio((float) srcWidth / srcHeight);
    }

    /**
     * Set the aspect ratio that this {@link AspectRatioFrameLayout} should satisfy.
     *
     * @param widthHeightRatio The width to height ratio.
     */
    public void setAspectRatio(float widthHeightRatio) {
        // Layout is requested only on a change, so setting the same ratio again costs no measure
        // pass.
        if (this.mAspectRatio != widthHeightRatio) {
            this.mAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }
    float mScale = 1;
    Matrix mMatrix = new Matrix();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // Greater than zero when the target ratio is wider than the space offered, so height is
        // the side to shrink; otherwise width shrinks.
        float aspectDeformation = mAspectRatio / viewAspectRatio - 1;

        mMatrix.reset();
        if (aspectDeformation > 0) {
            // Example: 16:9 (1.778) in a 1080x1920 view gives newHeight 607 and a vertical offset
            // of (1920 - 607) / 2 = 656.5; mScale maps the source height onto 607.
            int newHeight = (int) (width / mAspectRatio);
            mScale = (float) newHeight / mSrcHeight;
            mMatrix.postTranslate(0, (height - newHeight) / 2f);
            height = newHeight;
        } else {
            int newWidth = (int) (height * mAspectRatio);
            mScale = (float) newWidth / mSrcWidth;
            mMatrix.postTranslate((width - newWidth) / 2f, 0);
            width = newWidth;
        }
        // Pre-scaling makes the matrix scale source coordinates first and then apply the centering
        // offset.
        mMatrix.preScale(mScale, mScale);
        Log.d(TAG, "onMeasure: ");
        // This second pass measures children at exactly the fitted size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
