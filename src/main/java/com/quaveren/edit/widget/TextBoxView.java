/*
 * Draws a selection overlay for a text track (the base frame plus four corner icons) and turns
 * touches on those icons into actions. draw maps the track's local corner points through the
 * track's transform into mappedPoints. isHandle and onSingleTap hit-test against those points, so
 * draw must run before touches are tested. isHandle on the rotate icon records the starting touch,
 * the centre, rotation and scale, and handleMove rescales and rotates the track relative to them.
 * While editing, the edit and copy icons are neither drawn nor tappable.
 */
package com.quaveren.edit.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.quaveren.edit.R;
import com.quaveren.sxedit.SXRenderTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.util.Size;

public class TextBoxView extends TrackFrame{
    private static final String TAG = "TextBoxView";

    /**
     * Each index picks an x,y pair in points: 0 is top-left, 1 top-right, 2 bottom-right and 3
     * bottom-left.
     */
    private static final int INDEX_DELETE = 0;
    private static final int INDEX_EDIT = 1;
    private static final int INDEX_ROTATE = 2;
    private static final int INDEX_COPY = 3;

    private int width, height;
    private Drawable iconCopy, iconDelete, iconEdit, iconRotate;
    private RectF frame = new RectF();
    private Matrix matrix = new Matrix();
    private Matrix iconMatrix = new Matrix();
    /**
     * Frame corners as x,y pairs in track-local coordinates. mappedPoints holds the same corners
     * in canvas space and is refreshed only in draw.
     */
    private float[] points = new float[8];
    private float[] mappedPoints = new float[8];

    private boolean editing = false;

    //rotate
    private float[] mappedMidPoint = {0, 0};
    private float[] downPoint = {0, 0};
    private float downRotation = 0;
    //scale
    private float[] downScale = {1,1};

    private ActionListener actionListener;

    public void initIcon(Resources resources){
        iconCopy = resources.getDrawable(R.drawable.icon_bianjifuzhi);
        iconDelete = resources.getDrawable(R.drawable.icon_bianjishanchu);
        iconEdit = resources.getDrawable(R.drawable.icon_text_edit);
        iconRotate = resources.getDrawable(R.drawable.icon_bianjixuanzhuan1);
        setIconBounds(iconDelete);
        setIconBounds(iconEdit);
        setIconBounds(iconRotate);
        setIconBounds(iconCopy);
    }

    public void setTrack(SXRenderTrack track){
        this.track = track;
        super.setTrack(track);
        if(track != null){
            // The size may still be zero here, in which case draw retries.
            updateTrackSize();
        }
    }

    public void updateTrackSize(){
        Size size = track.getTrackSize();
        width = size.getWidth();
        height = size.getHeight();
        // A zero size leaves frame and points untouched, so a later draw can try again.
        if(width == 0 || height == 0){
            return;
        }
        super.setTrack(track);
        // The frame is centred on the origin so the track transform alone places it. For example,
        // a 200x100 track gives (-100, -50, 100, 50).
        frame.set(-width/2f, -height/2f, width/2f, height/2f);
        points[0] = frame.left;  points[1] = frame.top;
        points[2] = frame.right;  points[3] = frame.top;
        points[4] = frame.right;  points[5] = frame.bottom;
        points[6] = frame.left;  points[7] = frame.bottom;
    }

    /**
     * Bounds centred on the origin let a plain translation centre the icon on its corner.
     */
    private void setIconBounds(Drawable drawable){
        drawable.setBounds(-drawable.getIntrinsicWidth()/2, -drawable.getIntrinsicHeight()/2,
                drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
    }

    public void draw(Canvas canvas, Paint paint){
        if(track == null) return;
        if(width == 0 || height == 0) {
            updateTrackSize();
            if(width == 0 || height == 0) {
                return;
            }
        }
        if(!inTrackTimeRange()){
            return;
        }
        super.drawFrame(canvas, paint);
        float[] matrixValues = track.getTransform();
        matrix.setValues(matrixValues);
        // This also updates the hit areas used by isHandle and onSingleTap.
        matrix.mapPoints(mappedPoints, points);
        float rotation = track.getRotation();
        iconMatrix.reset();
        iconMatrix.setRotate(rotation);

        drawIcon(canvas, INDEX_COPY, iconCopy);
        drawIcon(canvas, INDEX_DELETE, iconDelete);
        drawIcon(canvas, INDEX_EDIT, iconEdit);
        drawIcon(canvas, INDEX_ROTATE, iconRotate);
    }

    private void drawIcon(Canvas canvas, int type, Drawable drawable){
        // Matches onSingleTap, which ignores edit and copy while editing.
        if(editing && (type == INDEX_EDIT || type == INDEX_COPY)){
            return;
        }
        // The index doubles to reach its pair; INDEX_ROTATE (2) reads mappedPoints[4] and [5], the
        // bottom-right corner.
        iconMatrix.setTranslate(mappedPoints[2*type], mappedPoints[2*type+1]);
        // save and restore keep the icon transform from affecting later drawing on the canvas.
        canvas.save();
        canvas.concat(iconMatrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns true only on the rotate icon and captures the state handleMove measures from. The
     * centre is mapped with the matrix from the last draw.
     */
    public boolean isHandle(float x, float y){
        boolean onRotateHandle = pointInIcon(x, y, INDEX_ROTATE);
        if(onRotateHandle){
            downPoint[0] = x;
            downPoint[1] = y;
            float[] midPoint = {frame.centerX(), frame.centerY()};
            matrix.mapPoints(mappedMidPoint, midPoint);
            downRotation = track.getRotation();
            downScale = track.getScale();
            return true;
        }
        return false;
    }

    private boolean pointInIcon(float x, float y, int type){
        // Hit area is a square 80 px wide around the mapped corner. The check is strict, so a
        // point exactly 40 px away misses.
        return Math.abs(mappedPoints[2*type] - x) < 40 && Math.abs(mappedPoints[2*type+1] - y) < 40;
    }

    /**
     * Both results are relative to the down state, so repeated moves do not compound. Using one
     * factor on both axes keeps the aspect ratio.
     */
    public void handleMove(float x, float y){
        float s = calculateScale(x, y);
        float r = calculateRotation(x, y);
        track.setScale(downScale[0]*s, downScale[1]*s);
        track.setRotation(downRotation + r);
    }

    /**
     * Ratio of the current distance from the centre to the down distance. A touch that started 100
     * px away and is now 150 px away gives 1.5.
     */
    private float calculateScale(float x, float y){
        float dx = x - mappedMidPoint[0];
        float dy = y - mappedMidPoint[1];
        double l = Math.sqrt(dx * dx + dy * dy);
        float dx2 = downPoint[0] - mappedMidPoint[0];
        float dy2 = downPoint[1] - mappedMidPoint[1];
        double l2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);
        return (float) (l / l2);
    }

    private float calculateRotation(float x, float y){
        float dx = x - mappedMidPoint[0];
        float dy = y - mappedMidPoint[1];
        // atan2 gives an angle in -180..180. The difference is not normalised, so a 20-degree turn
        // across the negative x axis (170 to -170) returns -340, which is the same orientation.
        float degree = (float) Math.toDegrees(Math.atan2(dy, dx));
        float dx2 = downPoint[0] - mappedMidPoint[0];
        float dy2 = downPoint[1] - mappedMidPoint[1];
        float degree2 = (float) Math.toDegrees(Math.atan2(dy2, dx2));
        return degree - degree2;
    }

    /**
     * Returns whether the tap was consumed. Without a listener nothing is consumed, and the rotate
     * icon is consumed with no callback. If icons overlap, edit wins over delete and delete over
     * copy.
     */
    public boolean onSingleTap(float x, float y){
        if(actionListener == null) return false;
        if(pointInIcon(x, y, INDEX_ROTATE)){
            return true;
        }else {
            if (!editing && pointInIcon(x, y, INDEX_EDIT)) {
                actionListener.onClickEdit(track);
            } else if (pointInIcon(x, y, INDEX_DELETE)) {
                actionListener.onClickDelete(track);
            } else if (!editing && pointInIcon(x, y, INDEX_COPY)) {
                actionListener.onClickCopy(track);
            } else {
                return false;
            }
            return true;
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public interface ActionListener{
        void onClickEdit(SXTrack track);
        void onClickDelete(SXTrack track);
        void onClickCopy(SXTrack track);
    }
}
