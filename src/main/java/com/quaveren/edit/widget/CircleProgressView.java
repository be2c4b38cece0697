/*
 * Custom view that draws a progress ring with a centred label. setProgress and setText store
 * values in volatile fields and ask for a redraw with postInvalidate, so background threads can
 * call them. onDraw reads those fields on the UI thread and draws the faint full circle, the
 * progress arc from the top and the text.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.quaveren.edit.utils.ScreenUtil;

/**
 * Round download progress (0-100): a grey ring, the done part drawn over it clockwise from the
 * top, and a text in the centre.
 */
public class CircleProgressView extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * volatile, so a value written by a background setter is seen by onDraw.
     */
    private volatile int mProgress;
    private volatile String mText = "";

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(ScreenUtil.INSTANCE.dp2px(3));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(ScreenUtil.INSTANCE.dp2px(12));
    }

    /**
     * May be called from any thread.
     */
    public void setProgress(int progress) {
        // Clamped to 0-100, e.g. 120 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public void setText(String text) {
        // null is stored as an empty string, so drawText always has a string.
        mText = text == null ? "" : text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mRingPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // The square is inset by half the stroke so the ring stays inside the view, then shifted
        // to the middle of a non-square view; e.g. 200 by 100 gives a 100 square moved 50 to the
        // right.
        mOval.set(half, half, size - half, size - half);
        mOval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        mRingPaint.setColor(0x66FFFFFF);
        canvas.drawOval(mOval, mRingPaint);
        mRingPaint.setColor(0xFFFF4D6A);
        // Starts at -90 degrees, the top; e.g. 25 sweeps 90 degrees to the right-hand side.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifts the baseline down by half the text's height so the text sits vertically centred.
        canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
