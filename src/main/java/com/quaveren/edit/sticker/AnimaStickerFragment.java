/*
 * Lets the user attach entrance, exit or loop animations to the sticker track that is currently
 * selected in TrackActionManager. Three title tabs swap the adapter between three prebuilt item
 * lists. The chosen tab also sets followType and maxDuration: half the track duration for entrance
 * and exit, and the whole track for loop. Picking an item runs applyAnim, which either removes the
 * current type's animations or adds or replaces one. Entrance and exit animations cannot coexist
 * with a loop animation. The seek bar maps 0 to 100 onto 0 to maxDuration and writes into
 * trackAnimation, the most recently applied effect. The submit button sends a "sticker_selected"
 * action to the listener.
 */
package com.quaveren.edit.sticker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.Constants;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.AnimationStickerAdapter;
import com.quaveren.edit.adapter.TitleAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXResource;
import com.quaveren.sxedit.SXStickerTrack;
import com.quaveren.sxedit.SXTrackAnimationEffect;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXResourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸轨道动画（入场、出场、循环）
 */
public class AnimaStickerFragment extends BaseFragment<OnActionClickListener> implements OnActionClickListener {

    private static final String TAG = "AnimaStickerFragment";

    private RecyclerView mTitle_recycler;
    private ArrayList<String> titleList;
    private RecyclerView mItem1_recycler;
    private SXStickerTrack track;//被编辑的track
    /**
     * Follow type for the current tab; each add, replace and remove in applyAnim is filtered by
     * it.
     */
    private SXEffectTimeFollowType followType = SXEffectTimeFollowType.FOLLOW_START;//默认入场动画
    private AnimationStickerAdapter adapter;
    private SeekBar seekbar;
    private TextView tvDuration;
    /**
     * Effect that the seek bar edits; it is assigned only when applyAnim produces an effect.
     */
    private SXTrackAnimationEffect trackAnimation;
    /**
     * Upper limit for the seek bar, in the same units as track.getDuration().
     */
    private double maxDuration;
    private double trackDuration;
    private View seekbarGroup;
    private List<ActionItem> list1;
    private List<ActionItem> list2;
    private List<ActionItem> list3;
    private ArrayList<ActionItem> itemArrayList;
    private final String folderName = "轨道动画";
    private final String[] effectType = {"入场动画","出场动画","循环动画"};
    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_sticker_anim;
    }

    @Override
    protected void initView() {
        mTitle_recycler = mRootView.findViewById(R.id.title_recycler);
        mItem1_recycler = mRootView.findViewById(R.id.item1_recycler);
        seekbar = findViewById(R.id.seekBar);
        tvDuration = findViewById(R.id.tv_seekbar_num);
        seekbarGroup = findViewById(R.id.group_seekbar);
        titleList = new ArrayList<>();
        titleList.add("入场动画");
        titleList.add("出场动画");
        titleList.add("循环动画");
        TitleAdapter titleAdapter = new TitleAdapter(mActivity);
        titleAdapter.updateData(titleList);
        titleAdapter.setActionClickListener(this);
        mTitle_recycler.setAdapter(titleAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mTitle_recycler.setLayoutManager(linearLayoutManager);
        LinearLayoutManager item1Manager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mItem1_recycler.setLayoutManager(item1Manager);
        adapter = new AnimationStickerAdapter(mActivity);
        adapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(adapter);
        initList();
        adapter.updateData(list1);

        // Assumes the current selection is a sticker track; the cast fails for any other track
        // type.
        track = (SXStickerTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        track.getTrackAnimations();
        seekbar.setMax(100);
        seekbar.setProgress(50);
        trackDuration = track.getDuration();
        // The label shows half of maxDuration to match progress 50. For example, a 6 s track gives
        // a maximum of 3 s and a label of "1.5s".
        maxDuration = trackDuration / 2;
        tvDuration.setText(String.format("%.1fs", maxDuration / 2));
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.iv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ActionItem actionItem = new ActionItem("完成", R.drawable.icon_wancheng);
                    actionItem.id = "sticker_selected";
                    listener.onActionClick(actionItem);
                }
            }
        });

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores programmatic changes, so the setProgress call in applyAnim does not
                // write the duration back.
                if (!fromUser) return;
                // For example, progress 40 with maxDuration 3 gives 1.2 s.
                double newDuration = progress / 100f * maxDuration;
                tvDuration.setText(String.format("%.1fs", newDuration));
                // A loop animation keeps its overall duration and only its cycle length changes;
                // entrance and exit animations get both values.
                if (trackAnimation.getEffectFollowType() != SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS) {
                    trackAnimation.setDuration(newDuration);
                }
                trackAnimation.setDurationOfOneCycle(newDuration);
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
    protected void onLazyLoad() {

    }

    @Override
    public void onActionClick(ActionItem item) {
        // Items with actionType "text" are treated as tab titles and matched by name; every other
        // item is an animation choice.
        switch (item.actionType) {
            case "text":
                switch (item.actionName) {
                    case "入场动画":
                        adapter.updateData(list1);
                        followType = SXEffectTimeFollowType.FOLLOW_START;
                        maxDuration = trackDuration / 2f;
                        break;
                    case "出场动画":
                        adapter.updateData(list2);
                        followType = SXEffectTimeFollowType.FOLLOW_END;
                        maxDuration = trackDuration / 2f;
                        break;
                    case "循环动画":
                        adapter.updateData(list3);
                        followType = SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS;
                        maxDuration = trackDuration;
                        break;
                }
                // The seek bar stays hidden until an animation is applied on the new tab, because
                // trackAnimation may still point to the previous tab's effect.
                seekbarGroup.setVisibility(View.GONE);
                adapter.setSelected0();
                break;
            default:
                applyAnim(item);
                break;
        }
    }

    private void applyAnim(ActionItem item) {
        // The "none" entry has an empty path; choosing it removes every animation of the current
        // follow type.
        if (TextUtils.isEmpty(item.srcPath)) {

            seekbarGroup.setVisibility(View.GONE);

            List<SXTrackAnimationEffect> trackAnimations = track.getTrackAnimations();
            if (trackAnimations != null) {
                for (SXTrackAnimationEffect effect : trackAnimations) {
                    if (effect.getEffectFollowType() == followType) {
                        track.removeTrackAnimation(effect.getEffectId());
                    }
                }
            }

        } else {
            // The resource path given to the engine is taken from item.actionType.
            String srcPath = item.actionType;
            SXTrackAnimationEffect newTrackAnimation = null;
            List<SXTrackAnimationEffect> trackAnimations = track.getTrackAnimations();
            if (trackAnimations != null) {
                for (SXTrackAnimationEffect effect : trackAnimations) {
                    // Entrance or exit removes any loop animation, and loop removes both entrance
                    // and exit, so the two groups never coexist.
                    if ((followType == SXEffectTimeFollowType.FOLLOW_START || followType == SXEffectTimeFollowType.FOLLOW_END) &&
                            effect.getEffectFollowType() == SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS) {//入或出，如果已有循环动画，删除
                        track.removeTrackAnimation(effect.getEffectId());
                        continue;
                    } else if (followType == SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS &&
                            (effect.getEffectFollowType() == SXEffectTimeFollowType.FOLLOW_START || effect.getEffectFollowType() == SXEffectTimeFollowType.FOLLOW_END)) {//循环动画，同时删除入和出
                        track.removeTrackAnimation(effect.getEffectId());
                        continue;
                    }
                    // An existing effect of the same type is kept and only its resource is
                    // swapped. Its cycle length is reset to its current duration.
                    if (effect.getEffectFollowType() == followType) {//已经加了相应类型的轨道动画，直接改变资源，不删除
                        SXResource resource = new SXResource(SXResourceType.TrackAnimation, srcPath);
                        effect.setResource(resource);
                        effect.setDurationOfOneCycle(effect.getDuration());
                        newTrackAnimation = effect;
                    }
                }
            }

            // A new effect is created only when no effect of this type existed. If its resource
            // runs longer than maxDuration, both durations are clamped. For example, a 4 s track's
            // entrance limit is 2 s, so a 3 s resource becomes 2 s.
            if (newTrackAnimation == null) {
                newTrackAnimation = track.addTrackAnimation(srcPath, 3.0, 0);
                if (newTrackAnimation != null) {
                    newTrackAnimation.setEffectFollowType(followType);
                    if (newTrackAnimation.getResource().getDuration() > maxDuration) {//轨道动画本身的时长大于预期的最大时长，设置到最大
                        newTrackAnimation.setDuration(maxDuration);
                        newTrackAnimation.setDurationOfOneCycle(maxDuration);
                    }
                }
            }

            if (newTrackAnimation != null) {
                trackAnimation = newTrackAnimation;
                seekbarGroup.setVisibility(View.VISIBLE);
                // Places the seek bar as duration over maximum, for example 1.5 over 3 gives 50.
                seekbar.setProgress((int) (newTrackAnimation.getDuration() / maxDuration * 100f));
                tvDuration.setText(String.format("%.1fs", newTrackAnimation.getDuration()));
            }
        }
    }

    private void initList() {
        // One list per tab, in the same order as effectType and the title tabs, each with its own
        // file prefix.
        list1 = initList(effectType[0], "se");
        list2 = initList(effectType[1], "sx");
        list3 = initList(effectType[2], "sl");
    }

    /**
     * Each list starts with a "none" entry that has empty paths. It is followed by five entries,
     * each pairing a GIF preview under the app assets with a resource path under
     * Constants.resourcePath. Both paths are built from the folder name, the type folder, the
     * prefix and the index 1 to 5.
     */
    private List<ActionItem> initList(String folderName1, String prefix) {
        List<ActionItem> list = new ArrayList<>();
        String filePath = folderName + "/" + folderName1;
        list.add(new ActionItem("无", "", ""));
        list.add(new ActionItem("动画1", "file:///android_asset/assets/" + filePath + "/" + prefix + "1.gif", Constants.resourcePath + "/" + filePath + "/" + prefix + "1"));
        list.add(new ActionItem("动画2", "file:///android_asset/assets/" + filePath + "/" + prefix + "2.gif", Constants.resourcePath + "/" + filePath + "/" + prefix + "2"));
        list.add(new ActionItem("动画3", "file:///android_asset/assets/" + filePath + "/" + prefix + "3.gif", Constants.resourcePath + "/" + filePath + "/" + prefix + "3"));
        list.add(new ActionItem("动画4", "file:///android_asset/assets/" + filePath + "/" + prefix + "4.gif", Constants.resourcePath + "/" + filePath + "/" + prefix + "4"));
        list.add(new ActionItem("动画5", "file:///android_asset/assets/" + filePath + "/" + prefix + "5.gif", Constants.resourcePath + "/" + filePath + "/" + prefix + "5"));
        return list;
    }
}
