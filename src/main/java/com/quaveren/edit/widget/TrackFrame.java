/*
 * Keeps an outline rectangle for one render track, centred on the origin and sized from the track,
 * and draws it through the track's current transform while the current time lies in the track's
 * display window. translate, scale and rotate update position, scale or rotation, write them back
 * to the track and report the new totals to an optional ActionListener. setTrack must succeed with
 * a sized track first, because it fills the cached arrays these edits use.
 */
package com.quaveren.edit.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.quaveren.sxedit.SXRenderTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.util.Size;

public class TrackFrame {
    protected double currentTime = 0;
    protected SXRenderTrack track;
    private RectF frame = new RectF();
    private Path path = new Path();
    private Path drawPath = new Path();
    private Matrix transform = new Matrix();
    private float[] position;
    private float rotation;
    private float[] scale;

    interface ActionListener {
        void onScroll(float x, float y);

        void onScale(float x, float y);

        void onRotate(float deg);
    }

    private ActionListener listener;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public SXTrack getTrack() {
        return track;
    }

    public void setTrack(SXRenderTrack track) {
        this.track = track;
        if (track == null) {
            return;
        }
        Size size = track.getTrackSize();
        if (size == null) {
            return;
        }
        int w = size.getWidth();
        int h = size.getHeight();
        // A 200 by 100 track gives -100,-50 to 100,50, so the transform alone places and turns it
        // on the canvas.
        frame.set(-w / 2f, -h / 2f, w / 2f, h / 2f);
        path.reset();
        path.addRect(frame, Path.Direction.CCW);

        position = track.getPosition();
        rotation = track.getRotation();
        scale = track.getScale();

        transform.setValues(track.getTransform());
    }

    public void translate(float dx, float dy) {
        if (track == null) {
            return;
        }
        position[0] += dx;
        position[1] += dy;
        if (listener != null) {
            listener.onScroll(position[0], position[1]);
        }
        track.setPosition(position);
    }


    public void scale(float sx, float sy) {
        if (track == null) {
            return;
        }
        scale[0] *= sx;
        scale[1] *= sy;
        track.setScale(scale[0], scale[1]);
        if (listener != null) {
            listener.onScale(scale[0], scale[1]);
        }
    }

    public void rotate(float deg) {
        if (track == null) {
            return;
        }
        // Unlike position and scale, rotation is re-read from the track, so changes made elsewhere
        // are kept.
        rotation = track.getRotation();
        rotation += deg;
        track.setRotation(rotation);
        if (listener != null) {
            listener.onRotate(rotation);
        }
    }

    public void drawFrame(Canvas canvas, Paint framePaint) {
        if (track == null) {
            return;
        }
        if (!inTrackTimeRange()) {
            return;
        }
        // Refreshed on every draw so the outline follows later edits; the values are read as the
        // nine entries of a 3x3 matrix.
        transform.setValues(track.getTransform());
        path.transform(transform, drawPath);
        canvas.drawPath(drawPath, framePaint);
    }

    protected boolean inTrackTimeRange() {
        // Start is inclusive and end exclusive: display time 2 and duration 3 draw for 2 ≤ t < 5.
        return currentTime >= track.getDisplayTime() && currentTime < track.getDisplayTime() + track.getDuration();
    }

    public void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }


}
