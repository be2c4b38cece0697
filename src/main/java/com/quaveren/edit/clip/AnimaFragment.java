/*
 * Lists one category of clip animations and applies one to the selected media track. A network
 * worker loads the category into list and notifies handler, which fills the adapter and marks the
 * animation the track already has for this panel's follow type. Clicking "无" removes that kind of
 * animation. Any other item is applied from its unpacked folder, or downloaded, unzipped and
 * applied through handler. effect() replaces or adds the animation and syncs the seek bar, and the
 * seek bar rescales it, each change followed by TrackActionManager.updateTrackAnimation.
 */
package com.quaveren.edit.clip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.adapter.AnimationStickerAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.sxedit.SXAnimationEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXResource;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXResourceType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clip animation panel for one type-8 category of the resource server. animType 0 is 入场
 * (FOLLOW_START), 1 is 出场 (FOLLOW_END) and 2 is 循环 (FOLLOW_WHOLE_PROCESS), as in
 * AnimaTextFragment.
 */
public class AnimaFragment extends BaseFragment implements OnActionClickListener {
    private static final String KEY_ANIM_TYPE = "animType";
    private static final String KEY_CATEGORY_ID = "categoryId";
    /**
     * Message codes that the network worker and the download callback post to handler, which runs
     * the adapter and track updates on the thread whose looper it was created on.
     */
    private static final int REQUEST_FINISH = 1001;
    private static final int DOWNLOAD_FINISH = 1002;

    private RecyclerView mItem1_recycler;
    private AnimationStickerAdapter adapter;
    /**
     * Replaced as a whole by the worker, never changed in place; once loaded, index 0 is always
     * "无".
     */
    private List<ActionItem> list = new ArrayList<>();
    private SeekBar seekbar;
    private TextView tvDuration;
    private View seekbarGroup;
    private String downloadPath;
    private String categoryId;
    private SXMediaTrack track;
    /**
     * The animation the seek bar edits; it is null until one is applied and again after "无", and
     * while it is null, drags are ignored.
     */
    private SXAnimationEffect effect;
    private SXEffectTimeFollowType followType;
    /**
     * Example: for a 6.0s clip an in or out animation is capped at 3.0s, and a loop at 6.0s.
     */
    private double maxDuration;
    private int animType;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FINISH:
                    adapter.updateData(list);
                    checkSelection();
                    break;
                case DOWNLOAD_FINISH:
                    // msg.obj carries the unpacked folder path captured in onActionClick.
                    effect((String) msg.obj);
                    break;
            }
        }
    };

    public static Fragment newInstance(int animType, String categoryId) {
        AnimaFragment fragment = new AnimaFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ANIM_TYPE, animType);
        args.putString(KEY_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        animType = bundle.getInt(KEY_ANIM_TYPE);
        categoryId = bundle.getString(KEY_CATEGORY_ID);
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_video_anim;
    }

    @Override
    protected void initView() {
        downloadPath = mActivity.getExternalFilesDir("resource").getAbsolutePath() + "/VideoAnim";
        followType = animType == 0 ? SXEffectTimeFollowType.FOLLOW_START
                : animType == 1 ? SXEffectTimeFollowType.FOLLOW_END : SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS;
        // The current selection must be an SXMediaTrack when this panel opens; track and
        // maxDuration are fixed here and not updated later.
        track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        // In and out animations may take at most half the clip, a loop the whole clip.
        maxDuration = animType == 2 ? track.getDuration() : track.getDuration() / 2;
        mItem1_recycler = mRootView.findViewById(R.id.item1_recycler);
        seekbar = mRootView.findViewById(R.id.seekBar);
        tvDuration = mRootView.findViewById(R.id.tv_seekbar_num);
        seekbarGroup = mRootView.findViewById(R.id.group_seekbar);
        // The bar runs from 0 to 100, a percentage of maxDuration.
        seekbar.setMax(100);
        // Hidden until an animation is applied.
        seekbarGroup.setVisibility(View.GONE);

        mItem1_recycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        adapter = new AnimationStickerAdapter(mActivity);
        adapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(adapter);

        AppExecutors.getInstance().networkIO().execute(() -> {
            try {
                // categoryId is inserted unquoted, so it has to be a numeric literal for the body
                // to stay valid JSON.
                String result = OkHttpPool.request("https://api.clipservice.example/source/sources/list", "{\"type\": 8, \"category_id\":" + categoryId + "}");
                OkHttpPool.CategoryModel model = OkHttpPool.GSON_INSTANCE.fromJson(result, OkHttpPool.CategoryModel.class);
                // A non-zero errno posts nothing and leaves the row as it was; any exception,
                // including a null model, is only printed.
                if (model.errno == 0) {
                    List<ActionItem> items = new ArrayList<>();
                    items.add(new ActionItem("无", "", ""));
                    for (OkHttpPool.ListData data : model.data.list) {
                        items.add(new ActionItem(data.name, data.cover_image, data.url));
                    }
                    // The finished list is assigned before the message is sent, so the handler
                    // reads the new list.
                    list = items;
                    handler.sendEmptyMessage(REQUEST_FINISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void initListener() {
        mRootView.setOnClickListener(v -> {
        });
        findViewById(R.id.iv_submit).setOnClickListener(v -> TrackActionManager.getInstance().hideDetailFragment());
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && effect != null) {
                    // A loop keeps spanning the clip and only its cycle length changes.
                    double duration = progress / 100f * maxDuration;
                    // Example: progress 50 with maxDuration 3.0 gives 1.5, shown as "1.5s".
                    tvDuration.setText(String.format("%.1fs", duration));
                    // An in or out animation gets the same value for its duration and its cycle; a
                    // loop keeps its duration and only its cycle changes.
                    if (followType != SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS) {
                        effect.setDuration(duration);
                    }
                    effect.setDurationOfOneCycle(duration);
                    TrackActionManager.getInstance().updateTrackAnimation();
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
    protected void onLazyLoad() {

    }

    /**
     * Selects the item whose unpacked folder is the resource of this kind's animation, else "无".
     */
    private void checkSelection() {
        List<SXAnimationEffect> effects = track.getAnimations();
        if (effects != null) {
            for (SXAnimationEffect e : effects) {
                if (e.getEffectFollowType() != followType || e.getResource() == null) continue;
                // Index 0 is "无", so the search starts at 1; a match means the resource path
                // equals the folder path this panel unpacks the item into.
                for (int i = 1; i < list.size(); i++) {
                    if (e.getResource().getResourcePath().equals(downloadPath + "/" + OkHttpPool.getZipName(list.get(i).actionType))) {
                        adapter.setSelectedPosition(i);
                        return;
                    }
                }
            }
        }
        // With no matching animation, "无" is selected.
        adapter.setSelected0();
    }

    @Override
    public void onActionClick(ActionItem item) {
        // "无" removes this kind's animation.
        if (TextUtils.isEmpty(item.srcPath)) {
            // The seek bar is hidden and effect cleared first, so later drags cannot edit a
            // removed animation.
            seekbarGroup.setVisibility(View.GONE);
            effect = null;
            List<SXAnimationEffect> effects = track.getAnimations();
            if (effects != null) {
                for (SXAnimationEffect e : effects) {
                    if (e.getEffectFollowType() == followType) {
                        // Every animation with this panel's follow type is removed, so "无" clears
                        // duplicates of that kind too.
                        track.removeAnimation(e.getEffectId());
                    }
                }
            }
            TrackActionManager.getInstance().updateTrackAnimation();
            return;
        }
        // This is the same path that checkSelection compares against, so an applied item is
        // recognised when the panel reopens.
        File file = new File(downloadPath, OkHttpPool.getZipName(item.actionType));
        String animPath = file.getAbsolutePath();
        if (file.exists()) {
            effect(animPath);
            return;
        }
        OkHttpPool.download(item.actionType, downloadPath, new OkHttpPool.DownloadListener() {
            @Override
            public void onSuccess(File zip) {
                OkHttpPool.unZipFile(zip, downloadPath, true);
                // The unzip finishes before the message is sent, so effect() always finds the
                // folder in place.
                handler.sendMessage(handler.obtainMessage(DOWNLOAD_FINISH, animPath));
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * A loop excludes in and out animations and the other way round. An animation of the same kind
     * gets the new resource; otherwise one is added and capped at maxDuration.
     */
    private void effect(String animPath) {
        SXAnimationEffect effect1 = null;
        List<SXAnimationEffect> effects = track.getAnimations();
        if (effects != null) {
            for (SXAnimationEffect e : effects) {
                // True when the animation being checked is a loop.
                boolean loop = e.getEffectFollowType() == SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS;
                if (e.getEffectFollowType() == followType) {
                    // The animation of the same kind keeps its place and timing and only gets the
                    // new resource, with its cycle reset to its whole duration.
                    e.setResource(new SXResource(SXResourceType.Animation, animPath));
                    e.setDurationOfOneCycle(e.getDuration());
                    effect1 = e;
                } else if (loop || followType == SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS) {
                    track.removeAnimation(e.getEffectId());
                }
            }
        }
        if (effect1 == null) {
            // The new animation takes this panel's follow type and is cut to maxDuration if
            // longer. Example: a 2.5s in-animation on a 4.0s clip becomes 2.0s.
            effect1 = track.addAnimation(animPath, 3.0, 0);
            if (effect1 != null) {
                effect1.setEffectFollowType(followType);
                if (effect1.getDuration() > maxDuration) {
                    effect1.setDuration(maxDuration);
                    effect1.setDurationOfOneCycle(maxDuration);
                }
            }
        }
        if (effect1 != null) {
            effect = effect1;
            // For a loop the bar shows the length of one cycle.
            double duration = followType == SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS
                    ? effect1.getDurationOfOneCycle() : effect1.getDuration();
            seekbarGroup.setVisibility(View.VISIBLE);
            // Example: 1.5s against a maxDuration of 3.0s sets the bar to 50.
            seekbar.setProgress((int) (duration / maxDuration * 100));
            tvDuration.setText(String.format("%.1fs", duration));
        }
        // The track is refreshed even when no animation could be added.
        TrackActionManager.getInstance().updateTrackAnimation();
    }
}
