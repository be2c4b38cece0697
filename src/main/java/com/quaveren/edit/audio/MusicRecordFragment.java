/*
 * Records a voice clip from the microphone while the record button is held and adds it to the
 * project as a new audio track. Recording permission is requested when the fragment lazy-loads,
 * and a denial closes the panel. A long press on the button calls startRecord, which writes AAC to
 * a timestamped file in the external cache directory. Lifting the finger calls stopRecord, which
 * finishes the file, hands its path to ActionManager's listener, refreshes the track groups and
 * closes the panel. isRecording ties the two together, so stop runs only after a successful start.
 */
package com.quaveren.edit.audio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.io.IOException;
import java.util.List;

/**
 * 录音 Fragment
 **/
public class MusicRecordFragment extends BaseFragment<OnActionClickListener> implements OnActionClickListener {

    /**
     * 开始按钮
     */
    private ImageButton ib_record;
    /**
     * Set only after start succeeds and cleared at the start of stopRecord; it guards every call
     * to stop.
     */
    private boolean isRecording = false;
    private String outputFile;
    private MediaRecorder recorder;

    /**
     * 准备时间
     */
    private final int mPrepareTime = 500;

    /**
     * 录制状态
     */

    private final int STATUS_START = 0;
    private final int STATUS_RECORDING = 1;
    private final int STATUS_FINISH = 2;
    private int mRecordStatus;
    private long mStartTime;
    private String type;

    @Override
    protected void initArguments(Bundle bundle) {
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_record;
    }

    @Override
    protected void initView() {
        ib_record = findViewById(R.id.ib_record);
    }

    @Override
    protected void onLazyLoad() {
        // Request code 500 is matched again in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 500);
        }
    }

    @Override
    protected void initListener() {

        mRootView.findViewById(R.id.iv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ActionItem complete = new ActionItem("完成", R.drawable.icon_wancheng);
                    complete.id = "background_color_selected";
                    listener.onActionClick(complete);
                }
            }
        });

        // Taps elsewhere on the panel show a hint that the record button must be held.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.showToast(getContext(), "请按住录音按键录音");
            }
        });
        // Recording starts on a long press, so a quick tap on the button never starts the
        // recorder.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startRecord();
            }
        });
        ib_record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP is checked before the event reaches the gesture detector. The
                // isRecording test makes a release after a short tap or a failed start do nothing.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        if (isRecording) {
                            stopRecord();
                        }
                        break;
                }
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    private void startRecord() {
        // A new recorder is created for each recording, and stopRecord releases it.
        recorder = new MediaRecorder();

        try {
        // MediaRecorder needs this order: source, then output format, then encoder and file, then
        // prepare and start. Any exception leaves isRecording false and only shows a failure
        // toast.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The path is kept in outputFile so stopRecord can add the finished file as a track.
        outputFile = getOutputFilePath();
        recorder.setOutputFile(outputFile);

            recorder.prepare();
            recorder.start();
            isRecording = true;
            Toast.makeText(mActivity, "开始录音", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "录制失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecord() {
        if (isRecording) {
            // Cleared first so a second release event cannot stop the same recorder twice.
            isRecording = false;
            try {
                try {
                    // release runs in finally, so the recorder is freed even when stop throws.
                    // MediaRecorder does this when no valid data was recorded, e.g. after a very
                    // short hold, and the outer catch then shows the failure toast without adding
                    // a track.
                    recorder.stop();
                } finally {
                    recorder.release();
                }
                // The listener creates the track from the file path. Groups are reloaded only when
                // a track comes back, and the panel closes either way unless an exception
                // occurred.
                SXAudioTrack trackGroup = ActionManager.getInstance().getListener().addAudioTrack(outputFile);
                if (null != trackGroup) {
                    List<SXTrackGroup> audioGroups = ActionManager.getInstance().getListener().getAudioGroups();
                    TrackActionManager.getInstance().setAudioGroup(audioGroups);
                }
                ((EditActivity) mActivity).hideDetailFragment();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "录制失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getOutputFilePath() {
        // Millisecond timestamps keep successive recordings from overwriting each other.
        return mActivity.getExternalCacheDir() + "/" + System.currentTimeMillis() + ".aac";
    }

    @Override
    public void onActionClick(ActionItem actionItem) {

        switch (actionItem.actionType) {
            case "resId":

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a single-permission result for request code 500 is handled here; any other result
        // goes to the base implementation.
        if (requestCode == 500 && grantResults.length == 1) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mActivity, "需要录音权限", Toast.LENGTH_SHORT).show();
                ((EditActivity) mActivity).hideDetailFragment();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
