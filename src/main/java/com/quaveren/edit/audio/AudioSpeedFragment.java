/*
 * Lets the user pick a new speed for the selected audio track on a seek bar, optionally moving
 * pitch with it. initView reads the track's current speed, turns it into a bar position with
 * getProgress, and ticks the checkbox when pitch differs from 1.0. Nothing is written to the track
 * until submit. Submit turns the position back into a speed with getMySpeed, sets speed and pitch,
 * reloads the audio groups into TrackActionManager and closes the panel.
 */
package com.quaveren.edit.audio;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXAudioTrack;

/**
 * 音频变速Fragment
 **/
public class AudioSpeedFragment extends BaseFragment implements OnActionClickListener {

    SeekBar seekBar;
    private SXAudioTrack audioItem;
    ImageView iv_submit;
    CheckBox checkbox;
    float origSpeed;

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
        iv_submit = mRootView.findViewById(R.id.iv_submit);
        checkbox = mRootView.findViewById(R.id.checkbox);
        checkbox.setVisibility(View.VISIBLE);
        // A track must be selected when the view is built, and the submit handler later writes to
        // this same object.
        audioItem = TrackActionManager.getInstance().getCurrentSelectAudio();

        origSpeed = audioItem.getSpeed();

        int progress = getProgress(origSpeed);

        seekBar.setProgress(progress);

        // Any pitch other than 1.0 is shown as the pitch-follows-speed option being on.
        if (audioItem.getPitch() != 1.0f) {
            checkbox.setChecked(true);
        }
    }

    /**
     * 分段变速：进度转换为速度
     */
    private double getMySpeed(int progress) {
        // Maps progress 0..100 onto five 20-step segments: 0..20 gives 0.1..1, 20..40 gives
        // 1..2, 40..60 gives 2..5, 60..80 gives 5..10, 80..100 gives 10..110. For example, 50
        // gives 2 + 10*3/20 = 3.5.
        double resultSpeed = 0.1d;
        if (progress <= 20) {
            resultSpeed = resultSpeed + (progress * 0.9f / 20f);
        } else if (progress <= 40) {
            resultSpeed = 1 + (progress - 20f) * 1f / 20f;
        } else if (progress <= 60) {
            resultSpeed = 2 + (progress - 40f) * 3f / 20f;
        } else if (progress <= 80) {
            resultSpeed = 5 + (progress - 60f) * 5f / 20f;
        } else if (progress <= 100) {
            // The last segment is steep, with each step adding 5: 81 gives 15 and 100 gives 110.
            resultSpeed = 10 + (progress - 80f) * 100f / 20f;
        }
        return resultSpeed;
    }

    /**
     * 分段变速：速度转换为进度
     */
    private int getProgress(double speed) {
        // Inverse of getMySpeed, truncated to an int. For example, 3.5 gives (1.5/3)*20 + 40 = 50.
        // Speeds above 110 fall back to 0.
        int myProgress = 0;
        if (speed <= 1) {
            // Speed 2 takes the second branch: (2-1)*20+20 = 40. A speed between steps, such as
            // 1.53, gives 30.6 and lands on 30.
            myProgress = (int) ((speed - 0.1) / 0.9 * 20);
        } else if (speed <= 2) {
            myProgress = (int) ((speed - 1) * 1 * 20 + 20);
        } else if (speed <= 5) {
            myProgress = (int) ((speed - 2) / 3f * 20 + 40);
        } else if (speed <= 10) {
            myProgress = (int) ((speed - 5) / 5f * 20 + 60);
        } else if (speed <= 110) {
            myProgress = (int) ((speed - 10) / 100f * 20 + 80);
        } else {
            myProgress = (int) (0.1d);
        }
        return myProgress;
    }

    @Override
    protected void initListener() {
        // An empty click listener makes the root clickable, so taps on the panel are consumed
        // instead of reaching views behind it.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Ticking the box changes nothing immediately; its state is read only on submit.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        iv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBar.getProgress();

                double speed = getMySpeed(progress);
                Log.d("AudioSpeedFragment", "speed: " + speed);
                audioItem.setSpeed((float) speed);
                // With the box ticked, pitch is set equal to speed, so speed 3.5 gives pitch 3.5.
                // Unticked, pitch goes back to 1.0.
                audioItem.setPitch(checkbox.isChecked() ? (float) speed : 1.0f);
                // Reloading the groups from the listener lets the track view redraw with the new
                // speed before the panel is hidden.
                TrackActionManager.getInstance().setAudioGroup(ActionManager.getInstance().getListener().getAudioGroups());
                TrackActionManager.getInstance().hideDetailFragment();
            }
        });

    }

    @Override
    public void onActionClick(ActionItem actionItem) {

    }


    @Override
    protected void onLazyLoad() {

    }
}
