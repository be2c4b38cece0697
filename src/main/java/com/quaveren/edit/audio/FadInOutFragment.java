/*
 * Edits the fade-in and fade-out durations of the selected audio track with two seek bars.
 * initArguments fetches the track, and initView sets each bar from the track's current durations.
 * The bar listeners write every position change straight back to the track, so the submit button
 * only has to close the panel.
 */
package com.quaveren.edit.audio;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXAudioTrack;

/**
 *   淡入淡出 Fragment
 **/
public class FadInOutFragment extends BaseFragment implements OnActionClickListener {
    SXAudioTrack audioItem;

    SeekBar seekBarOut;
    SeekBar seekBarIn;
    float volume = 1f;

    @Override
    protected void initArguments(Bundle bundle) {
        audioItem = TrackActionManager.getInstance().getCurrentSelectAudio();

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_fadinout;
    }

    @Override
    protected void initView() {
        seekBarOut = mRootView.findViewById(R.id.seekBarOut);
        seekBarIn = mRootView.findViewById(R.id.seekBarIn);

        if (null != audioItem) {
            // A bar position p stands for a duration of p*3/100, so a duration of 1.5 shows as 50.
            // The cast truncates, so 1.0 becomes 33.
            seekBarIn.setProgress((int) (audioItem.getFadeInDuration() * 100 / 3));
            seekBarOut.setProgress((int) (audioItem.getFadeOutDuration() * 100 / 3));
        }
    }

    @Override
    protected void initListener() {
        // Consumes taps on the panel so they do not reach views behind it.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mRootView.findViewById(R.id.iv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No save step is needed, because both bars have already written their values to
                // the track.
                TrackActionManager.getInstance().hideDetailFragment();
            }
        });

        seekBarOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Applied live on every change, e.g. position 50 gives 50*3/100 = 1.5.
                audioItem.setFadeOutDuration(i * 3f / 100);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarIn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same scale for the fade-in: position 100 gives 3.
                audioItem.setFadeInDuration(i * 3f / 100);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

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
