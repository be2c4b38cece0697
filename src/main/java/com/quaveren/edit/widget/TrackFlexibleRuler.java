/*
 * Draws a horizontal time ruler of alternating mm:ss labels and dots for the multitrack timeline.
 * updateMaxDuration stores the duration and requests layout. onMeasure turns it into a pixel width
 * through TrackUtil, records it via setDurationWidth, which notifies the resize listener, and adds
 * half a screen of margin on each side. onDraw then lays out ticks with the spacing and text
 * metrics fixed in the constructor.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quaveren.edit.Myapplication;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.multitrack.TrackViewListener;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.util.List;

public class TrackFlexibleRuler extends View implements TrackViewListener {
    private float pointSize = ScreenUtil.INSTANCE.dp2px(1);
    private int mColor = Color.WHITE;
    private int mAlpha = 128;
    private float mTextSize = ScreenUtil.INSTANCE.dp2px(9);
    private int screenWidth = ScreenUtil.INSTANCE.getScreenWidth(Myapplication.getInstance());
    /**
     * Static, so computed once at class load; it is the blank margin before time zero and after
     * the end.
     */
    private static int mHalfScreenWidth = ScreenUtil.INSTANCE.getScreenWidth(Myapplication.getInstance()) / 2;
    private int mDurationWidth;
    private float unitSize;
    private float textHalfWidth;
    private float textCenterOffset;
    private double mDurationTime;
    private Paint paint;
    private float drawX;
    private int tickIndex;
    private int startX;
    private float viewHeightHalf;
    private int endX;
    OnDurationWidthResizeListener onDurationWidthResizeListener;

    public TrackFlexibleRuler(Context context) {
        this(context, null);
    }

    public TrackFlexibleRuler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackFlexibleRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mColor);
        paint.setTextSize(mTextSize);
        paint.setAlpha(mAlpha);
        // Ascent is negative and descent positive, so half their sum is the offset from baseline
        // to glyph middle; subtracting it in onDraw centres labels vertically.
        textCenterOffset = (paint.ascent() + paint.descent()) / 2;
        textHalfWidth = paint.measureText("00:00") / 2;
        // One unit is the width of a "00:00" label plus one thumb width, used to pick the first
        // tick to draw.
        unitSize = textHalfWidth * 2 + TrackConfig.THUMB_WIDTH;
    }


    /**
     * Minutes are zero-padded only below ten: 75 gives min 1 and sec 15, so "01:15", and 754 gives
     * "12:34".
     */
    private String getTrackStrFromInt(int tickIndex) {
        int min = tickIndex / 60;
        int sec = tickIndex % 60;
        String res = "";
        if (min >= 10) {
            res += "";
        } else {
            res += "0";
        }
        res += min;
        if (sec >= 10) {
            res += ":" + sec;
        } else {
            res += ":0" + sec;
        }
        return res;
    }

    public interface OnDurationWidthResizeListener {
        public void OnDurationWidthResize(int durationWidth);
    }

    public int getDurationWidth() {
        return mDurationWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }
        // Nothing is drawn until both values are positive, which first happens after
        // updateMaxDuration and a layout pass.
        if(mDurationWidth<=0||mDurationTime<=0){
            return;
        }
        // Drawing stops one and a half screens past startX or at the content end plus its trailing
        // margin, whichever is further right.
        endX = (int) (startX + screenWidth*1.5);
        endX = endX>mDurationWidth+mHalfScreenWidth?endX:mDurationWidth+mHalfScreenWidth;
        // Ticks before the visible area are skipped by dividing the distance past the leading
        // margin by unitSize; inside the margin drawing starts at tick 0.
        tickIndex = startX > mHalfScreenWidth ? (int) ((startX - mHalfScreenWidth) / unitSize) : 0;
        // Text is drawn left-aligned, so starting textHalfWidth to the left centres the label on
        // its tick.
        drawX = mHalfScreenWidth + tickIndex * unitSize - textHalfWidth;
        // even ticks draw a time label, odd ticks a dot
        while (drawX < endX) {
            if (tickIndex % 2 == 0) {
                String timeStr = getTrackStrFromInt(tickIndex);
                canvas.drawText(timeStr, drawX, viewHeightHalf - textCenterOffset, paint);
                // A label advances by its own width plus half a thumb width and a dot by half a
                // thumb width, so each label-dot pair spans one label plus one thumb width.
                drawX += (TrackConfig.THUMB_WIDTH / 2) + paint.measureText(timeStr);
            } else {
                canvas.drawCircle(drawX, viewHeightHalf, pointSize, paint);
                drawX += TrackConfig.THUMB_WIDTH / 2;
            }
            tickIndex++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setDurationWidth(TrackUtil.getInstance().getDurationWidth(mDurationTime));
        // The full screen width is added, half before time zero and half after the end, so either
        // end can scroll to the screen centre; the height comes straight from the spec.
        setMeasuredDimension(mDurationWidth + 2 * mHalfScreenWidth,MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeightHalf = h / 2;
    }

    private final void setDurationWidth(int width) {
        // Zero, negative and unchanged widths are ignored; a change relays out, redraws and calls
        // the listener, which must be set before the first positive width arrives.
        if (mDurationWidth != width && width > 0) {
            mDurationWidth = width;
            requestLayout();
            invalidate();
            onDurationWidthResizeListener.OnDurationWidthResize(width);
        }
    }

    public void setOnDurationWidthResizeListener(OnDurationWidthResizeListener listener) {
        onDurationWidthResizeListener = listener;
    }

    @Override
    public void updateMaxDuration(double duration, boolean isAll) {
        // Only a new positive duration is kept; its pixel width is computed in the onMeasure that
        // requestLayout triggers.
        if (mDurationTime != duration && duration > 0) {
            mDurationTime = duration;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Only updateMaxDuration affects this ruler; the other callbacks do nothing.
     */
    @Override
    public void onProgressChanged(double progress) {

    }

    @Override
    public void updateScaleSize(float scale) {

    }

    @Override
    public void addTrack(SXTrack track) {

    }

    @Override
    public void updateTrack(SXTrack track) {

    }

    @Override
    public void removeTrack(SXTrack track) {

    }

    @Override
    public void addMainTrack(List<SXMediaTrack> tracks) {

    }

    @Override
    public void updateMainTrack(SXMediaTrack track) {

    }

    @Override
    public void removeMainTrack(SXMediaTrack track) {

    }

    @Override
    public void updateMainTrackDuration(SXMediaTrack track) {

    }

    @Override
    public void updateTrackDuration(SXTrack track) {

    }

    @Override
    public void addTrackGroup(List<SXTrackGroup> groups, int position) {

    }

    @Override
    public void addEffectList(List<SXEffect> effects, int position) {

    }

    @Override
    public void addEffect(SXEffect effect) {

    }

    @Override
    public void removeEffect(SXEffect effect) {

    }

    @Override
    public void updateEffectDuration(SXEffect effect) {

    }

    @Override
    public void updateEffect(SXEffect effect) {

    }

    @Override
    public void cancelSelectTrackByClick() {

    }

    @Override
    public void cancelSelectEffectByClick() {

    }

    @Override
    public boolean isClicked() {
        return false;
    }

    @Override
    public boolean canBeAddEffect(SXEffect effect) {
        return false;
    }
}
