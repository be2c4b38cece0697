/*
 * Draws progress as a stroke tracing the view's border. onSizeChanged builds a closed rectangular
 * path inset by half the stroke, starting at the top middle, and measures it. setCurrentPogress
 * clamps the value and posts a redraw. onDraw draws the whole border faintly and then the done
 * share of it in the accent colour.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.quaveren.edit.utils.ScreenUtil;

/**
 * Export progress (0-100) drawn as a line running clockwise around the edge of the view, from the
 * middle of the top side, over the thumbnail it frames.
 */
public class SquareProcessView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mBorder = new Path();
    private final Path mDone = new Path();
    private final PathMeasure mMeasure = new PathMeasure();
    /**
     * volatile, so a value set from a background thread is seen by onDraw.
     */
    private volatile float mProgress;

    public SquareProcessView(Context context) {
        this(context, null);
    }

    public SquareProcessView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareProcessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ScreenUtil.INSTANCE.dp2px(4));
    }

    public void setCurrentPogress(float progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float half = mPaint.getStrokeWidth() / 2;
        mBorder.reset();
        // Starting at the top middle makes the line grow clockwise from there.
        mBorder.moveTo(w / 2f, half);
        mBorder.lineTo(w - half, half);
        mBorder.lineTo(w - half, h - half);
        mBorder.lineTo(half, h - half);
        mBorder.lineTo(half, half);
        mBorder.close();
        // forceClosed counts the last side back to the start, so the length is the whole
        // perimeter.
        mMeasure.setPath(mBorder, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(0x66FFFFFF);
        canvas.drawPath(mBorder, mPaint);
        // getSegment adds to the destination path, so the path is cleared before each draw.
        mDone.reset();
        // e.g. 50 covers half the perimeter, from the top middle round the right side to the
        // bottom middle; before the first size change the path is empty and nothing is drawn.
        mMeasure.getSegment(0, mMeasure.getLength() * mProgress / 100, mDone, true);
        mPaint.setColor(0xFFFF4D6A);
        canvas.drawPath(mDone, mPaint);
    }
}
