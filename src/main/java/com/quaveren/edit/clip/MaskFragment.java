/*
 * Shows a horizontal list of mask presets and applies the chosen one as a mask shape on the
 * currently selected media track. Each preset builds an SXShape in track-pixel coordinates,
 * centred on the track and sized from its width or its shorter side, and hands it to the track.
 * The star's ten vertices come from pentagram. After a preset click, and after the inverse toggle,
 * the current frame is redrawn through the ActionManager listener. The selected track must be an
 * SXMediaTrack.
 */
package com.quaveren.edit.clip;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.MaskAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXShape;
import com.quaveren.sxedit.util.Size;

import java.util.ArrayList;

public class MaskFragment extends BaseFragment implements OnActionClickListener {

    private RecyclerView mItem1_recycler;
    /**
     * Filled by showItem1; every item carries the "resId" action type that onActionClick switches
     * on.
     */
    private ArrayList<ActionItem> itemArrayList;

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_mask;
    }

    @Override
    protected void initView() {
        mItem1_recycler = mRootView.findViewById(R.id.item1_recycler);
        showItem1(R.drawable.icon_lvjing);
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initListener() {
        // An empty listener makes the root clickable, so taps on blank parts of the panel are
        // consumed here and do not reach views underneath.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //反向遮罩
        findViewById(R.id.tv_bottom_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag rather than setting it, so each tap alternates between masking
                // inside and outside the shape; the frame redraw shows the change at once.
                SXMediaTrack currentSelectTrack = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
                boolean inverseMaskShape = currentSelectTrack.isInverseMaskShape();
                currentSelectTrack.setInverseMaskShape(!inverseMaskShape);
                ActionManager.getInstance().getListener().updateCurrentFrame();
            }
        });
        //确认
        findViewById(R.id.iv_submit).setOnClickListener(v -> {
            // Confirming only hides the panel, because every click has already applied its mask to
            // the track.
            TrackActionManager.getInstance().hideDetailFragment();
        });
    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        // The cast requires the selected track to be an SXMediaTrack; any other track type throws
        // ClassCastException here.
        SXMediaTrack currentSelectTrack = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        Size trackSize = currentSelectTrack.getTrackSize();
        int trackWidth = trackSize.getWidth();
        int trackHeight = trackSize.getHeight();
        // Track centre in track pixels, for example (540, 960) for a 1080x1920 track; every preset
        // is placed around it.
        float centerX = trackWidth / 2f;
        float centerY = trackHeight / 2f;
        // Only the "resId" action type is handled; any other type changes no mask but still
        // reaches the redraw below.
        switch (actionItem.actionType) {
            case "resId":
                switch (actionItem.iconResId) {
                    case R.drawable.icon_wu:
                        // The "none" item clears the mask instead of building an empty shape.
                        currentSelectTrack.removeMaskShape();
                        break;
                    case R.drawable.icon_juxing:
                    //矩形
                    {
                        // Size follows the width only: a 1080x1920 track gives width 864 and
                        // height 518.4, so the top-left corner passed to rect is (108, 700.8).
                        float width = trackWidth * 0.8f;
                        float height = width * 0.6f;
                        SXShape shape = new SXShape();

                        shape.rect(centerX - width / 2, centerY - height / 2, width, height);
                        currentSelectTrack.setMaskShape(shape);
                        break;
                    }
                    case R.drawable.icon_yuanxing:
                    //圆形
                    {
                        // Basing the radius on the shorter side keeps the circle inside the track
                        // in either orientation; 1080x1920 gives radius 432.
                        float radius = Math.min(trackWidth, trackHeight) * 0.4f;
                        SXShape maskShape = new SXShape();

                        maskShape.circle(centerX, centerY, radius);
                        currentSelectTrack.setMaskShape(maskShape);
                        break;
                    }
                    case R.drawable.icon_duobianxing:
                    //六边形
                    {
                        // hRadius is 0.2 of the width and is half the hexagon's circumradius:
                        // vertices sit at (±2h, 0) and (±h, ±√3·h) from the centre, each 2h away.
                        // For width 1080, h is 216 and the hexagon is 864 pixels across.
                        float hRadius = trackWidth * 0.4f / 2;
                        SXShape maskShape = new SXShape();
                        float hypotenuse = hRadius;

                        // Visits the six vertices in turn around the centre, starting from the
                        // rightmost one; closePath joins the last vertex back to the first.
                        maskShape.moveTo(centerX + hypotenuse * 2, centerY);
                        maskShape.lineTo(centerX + hypotenuse, centerY + ((float) Math.sqrt(3) * hypotenuse));
                        maskShape.lineTo(centerX - hypotenuse, centerY + ((float) Math.sqrt(3) * hypotenuse));

                        maskShape.lineTo(centerX - 2 * hypotenuse, centerY);
                        maskShape.lineTo(centerX - hypotenuse, centerY - ((float) Math.sqrt(3) * hypotenuse));
                        maskShape.lineTo(centerX + hypotenuse, centerY - ((float) Math.sqrt(3) * hypotenuse));
                        maskShape.closePath();


                        currentSelectTrack.setMaskShape(maskShape);
                        break;
                    }
                    case R.drawable.icon_xing:
                    //星型
                    {
                        // Outer radius is 0.45 of the width, 486 for a 1080-wide track; a is a
                        // rotation in degrees, and 0 puts the first point at (cx, cy - radius).
                        float radius = trackWidth * 0.45f;
                        float cx = centerX;
                        float cy = centerY;
                        float a = 0;
                        PointF[] points = pentagram(radius, cx, cy, a);

                        SXShape maskShape = new SXShape();
                        // pentagram alternates outer and inner points, so joining them in array
                        // order draws the star outline rather than a pentagon.
                        maskShape.moveTo(points[0].x, points[0].y);
                        for (int i = 1; i < points.length; i++) {
                            maskShape.lineTo(points[i].x, points[i].y);
                        }
                        maskShape.closePath();
                        currentSelectTrack.setMaskShape(maskShape);
                        break;
                    }
                }
                break;
        }
        // Redraws the frame, then refreshes the activity's mask overlay so both show the new shape
        // or its removal; the host must be an EditActivity.
        ActionManager.getInstance().getListener().updateCurrentFrame();
        ((EditActivity) mActivity).overlay.updateMask();
    }

    //得到五角星的十个顶点，外角点与内角点交替排列
    PointF[] pentagram(float radius, float cx, float cy, float a) {
        float n = 5;//星星的角数
        // For radius 486 this is about 0.382 × 486 ≈ 186, the radius at which each inner corner
        // lies where two of the star's edges cross.
        float r = (float) (Math.sin(0.31415927f) / Math.cos(0.62831855f)) * radius;//小多边形半径r，即 sin(18°)/cos(36°)
        PointF[] points1 = new PointF[(int) n];
        PointF[] points2 = new PointF[(int) n];
        for (int i = 0; i < n; i++) {
            // Angles are built in degrees and scaled to radians. Outer points are 72° apart
            // starting at 90°+a, and inner points start at 126°, so each falls midway between two
            // outer ones. Subtracting both terms from the centre puts i=0 at (cx, cy - radius).
            points1[i] = new PointF(cx - radius * cos((90 + i * 72 + a) * 0.017453292f), cy - radius * sin((90 + i * 72 + a) * 0.017453292f));
            points2[i] = new PointF(cx - r * cos((126 + i * 72 + a) * 0.017453292f), cy - r * sin((126 + i * 72 + a) * 0.017453292f));
        }
        // Interleaved as outer0, inner0, outer1 and so on, so consecutive entries zigzag between
        // the two radii.
        PointF[] result = new PointF[(int) (2 * n)];
        for (int i = 0; i < n; i++) {
            result[2 * i] = points1[i];
            result[2 * i + 1] = points2[i];
        }
        return result;
    }

    /**
     * Float wrappers around Math so the vertex formulas stay in float.
     */
    float sin(float r) {
        return (float) Math.sin(r);
    }

    float cos(float r) {
        return (float) Math.cos(r);
    }


    private void showItem1(int resId) {
        //遮罩类型
        itemArrayList = new ArrayList<>();
        // List order is on-screen order, and each icon id is also the key onActionClick switches
        // on, so a new preset needs an entry here and a case there.
        itemArrayList.add(new ActionItem("无", R.drawable.icon_wu, "resId"));
        itemArrayList.add(new ActionItem("圆形", R.drawable.icon_yuanxing, "resId"));
        itemArrayList.add(new ActionItem("矩形", R.drawable.icon_juxing, "resId"));
        itemArrayList.add(new ActionItem("多边形", R.drawable.icon_duobianxing, "resId"));
        itemArrayList.add(new ActionItem("星型", R.drawable.icon_xing, "resId"));

        MaskAdapter faceAdapter = new MaskAdapter(mActivity);
        faceAdapter.updateData(itemArrayList);
        // Item clicks in the adapter come back to onActionClick on this fragment.
        faceAdapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(faceAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity,
                RecyclerView.HORIZONTAL, false);
        mItem1_recycler.setLayoutManager(layoutManager);
    }
}
