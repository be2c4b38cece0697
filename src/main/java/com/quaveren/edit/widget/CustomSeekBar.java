/*
 * A horizontal slider that maps a draggable cursor position to an angle from about -45 to 45,
 * drawing a scaled track bitmap, a vertical cursor line, and the whole-number angle with a small
 * ring beside it. onLayout sizes the bitmap and centres the cursor, onTouchEvent moves and clamps
 * the cursor and notifies the listener, and onDraw reads the same cursorX through getAngleText.
 * The cursor must be grabbed on ACTION_DOWN before later moves are followed.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.quaveren.edit.R;
import com.quaveren.edit.multitrack.TrackConfig;

public class CustomSeekBar extends View {

    /**
     * Horizontal inset on each side, in units multiplied by pxSize; the cursor is clamped to it
     * and the angle range is measured between the two insets.
     */
    float margin = 30;
    Bitmap cursorBitmap;
    /**
     * Bitmap scale factors, zero until onLayout has run, which onDraw uses as its signal that
     * layout has happened.
     */
    float sx, sy;
    float pxSize = TrackConfig.PX_SIZE;
    float cursorX;
    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    Paint pText;
    double textHalfWidth;
    public CustomSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cursorBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_caijian);
        pText = new Paint();
        pText.setColor(getResources().getColor(R.color.text_selected_red));
        pText.setTextSize(15 * pxSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bitmap is stretched to span the width between the two margins and to be 13 * pxSize
        // tall, whatever its own pixel size.
        sx = (getWidth() - margin * 2 * pxSize) / cursorBitmap.getWidth();
        sy = (13 * pxSize) / cursorBitmap.getHeight();
        // Starting at the centre gives an angle of 0.
        cursorX = getWidth() / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag only starts when the touch lands within 10 * pxSize of the current
                // cursor; otherwise the event falls through to super, which consumes it only for a
                // clickable view, so the rest of that gesture is not delivered here.
                if (Math.abs(cursorX - event.getX()) < 10 * pxSize) {
                    if (event.getX() <= margin * pxSize) {
                        cursorX = margin * pxSize;
                    } else if (event.getX() >= getWidth() - margin * pxSize){
                        cursorX = getWidth() - margin * pxSize;
                    }else {
                        cursorX = event.getX();
                    }
                    if (listener != null) listener.onAngleChangeStart();
                    invalidate();
                    return true;
                }
                break;
            // Moves and releases are clamped to the same margins as ACTION_DOWN; only moves report
            // the angle value, while start and end carry none.
            case MotionEvent.ACTION_MOVE:
                if (event.getX() <= margin * pxSize) {
                    cursorX = margin * pxSize;
                } else if (event.getX() >= getWidth() - margin * pxSize){
                    cursorX = getWidth() - margin * pxSize;
                }else {
                    cursorX = event.getX();
                }
                if (listener != null) listener.onAngleChange(getAngleText());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (event.getX() <= margin * pxSize) {
                    cursorX = margin * pxSize;
                } else if (event.getX() >= getWidth() - margin * pxSize){
                    cursorX = getWidth() - margin * pxSize;
                }else {
                    cursorX = event.getX();
                }
                if (listener != null)listener.onAngleChangeEnd();
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before the first layout, while sx is still 0.
        if (cursorBitmap != null && sx != 0) {
            Matrix m = new Matrix();
            m.postScale(sx, sy);
            // Places the scaled bitmap at the left margin with its bottom 5 * pxSize above the
            // view's bottom.
            m.postTranslate(margin * pxSize, getHeight() - cursorBitmap.getHeight() * sy - 5 * pxSize);
            canvas.drawBitmap(cursorBitmap, m, null);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(pxSize);
            paint.setColor(getResources().getColor(R.color.text_selected_red));
            canvas.drawLine(cursorX, getHeight() - 6 * pxSize, cursorX, getHeight() - 26 * pxSize, paint);

            // The angle is truncated to an int for display, so 44.9 shows as 44; its measured
            // width centres the text on the cursor and places the ring just after it.
            float angleTextWidth = pText.measureText("" + (int) getAngleText());
            canvas.drawText("" + (int) getAngleText(),
                    cursorX - (int) (angleTextWidth / 2),
                    getHeight() - 32 * pxSize,
                    pText);
            Paint paintDot = new Paint();
            paintDot.setStyle(Paint.Style.STROKE);
            paintDot.setAntiAlias(true);
            paintDot.setColor(getResources().getColor(R.color.text_selected_red));
            canvas.drawCircle(cursorX + (int) (angleTextWidth / 2) + 5 * pxSize, getHeight() - 42 * pxSize, 1 * pxSize, paintDot);

        }
    }

    /**
     * Offset from the centre scaled so the full margin-to-margin span covers 90 degrees: with
     * width 1000, pxSize 1 and margin 30, a cursor at 970 gives (970 - 500) * 90 / 940 = 45.
     */
    private float getAngleText() {
        return (cursorX - getWidth() / 2) * 90 /
                (getWidth() - margin * pxSize * 2);
    }
    public onAngleChangeListener listener;

    public void setAngleChangeListener(onAngleChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Start fires on a successful grab, change on each move with the new angle, and end on
     * release.
     */
    public interface onAngleChangeListener{
        void onAngleChange(float angle);
        void onAngleChangeStart();
        void onAngleChangeEnd();
    }
}
