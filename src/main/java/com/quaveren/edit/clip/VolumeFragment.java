/*
 * Adjusts the volume of the media track passed in the arguments with a 0–200 slider, where
 * progress/100 is the volume, so the slider reaches 2.0. Each progress change writes straight to
 * the track's audio; the submit button only hides the panel.
 */
package com.quaveren.edit.clip;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXMediaTrack;

public class VolumeFragment extends BaseFragment implements OnActionClickListener {
    SXMediaTrack mediaTrack;
    SeekBar seekBar;
    /**
     * Holds the last volume written by the slider; starts at 1.
     */
    float volume =1f;

    @Override
    protected void initArguments(Bundle bundle) {
        // Needs a bundle with a serializable SXMediaTrack under "track"; if the key is missing,
        // mediaTrack is null and initView throws when it reads the audio.
        mediaTrack = (SXMediaTrack) bundle.getSerializable("track");
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_volume;
    }

    @Override
    protected void initView() {
        seekBar = mRootView.findViewById(R.id.seekBar);
        seekBar.setMax(200);
        // Volume 0.75 shows as 75; the cast truncates, so 0.755 also shows as 75.
        seekBar.setProgress((int) (mediaTrack.getAudio().getVolume()*100));
        ((TextView)findViewById(R.id.tv_seekbar_end)).setText(String.valueOf(seekBar.getMax()));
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
                TrackActionManager.getInstance().hideDetailFragment();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check, so programmatic progress changes also write the
                // volume; progress 150 becomes 1.5.
                volume = progress*1.0f/100f;
                mediaTrack.getAudio().setVolume(volume);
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
}
