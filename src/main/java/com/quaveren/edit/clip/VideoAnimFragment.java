/*
 * Lets the user pick an entrance, exit or loop animation for the selected media track and tune its
 * length with a seek bar. initView builds the three item lists, shows the first one and reads the
 * track from TrackActionManager, so it must run before any click or seek handling. Category clicks
 * in onActionClick switch the shown list, the follow type and the duration ceiling. Item clicks go
 * to applyAnim, which adds, replaces or removes an AnimationEffect on the track and remembers it
 * in animationEffect. The seek bar scales its 0 to 100 progress by maxDuration and writes the
 * result back to that effect.
 */
package com.quaveren.edit.clip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.Constants;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.FilterAdapter;
import com.quaveren.edit.adapter.TitleAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.effect.SXEffect;
import com.quaveren.sxedit.internal.AnimationEffect;
import com.quaveren.sxedit.internal.MediaTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoAnimFragment extends BaseFragment implements OnActionClickListener {

    private RecyclerView mTitle_recycler;
    private RecyclerView mItem1_recycler;
    private ArrayList<String> titleList;
    /**
     * One item list per category, built once by initList and swapped into the shared adapter by
     * onActionClick.
     */
    private List<ActionItem> list1;
    private List<ActionItem> list2;
    private List<ActionItem> list3;
    private FilterAdapter adapter;
    private MediaTrack mediaTrack;
    /**
     * Effect last added or reused by applyAnim; the seek bar's stop handler writes to it, and it
     * stays null until an item with a source path is applied.
     */
    private AnimationEffect animationEffect;
    /**
     * Length of the selected track, read once in initView.
     */
    private double trackDuration;
    /**
     * Seek bar ceiling: half the track for the first two categories and the whole track for the
     * third.
     */
    private double maxDuration;
    /**
     * Slot that applyAnim adds to, replaces in or clears; starts at FollowStart to match list1,
     * which is shown first.
     */
    private SXEffect.SXEffectTimeFollowType followType = SXEffect.SXEffectTimeFollowType.FollowStart;
    /**
     * Title labels; onActionClick matches clicked names against them by index, so the order ties
     * index 0 to FollowStart, 1 to FollowEnd and 2 to FollowWholeProcess.
     */
    private String[] categories = {"入场动画", "出场动画", "循环动画"};
    private TextView tvDuration;
    private SeekBar seekbar;
    private View seekbarGroup;

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_video_anim;
    }

    @Override
    protected void initView() {
        mTitle_recycler = (RecyclerView) mRootView.findViewById(R.id.title_recycler);
        mItem1_recycler = (RecyclerView) mRootView.findViewById(R.id.item1_recycler);
        seekbar = (SeekBar) mRootView.findViewById(R.id.seekBar);
        tvDuration = mRootView.findViewById(R.id.tv_seekbar_num);
        seekbarGroup = mRootView.findViewById(R.id.group_seekbar);
        // Progress is read as a percentage of maxDuration everywhere below, so the max must stay
        // 100.
        seekbar.setMax(100);
        titleList = new ArrayList<String>();

        titleList.addAll(Arrays.asList(categories));

        TitleAdapter titleAdapter = new TitleAdapter(mActivity);
        titleAdapter.updateData(titleList);
        titleAdapter.setActionClickListener(this);
        mTitle_recycler.setAdapter(titleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mTitle_recycler.setLayoutManager(layoutManager);


        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mItem1_recycler.setLayoutManager(layoutManager1);
        adapter = new FilterAdapter(mActivity);
        adapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(adapter);

        // The lists must exist before one is shown, and list1 goes with the default FollowStart
        // slot.
        initList();
        adapter.updateData(list1);
        // Casting through Object forces the current selection to MediaTrack; this fragment expects
        // the selected track to be a media track.
        mediaTrack = (MediaTrack) (Object) TrackActionManager.getInstance().getCurrentSelectTrack();

        trackDuration = mediaTrack.duration();
        // Starts with the ceiling for the first category; for example, an 8 s track gives 4 s.
        maxDuration = trackDuration / 2;
    }

    @Override
    protected void initListener() {
        mRootView.setOnClickListener(view -> {
        });
        mRootView.findViewById(R.id.iv_submit).setOnClickListener(view -> {
            TrackActionManager.getInstance().hideDetailFragment();
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging only the label changes; for example, progress 50 with maxDuration
                // 4.0 shows "2.0s". The effect itself is updated when the touch ends.
                float pro = progress / 100F;
                double v = maxDuration * pro;
                tvDuration.setText(String.format("%.1fs",v));
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float pro = seekBar.getProgress() / 100F;
                double v = maxDuration * pro;
                // A loop animation keeps its total length and only its cycle changes, while
                // entrance and exit animations get both the total and the one-cycle duration set
                // to v.
                if (animationEffect.followType() != SXEffect.SXEffectTimeFollowType.FollowWholeProcess ) {
                    animationEffect.setDuration(v);
                }
                animationEffect.setDurationOfOneCycle(v);

            }
        });
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        // Category labels switch the list, the slot and the ceiling, and hide the seek bar until
        // an item is applied; any other name is treated as an animation item.
        if (categories[0].equals(actionItem.actionName)) {
            maxDuration = trackDuration / 2;
            adapter.updateData(list1);
            followType = SXEffect.SXEffectTimeFollowType.FollowStart;
            seekbarGroup.setVisibility(View.GONE);
        } else if (categories[1].equals(actionItem.actionName)) {
            maxDuration = trackDuration / 2;
            adapter.updateData(list2);
            followType = SXEffect.SXEffectTimeFollowType.FollowEnd;
            seekbarGroup.setVisibility(View.GONE);
        } else if (categories[2].equals(actionItem.actionName)) {
            maxDuration = trackDuration;
            adapter.updateData(list3);
            followType = SXEffect.SXEffectTimeFollowType.FollowWholeProcess;
            seekbarGroup.setVisibility(View.GONE);
        } else {
            applyAnim(actionItem);
        }
    }

    private void applyAnim(ActionItem actionItem) {
        // An empty source path marks the no-animation item, so every animation in the current slot
        // is removed from the track.
        if (TextUtils.isEmpty(actionItem.srcPath)) {
            seekbarGroup.setVisibility(View.GONE);
            //remove current anim
            List<AnimationEffect> animations = mediaTrack.getAnimations();
            if (animations != null) {
                for (AnimationEffect animation : animations) {
                    if (animation.followType() == followType) {
                        mediaTrack.removeAnimation(animation.getEffectId());
                    }
                }
            }
        } else {
            String actionType = actionItem.actionType;
            AnimationEffect effect = null;
            List<AnimationEffect> animations = mediaTrack.getAnimations();
            if (animations != null) {
                for (AnimationEffect animation : animations) {
                    // in/out animations and loop animations exclude each other
                    if ((followType == SXEffect.SXEffectTimeFollowType.FollowStart
                            || followType == SXEffect.SXEffectTimeFollowType.FollowEnd)
                            && animation.followType() == SXEffect.SXEffectTimeFollowType.FollowWholeProcess) {
                        mediaTrack.removeAnimation(animation.getEffectId());
                        continue;
                    } else if (followType == SXEffect.SXEffectTimeFollowType.FollowWholeProcess
                            && (animation.followType() == SXEffect.SXEffectTimeFollowType.FollowStart
                            || animation.followType() == SXEffect.SXEffectTimeFollowType.FollowEnd)) {
                        mediaTrack.removeAnimation(animation.getEffectId());
                        continue;
                    }
                    // An animation already in this slot is reused: its resource is swapped and its
                    // cycle is reset to its current total, so the length the user chose is kept.
                    if (animation.followType() == followType) {
                        //replace
                        animation.setResource(actionType);
                        animation.setDurationOfOneCycle(animation.duration());
                        effect = animation;
                        continue;
                    }
                }
            }
            // Nothing was reused, so a new animation is added and tagged with the slot; a resource
            // longer than the ceiling is clamped, e.g. a 5 s resource on an 8 s track's entrance
            // becomes 4 s.
            if (effect == null) {
                effect = mediaTrack.addAnimation(actionType);
                if (effect != null) {
                    effect.setEffectFollowType(followType);
                    double resourceDuration = effect.resourceDuration();
                    if (resourceDuration > maxDuration) {
                        effect.setDuration(maxDuration);
                        effect.setDurationOfOneCycle(maxDuration);
                    }
                }
            }
            if (effect != null) {
                animationEffect = effect;
                seekbarGroup.setVisibility(View.VISIBLE);
                double duration = effect.duration();
                // Maps seconds back to percent; for example, 2 s of a 4 s ceiling gives progress
                // 50, truncated toward zero.
                seekbar.setProgress((int) (duration / maxDuration * 100));
                tvDuration.setText(String.format("%.1fs", duration));
            }
        }
    }

    private void initList() {
        // Each category label also names the asset subfolder and is paired with a two-letter file
        // prefix.
        String cat1 = "入场动画";
        list1 = initList(cat1, "ve");
        String cat2 = "出场动画";
        list2 = initList(cat2, "vx");
        String cat3 = "循环动画";
        list3 = initList(cat3, "vl");
    }

    /**
     * Builds six items: first one with empty paths as the remove choice, then five numbered
     * entries whose preview gif and resource path share the folder from the label and the prefix
     * plus index, e.g. prefix ve with index 1.
     */
    private List<ActionItem> initList(String cat1, String name) {
        List<ActionItem> items = new ArrayList<>();
        String path = "视频动画/" + cat1;
        items.add(new ActionItem("无", "", ""));
        items.add(new ActionItem("动画1", "file:///android_asset/assets/" + path + "/" + name + "1.gif", Constants.resourcePath + "/" + path + "/" + name + "1"));
        items.add(new ActionItem("动画2", "file:///android_asset/assets/" + path + "/" + name + "2.gif", Constants.resourcePath + "/" + path + "/" + name + "2"));
        items.add(new ActionItem("动画3", "file:///android_asset/assets/" + path + "/" + name + "3.gif", Constants.resourcePath + "/" + path + "/" + name + "3"));
        items.add(new ActionItem("动画4", "file:///android_asset/assets/" + path + "/" + name + "4.gif", Constants.resourcePath + "/" + path + "/" + name + "4"));
        items.add(new ActionItem("动画5", "file:///android_asset/assets/" + path + "/" + name + "5.gif", Constants.resourcePath + "/" + path + "/" + name + "5"));
        return items;
    }
}
