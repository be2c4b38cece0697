// Replaces uCrop's OverlayView (com.yalantis.ucrop, the image cropping library): dims the picture outside the crop frame.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class OverlayView extends View {
    private final Paint mPaint = new Paint();
    private final RectF mCropViewRect = new RectF();

    public OverlayView(Context context) {
        super(context);
    }

    /**
     * The crop frame in this view's coordinates.
     */
    public void setCropViewRect(RectF rect) {
        mCropViewRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(0x8C000000);
        canvas.drawRect(0, 0, getWidth(), mCropViewRect.top, mPaint);
        canvas.drawRect(0, mCropViewRect.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, mCropViewRect.top, mCropViewRect.left, mCropViewRect.bottom, mPaint);
        canvas.drawRect(mCropViewRect.right, mCropViewRect.top, getWidth(), mCropViewRect.bottom, mPaint);
    }
}
