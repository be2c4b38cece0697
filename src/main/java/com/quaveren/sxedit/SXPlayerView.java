/*
 * SurfaceView that, once given a video size, measures itself to the largest rectangle of that
 * aspect ratio fitting the offered space and records the scale factor. setSize stores the size and
 * pins the surface buffer to it, onMeasure reads it, and getScale reports the ratio of view pixels
 * to video pixels.
 */
package com.quaveren.sxedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class SXPlayerView extends SurfaceView {
    /**
     * Starts at 1.0 and is rewritten only in onMeasure's fitted branch. It stays 1.0 until setSize
     * has given a positive size and a measure pass has run.
     */
    float mScale = 1.0f;
    private int mHeight;
    private int mWidth;

    public SXPlayerView(Context context) {
        this(context, null);
    }

    public SXPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SXPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero or negative video size means none has been set, so default SurfaceView measuring
        // applies and mScale is left alone.
        if (mWidth <= 0 || mHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int resultWidth = 0;
            int resultHeight = 0;
            // Fit the video aspect ratio inside the available space
            if (mWidth * height < width * mHeight) {
                // Height limits here, and the cross-multiplied test compares aspect ratios without
                // division. Video 1080x1920 in 1000x1000 gives 1,080,000 < 1,920,000, so scale is
                // 1000/1920 ≈ 0.52 and width is 1080*1000/1920 = 562 after integer truncation.
                mScale = (float) height / mHeight;
                resultWidth = mWidth * height / mHeight;
                resultHeight = height;
            } else {
                // Width limits here: video 1920x1080 in 1000x1000 fails the test, giving scale ≈
                // 0.52, width 1000 and height 1080*1000/1920 = 562.
                mScale = (float) width / mWidth;
                resultWidth = width;
                resultHeight = mHeight * width / mWidth;
            }
            setMeasuredDimension(resultWidth, resultHeight);
        }
    }

    public void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        // Fixing the holder size keeps the surface buffer at video pixels while onMeasure scales
        // the view. This method requests no layout, so the new ratio applies at the next measure
        // pass.
        getHolder().setFixedSize(width, height);
    }

    public float getScale() {
        return mScale;
    }
}
