/*
 * Lets the user tune camera beauty and face-shape effects with one shared seek bar. Tapping an
 * item in the horizontal list makes it the current feature and moves the bar to that feature's
 * stored value. Dragging the bar then converts the position into the feature's strength, shows it,
 * and writes it to CameraActivity's camera template. The fragment keeps its own copy of each
 * value, loaded from the template when the list is built, so switching features restores the bar.
 * The "重置" item hides the bar and puts every value back to its default.
 */
package com.quaveren.edit.camera;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.adapter.BeautyAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class CameraBeautyFragment extends BaseFragment
        implements View.OnClickListener, OnActionClickListener {
    private RecyclerView recyclerView;
    private ImageView ivBeautyFinish;
    private TextView tvSeekBar;
    private SeekBar seekBar;
    private BeautyAdapter beautyAdapter;
    private CameraActivity cameraActivity;
    /**
     * Whitening and smoothing default to 50 and are shown as the raw bar position. The other
     * strengths default to 0 and are centered, so 0 sits at progress 50.
     */
    private int white = 50;
    private int blur = 50;
    /**
     * smallChin and smallFace are floats so the fraction from progress*1.5 is kept between visits;
     * the template receives the value cast to int.
     */
    private float smallChin = 0;
    private int bigEye = 0;
    private int chinStrength = 0;
    private float smallFace = 0;
    private int smallMouth = 0;
    private int noseStrength = 0;
    private int noseWidth = 0;
    private int foreHeadStrength = 0;
    /**
     * Names the feature the bar currently controls. It starts as "重置", which matches no case in
     * the progress listener, so moving the bar changes nothing until a feature is picked.
     */
    private String mCurrentBeauty = "重置";
    private List<ActionItem> list = new ArrayList<>();

    @Override
    protected void initArguments(Bundle bundle) {
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_camera_beauty;
    }

    private void initRecycle() {
        // The reset entry is identified by its 0 icon id. Every entry gets an empty action type,
        // which onActionClick requires before it acts.
        list.add(new ActionItem("重置", 0, ""));
        list.add(new ActionItem("磨皮", R.drawable.icon_mopi, ""));
        list.add(new ActionItem("美白", R.drawable.icon_meibai, ""));
        list.add(new ActionItem("大眼", R.drawable.icon_dayan, ""));
        list.add(new ActionItem("瘦脸", R.drawable.icon_shoulian, ""));
        list.add(new ActionItem("嘴巴", R.drawable.icon_zuiba, ""));
        list.add(new ActionItem("鼻长", R.drawable.icon_bichang, ""));
        list.add(new ActionItem("鼻宽", R.drawable.icon_bikuan, ""));
        list.add(new ActionItem("瘦下巴", R.drawable.icon_shouxiaba, ""));
        list.add(new ActionItem("下巴长", R.drawable.icon_xiabachangdu, ""));
        list.add(new ActionItem("额头宽", R.drawable.icon_etou, ""));

        LinearLayoutManager linearLayoutManager1 =
                new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager1);
        beautyAdapter = new BeautyAdapter(mActivity);
        recyclerView.setAdapter(beautyAdapter);
        beautyAdapter.updateData(list);
        beautyAdapter.setActionClickListener(this);
        // Assumes the host is a CameraActivity; otherwise this cast throws ClassCastException. The
        // progress listener, onClick and resetBeauty all use this reference, so it must be set
        // before any listener is registered.
        cameraActivity = (CameraActivity) mActivity;
        // Seeds the local copies from the template, so the bar reopens at the values already
        // applied rather than at the field defaults.
        white = (int) cameraActivity.getCameraTemplate().getWhiten();
        blur = (int) cameraActivity.getCameraTemplate().getBlurAmount();
        smallChin = cameraActivity.getCameraTemplate().getSmallChin();
        bigEye = cameraActivity.getCameraTemplate().getBigEye();
        chinStrength = cameraActivity.getCameraTemplate().getChinStrength();
        smallFace = cameraActivity.getCameraTemplate().getSmallFace();
        smallMouth = cameraActivity.getCameraTemplate().getSmallMouth();
        noseStrength = cameraActivity.getCameraTemplate().getNoseStrength();
        noseWidth = cameraActivity.getCameraTemplate().getNoseWidth();
        foreHeadStrength = cameraActivity.getCameraTemplate().getForeHeadStrength();
    }

    @Override
    protected void initView() {
        ivBeautyFinish = mRootView.findViewById(R.id.beauty_finish);
        tvSeekBar = mRootView.findViewById(R.id.seek_bar_text);
        seekBar = mRootView.findViewById(R.id.beauty_seek_bar);
        recyclerView = mRootView.findViewById(R.id.recycler);
        initRecycle();
        ivBeautyFinish.setOnClickListener(this);
        // Both the finish button and a tap on the fragment's root close the panel through onClick.
        findViewById(R.id.fragment_camera_beauty).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Routes the new position to whichever feature was last tapped; each case converts
                // the value, displays it and pushes it to the template, in that order.
                switch (mCurrentBeauty) {
                    case "磨皮":
                        blur = progress;
                        tvSeekBar.setText("" + blur);
                        cameraActivity.getCameraTemplate().setBlurAmount(blur);
                        break;
                    case "美白":
                        white = progress;
                        tvSeekBar.setText("" + white);
                        cameraActivity.getCameraTemplate().setWhiten(white);
                        break;
                    case "大眼":
                        // Centered mapping: progress 50 gives 0, progress 60 gives 10, progress 0
                        // gives -50.
                        bigEye = progress - 50;
                        tvSeekBar.setText("" + bigEye);
                        cameraActivity.getCameraTemplate().setBigEye(bigEye);
                        break;
                    case "瘦脸":
                        // progress is stretched to the range -50..100
                        smallFace = progress * 1.5f - 50;
                        // Example: progress 41 gives 41*1.5-50 = 11.5, which is shown and sent as
                        // 11 while the field keeps 11.5.
                        tvSeekBar.setText("" + (int) smallFace);
                        cameraActivity.getCameraTemplate().setSmallFace((int) smallFace);
                        break;
                    case "瘦下巴":
                        // Same stretched mapping as the face case: progress 0 gives -50 and
                        // progress 40 gives 10.
                        smallChin = progress * 1.5f - 50;
                        tvSeekBar.setText("" + (int) smallChin);
                        cameraActivity.getCameraTemplate().setSmallChin((int) smallChin);
                        break;
                    case "嘴巴":
                        smallMouth = progress - 50;
                        tvSeekBar.setText("" + smallMouth);
                        cameraActivity.getCameraTemplate().setSmallMouth(smallMouth);
                        break;
                    case "鼻长":
                        noseStrength = progress - 50;
                        tvSeekBar.setText("" + noseStrength);
                        cameraActivity.getCameraTemplate().setNoseStrength(noseStrength);
                        break;
                    case "鼻宽":
                        noseWidth = progress - 50;
                        tvSeekBar.setText("" + noseWidth);
                        cameraActivity.getCameraTemplate().setNoseWidth(noseWidth);
                        break;
                    case "额头宽":
                        foreHeadStrength = progress - 50;
                        tvSeekBar.setText("" + foreHeadStrength);
                        cameraActivity.getCameraTemplate().setForeHeadStrength(foreHeadStrength);
                        break;
                    case "下巴长":
                        chinStrength = progress - 50;
                        tvSeekBar.setText("" + chinStrength);
                        cameraActivity.getCameraTemplate().setChinStrength(chinStrength);
                        break;
                    default:
                        break;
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
    protected void initListener() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.beauty_finish:
            case R.id.fragment_camera_beauty:
                cameraActivity.hideDetailFragment();
                break;
        }
    }

    @Override
    protected void onLazyLoad() {

    }

    /**
     * Restores the same defaults the fields start with and pushes each one to the template, so the
     * preview matches the reset state at once. The bar is hidden by the caller, so its position is
     * left alone.
     */
    private void resetBeauty() {
        white = 50;
        blur = 50;
        smallChin = 0;
        bigEye = 0;
        chinStrength = 0;
        smallFace = 0;
        smallMouth = 0;
        noseStrength = 0;
        noseWidth = 0;
        foreHeadStrength = 0;

        cameraActivity.getCameraTemplate().setWhiten(white);
        cameraActivity.getCameraTemplate().setBlurAmount(blur);
        cameraActivity.getCameraTemplate().setSmallChin((int) smallChin);
        cameraActivity.getCameraTemplate().setBigEye(bigEye);
        cameraActivity.getCameraTemplate().setChinStrength(chinStrength);
        cameraActivity.getCameraTemplate().setSmallFace((int) smallFace);
        cameraActivity.getCameraTemplate().setSmallMouth(smallMouth);
        cameraActivity.getCameraTemplate().setNoseStrength(noseStrength);
        cameraActivity.getCameraTemplate().setNoseWidth(noseWidth);
        cameraActivity.getCameraTemplate().setForeHeadStrength(foreHeadStrength);
    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        // Only items with an empty action type are handled, and every entry from initRecycle
        // qualifies.
        if (!TextUtils.isEmpty(actionItem.actionType)) {
            return;
        }
        // An icon id of 0 marks the reset entry.
        if (actionItem.iconResId == 0) {
            tvSeekBar.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            resetBeauty();
            return;
        }
        tvSeekBar.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        // Must be set before setProgress below. setProgress fires onProgressChanged when the
        // position changes, and the listener must route that change to the newly picked feature,
        // not the previous one.
        mCurrentBeauty = actionItem.actionName;
        switch (actionItem.actionName) {
            case "美白":
                seekBar.setProgress(white);
                tvSeekBar.setText("" + white);
                break;
            case "磨皮":
                seekBar.setProgress(blur);
                tvSeekBar.setText("" + blur);
                break;
            case "瘦脸":
                // Inverse of the stretched mapping: smallFace 10 gives (10+50)*2/3 = 40. The
                // stored 11.5 from progress 41 gives 61.5*2/3 = 41, so the float field lets the
                // bar return to the exact spot. A value of -50 maps to progress 0.
                if ((smallFace + 50f) != 0)
                    seekBar.setProgress((int) ((smallFace + 50f) * 2 / 3));
                else seekBar.setProgress(0);
                tvSeekBar.setText("" + (int) smallFace);
                break;
            case "大眼":
                // Inverse of progress-50: bigEye 10 puts the bar at 60.
                seekBar.setProgress(bigEye + 50);
                tvSeekBar.setText("" + bigEye);
                break;
            case "下巴长":
                seekBar.setProgress(chinStrength + 50);
                tvSeekBar.setText("" + chinStrength);
                break;
            case "瘦下巴":
                // Same inverse as the face case; smallChin -50 puts the bar at 0.
                if ((smallChin + 50f) != 0)
                    seekBar.setProgress((int) ((smallChin + 50f) * 2 / 3));
                else seekBar.setProgress(0);
                tvSeekBar.setText("" + (int) smallChin);
                break;
            case "嘴巴":
                seekBar.setProgress(smallMouth + 50);
                tvSeekBar.setText("" + smallMouth);
                break;
            case "鼻长":
                seekBar.setProgress(noseStrength + 50);
                tvSeekBar.setText("" + noseStrength);
                break;
            case "鼻宽":
                seekBar.setProgress(noseWidth + 50);
                tvSeekBar.setText("" + noseWidth);
                break;
            case "额头宽":
                seekBar.setProgress(foreHeadStrength + 50);
                tvSeekBar.setText("" + foreHeadStrength);
                break;
        }
    }
}
