/*
 * Lets the user pick entry, exit or loop animations for the selected text track and set their
 * length. A background request fills the category titles and the per-category lists. Picking a
 * category sets the follow type and the longest allowed duration. Picking an animation downloads
 * its zip into the external "resource/TextAnimation" folder when missing, then applies it through
 * effect, where a loop animation and entry or exit animations cannot coexist. The seek bar edits
 * the effect last applied, scaled from 0 to 100 percent of the current maxDuration.
 */
package com.quaveren.edit.text;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.AnimationStickerAdapter;
import com.quaveren.edit.adapter.TitleAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.sxedit.SXResource;
import com.quaveren.sxedit.SXTextAnimationEffect;
import com.quaveren.sxedit.SXTextTrack;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXResourceType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnimaTextFragment extends BaseFragment<OnActionClickListener> implements OnActionClickListener {

    private TitleAdapter titleAdapter;
    private RecyclerView mTitle_recycler;
    private RecyclerView mItem1_recycler;

    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * Maps each category title to its animation list. The network request fills it, and the
     * handler and title clicks read it by title.
     */
    private HashMap<String, List<ActionItem>> itemArrayList = new HashMap<>();

    private AnimationStickerAdapter adapter;
    /**
     * Upper bound of the seek bar in seconds: half the track duration for entry and exit, the
     * whole track for loops.
     */
    private double maxDuration;
    private String downloadPath;
    private SeekBar seekbar;
    private TextView tvDuration;
    private double trackDuration;

    private static final int REQUEST_FINISH = 1001;
    private static final int DOWNLOAD_FINISH = 1002;
    /**
     * The effect last applied by effect(), which the seek bar listener edits. The seek bar group
     * is made visible only in effect(), after this field is assigned.
     */
    private SXTextAnimationEffect effect;
    private View seekbarGroup;
    /**
     * The part of the track the next applied animation follows; it starts as FOLLOW_START and
     * changes with the selected category.
     */
    private SXEffectTimeFollowType followType = SXEffectTimeFollowType.FOLLOW_START;
    private SXTextTrack track;

    /**
     * REQUEST_FINISH shows the first category and highlights any animation already on the track.
     * DOWNLOAD_FINISH applies the unzipped animation whose path is in msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FINISH:
                    titleAdapter.updateData(titleList);
                    adapter.updateData(itemArrayList.get(titleList.get(0)));
                    checkSelection(itemArrayList.get(titleList.get(0)));
                    break;
                case DOWNLOAD_FINISH:
                    effect((String) msg.obj);
                    break;
            }
        }
    };
    private int animType = 0;

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_text_anim;
    }

    @Override
    protected void initView() {
        downloadPath = getActivity().getExternalFilesDir("resource").getAbsolutePath() + "/TextAnim";
        mTitle_recycler = (RecyclerView) mRootView.findViewById(R.id.title_recycler);
        mItem1_recycler = (RecyclerView) mRootView.findViewById(R.id.item1_recycler);

        // The current selection must be a text track, or the cast throws ClassCastException. Its
        // duration sets the scale of the seek bar.
        track = (SXTextTrack) TrackActionManager.getInstance().getCurrentSelectTrack();

        trackDuration = track.getDuration();
        seekbar = (SeekBar) findViewById(R.id.seekBar);
        tvDuration = (TextView) findViewById(R.id.tv_seekbar_num);
        seekbarGroup = findViewById(R.id.group_seekbar);

        // The bar starts at 50 of 100 with maxDuration at half the track, so the label shows a
        // quarter of the track: a 10 s track gives maxDuration 5.0 and the label 2.5s.
        seekbar.setMax(100);
        seekbar.setProgress(50);

        maxDuration = trackDuration / 2f;
        tvDuration.setText(String.format("%.1fs", maxDuration / 2f));

        // An IOException is only printed, so REQUEST_FINISH is not sent and the lists stay empty.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    itemArrayList = OkHttpPool.getDataList(9, titleList, true, false);
                    handler.sendEmptyMessage(REQUEST_FINISH);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        titleAdapter = new TitleAdapter(mActivity);
        titleAdapter.setActionClickListener(this);
        mTitle_recycler.setAdapter(titleAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mTitle_recycler.setLayoutManager(linearLayoutManager);

        initAnimsListView();
    }

    private void initAnimsListView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mItem1_recycler.setLayoutManager(linearLayoutManager);

        adapter = new AnimationStickerAdapter(mActivity);
        adapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(adapter);
    }


    @Override
    protected void initListener() {
        //拦截fragment的点击事件
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is a percentage of maxDuration, so progress 40 with maxDuration 5.0
                    // gives 2.0 s. Loop effects keep their total duration and change only the
                    // cycle length, while entry and exit effects get both.
                    double duration = progress / 100f * maxDuration;
                    tvDuration.setText(String.format("%.1fs", duration));
                    if (effect.getEffectFollowType() != SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS) {
                        effect.setDuration(duration);
                    }
                    effect.setDurationOfOneCycle(duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opens a video fragment on the host with a fixed video address; the cast needs the host
        // to be an EditActivity.
        mRootView.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity editActivity = (EditActivity) mActivity;
                editActivity.showVideoFragment("http://media.example/2021/04/15/16/32/剪辑SDK——文字动画.mp4");
            }
        });

    }

    /**
     * Highlights the first list item whose local path matches the resource of any animation on the
     * track. It compares against downloadPath + "/" + the zip name, the same path applyAnim builds
     * with File, and skips items with an empty actionType. Effects of every follow type are
     * scanned and the first match returns; with no match, position 0 is selected.
     */
    private void checkSelection(List<ActionItem> actionList) {
        List<SXTextAnimationEffect> effects = track.getTextAnimations();
        if (effects != null) {
            for (SXTextAnimationEffect e : effects) {
                if (e.getResource() != null) {
                    String path = e.getResource().getResourcePath();
                    for (int i = 0; i < actionList.size(); i++) {
                        if (!TextUtils.isEmpty(actionList.get(i).actionType)) {
                            if (path.equals(downloadPath + "/" + OkHttpPool.getZipName(actionList.get(i).actionType))) {
                                adapter.setSelectedPosition(i);
                                return;
                            }
                        }
                    }
                }

            }
        }
        adapter.setSelected0();
    }

    @Override
    public void onActionClick(ActionItem item) {
        // Titles use actionType "text", and each category sets the duration cap and follow type:
        // for a 6 s track, entry and exit allow up to 3 s and loop up to 6 s. The seek bar is
        // hidden until an animation is applied, and any other item is an animation to apply.
        switch (item.actionType) {
            case "text":
                switch (item.actionName) {
                    case "入场动画":
                        animType = 0;
                        maxDuration = trackDuration / 2;
                        adapter.updateData(itemArrayList.get(item.actionName));
                        checkSelection(itemArrayList.get(item.actionName));
                        followType = SXEffectTimeFollowType.FOLLOW_START;
                        break;
                    case "出场动画":
                        animType = 1;
                        maxDuration = trackDuration / 2;
                        adapter.updateData(itemArrayList.get(item.actionName));
                        checkSelection(itemArrayList.get(item.actionName));
                        followType = SXEffectTimeFollowType.FOLLOW_END;
                        break;
                    case "循环动画":
                        animType = 2;
                        maxDuration = trackDuration;
                        adapter.updateData(itemArrayList.get(item.actionName));
                        checkSelection(itemArrayList.get(item.actionName));
                        followType = SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS;
                        break;
                }

                seekbarGroup.setVisibility(View.GONE);
                break;
            default:
                applyAnim(item);
                break;

        }
    }

    private void applyAnim(ActionItem item) {
        // An item with an empty srcPath stands for no animation. Every animation on the track with
        // the current follow type is removed, and the seek bar is hidden.
        if (TextUtils.isEmpty(item.srcPath)) {
            seekbarGroup.setVisibility(View.GONE);
            //删除对应动画
            List<SXTextAnimationEffect> effects = track.getTextAnimations();
            if (effects != null) {
                for (SXTextAnimationEffect e : effects) {
                    if (e.getEffectFollowType() == followType) {
                        track.removeTextAnimation(e.getEffectId());
                    }
                }
            }
            return;
        }
        // If the file is missing it is downloaded and unzipped, and the path is posted to the
        // handler, so effect runs on the handler's thread. A failed download does nothing.
        File file = new File(downloadPath, OkHttpPool.getZipName(item.actionType));
        String animPath = file.getAbsolutePath();
        if (!file.exists()) {
            OkHttpPool.download(item.actionType, downloadPath, new OkHttpPool.DownloadListener() {
                @Override
                public void onSuccess(File path) {
                    OkHttpPool.unZipFile(path, downloadPath, true);
                    Message message = handler.obtainMessage();
                    message.what = DOWNLOAD_FINISH;
                    message.obj = animPath;
                    handler.sendMessage(message);
                }

                @Override
                public void onFail(Exception e) {

                }

                @Override
                public void onProgress(int current) {

                }
            });
        } else {
            effect(animPath);
        }
    }

    /**
     * Loop animations exclude entry and exit ones: applying a loop removes FOLLOW_START and
     * FOLLOW_END effects, and applying entry or exit removes loop effects, while entry and exit
     * leave each other alone. An existing effect of the same follow type is reused, with its
     * resource swapped and its cycle length reset to its current duration.
     */
    private void effect(String animPath) {
        List<SXTextAnimationEffect> effects = track.getTextAnimations();

        SXTextAnimationEffect effect1 = null;
        if (effects != null) {
            for (SXTextAnimationEffect e : effects) {
                if ((followType == SXEffectTimeFollowType.FOLLOW_START || followType == SXEffectTimeFollowType.FOLLOW_END)
                        && e.getEffectFollowType() == SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS) {
                    //删除对应动画
                    track.removeTextAnimation(e.getEffectId());
                } else if (followType == SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS && (e.getEffectFollowType() == SXEffectTimeFollowType.FOLLOW_START
                        || e.getEffectFollowType() == SXEffectTimeFollowType.FOLLOW_END)) {
                    track.removeTextAnimation(e.getEffectId());
                } else if (e.getEffectFollowType() == followType) {
                    //找到
                    e.setResource(new SXResource(SXResourceType.TextAnimation, animPath));
                    e.setDurationOfOneCycle(e.getDuration());
                    effect1 = e;
                }
            }
        }

        // With nothing to reuse, a new effect is added. If its resource runs longer than
        // maxDuration, both its duration and cycle length are clamped: a 4 s resource used as
        // entry on a 6 s track gets 3.0 s.
        if (effect1 == null) {
            effect1 = track.addTextAnimation(animPath, -1);
            if (effect1 != null) {
                effect1.setEffectFollowType(followType);
                if (effect1.getResource().getDuration() > maxDuration) {
                    //动画资源时长大于最大时长
                    effect1.setDuration(maxDuration);
                    effect1.setDurationOfOneCycle(maxDuration);
                }
            }
        }

        // Syncs the seek bar to the applied effect: 1.5 s on a 5.0 s cap gives progress 30 and the
        // label 1.5s. A null result from addTextAnimation leaves the field and the bar unchanged.
        if (effect1 != null) {
            effect = effect1;
            seekbarGroup.setVisibility(View.VISIBLE);
            seekbar.setProgress((int) (effect1.getDuration() / maxDuration * 100));
            tvDuration.setText(String.format("%.1fs", effect1.getDuration()));
        }
    }

    @Override
    protected void onLazyLoad() {

    }

}
