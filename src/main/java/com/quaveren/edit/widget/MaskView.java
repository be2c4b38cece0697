/*
 * Not a View itself: it holds the mask shape of one media track and draws its outline in yellow on
 * a canvas supplied by the caller. setTrack caches the track's transform, its inverse and a draw
 * matrix; draw fetches the shape lazily and strokes it. translate, scale and rotate post edits to
 * the render thread, mutate the cached shape there and write it back to the track.
 */
package com.quaveren.edit.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.quaveren.edit.manager.ActionManager;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXShape;
import com.quaveren.sxedit.util.Size;

public class MaskView {

    Matrix mMatrix = new Matrix();
    Matrix mInverse = new Matrix();
    Matrix mTransform = new Matrix();
    Matrix mDrawMatrix = new Matrix();

    SXMediaTrack mTrack;
    /**
     * Cached mask; cleared by a track change or clearMask and refetched on the next draw.
     */
    SXShape mShape = null;

    Paint mPaint;

    /**
     * Scratch bounds and mTransform are used only inside the render-thread runnables.
     */
    RectF mFrame = new RectF();
    RectF mNewFrame = new RectF();

    public MaskView() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.YELLOW);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
    }

    /**
     * Passing null clears the track, and draw then does nothing.
     */
    void setTrack(SXMediaTrack track) {
        if (track != mTrack) {
            mShape = null;
        }
        mTrack = track;
        if (mTrack == null) {
            return;
        }

        float[] matrix = mTrack.getTransform();
        mMatrix.setValues(matrix);
        mMatrix.invert(mInverse);

        Size size = mTrack.getTrackSize();
        mDrawMatrix.set(mMatrix);
        // Shifts by half the track size before applying the track transform, so shape coordinates
        // centred on the track map to the view.
        mDrawMatrix.preTranslate(-size.getWidth() / 2.0F, -size.getHeight() / 2.0F);
    }

    void draw(Canvas canvas) {
        if (mTrack == null) {
            return;
        }

        if (mShape == null) {
            mShape = mTrack.getMaskShape();
        }

        if (mShape == null) {
            return;
        }

        // transform is applied to the path that getShape returns, and the transformed path is what
        // gets stroked.
        Path path = mShape.getPath();
        path.transform(mDrawMatrix);
        canvas.drawPath(path, mPaint);
    }

    public void translate(float x, float y) {
        if (mShape == null) {
            return;
        }
        ActionManager.getInstance().getListener().getEditManager().sendActionToRenderThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the render thread because clearMask or setTrack may null the
                // shape between posting and running.
                if (mShape == null) {
                    return;
                }
                SXShape shape = mShape;
                // Builds inverse * translate * transform, so (x, y) is a delta in view space
                // turned into the matching move in the shape's own space.
                mTransform.setTranslate(x, y);
                mTransform.preConcat(mMatrix);
                mTransform.postConcat(mInverse);
                shape.transform(mTransform);
                mTrack.setMaskShape(shape);
            }
        });
    }

    public void scale(float sx, float sy) {
        if (mShape == null) {
            return;
        }
        ActionManager.getInstance().getListener().getEditManager().sendActionToRenderThread(new Runnable() {
            @Override
            public void run() {
                if (mShape == null) {
                    return;
                }
                SXShape shape = mShape;
                // Bounds are taken before and after scaling and the shape is shifted back by the
                // difference in centres, so it scales in place: if its centre moves from 50 to
                // 100, it is translated by -50.
                shape.getPath().computeBounds(mFrame, false);
                shape.scale(sx, sy);
                shape.getPath().computeBounds(mNewFrame, false);
                float x = (mFrame.left + mFrame.right) / 2 - (mNewFrame.left + mNewFrame.right) / 2;
                float y = (mFrame.top + mFrame.bottom) / 2 - (mNewFrame.top + mNewFrame.bottom) / 2;
                shape.translate(x, y);
                mTrack.setMaskShape(shape);
            }
        });
    }

    public void rotate(float angle) {
        if (mShape == null) {
            return;
        }
        ActionManager.getInstance().getListener().getEditManager().sendActionToRenderThread(new Runnable() {
            @Override
            public void run() {
                if (mShape == null) {
                    return;
                }
                SXShape shape = mShape;
                // Same re-centring as scale, so the rotation appears to turn about the shape's own
                // bounding-box centre.
                shape.getPath().computeBounds(mFrame, true);
                shape.rotate(angle);
                shape.getPath().computeBounds(mNewFrame, true);
                float x = (mFrame.left + mFrame.right) / 2 - (mNewFrame.left + mNewFrame.right) / 2;
                float y = (mFrame.top + mFrame.bottom) / 2 - (mNewFrame.top + mNewFrame.bottom) / 2;
                shape.translate(x, y);
                mTrack.setMaskShape(shape);
            }
        });
    }

    public void clearMask() {
        mShape = null;
    }
}
