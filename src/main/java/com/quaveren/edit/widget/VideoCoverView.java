/*
 * Shows a horizontal strip of video frames, built from square frames mHeight pixels tall and
 * flanked by black blocks. It starts as a single black block. getBitmap lays out black,
 * placeholder frames, then black, asks TrackUtil to load the real frames, and rebuilds the
 * combined bitmap as each one arrives. Each arrival posts a relayout and redraw, and the measured
 * width follows the combined bitmap. getContentWidth subtracts the two black blocks.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quaveren.edit.R;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.Utils;

public class VideoCoverView extends View {
    private Bitmap blackBitmap;
    /**
     * Sizes converted from dp to pixels. mHeight serves as both the frame height and the timeline
     * length that one frame covers.
     */
    private int mHeight = ScreenUtil.INSTANCE.dp2px(54);
    private int mBlackWidth = ScreenUtil.INSTANCE.dp2px(102);
    private Bitmap mBitmap, mDefaultBitmap;

    public VideoCoverView(Context context) {
        this(context, null);
    }

    public VideoCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default_pic);
        // Scales the placeholder so its height equals mHeight.
        mDefaultBitmap = Utils.scaleBitmap(bitmap, mHeight * 1f / bitmap.getHeight());
        blackBitmap = Bitmap.createBitmap(mBlackWidth, mHeight, Bitmap.Config.ARGB_8888);
        blackBitmap.eraseColor(getResources().getColor(R.color.bg_edit_panel));
        mBitmap = blackBitmap;
    }


    public void getBitmap(String cover) {
        // perMs is the duration that mHeight pixels of timeline represent, and the frame count is
        // the video duration divided by perMs*1000, plus one. For example, a ratio of 4.6
        // truncates to 4, giving 5 frames and a 7-slot array with black at indices 0 and 6.
        double perMs = TrackUtil.getInstance().getDurationByLength(mHeight);
        int frames = (int) (TrackUtil.getInstance().getLocalVideoDuration(cover) / (perMs * 1000)) + 1;
        final Bitmap[] frame = new Bitmap[frames + 2];
        frame[0] = blackBitmap;
        for (int i = 1; i < frames + 1; i++) {
            frame[i] = mDefaultBitmap;
        }
        frame[frames + 1] = blackBitmap;
        TrackUtil.getInstance().getVideoBitmap("", cover, mHeight, frames, perMs, new TrackUtil.OnFrameLoadListener() {
            @Override
            public void onFrameLoadFinish(String source, int index, Bitmap bitmap) {
                if (bitmap != null) {
                    // The loader's index is 0-based, so +1 skips the leading black slot. A null
                    // bitmap keeps the placeholder in place but still triggers the relayout.
                    frame[index + 1] = bitmap;
                    mBitmap = TrackUtil.getInstance().add2Bitmap(frame, mHeight, mHeight, ScreenUtil.INSTANCE.dp2px(102));
                }
                // Posting puts requestLayout and invalidate on the UI thread, which also
                // re-measures the width to fit the new combined bitmap.
                VideoCoverView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                        invalidate();
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width tracks the current combined bitmap, so the view grows once frames are loaded.
        setMeasuredDimension(mBitmap.getWidth(), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        canvas.save();
        canvas.clipRect(new RectF(0, 0, mBitmap.getWidth(), getBottom()));
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.restore();
    }

    public int getContentWidth() {
        // Width between the two black blocks. For example, with a 1500 px view and a 300 px
        // mBlackWidth, it returns 900.
        return getWidth() - 2 * mBlackWidth;
    }
}
