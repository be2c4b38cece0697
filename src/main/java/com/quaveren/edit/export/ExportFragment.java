/*
 * Collects export settings from two seek bars and passes them to EditActivity.export: the
 * resolution seek bar's raw progress and a frame rate derived from the fps seek bar through
 * getFps. Moving the resolution seek bar also updates a tip text.
 */
package com.quaveren.edit.export;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;

public class ExportFragment extends BaseFragment {

    private SeekBar seekBarFps;
    private SeekBar seekBarResoluton;
    private TextView tvExportTips;

    @Override
    protected void initArguments(Bundle arg) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_export;
    }

    @Override
    protected void initView() {
        seekBarFps = mRootView.findViewById(R.id.seekbar_fps);
        seekBarResoluton = mRootView.findViewById(R.id.seekbar_resolution);
        tvExportTips = mRootView.findViewById(R.id.export_tips);
        // Both values are read at click time; e.g. fps progress 2 and resolution progress 1 call
        // export(1, 20).
        mRootView.findViewById(R.id.btn_export).setOnClickListener(v -> {
            int process = seekBarFps.getProgress();
            int fps = getFps(process);
            ((EditActivity) mActivity).export(seekBarResoluton.getProgress(), fps);
        });
        mRootView.findViewById(R.id.fragment_close).setOnClickListener(v -> {
            ((EditActivity) mActivity).hideDetailFragment();
        });
    }

    @Override
    protected void initListener() {
        seekBarResoluton.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only progress 0, 1 and 2 have a tip text; any other value leaves the previous
                // text in place.
                if (progress == 0) {
                    tvExportTips.setText("高速传输");
                } else if (progress == 1) {
                    tvExportTips.setText("日常观看");
                } else if (progress == 2) {
                    tvExportTips.setText("高清视频");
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

    /**
     * Maps seek bar steps to frames per second: 0 gives 10, 1 gives 15, 2 gives 20, 4 gives 30,
     * and any other step, such as 3, gives 25.
     */
    private int getFps(int input) {
        int output = 0;
        switch (input) {
            case 0:
                output = 10;
                break;
            case 1:
                output = 15;
                break;
            case 2:
                output = 20;
                break;
            case 4:
                output = 30;
                break;
            default:
                output = 25;
        }
        return output;
    }

    @Override
    protected void onLazyLoad() {

    }
}
