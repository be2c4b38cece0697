/*
 * Shows a horizontal list of curve-speed presets for the selected track. An "effect" item reuses
 * points the activity has saved under its name, or otherwise builds the preset's control points
 * inside one shared rect. It then turns them into an SXShape, applies it to the track, resets the
 * playhead and scroll, and rebuilds the main group. An "edit" item opens CurveSpeedFragment in the
 * activity's ease container for hand editing.
 */
package com.quaveren.edit.clip;

import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.CurveSpeedAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.widget.CurveSpeedView;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXShape;

import java.util.ArrayList;

public class CurveSpeedMenuFragment extends BaseFragment implements OnActionClickListener,View.OnClickListener{

    private RecyclerView recycler;
    /**
     * One shape is reused for every preset applied.
     */
    private SXShape shape;
    private SXMediaTrack mediaTrack;
    private ArrayList<ActionItem> itemArrayList;
    private String name;
    /**
     * 10 dp in pixels, so 30 px at a density of 3. It insets rect and is passed to the preset
     * initialisers.
     */
    private float radius;
    /**
     * Area the preset points are laid out in and mapped from. It is set once in showItem and
     * shared by every click.
     */
    private RectF rect = new RectF();

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_curve_speed_menu;
    }

    @Override
    protected void initView() {
        recycler=mRootView.findViewById(R.id.recycler);
        findViewById(R.id.iv_submit).setOnClickListener(this);
        shape = new SXShape();
        mediaTrack = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        // The activity's stored preset name is passed to the adapter as the selected item.
        name = ((EditActivity) mActivity).getCurveSpeedName();
        showItem();
    }

    private void showItem() {
        itemArrayList=new ArrayList<>();
        itemArrayList.add(new ActionItem("无", R.drawable.icon_wu));
        itemArrayList.add(new ActionItem("自定", R.drawable.icon_zd));
        itemArrayList.add(new ActionItem("蒙太奇", R.drawable.icon_mtq));
        itemArrayList.add(new ActionItem("英雄时刻", R.drawable.icon_yxsk));
        itemArrayList.add(new ActionItem("子弹时间", R.drawable.icon_zdsj));
        itemArrayList.add(new ActionItem("跳接", R.drawable.icon_tj));
        itemArrayList.add(new ActionItem("闪进", R.drawable.icon_sj));
        itemArrayList.add(new ActionItem("闪出", R.drawable.icon_sc));
        CurveSpeedAdapter adapter=new CurveSpeedAdapter(mActivity);
        adapter.updateData(itemArrayList);
        adapter.setActionClickListener(this);
        adapter.setSelectedItemName(name);
        recycler.setAdapter(adapter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(mActivity,RecyclerView.HORIZONTAL,false);
        recycler.setLayoutManager(layoutManager);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Left and top are inset by radius, right is screen width minus 20 dp minus radius, and
        // bottom is 200 dp minus radius. On a 1080-wide screen, with dp2px(20) at 60, dp2px(200)
        // at 600 and a radius of 30, this gives (30, 30, 990, 570).
        rect.set(radius, radius, ScreenUtil.INSTANCE.getScreenWidth(mActivity) - ScreenUtil.INSTANCE.dp2px(20) - radius, ScreenUtil.INSTANCE.dp2px(200) - radius);
    }

    /**
     * Builds count blank control points for a preset initialiser to position.
     */
    private ArrayList<CurveSpeedView.ControlPoint> createPointList(int count) {
        ArrayList<CurveSpeedView.ControlPoint> point = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            point.add(new CurveSpeedView.ControlPoint());
        }
        return point;
    }

    @Override
    protected void initListener() {
        // Submit only hides the panel, because presets are already applied when picked.
        findViewById(R.id.iv_submit).setOnClickListener((v) -> {
            TrackActionManager.getInstance().hideDetailFragment();
        });
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        if ("effect".equals(actionItem.actionType)) {
            ArrayList<CurveSpeedView.ControlPoint> points = ((EditActivity) mActivity).getPointInfo(actionItem.actionName);
            // Saved points take precedence, and a preset is built only when none are saved. The
            // two icons in the first case share the default five-point curve, and an unknown icon
            // leaves points null, so nothing is applied.
            if (points == null) {
                switch (actionItem.iconResId) {
                    case R.drawable.icon_wu:
                    case R.drawable.icon_zd:
                        points = createPointList(5);
                        CurveSpeedView.initPointsDefault(points, rect);
                        break;
                    case R.drawable.icon_mtq:
                        points = createPointList(6);
                        CurveSpeedView.initMTQPoints(points, rect, radius);
                        break;
                    case R.drawable.icon_yxsk:
                        points = createPointList(8);
                        CurveSpeedView.initYXSKPoints(points, rect, radius);
                        break;
                    case R.drawable.icon_zdsj:
                        points = createPointList(6);
                        CurveSpeedView.initZDSJPoints(points, rect, radius);
                        break;
                    case R.drawable.icon_tj:
                        points = createPointList(5);
                        CurveSpeedView.initTJPoints(points, rect, radius);
                        break;
                    case R.drawable.icon_sj:
                        points = createPointList(4);
                        CurveSpeedView.initSJPoints(points, rect, radius);
                        break;
                    case R.drawable.icon_sc:
                        points = createPointList(4);
                        CurveSpeedView.initSCPoints(points, rect, radius);
                        break;
                    default:
                        break;
                }
            }
            // The name is recorded before the curve is applied, then playback and the timeline
            // scroll go to the start and the main tracks are rebuilt from the new timing.
            if (points != null) {
                ((EditActivity) mActivity).setCurveSpeedName(actionItem.actionName);
                CurveSpeedView.points2Shape(points, shape, rect);
                mediaTrack.setSpeedByCurve(shape,10);
                ActionManager.getInstance().getListener().seekTo(0);
                ((EditActivity) mActivity).hsView.scrollTo(0, 0);
                ActionManager.getInstance().getListener().updateMainGroup();
                TrackActionManager.getInstance().addMainTrack(ActionManager.getInstance().getListener().getMainTracks());
            }
        } else if ("edit".equals(actionItem.actionType)) {
            // Edit items open the curve editor for the same action name, so its saved points line
            // up with getPointInfo above.
            CurveSpeedFragment fragment = CurveSpeedFragment.getInstance(actionItem.actionName);
            mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.ease_container, fragment, "CurveSpeed").commit();
            mActivity.getSupportFragmentManager().beginTransaction().show(fragment);
            ((EditActivity)mActivity).mEase_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
