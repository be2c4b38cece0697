/*
 * Edits the speed curve of the selected media track. CurveSpeedView holds the control points. Each
 * path change turns them into an SXShape, applies it with setSpeedByCurve and shows the track's
 * new duration. A play button toggles editor playback: during playback the play-state listener
 * moves the view's time marker, and when not playing, scrubbing in the view seeks the editor. The
 * points are saved to the activity under actionName in onStop, and submit rebuilds the main group
 * and closes the panel.
 */
package com.quaveren.edit.clip;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.widget.CurveSpeedView;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXShape;
import com.quaveren.sxedit.SXTrackGroup;

import java.util.List;

public class CurveSpeedFragment extends BaseFragment {

    private static final String TAG = "CurveSpeedFragment";

    private ImageButton btnAddPoint;
    private CurveSpeedView curveSpeedView;
    private String actionName;
    private TextView tvTitle;
    private boolean isPlaying = false;
    /**
     * Set when playback reaches the end, so the next play first seeks back to zero.
     */
    private boolean stopped = false;
    private ImageButton ivPlay;
    private TextView tvSpeed;
    private TextView tv_src_duration;
    private TextView tv_dest_duration;
    private SXMediaTrack mediaTrack;
    private SXEditManager editManager;
    private SXTrackGroup group;
    /**
     * Last action string reported by onIconChanged. The add-point button uses it to choose between
     * adding and deleting.
     */
    private String action;
    /**
     * One shape is reused for every path change, and points2Shape writes into it.
     */
    private SXShape shape;
    private SXEditManager.PlayerStateListener playStateListener;
    private static final String ACTION_NAME = "actionName";

    /**
     * Passes actionName through the arguments under ACTION_NAME, the key initArguments reads back.
     */
    public static CurveSpeedFragment getInstance(String actionName) {
        CurveSpeedFragment curveSpeedFragment = new CurveSpeedFragment();
        Bundle args = new Bundle();
        args.putString(ACTION_NAME, actionName);
        curveSpeedFragment.setArguments(args);
        return curveSpeedFragment;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        actionName = bundle.getString(ACTION_NAME);
    }

    @Override
    protected int initRootView() {
        return R.layout.panel_curve_speed;
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initView() {
        shape = new SXShape();
        curveSpeedView = (CurveSpeedView) findViewById(R.id.curve_speed_view);
        // setActionName is deferred with post, so it runs on a later main-thread pass after this
        // setup.
        curveSpeedView.post(() -> curveSpeedView.setActionName(actionName));
        btnAddPoint = (ImageButton) findViewById(R.id.add_point);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tv_dest_duration = (TextView) findViewById(R.id.tv_dest_duration);
        tv_src_duration = (TextView) findViewById(R.id.tv_src_duration);

        // The selected track is cast to SXMediaTrack, so any other track type throws
        // ClassCastException here.
        mediaTrack = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        editManager = ActionManager.getInstance().getListener().getEditManager();
        editManager.seek(0);
        group = editManager.getGroup(mediaTrack.getGroupId());
        tvTitle.setText(actionName);
        // Both labels start at the current duration to two decimals, so 3.456 shows as "3.46s".
        // Only the destination label changes after a path edit.
        tv_dest_duration.setText(String.format("%.2fs", mediaTrack.getDuration()));
        tv_src_duration.setText(String.format("%.2fs", mediaTrack.getDuration()));
    }

    /**
     * Saves the edited points under actionName. CurveSpeedMenuFragment looks them up with
     * getPointInfo by the same name, which lets them override its preset shapes next time.
     */
    @Override
    public void onStop() {
        ((EditActivity) mActivity).savePoint(actionName, curveSpeedView.getPoints());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The listener holds this panel's views, so it goes with them.
        ActionManager.getInstance().getListener().removePlayStateListener(playStateListener);
        super.onDestroyView();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_bottom_left).setOnClickListener((v) -> {
            curveSpeedView.reset();
        });
        findViewById(R.id.iv_submit_edit).setOnClickListener((v) -> {
            // Submitting rebuilds the main group from the changed track and reloads the main
            // tracks. It then resets both the editor and the activity timestamp to zero before
            // hiding the panel.
            ActionManager.getInstance().getListener().updateMainGroup();
            TrackActionManager.getInstance().addMainTrack(ActionManager.getInstance().getListener().getMainTracks());
            editManager.seek(0);
            ((EditActivity) mActivity).updateTimestamp(0);
            ((EditActivity) mActivity).hideCurveSpeedFragment();
        });
        ivPlay = mRootView.findViewById(R.id.iv_play);
        ivPlay.setOnClickListener((v) -> {
            play();
        });
        curveSpeedView.setActionListener(new CurveSpeedView.ActionListener() {
            @Override
            public void onSelect(boolean selected, boolean end) {

            }

            @Override
            public void onSpeedChange(String speedStr) {
                tvSpeed.setText("速度： " + speedStr + "x");
                // clearAnimation first lets rapid speed changes restart the fade. The label shows
                // fully opaque, fades over 1000 ms and is hidden when the fade ends.
                tvSpeed.clearAnimation();
                tvSpeed.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvSpeed.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                tvSpeed.startAnimation(alphaAnimation);
            }

            @Override
            public void onPathChanged(List<CurveSpeedView.ControlPoint> points) {
                // Points are mapped against the view's own frame rect and applied with a second
                // argument of 10, the same value the menu panel passes.
                RectF rectF = curveSpeedView.getFrame();
                CurveSpeedView.points2Shape(points, shape, rectF);
                mediaTrack.setSpeedByCurve(shape, 10);
                tv_dest_duration.setText(String.format("%.2fs", mediaTrack.getDuration()));
            }

            @Override
            public void onIconChanged(int resId, String action) {
                Glide.with(btnAddPoint).load(resId).into(btnAddPoint);
                CurveSpeedFragment.this.action = action;
            }

            @Override
            public void onSeek(double progress) {
                // Scrubbing seeks only while not playing, so it doesn't fight playback. Progress
                // is a fraction of the total duration, so 0.25 of an 8-second edit seeks to 2.
                if (!isPlaying) {
                    editManager.seek(progress * editManager.getDuration());
                }
            }
        });

        // The listener is kept in a field so onDestroyView removes the same instance it added
        // here.
        ActionManager.getInstance().getListener().addPlayStateListener(playStateListener = new SXEditManager.PlayerStateListener() {
            @Override
            public void onPlayFrame(int i, double v) {
                if (isPlaying) {//只有预览状态才执行
                    // The play position is normalised to the view's range, so frame time 3 of a
                    // 12-second edit becomes 0.25.
                    curveSpeedView.updateTime(v / editManager.getDuration());
                }
            }

            @Override
            public void onPlayFinished() {
                // At the end of playback the button shows play again, the marker returns to the
                // start and stopped forces a restart from zero.
                isPlaying = false;
                stopped = true;
                ivPlay.setImageResource(R.drawable.icon_kaishi);
                curveSpeedView.updateTime(0);
            }
        });
        btnAddPoint.setOnClickListener((v) -> {
            // Comparing on the literal keeps this working while action is still null before
            // onIconChanged. Any string other than the two known ones does nothing.
            if ("删除点".equals(action)) {//删除关键点
                curveSpeedView.deletePoint();
            } else if ("添加点".equals(action)) {
                curveSpeedView.addPoint();
            }
        });
    }

    /**
     * Toggles playback. Starting after a finished run first seeks to zero, while starting after a
     * pause resumes from the current position.
     */
    public void play() {
        if (!isPlaying) {
            if (stopped) {
                editManager.seek(0);
                stopped = false;
            }
            editManager.start();
            ivPlay.setImageResource(R.drawable.icon_zanting);//转换为停止
            isPlaying = true;//设置为正在播放
        } else {//正在播放
            pausePlaying();
        }
    }

    /**
     * Pausing leaves stopped unchanged, so the next play continues from where it paused.
     */
    private void pausePlaying() {
        editManager.pause();
        ivPlay.setImageResource(R.drawable.icon_kaishi);
        isPlaying = false;
    }
}
