/*
 * Draws a horizontal speed scale from 0.1x to 100x with labelled major ticks and short ticks
 * between them, plus a thumb bitmap showing the current speed with its value above it. The
 * constructor sets up paints and measures the end labels for padding. onMeasure turns the view
 * size into tick spacing and row positions, and onDraw uses those to lay out the scale. setSpeed
 * stores a clamped speed and redraws, and speed2x converts it to a position along the piecewise
 * linear scale.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.quaveren.edit.R;

public class ChangeSpeedView extends View {
    private static final String TAG = "ChangeSpeedView";
    /**
     * Speeds at the six major ticks; mSpaces[i] is the tick count between mSpeeds[i] and
     * mSpeeds[i+1], and the counts add up to totalSpace (9 + 4 × 10 = 49), so these arrays and
     * totalSpace must change together.
     */
    float mSpeeds[] = new float[]{0.1f, 1, 2, 5, 10, 100};
    String[] mSpeedText = new String[]{"0.1x", "1x", "2x", "5x", "10x", "100x"};
    int[] mSpaces = new int[]{9, 10, 10, 10, 10};
    int totalSpace = 49;
    int mColor = Color.parseColor("#DDDDDD");

    float mTextSizeSp = 11;
    private int mEndPadding;
    private int mHeight;
    private int mWidth;
    private float mMainMarkTop;
    private float mSpaceWidth;
    float mSpeed = 1;
    private float mTextTop;
    private float mStartPadding;
    private Rect mBounds;
    private float mMarkHeight;
    private float mMainMarkHeight;
    private float mMarkWidth;
    private float mTextMarginBottom;
    private int mTextHeight;
    private float mTextMarginTop;
    private Bitmap mThumb;
    private Bitmap mThumbSelect;
    private float mHandleY;
    private float mHandleRadius;

    public ChangeSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mPaint and mDisplayMetrics are field initializers, which run after super() and before
        // this body, so they are ready here.
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(dp2px(1));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        float textSize = dp2px(mTextSizeSp);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(mColor);

        mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandlePaint.setColor(Color.parseColor("#FF2656"));
        mHandlePaint.setStrokeWidth(dp2px(2));

        mBounds = new Rect();
        String text = mSpeedText[0];
        mTextPaint.getTextBounds(text, 0, text.length(), mBounds);
        // Start padding centers the first label on the first tick without clipping; end padding
        // does the same for the last label.
        mStartPadding = mBounds.left + mBounds.width() / 2f;
        mTextHeight = mBounds.height();
        String lastText = mSpeedText[mSpeedText.length - 1];
        mTextPaint.getTextBounds(lastText, 0, lastText.length(), mBounds);
        mEndPadding = mBounds.width() / 2;
        mTextMarginBottom = dp2px(27);
        mTextMarginTop = dp2px(21);
        mMainMarkHeight = dp2px(11);
        mMarkHeight = dp2px(5);
        mMarkWidth = dp2px(1);
        mThumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tiaodudian);
        mThumbSelect = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tiaodudian_selected);
    }

    public ChangeSpeedView(Context context) {
        this(context, null);
    }

    public ChangeSpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mTextPaint;
    private Paint mHandlePaint;

    float dp2px(float dp) {
        return dp * mDisplayMetrics.density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Spacing of one tick: the width left after both paddings is split into 49 equal steps.
        mSpaceWidth = (mWidth - mStartPadding - mEndPadding) / (float) totalSpace;

        // Rows stack upward from the bottom: 27dp margin, label height, 21dp gap, then the major
        // tick, whose vertical middle is the thumb line.
        mMainMarkTop = (mHeight - mTextMarginTop - mTextMarginBottom -mTextHeight - mMainMarkHeight);
        mTextTop = mHeight - mTextMarginBottom - mTextHeight;
        mHandleY = mMainMarkTop + mMainMarkHeight / 2;
        mHandleRadius = dp2px(6.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int startSpace = 0;
        for (int i = 0; i < mSpaces.length; i++) {
            float startX = mStartPadding + startSpace * mSpaceWidth;
            String text = mSpeedText[i];
            mTextPaint.getTextBounds(text, 0, text.length(), mBounds);
            canvas.drawText(
                    text,
                    startX - mBounds.width() / 2f,
                    mTextTop,
                    mTextPaint
            );
            for(int j=0;j<mSpaces[i];j++) {
                // The first tick of each segment is the tall major tick at a labelled speed; the
                // rest are short ticks centred vertically on it.
                boolean mainMark = (j == 0);
                float markStartX = mStartPadding + startSpace * mSpaceWidth;
                float markStartY = mMainMarkTop;
                if(!mainMark) {
                    markStartY += (mMainMarkHeight - mMarkHeight)/2;
                }
                canvas.drawLine(markStartX, markStartY, markStartX, markStartY + (mainMark ? mMainMarkHeight : mMarkHeight), mPaint);
                startSpace++;
            }
        }
        // After the loop startSpace equals totalSpace, so this draws the closing major tick and
        // the last label.
        float startX = mStartPadding + startSpace * mSpaceWidth;
        canvas.drawLine( startX, mMainMarkTop, startX, mMainMarkTop + mMainMarkHeight, mPaint);
        String text = mSpeedText[mSpaces.length];
        mTextPaint.getTextBounds(text, 0, text.length(), mBounds);
        canvas.drawText(
                text,
                startX - mBounds.width() / 2f,
                mTextTop,
                mTextPaint
        );
        float cx = speed2x(mSpeed);
        // speed2x returns an offset from the first tick, so the start padding is added here as
        // well as for the value label above the thumb.
        canvas.drawBitmap(mThumb, cx + mStartPadding - mThumb.getWidth()/ 2, mHandleY - mThumb.getHeight() / 2, mHandlePaint);
        String speedString = String.format("%.1fx", mSpeed);
        mTextPaint.getTextBounds(speedString, 0, speedString.length(), mBounds);
        canvas.drawText(speedString, cx - mBounds.width() / 2f + mStartPadding, mHandleY - mMainMarkHeight, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setSpeed(float speed) {
        // Clamped to the scale's range of 0.1x to 100x before the redraw.
        if(speed < 0.1f) {
            speed = 0.1f;
        }
        if(speed > 100) {
            speed  =100;
        }
        mSpeed = speed;
        invalidate();
    }

    // Maps a speed to its x offset on the scale, interpolating linearly inside its segment.
    float speed2x(float speed) {
        if(speed < 0.1f) {
            speed = 0.1f;
        }
        if(speed > 100) {
            speed  =100;
        }
        int level = mSpaces.length;
        // Searches from the fastest segment down for the first whose start speed is below the
        // value, then adds the ticks of all earlier segments. Example: 3x falls in 2x–5x, giving
        // (3 - 2) / 3 × 10 = 3.33 plus 9 + 10 = 22.33 ticks; 100x gives 49 ticks, the right end.
        while(--level >= 0) {
            if (speed > mSpeeds[level]) {
                float startSpace = (speed - mSpeeds[level]) / (mSpeeds[level+1]-mSpeeds[level]) * mSpaces[level];
                for( int i =0;i<level;i++) {
                    startSpace += mSpaces[i];
                }
                return startSpace * mSpaceWidth;
            }
        }
        // Reached only for exactly 0.1x, since no start speed is strictly below it; the offset is
        // then the first tick.
        return 0;
    }
}
