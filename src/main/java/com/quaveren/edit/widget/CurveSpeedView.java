/*
 * Draws and edits a speed curve: a point's height in the frame maps to a playback speed, from 10x
 * at the top through 1x at the centre to 0.1x at the bottom. Neighbouring points are joined by
 * cubic Béziers with flat tangents. The frame is set in onLayout, and the points come from
 * setActionName, either as points the hosting EditActivity stored for the name or as a named
 * preset. onDraw renders the frame, labels, curve, points and a cursor whose x follows
 * currentDuration. Touches drag a point or move the cursor, and report speed, seek fraction and
 * path changes through ActionListener, which must be set before points exist because several paths
 * call it without a null check.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.sxedit.SXShape;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CurveSpeedView extends View {

    /**
     * Point circle radius in dp; the frame is also inset by this much from each view edge, so
     * circles on the frame border stay inside the view.
     */
    public final static int RADIUS_DP = 10;
    private static final int POINT_SIZE = 5;
    private static final String TAG = "CurveSpeedView";
    /**
     * RADIUS_DP in pixels; it serves as the frame inset, the circle radius, the unit for preset
     * offsets and the cursor's match tolerance around a point.
     */
    private float radius;
    private Paint rectPaint;
    /**
     * Drawing frame in view pixels, set in onLayout; the speed mapping, time mapping and all point
     * coordinates are relative to it, and it is empty until the first layout.
     */
    private RectF rect;
    private Paint dashPaint;
    private Paint whitePaint;
    private Paint blackPaint;
    /**
     * Measured bounds of the "10x" label; bounds.top is negative (above the baseline) and sets the
     * label offsets and where the centre line starts.
     */
    private Rect bounds;
    private TextPaint textPaint;
    private StaticLayout staticLayout;
    private StaticLayout staticLayout1;
    private StaticLayout staticLayout2;
    /**
     * Only the ratio currentDuration / totalDuration matters: it places the cursor at that
     * fraction of the frame width.
     */
    private double totalDuration = 10;
    private double currentDuration = 0;
    private Path curve;
    private Paint curvePaint;
    private Paint cursorPaint;
    /**
     * Points ordered by x from rect.left to rect.right; dragging keeps each interior point between
     * its neighbours and leaves the first and last pinned horizontally.
     */
    private ArrayList<ControlPoint> points = new ArrayList<>();
    private ActionListener actionListener;
    private ViewConfiguration viewConfiguration;
    private String actionName = "";
    float lastX;
    float lastY;
    /**
     * Point being dragged between ACTION_DOWN and ACTION_UP; stays null when the press hit no
     * point.
     */
    ControlPoint activePoint;
    /**
     * True while a gesture that began inside the frame is moving the cursor; cleared on ACTION_UP.
     */
    boolean seeking = false;
    /**
     * Cursor x in pixels, recomputed on every onDraw; addPoint and the preset activation read the
     * value left by the last draw.
     */
    float cursorX;

    public CurveSpeedView(Context context) {
        this(context, null);
    }

    public CurveSpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP,
                getResources().getDisplayMetrics());
        rect = new RectF();
        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        rectPaint.setColor(getResources().getColor(R.color.transparent_15p_white));
        dashPaint = new Paint();
        dashPaint.setColor(getResources().getColor(R.color.transparent_15p_white));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        dashPaint.setPathEffect(new DashPathEffect(new float[]{15, 5}, 0));
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setColor(Color.BLACK);
        bounds = new Rect();
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.transparent_15p_white));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        // Measured here so bounds.width() is valid when the first onDraw draws the centre line.
        textPaint.getTextBounds("10x", 0, 3, bounds);
        // Labels are laid out once at 100 px wide and reused on every draw.
        staticLayout = new StaticLayout("10x", textPaint, 100, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        staticLayout1 = new StaticLayout("1x", textPaint, 100, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        staticLayout2 = new StaticLayout("0.1x", textPaint, 100, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        curve = new Path();
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setColor(getResources().getColor(R.color.curve_speed_color));
        curvePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));
        cursorPaint = new Paint();
        cursorPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        cursorPaint.setColor(Color.WHITE);
        viewConfiguration = ViewConfiguration.get(getContext());
    }

    /**
     * Maps a pixel point into speed space: x becomes pixels from rect.left and y becomes a speed
     * multiplier, linear from 1 at the centre to 10 at the top and from 1 to 0.1 at the bottom.
     * With top 10 and height 200 (centre 110, hh 100), y 60 gives 0.5*9+1 = 5.5 and y 160 gives
     * 0.5*0.9+0.1 = 0.55. Nothing is clamped, so points outside the frame map past that range.
     */
    private static PointF convert(RectF rectF, ControlPoint point) {
        float hh = rectF.height() / 2;
        float centerY = rectF.top + hh;
        PointF pointF = new PointF();

        // A point exactly on the centre takes this branch and maps to 1.
        if (point.getY() <= (rectF.top + rectF.height() / 2)) {
            pointF.y = ((centerY - point.getY()) / hh) * 9 + 1f;
        } else {
            pointF.y = ((rectF.bottom - point.getY()) / hh) * 0.9f + 0.1f;
        }

        pointF.x = point.getX() - rectF.left;

        return pointF;
    }

    /**
     * Clears shape and rebuilds the curve onDraw draws, in convert's coordinates: a moveTo at the
     * first point, then one bezierTo per later point. Each control point shares an endpoint's y,
     * so converting only the endpoints gives the same control values as converting every control
     * point. points must hold at least one point, and rect should be the frame they were placed
     * in, such as getFrame().
     */
    public static void points2Shape(List<ControlPoint> points, SXShape shape, RectF rect) {
        shape.clear();
        PointF prePointF = convert(rect, points.get(0));
        shape.moveTo(prePointF.x, prePointF.y);

        for (int i = 1; i < points.size(); i++) {
            PointF pointF = convert(rect, points.get(i));
            shape.bezierTo(prePointF.x + (pointF.x - prePointF.x) / 2, prePointF.y,
                    pointF.x - (pointF.x - prePointF.x) / 2, pointF.y, pointF.x, pointF.y);
            prePointF = pointF;
        }
    }

    /**
     * Replaces the list contents with pointNum unplaced points that share this view's paints,
     * radius and a 2 dp ring width; one of the init*Points methods then positions them.
     */
    private void initPoint(int pointNum) {

        if (points == null) {
            points = new ArrayList<>();
        }
        points.clear();
        for (int i = 0; i < pointNum; i++) {
            ControlPoint point = new ControlPoint();
            point.whitePaint = whitePaint;
            point.blackPaint = blackPaint;
            point.radius = radius;
            point.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics());
            points.add(point);
        }
    }

    /**
     * Spreads the points evenly across the frame at mid height, a constant 1x; with five points
     * and a frame from 10 to 410, x is 10, 110, 210, 310 and 410. Needs at least two points.
     */
    public static void initPointsDefault(ArrayList<ControlPoint> points, RectF rect) {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).setPosition(rect.left + rect.width() / (points.size() - 1) * i, rect.top + rect.height() / 2);
        }
    }

    /**
     * Preset layout of the six points of the montage curve.
     */
    public static void initMTQPoints(ArrayList<ControlPoint> points, RectF rect, float unit) {
        // Needs six points; unit is the point radius in pixels, and positions scale with the frame
        // size. The ends sit just below the centre line, slightly under 1x.
        points.get(0).setPosition(rect.left, rect.top + rect.height() / 2 + unit + 3);
        points.get(1).setPosition(rect.left + unit * 2 + 20, rect.top + rect.height() / 2 + unit + 3);
        points.get(2).setPosition(rect.left + rect.width() / 2 - 20, rect.top + rect.height() / 4 - unit - 10);
        points.get(3).setPosition(rect.left + rect.width() * 2 / 3, rect.top + rect.height() * 7 / 8);
        points.get(4).setPosition(rect.left + rect.width() * 5 / 6, rect.top + rect.height() / 2);
        points.get(5).setPosition(rect.left + rect.width(), rect.top + rect.height() / 2);
    }

    /**
     * Preset layout of the eight points of the hero moment curve.
     */
    public static void initYXSKPoints(ArrayList<ControlPoint> points, RectF rect, float unit) {


        // Needs eight points: it starts and ends at 1x, rises to the quarter line (5.5x), drops to
        // the three-quarter line (0.55x) for a pair straddling the centre, then rises again.
        points.get(0).setPosition(rect.left, rect.top + rect.height() / 2);
        points.get(1).setPosition(rect.left + unit * 3 / 2, rect.top + rect.height() / 2);
        points.get(2).setPosition(rect.left + rect.width() / 3, rect.top + rect.height() / 4);
        points.get(3).setPosition(rect.left + rect.width() / 2 - unit * 3 / 2, rect.top + rect.height() * 3 / 4);
        points.get(4).setPosition(rect.left + rect.width() / 2 + unit * 3 / 2, rect.top + rect.height() * 3 / 4);
        points.get(5).setPosition(rect.left + rect.width() * 2 / 3, rect.top + rect.height() / 4);
        points.get(6).setPosition(rect.left + rect.width() - unit * 3 / 2, rect.top + rect.height() / 2);
        points.get(7).setPosition(rect.left + rect.width(), rect.top + rect.height() / 2);
    }

    /**
     * Preset layout of the six points of the bullet time curve.
     */
    public static void initZDSJPoints(ArrayList<ControlPoint> points, RectF rect, float unit) {


        // Needs six points: the quarter line maps to 5.5x and the three-quarter line to 0.55x, so
        // this runs fast, dips slow around the centre, then returns fast; the +3 px shifts each
        // level slightly lower, meaning slightly slower.
        points.get(0).setPosition(rect.left, rect.top + rect.height() / 4 + 3);
        points.get(1).setPosition(rect.left + rect.width() / 2 - unit * 4, rect.top + rect.height() / 4 + 3);
        points.get(2).setPosition(rect.left + rect.width() / 2 - unit * 3 / 2, rect.top + rect.height() * 3 / 4 + 3);
        points.get(3).setPosition(rect.left + rect.width() / 2 + unit * 3 / 2, rect.top + rect.height() * 3 / 4 + 3);
        points.get(4).setPosition(rect.left + rect.width() / 2 + unit * 4, rect.top + rect.height() / 4 + 3);
        points.get(5).setPosition(rect.left + rect.width(), rect.top + rect.height() / 4 + 3);
    }


    /**
     * Preset layout of the five points of the jump cut curve.
     */
    public static void initTJPoints(ArrayList<ControlPoint> points, RectF rect, float unit) {

        // Needs five points: ends just above the three-quarter line, near 0.55x, with a middle
        // point on the top edge at 10x.
        points.get(0).setPosition(rect.left, rect.top + rect.height() * 3 / 4 - 5);
        points.get(1).setPosition(rect.left + rect.width() / 2 - unit * 2 - 3, rect.top + rect.height() * 3 / 4 - 5);
        points.get(2).setPosition(rect.left + rect.width() / 2, rect.top);
        points.get(3).setPosition(rect.left + rect.width() / 2 + unit * 2 + 3, rect.top + rect.height() * 3 / 4 - 5);
        points.get(4).setPosition(rect.left + rect.width(), rect.top + rect.height() * 3 / 4 - 5);
    }

    /**
     * Preset layout of the four points of the flash-in curve.
     */
    public static void initSJPoints(ArrayList<ControlPoint> points, RectF rect, float unit) {

        // Needs four points: near 5.5x through the first half, then down to 1x a few radii after
        // the centre.
        points.get(0).setPosition(rect.left, rect.top + rect.height() / 4 + 3);
        points.get(1).setPosition(rect.left + rect.width() / 2 - unit * 3, rect.top + rect.height() / 4 + 3);
        points.get(2).setPosition(rect.left + rect.width() / 2 + unit * 3, rect.top + rect.height() / 2);
        points.get(3).setPosition(rect.left + rect.width(), rect.top + rect.height() / 2);
    }

    /**
     * Preset layout of the four points of the flash-out curve.
     */
    public static void initSCPoints(ArrayList<ControlPoint> points, RectF rect, float unit) {

        // Needs four points: the mirror of initSJPoints, 1x through the first half, then up to
        // near 5.5x.
        points.get(0).setPosition(rect.left, rect.top + rect.height() / 2);
        points.get(1).setPosition(rect.left + rect.width() / 2 - unit * 3, rect.top + rect.height() / 2);
        points.get(2).setPosition(rect.left + rect.width() / 2 + unit * 3, rect.top + rect.height() / 4 + 3);
        points.get(3).setPosition(rect.left + rect.width(), rect.top + rect.height() / 4 + 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int width = getWidth();
        int height = getHeight();
        // Insets the frame by the point radius on every side so circles on the border fit;
        // existing points are not moved or rescaled here.
        rect.set(radius, radius, width - radius, height - radius);
    }


    /**
     * Rebuilds the points for a preset name with that preset's count; any other name gets five
     * points at 1x. It then marks active the first point within one radius of the last cursor x
     * and reports the path. Needs a laid-out rect and a non-null actionListener.
     */
    private void initPointsPosition(String name) {
        switch (name) {
            case "蒙太奇":
                initPoint(6);
                initMTQPoints(points, rect, radius);
                break;
            case "英雄时刻":
                initPoint(8);
                initYXSKPoints(points, rect, radius);
                break;
            case "子弹时间":
                initPoint(6);
                initZDSJPoints(points, rect, radius);
                break;
            case "跳接":
                initPoint(5);
                initTJPoints(points, rect, radius);
                break;
            case "闪进":
                initPoint(4);
                initSJPoints(points, rect, radius);
                break;
            case "闪出":
                initPoint(4);
                initSCPoints(points, rect, radius);
                break;
            default:
                initPoint(5);
                initPointsDefault(points, rect);
                break;
        }

        for (ControlPoint cp : points) {
            if (cursorX >= cp.x - radius && cursorX <= cp.x + radius) {
                cp.active = true;
                break;
            }
        }
        actionListener.onPathChanged(points);
    }

    /**
     * Removes every point flagged active, scanning from the end so each removal leaves the indices
     * still to visit unchanged; it only redraws and reports nothing to the listener.
     */
    public void deletePoint() {
        for (int i = points.size() - 1; i >= 0; i--) {
            if (points.get(i).active) {
                points.remove(this.points.get(i));
            }
        }
        invalidate();
    }

    /**
     * Inserts a point at the cursor x on the segment whose ends strictly straddle it, with y
     * interpolated linearly between those two neighbours, and marks it active. Both branches give
     * the same straight-line value: neighbours (100,50) and (200,150) with cursor 150 give y 100.
     * The next pair then starts at the new point, whose x equals cursorX, so the strict test fails
     * and only one point is added.
     */
    public void addPoint() {
        for (int i = 0; i < points.size() - 1; i++) {
            if (points.get(i).x < cursorX && points.get(i + 1).x > cursorX) {
                ControlPoint point = new ControlPoint();
                point.whitePaint = whitePaint;
                point.blackPaint = blackPaint;
                point.radius = radius;
                point.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                        getResources().getDisplayMetrics());
                float y;
                if (points.get(i).y > points.get(i + 1).y) {
                    y = points.get(i + 1).y + (points.get(i + 1).x - cursorX) / Math.abs(points.get(i).x - points.get(i + 1).x) * (points.get(i).y - points.get(i + 1).y);
                } else {
                    y = points.get(i).y + (cursorX - points.get(i).x) / Math.abs(points.get(i).x - points.get(i + 1).x) * (points.get(i + 1).y - points.get(i).y);
                }
                point.setPosition(cursorX, y);
                point.active = true;
                points.add(i + 1, point);
            }
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Frame, dashed quarter lines (5.5x and 0.55x) and the solid 1x centre line.
        canvas.drawRect(rect, rectPaint);
        //画空间上下左右间隔线
        canvas.drawLine(rect.left, rect.top + rect.height() / 4, rect.right,
                rect.top + rect.height() / 4, dashPaint);

        // The centre line starts bounds.width() in from the left edge, the measured width of
        // "10x".
        canvas.drawLine(rect.left + bounds.width(), rect.top + rect.height() / 2, rect.right,
                rect.top + rect.height() / 2, rectPaint);

        canvas.drawLine(rect.left, rect.top + rect.height() / 4 * 3, rect.right,
                rect.top + rect.height() / 4 * 3, dashPaint);

        drawText(canvas);

        // With no points only the grid and labels are drawn, and cursorX keeps its previous value.
        if (points.size() == 0) return;

        curve.reset();
        curve.moveTo(points.get(0).x, points.get(0).y);
        ControlPoint lastPoint = points.get(0);
        for (int i = 1; i < points.size(); i++) {
            ControlPoint point = points.get(i);
            // Each segment's control points sit halfway across in x, at the start and end heights,
            // which gives a flat tangent at every point.
            curve.cubicTo(lastPoint.x + (point.x - lastPoint.x) / 2, lastPoint.y,
                    point.x - (point.x - lastPoint.x) / 2, point.y, point.x, point.y);
            lastPoint = point;
        }
        canvas.drawPath(curve, curvePaint);

        for (ControlPoint point : points) {
            point.draw(canvas);
        }
        // With 2.5 of 10 elapsed in a frame from 10 to 410, the cursor lands at x 110.
        cursorX = (float) (currentDuration / totalDuration) * rect.width() + rect.left;
        // Walks points until one lies within a radius of the cursor; that point becomes active and
        // the listener gets btn_scd without text for an end point, or btn_scd_2 with text for an
        // interior one. Each point passed before the match is deactivated and reports btn_tjd with
        // text, points after it keep their flag, and with no match every point ends inactive.
        for (int i = 0; i < points.size(); i++) {
            if (cursorX > points.get(i).x - radius && cursorX < points.get(i).x + radius) {
                if (i == 0 || i == points.size() - 1) {
                    actionListener.onIconChanged(R.drawable.btn_scd, null);
                } else {
                    actionListener.onIconChanged(R.drawable.btn_scd_2, "删除点");
                }
                points.get(i).active = true;
                break;
            }
            points.get(i).active = false;
            actionListener.onIconChanged(R.drawable.btn_tjd, "添加点");

        }

        // Drawn last so the cursor overlays the curve and the points.
        canvas.drawLine(cursorX, rect.top, cursorX, rect.bottom, cursorPaint);
    }

    /**
     * seekPercent is a fraction of the duration. At exactly 0 the first point is selected and the
     * last deselected; the cursor moves on the next draw.
     */
    public void updateTime(double seekPercent) {
        currentDuration = totalDuration * seekPercent;
        if (currentDuration == 0 && points.size() > 0) {
            points.get(0).active = true;
            points.get(points.size() - 1).active = false;
        }
        invalidate();
    }

    /**
     * Same mapping as convert, but clamped to 0.1–1 below the centre and 1–10 above, then
     * formatted with at most one decimal. With top 10 and height 200, y 60 gives 1 + 9*0.5 =
     * "5.5", y 170 gives 0.1 + 0.9*0.4 = 0.46 shown as "0.5", and the centre gives "1".
     */
    private String getSpeed(double y) {
        double speed;
        if ((y - rect.top) > rect.height() / 2) {//慢动作
            speed = 0.1d + (0.9d * ((double) (rect.height() - (y - rect.top)) / (double) (rect.height() / 2)));
            if (speed < 0.1d) speed = 0.1d;
            else if (speed > 1.0d) speed = 1.0d;
        } else if ((y - rect.top) < rect.height() / 2) {//快动作
            speed = 1.0d + (9d * ((double) (rect.height() / 2 - (y - rect.top)) / (double) (rect.height() / 2)));
            if (speed < 1.0d) speed = 1.0d;
            else if (speed > 10.0d) speed = 10.0d;
        } else speed = 1f;

        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(speed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                //hit detect
                for (ControlPoint point : points) {
                    if (point.touchPoint(event.getX(), event.getY())) {
                        point.active = true;
                        lastX = event.getX();
                        lastY = event.getY();
                        activePoint = point;
                        actionListener.onSpeedChange(getSpeed(point.y));
                        invalidate();
                    } else {
                        point.active = false;
                    }
                }
                // A press inside the frame also moves the cursor there and starts seeking, even on
                // a point hit; ACTION_MOVE then gives the drag priority.
                if (rect.contains(event.getX(), event.getY())) {
                    currentDuration = (event.getX() - rect.left) / rect.width() * totalDuration;
                    seeking = true;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activePoint != null) {
                    // Deltas are measured from the previous event, because lastX and lastY are
                    // refreshed after every move.
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    activePoint.y += dy;
                    // Keeping y inside the frame keeps the reported speed within 0.1–10.
                    activePoint.y = clamp(activePoint.y, rect.top, rect.bottom);

                    int currentPointIndex = points.indexOf(activePoint);
                    // Only interior points move sideways, each staying at least one radius from
                    // both neighbours, which keeps the list sorted by x.
                    if (currentPointIndex != 0 && currentPointIndex != points.size() - 1) {
                        activePoint.x += dx;
                        activePoint.x = clamp(activePoint.x, points.get(currentPointIndex - 1).x + radius, points.get(currentPointIndex + 1).x - radius);
                    }

                    // The cursor follows the dragged point.
                    currentDuration = (activePoint.x - rect.left) / rect.width() * totalDuration;

                    invalidate();
                    actionListener.onSpeedChange(getSpeed(activePoint.y));
                } else if (seeking) {
                    // The cursor is clamped to the frame, but selection uses the raw x: points
                    // within a radius become active, and dragging past an edge also selects the
                    // end point on that side.
                    float seekX = clamp(event.getX(), rect.left, rect.right);
                    currentDuration = (seekX - rect.left) / rect.width() * totalDuration;
                    for (ControlPoint cp : points) {
                        if (event.getX() > cp.x - radius && event.getX() < cp.x + radius) {
                            cp.active = true;
                        } else {
                            cp.active = false;
                        }

                    }

                    if (event.getX() < rect.left) {
                        points.get(0).active = true;
                    }
                    if (event.getX() > rect.right){
                        points.get(points.size() - 1).active = true;
                    }

                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (seeking) {
                    // Reports the release position as a width fraction, e.g. x 210 in a frame from
                    // 10 to 410 gives 0.5; the raw x is used, so a release outside the frame gives
                    // a value below 0 or above 1.
                    actionListener.onSeek((event.getX() - rect.left) / rect.width());
                }
                seeking = false;
                // The path is reported only after a point drag, not after a plain seek.
                if (activePoint != null) {
                    activePoint = null;
                    if (actionListener != null)
                        actionListener.onPathChanged(points);
                }
                break;
            }
        }

        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    float clamp(float v, float min, float max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    /**
     * Draws the three labels 10 px inside the left edge: "10x" at the top, "1x" lifted by
     * bounds.top from the centre and "0.1x" lifted by twice that from the bottom; bounds.top is
     * negative, so these offsets move labels up.
     */
    private void drawText(Canvas canvas) {
        textPaint.getTextBounds("10x", 0, 3, bounds);
        canvas.save();
        canvas.translate(rect.left + 10, rect.top);
        staticLayout.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(rect.left + 10, rect.top + rect.height() / 2 + bounds.top);
        staticLayout1.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(rect.left + 10, rect.bottom + bounds.top * 2);
        staticLayout2.draw(canvas);
        canvas.restore();
    }

    /**
     * Loads the points the hosting activity keeps for this name, so the context must be an
     * EditActivity. When it has none, the preset for the name is built and reported; stored points
     * come back with only the first selected. actionName is kept for reset().
     */
    public void setActionName(String actionName) {
        this.actionName = actionName;
        points = ((EditActivity) getContext()).getPointInfo(actionName);
        if (points == null || points.size() == 0) {
            initPointsPosition(actionName);
        } else {
            for (ControlPoint point : points) {
                point.active = false;
            }
            points.get(0).active = true;
        }
        invalidate();
    }

    /**
     * Returns the field itself, so caller changes show on the next draw.
     */
    public ArrayList<ControlPoint> getPoints() {
        return points;
    }

    /**
     * Discards edits, rebuilds the preset for the current action name and notifies the listener.
     */
    public void reset() {
        points.clear();
        initPointsPosition(actionName);
        invalidate();
        if (actionListener != null)
            actionListener.onPathChanged(points);
    }

    /**
     * The live frame, suitable as the rect argument to points2Shape.
     */
    public RectF getFrame() {
        return rect;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * onSpeedChange gets a formatted multiplier such as "5.5", onPathChanged the point list,
     * onIconChanged a drawable resource with text or null, and onSeek a width fraction from a
     * release.
     */
    public interface ActionListener {
        void onSpeedChange(String speed);

        void onPathChanged(List<ControlPoint> path);

        void onSelect(boolean send0Delete1, boolean isActive);
        void onIconChanged(int newIcon,String showToast);

        void onSeek(double percent);
    }

    /**
     * One curve point in view pixels, carrying the paints, radius and ring width the view assigns
     * when it creates it.
     */
    public static class ControlPoint {

        float x;
        float y;
        boolean active = false;
        Paint whitePaint;
        Paint blackPaint;
        float radius;
        float strokeWidth;

        /**
         * A white disc, with a black disc inset by strokeWidth drawn over it when inactive to
         * leave a white ring; active points show solid white.
         */
        void draw(Canvas canvas) {
            canvas.drawCircle(x, y, radius, whitePaint);
            if (!active) {
                canvas.drawCircle(x, y, radius - strokeWidth, blackPaint);
            }
        }

        void setPosition(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Square hit area reaching radius plus 15 px from the centre on each axis, so touches
         * slightly off the circle still count.
         */
        boolean touchPoint(float x, float y) {
            return Math.abs(x - this.x) < radius + 15 && Math.abs(y - this.y) < radius + 15;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
