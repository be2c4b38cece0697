/*
 * Lets the user pick a speed for the selected track on a seek bar and applies it on submit.
 * initView maps the listener's current speed to a seek bar position, and dragging only updates
 * ChangeSpeedView. Submit converts the position back to a speed and asks the listener to apply it.
 * It then reloads either the main track or the picture-in-picture rows before closing the panel.
 * SPEEDS and STEPS must keep the same length and stay ascending, as both conversions walk them in
 * step.
 */
package com.quaveren.edit.clip;

import android.os.Bundle;
import android.widget.SeekBar;

import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.manager.ActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.edit.widget.ChangeSpeedView;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;

/**
 * 常规变速 of the selected clip. The seek bar follows the scale of ChangeSpeedView: its segments
 * 0.1-1, 1-2, 2-5, 5-10 and 10-100 take 9, 10, 10, 10 and 10 ticks of ten steps each.
 */
public class ChangeSpeedFragment extends BaseFragment {
    /**
     * Segment bounds: SPEEDS[i] sits at seek bar position STEPS[i], and positions between two
     * bounds map linearly to speeds between them.
     */
    private static final float[] SPEEDS = {0.1f, 1, 2, 5, 10, 100};
    private static final int[] STEPS = {0, 90, 190, 290, 390, 490};
    private SeekBar seekBar;
    private ChangeSpeedView changeSpeedView;
    private SXMediaTrack track;

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_change_speed;
    }

    @Override
    protected void initView() {
        seekBar = mRootView.findViewById(R.id.seekBar);
        changeSpeedView = mRootView.findViewById(R.id.change_speed_view);
        track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        float speed = ActionManager.getInstance().getListener().getSpeed(track);
        // The last step, 490, is the bar's maximum and maps to speed 100.
        seekBar.setMax(STEPS[STEPS.length - 1]);
        seekBar.setProgress(speed2Progress(speed));
        changeSpeedView.setSpeed(speed);
    }

    /**
     * Finds the segment holding progress, stopping at the last one, then interpolates; e.g. 140
     * passes 90 but not 190, so i is 1 and the speed is 1 + 50 * 1 / 100 = 1.5.
     */
    private static float progress2Speed(int progress) {
        int i = 0;
        while (i < STEPS.length - 2 && progress > STEPS[i + 1]) i++;
        return SPEEDS[i] + (progress - STEPS[i]) * (SPEEDS[i + 1] - SPEEDS[i]) / (STEPS[i + 1] - STEPS[i]);
    }

    /**
     * Inverse of progress2Speed, with the same segment search on speeds and rounding to the
     * nearest step; 1.5 gives 90 + 0.5 / 1 * 100 = 140, and a speed on a bound such as 1 stays in
     * the lower segment and gives 90.
     */
    private static int speed2Progress(float speed) {
        int i = 0;
        while (i < SPEEDS.length - 2 && speed > SPEEDS[i + 1]) i++;
        return Math.round(STEPS[i] + (speed - SPEEDS[i]) / (SPEEDS[i + 1] - SPEEDS[i]) * (STEPS[i + 1] - STEPS[i]));
    }

    @Override
    protected void initListener() {
        mRootView.setOnClickListener(v -> {
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the scale view follows the drag; the track's speed changes on submit.
                changeSpeedView.setSpeed(progress2Speed(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        findViewById(R.id.iv_submit).setOnClickListener(v -> {
            ActionListener listener = ActionManager.getInstance().getListener();
            // A picture-in-picture clip may not grow over the next clip of its row.
            if (!listener.changeSpeed(track, progress2Speed(seekBar.getProgress()))) {
                ToastUtil.showToast(mActivity, "变速后会与后面的片段重叠");
                return;
            }
            // After a successful change the clip length differs, so the track rows are rebuilt: a
            // clip owned by the composite is reloaded from the main group, any other from the
            // picture-in-picture groups.
            if (track.getOwnerType() == SXTrack.SXTrackOwnerType.Composite) {
                listener.updateMainGroup();
                TrackActionManager.getInstance().addMainTrack(listener.getMainTracks());
            } else {
                TrackActionManager.getInstance().addTrackGroup(listener.getPIPGroups(), 0);
            }
            TrackActionManager.getInstance().hideDetailFragment();
        });
    }

    @Override
    protected void onLazyLoad() {

    }
}
