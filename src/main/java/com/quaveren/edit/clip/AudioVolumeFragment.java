/*
 * Edits the volume of the audio track selected when the panel opens. Dragging the seek bar sets
 * the volume immediately, and submit hides the panel through TrackActionManager.
 */
package com.quaveren.edit.clip;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXAudioTrack;

/**
 * Bottom panel for the volume of the selected audio track, the twin of VolumeFragment.
 */
public class AudioVolumeFragment extends BaseFragment {
    /**
     * Taken once in initView; a selection change made later does not retarget this panel.
     */
    SXAudioTrack audioTrack;
    SeekBar seekBar;

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_volume;
    }

    @Override
    protected void initView() {
        audioTrack = TrackActionManager.getInstance().getCurrentSelectAudio();
        seekBar = mRootView.findViewById(R.id.seekBar);
        // 0..200 on the seek bar is a volume of 0 to 2.0.
        seekBar.setMax(200);
        // Example: a volume of 0.75 starts the bar at 75.
        seekBar.setProgress((int) (audioTrack.getVolume() * 100));
        ((TextView) findViewById(R.id.tv_seekbar_end)).setText(String.valueOf(seekBar.getMax()));
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initListener() {
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这个方法是屏蔽onClick事件的穿透
            }
        });
        mRootView.findViewById(R.id.iv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The volume is already applied while dragging, so submit only closes the panel.
                TrackActionManager.getInstance().hideDetailFragment();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags change the volume; progress set by code is ignored. Example: 150 sets
                // a volume of 1.5.
                if (fromUser) {
                    audioTrack.setVolume(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
