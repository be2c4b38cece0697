/*
 * Lets the user set the selected render track's opacity with a 0–100 slider. Progress maps
 * linearly to opacity 0.0–1.0, and each user change goes through the ActionManager listener; the
 * submit button only hides the panel.
 */
package com.quaveren.edit.clip;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXRenderTrack;

/**
 * 调整透明度
 */
public class OpacityFragment extends BaseFragment implements OnActionClickListener {

    private SeekBar seekBar;
    /**
     * Assigned only in initView, so a selection made elsewhere while the panel is open is not
     * picked up.
     */
    private SXRenderTrack currentTrack;
    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_opacity;
    }

    @Override
    protected void initView() {
        seekBar = findViewById(R.id.seekBar);
        seekBar.setMax(100);
        currentTrack = (SXRenderTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        float opacity = currentTrack.getOpacity();
        // The cast truncates, so opacity 0.555 shows as 55.
        seekBar.setProgress((int) (opacity*100));
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initListener() {
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.iv_submit).setOnClickListener(v -> {
            TrackActionManager.getInstance().hideDetailFragment();
        });
        // Uses seekBar, which is assigned in initView, so initView must have run first.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls report fromUser false, so only drags write back;
                // progress 37 becomes opacity 0.37.
                if(fromUser){
                    ActionManager.getInstance().getListener().setOpacity(currentTrack, progress/100f);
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

    @Override
    public void onActionClick(ActionItem actionItem) {

    }
}
