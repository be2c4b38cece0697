/*
 * Shows the keyframe detail panel for the main or pip track and applies each button to two places:
 * a KeyFrame handler and the selected SXMediaTrack's keyframe data for position, scale, rotation
 * and opacity. The fromMainOrPip argument picks which view serves as keyFrameHandler. initView
 * must run before any click, since every handler call goes through that field. The four marker
 * views double as state: a button toggles by reading its marker's visibility. Delete, delete-all,
 * reverse and submit close the panel through TrackActionManager, while the curve button hands over
 * to EaseFragment, which reopens this panel when done.
 */
package com.quaveren.edit.keyframe;

import android.os.Bundle;
import android.view.View;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.KeyFrameBean;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXRenderTrack;
import com.quaveren.sxedit.types.SXKeyframeType;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;

import java.util.Map;

public class AddKeyFrameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which getInstance stores fromMainOrPip and initArguments reads it back.
     */
    private static final String FROM_MAIN_OR_PIP = "fromMainOrPip";
    /**
     * Either "main" or "pip". initView compares against exactly these two values to choose
     * keyFrameHandler, and the code expects one of them.
     */
    private String fromMainOrPip;
    /**
     * Check marks for reverse, "硬切", "缓动" and the curve eases. VISIBLE means on and GONE means
     * off, and onClick reads them to decide which way to toggle.
     */
    private View reverseSelect, hardSwitchSelect, huandongSelect, quXianHuandongSelect;
    private KeyFrame keyFrameHandler;

    /**
     * Passes the side through the arguments Bundle rather than a constructor, so the fragment
     * framework can rebuild the fragment with the same value.
     */
    public static AddKeyFrameFragment getInstance(String fromMainOrPip) {
        AddKeyFrameFragment fragment = new AddKeyFrameFragment();
        Bundle args = new Bundle();
        args.putString(FROM_MAIN_OR_PIP, fromMainOrPip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        fromMainOrPip = arguments.getString(FROM_MAIN_OR_PIP);

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_add_key_frame;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.iv_delete_all).setOnClickListener(this);
        findViewById(R.id.iv_reverse).setOnClickListener(this);
        findViewById(R.id.iv_hardSwitch).setOnClickListener(this);
        findViewById(R.id.iv_huandong).setOnClickListener(this);
        findViewById(R.id.iv_quxianhuandong).setOnClickListener(this);
        reverseSelect = findViewById(R.id.reverse_select);
        hardSwitchSelect = findViewById(R.id.hardSwitch_select);
        huandongSelect = findViewById(R.id.huandong_select);
        quXianHuandongSelect = findViewById(R.id.quxianhuandong_select);
        // Picks the handler before the current keyframe is read. The dereference below needs
        // fromMainOrPip to be "main" or "pip".
        if ("main".equals(fromMainOrPip)) {
            keyFrameHandler = ((EditActivity) mActivity).videoTrackView;
        } else if ("pip".equals(fromMainOrPip)) {
            keyFrameHandler = ((EditActivity) mActivity).trackGroupView.getPipTrack();
        }
        // Restores the markers from the keyframe already selected. With none selected, or one
        // without an action name, no marker is turned on here.
        KeyFrameBean currentKeyFrame = keyFrameHandler.getCurrentKeyFrame();
        if (currentKeyFrame == null) {
            return;
        }
        if (currentKeyFrame.actionName == null) {
            return;
        }
        if (currentKeyFrame.ifReverse) {
            reverseSelect.setVisibility(View.VISIBLE);
        }
        // At most one of the three type markers is lit. Every name EaseFragment offers contains
        // "出" or "入", so those reach the last branch, while "关键帧" contains neither and lights
        // nothing.
        if ("硬切".equals(currentKeyFrame.actionName)) {
            hardSwitchSelect.setVisibility(View.VISIBLE);
        } else if ("缓动".equals(currentKeyFrame.actionName)) {
            huandongSelect.setVisibility(View.VISIBLE);
        } else if (currentKeyFrame.actionName.contains("出") || currentKeyFrame.actionName.contains("入")) {
            quXianHuandongSelect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        // Submit only closes the panel, because each button has already applied its own change.
        findViewById(R.id.iv_submit).setOnClickListener(v -> TrackActionManager.getInstance().hideDetailFragment());
    }

    @Override
    protected void onLazyLoad() {

    }

    /**
     * Removes the keyframe at the given time from each of the four property types of the selected
     * track. The selected track must be an SXMediaTrack for the cast to succeed.
     */
    private void deleteKeyFrame(long time) {
        SXMediaTrack track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        track.removeKeyframeData(SXKeyframeType.POSITION, time);
        track.removeKeyframeData(SXKeyframeType.SCALE, time);
        track.removeKeyframeData(SXKeyframeType.ROTATION, time);
        track.removeKeyframeData(SXKeyframeType.OPACITY, time);
    }

    /**
     * Clears all four property types on the selected track. The handler's own list is cleared
     * separately by onClick.
     */
    private void deleteAllKeyFrames() {
        SXMediaTrack track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        track.clearKeyframes(SXKeyframeType.POSITION);
        track.clearKeyframes(SXKeyframeType.SCALE);
        track.clearKeyframes(SXKeyframeType.ROTATION);
        track.clearKeyframes(SXKeyframeType.OPACITY);
    }


    /**
     * 倒放功能
     */
    private void reverseKeyFrame() {
        SXMediaTrack track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        // All four maps are fetched before any clear, so the old keyframes are in hand for
        // re-adding. A null map is skipped below.
        Map<Long, SXRenderTrack.SXKeyframeData> positionKeyframes = track.getKeyframes(SXKeyframeType.POSITION);
        Map<Long, SXRenderTrack.SXKeyframeData> scaleKeyframes = track.getKeyframes(SXKeyframeType.SCALE);
        Map<Long, SXRenderTrack.SXKeyframeData> rotationKeyframes = track.getKeyframes(SXKeyframeType.ROTATION);
        Map<Long, SXRenderTrack.SXKeyframeData> opacityKeyframes = track.getKeyframes(SXKeyframeType.OPACITY);
        track.clearKeyframes(SXKeyframeType.POSITION);
        track.clearKeyframes(SXKeyframeType.SCALE);
        track.clearKeyframes(SXKeyframeType.ROTATION);
        track.clearKeyframes(SXKeyframeType.OPACITY);
        // Mirrors every keyframe in time around the track's end, which is offset plus duration
        // scaled by 1000. With offset 2.0 and duration 3.0 the end is 5000, so a key at 1000 moves
        // to 4000 and one at 5000 moves to 0. Mirroring again returns each key to its place: 5000
        // - 4000 = 1000.
        long maxMillSeconds = (long) ((track.getOffsetTime() + track.getDuration()) * 1000.0);
        if (positionKeyframes != null) {
            for (long timestamps : positionKeyframes.keySet()) {
                long newTimestamps = maxMillSeconds - timestamps;
                SXRenderTrack.SXKeyframeData data = positionKeyframes.get(timestamps);
                // A non-null vec2 value is re-added as a vec2; otherwise the float value is used.
                // Either way the interpolator type is carried over unchanged.
                if (data.getVec2Value() != null) {
                    track.addKeyframeData(SXKeyframeType.POSITION, newTimestamps, data.getVec2Value(), data.getInterpolatorType());
                } else {
                    track.addKeyframeData(SXKeyframeType.POSITION, newTimestamps, data.getFloatValue().floatValue(), data.getInterpolatorType());
                }
            }
        }
        // Scale, rotation and opacity go through the same mirror-and-re-add steps as position.
        if (scaleKeyframes != null) {
            for (long timestamps : scaleKeyframes.keySet()) {
                long newTimestamps = maxMillSeconds - timestamps;
                SXRenderTrack.SXKeyframeData data = scaleKeyframes.get(timestamps);
                if (data.getVec2Value() != null) {
                    track.addKeyframeData(SXKeyframeType.SCALE, newTimestamps, data.getVec2Value(), data.getInterpolatorType());
                } else {
                    track.addKeyframeData(SXKeyframeType.SCALE, newTimestamps, data.getFloatValue().floatValue(), data.getInterpolatorType());
                }
            }
        }
        if (rotationKeyframes != null) {
            for (long timestamps : rotationKeyframes.keySet()) {
                long newTimestamps = maxMillSeconds - timestamps;
                SXRenderTrack.SXKeyframeData data = rotationKeyframes.get(timestamps);
                if (data.getVec2Value() != null) {
                    track.addKeyframeData(SXKeyframeType.ROTATION, newTimestamps, data.getVec2Value(), data.getInterpolatorType());
                } else {
                    track.addKeyframeData(SXKeyframeType.ROTATION, newTimestamps, data.getFloatValue().floatValue(), data.getInterpolatorType());
                }
            }
        }
        if (opacityKeyframes != null) {
            for (long timestamps : opacityKeyframes.keySet()) {
                long newTimestamps = maxMillSeconds - timestamps;
                SXRenderTrack.SXKeyframeData data = opacityKeyframes.get(timestamps);
                if (data.getVec2Value() != null) {
                    track.addKeyframeData(SXKeyframeType.OPACITY, newTimestamps, data.getVec2Value(), data.getInterpolatorType());
                } else {
                    track.addKeyframeData(SXKeyframeType.OPACITY, newTimestamps, data.getFloatValue().floatValue(), data.getInterpolatorType());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                // The time is read and the track data removed while the keyframe is still current,
                // before deleteCurrentKeyFrame runs on the handler.
                if (keyFrameHandler.getCurrentKeyFrame() != null) {
                    deleteKeyFrame(keyFrameHandler.getCurrentKeyFrame().time);
                    keyFrameHandler.deleteCurrentKeyFrame();
                }
                // All markers are cleared and both add buttons are re-enabled, so either track can
                // take a new keyframe after the delete.
                reverseSelect.setVisibility(View.GONE);
                hardSwitchSelect.setVisibility(View.GONE);
                huandongSelect.setVisibility(View.GONE);
                quXianHuandongSelect.setVisibility(View.GONE);
                ((EditActivity) getActivity()).mAddKeyFrameButtonPip.setEnabled(true);
                ((EditActivity) getActivity()).mAddKeyFrameButton.setEnabled(true);
                TrackActionManager.getInstance().hideDetailFragment();
                break;
            case R.id.iv_delete_all:
                reverseSelect.setVisibility(View.GONE);
                hardSwitchSelect.setVisibility(View.GONE);
                huandongSelect.setVisibility(View.GONE);
                quXianHuandongSelect.setVisibility(View.GONE);
                // The handler list and the track data are both cleared, and the markers go off
                // first because no keyframe remains to show them.
                keyFrameHandler.deleteAllKeyFrame();
                ((EditActivity) getActivity()).mAddKeyFrameButtonPip.setEnabled(true);
                ((EditActivity) getActivity()).mAddKeyFrameButton.setEnabled(true);
                deleteAllKeyFrames();
                TrackActionManager.getInstance().hideDetailFragment();
                break;
            case R.id.iv_reverse:
                // Only the marker and the handler's flag flip with each tap; both reverse calls
                // run every time. Because the mirror is its own inverse, a second tap puts the
                // keyframes back, provided the track's offset and duration have not changed.
                if (reverseSelect.getVisibility() == View.GONE) {
                    reverseSelect.setVisibility(View.VISIBLE);
                    keyFrameHandler.setIfReverse(true);
                } else {
                    reverseSelect.setVisibility(View.GONE);
                    keyFrameHandler.setIfReverse(false);
                }
                // The track data and the handler list are mirrored one after the other, so both
                // sides end up reversed together.
                reverseKeyFrame();
                keyFrameHandler.reverseKeyFrame();
                TrackActionManager.getInstance().hideDetailFragment();
                break;
            case R.id.iv_hardSwitch:
                // Turning "硬切" on clears the other two type markers, since a keyframe carries a
                // single actionName. Turning it off reverts the item to the "关键帧" icon and name.
                if (hardSwitchSelect.getVisibility() == View.GONE) {
                    hardSwitchSelect.setVisibility(View.VISIBLE);
                    huandongSelect.setVisibility(View.GONE);
                    quXianHuandongSelect.setVisibility(View.GONE);
                    keyFrameHandler.selectItem(R.drawable.icon_yingqie_b, "硬切");
                } else {
                    hardSwitchSelect.setVisibility(View.GONE);
                    keyFrameHandler.selectItem(R.drawable.icon_guanjianzhen_b, "关键帧");
                }
                // The handler's keyframe and the track's keyframe at the same time both get the
                // HOLD interpolator while the marker is on, so the value jumps instead of
                // blending; turned off, they are linear again.
                KeyFrameBean hardCutKeyFrame = keyFrameHandler.addKeyFrame();
                hardCutKeyFrame.type = hardSwitchSelect.getVisibility() == View.VISIBLE ? SXProgressInterpolatorType.HOLD : SXProgressInterpolatorType.LINEAR;
                ((EditActivity) mActivity).addKeyFrame(hardCutKeyFrame.time, hardCutKeyFrame.type);
                break;
            case R.id.iv_huandong:
                // "缓动" toggles the same way, clearing the "硬切" and curve markers when it turns on.
                if (huandongSelect.getVisibility() == View.GONE) {
                    huandongSelect.setVisibility(View.VISIBLE);
                    hardSwitchSelect.setVisibility(View.GONE);
                    quXianHuandongSelect.setVisibility(View.GONE);
                    keyFrameHandler.selectItem(R.drawable.icon_huandong_b, "缓动");
                } else {
                    huandongSelect.setVisibility(View.GONE);
                    keyFrameHandler.selectItem(R.drawable.icon_guanjianzhen_b, "关键帧");
                }
                // Same as hard cut, with SINE_IN_OUT while the marker is on.
                KeyFrameBean originKeyFrame = keyFrameHandler.addKeyFrame();
                originKeyFrame.type = huandongSelect.getVisibility() == View.VISIBLE ? SXProgressInterpolatorType.SINE_IN_OUT : SXProgressInterpolatorType.LINEAR;
                ((EditActivity) mActivity).addKeyFrame(originKeyFrame.time, originKeyFrame.type);
                break;
            case R.id.iv_quxianhuandong:
                // Curve eases are picked in a separate panel instead of toggling here, and that
                // panel writes the interpolator itself.
                showEaseFragment();
                break;
        }
    }

    /**
     * Shows the ease container and loads EaseFragment into it with this panel's side and the
     * current action name, or null when no keyframe is selected. EaseFragment only preselects
     * names containing "出" or "入".
     */
    private void showEaseFragment() {
        ((EditActivity) mActivity).mEase_container.setVisibility(View.VISIBLE);
        EaseFragment fragment;
        if (keyFrameHandler.getCurrentKeyFrame() != null) {
            fragment = EaseFragment.getInstance(fromMainOrPip, keyFrameHandler.getCurrentKeyFrame().actionName);
        } else {
            fragment = EaseFragment.getInstance(fromMainOrPip, null);
        }
        // replace drops whatever fragment ease_container held before, so repeated taps do not
        // stack panels.
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.ease_container, fragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(fragment);
    }
}
