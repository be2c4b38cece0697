/*
 * Lets the user choose a transition for the main-track clip whose id arrives in the arguments, set
 * its length with a seek bar, and copy it to the other clips. initArguments must supply trackId
 * before initView, which reads the main group from ActionManager's listener and shows the seek bar
 * only when a transition already exists. Item clicks go through applyTransition, which adds or
 * removes the transition on mainGroup, then refreshes the main tracks in TrackActionManager and
 * the preview frame. Seek bar progress is a percentage of this clip's maximum transition duration.
 */
package com.quaveren.edit.clip.transition;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.Constants;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.TitleAdapter;
import com.quaveren.edit.adapter.TransitionItemAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.internal.MainTrackGroup;
import com.quaveren.sxedit.internal.MediaTrack;
import com.quaveren.sxedit.internal.Track;

import java.util.ArrayList;
import java.util.List;

public class TransitionFragment extends BaseFragment implements OnActionClickListener {

    private RecyclerView mTitle_recycler;
    private ArrayList<String> titleList;
    private ImageView mIv_submit;
    private RecyclerView mItem1_recycler;
    private SeekBar mSeekBar;
    private MainTrackGroup mainGroup;
    private ArrayList<ActionItem> itemArrayList;
    /**
     * Upper bound reported by mainGroup for this clip; seek bar percentages scale against it.
     */
    private double maxDuration;
    private View seekbarGroup;
    private TextView tvDuration;
    private String trackId;

    @Override
    protected void initArguments(Bundle arguments) {
        // Clip id that keys every mainGroup transition call in this fragment.
        trackId = arguments.getString("id");
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_edit_transition;
    }

    @Override
    protected void initView() {
        mTitle_recycler = (RecyclerView) mRootView.findViewById(R.id.title_recycler);
        mItem1_recycler = (RecyclerView) mRootView.findViewById(R.id.item1_recycler);
        mSeekBar = (SeekBar) mRootView.findViewById(R.id.seekBar);
        mIv_submit = (ImageView) mRootView.findViewById(R.id.iv_submit);
        titleList = new ArrayList<String>();

        String cat1 = "基础转场";
        titleList.add(cat1);
        TitleAdapter titleAdapter = new TitleAdapter(mActivity);
        titleAdapter.updateData(titleList);
        titleAdapter.setActionClickListener(this);
        mTitle_recycler.setAdapter(titleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mTitle_recycler.setLayoutManager(layoutManager);
        showItem1(R.drawable.icon_add_tiezhi);
        seekbarGroup = findViewById(R.id.group_seekbar);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        mainGroup = ActionManager.getInstance().getListener().getMainGroup();
        // maxDuration is read before any existing duration is mapped, because updateSeekBar
        // divides by it.
        maxDuration = mainGroup.getTransitionMaxDuration(trackId);
        if (mainGroup.hasTransition(trackId)) {
            double transitionDuration = mainGroup.getTransitionDuration(trackId);
            seekbarGroup.setVisibility(View.VISIBLE);
            updateSeekBar(transitionDuration);
        }
    }

    @Override
    protected void initListener() {
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the model; the setProgress call in updateSeekBar also
                // arrives here with fromUser false and is ignored. For example, progress 40 with
                // maxDuration 2.0 sets 0.8 s and redraws the current frame.
                if (fromUser) {
                    double duration = progress / 100F * maxDuration;
                    tvDuration.setText(String.format("%.1fs", duration));
                    mainGroup.setTransitionDuration(trackId, duration);
                    ActionManager.getInstance().getListener().updateCurrentFrame();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mIv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main tracks are refreshed before the panel closes, so the track view shows
                // the last edit.
                updateMainTracks();
                TrackActionManager.getInstance().hideDetailFragment();
            }
        });
        findViewById(R.id.tv_applyall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies this clip's transition resource and duration to every clip except the
                // last in the group; with no transition here, transitions are removed from those
                // clips instead. An empty track list runs no iterations.
                boolean hasTransition = mainGroup.hasTransition(trackId);
                String path = null;
                double duration = 0;
                if (hasTransition) {
                    path = mainGroup.getTransitionResourcePath(trackId);
                    duration = mainGroup.getTransitionDuration(trackId);
                }
                List<Track> tracks = mainGroup.tracks();
                for (int i = 0; i < tracks.size() - 1; i++) {
                    if (!hasTransition) {
                        mainGroup.removeTransition(tracks.get(i).getTrackId());
                    } else {
                        mainGroup.addTransition(path, tracks.get(i).getTrackId(), duration);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the item row with a remove choice followed by five transitions, each pairing a
     * preview gif under android_asset with a resource path under Constants.resourcePath.
     */
    private void showItem1(int resId) {
        itemArrayList = new ArrayList<ActionItem>();
        itemArrayList.add(new ActionItem("无", "", ""));
        String folderName = "视频转场";
        itemArrayList.add(new ActionItem("转场1", "file:///android_asset/assets/视频转场/tr1.gif", Constants.resourcePath + "/" + folderName + "/tr1"));
        itemArrayList.add(new ActionItem("转场2", "file:///android_asset/assets/视频转场/tr2.gif", Constants.resourcePath + "/" + folderName + "/tr2"));
        itemArrayList.add(new ActionItem("转场3", "file:///android_asset/assets/视频转场/tr3.gif", Constants.resourcePath + "/" + folderName + "/tr3"));
        itemArrayList.add(new ActionItem("转场4", "file:///android_asset/assets/视频转场/tr4.gif", Constants.resourcePath + "/" + folderName + "/tr4"));
        itemArrayList.add(new ActionItem("转场5", "file:///android_asset/assets/视频转场/tr5.gif", Constants.resourcePath + "/" + folderName + "/tr5"));
        TransitionItemAdapter itemAdapter = new TransitionItemAdapter(mActivity);
        itemAdapter.updateData(itemArrayList);
        itemAdapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(itemAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mItem1_recycler.setLayoutManager(layoutManager);
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        // Items whose type is "text" are matched by name to rebuild the list; every other click is
        // handled as a transition choice.
        switch (actionItem.actionType) {
            case "text":
                switch (actionItem.actionName) {
                    case "基础运营":
                        showItem1(R.drawable.icon_add_tiezhi);
                        break;
                    case "运镜转场":
                        showItem1(R.drawable.icon_baoguangdu);
                        break;
                    case "幻灯片":
                        showItem1(R.drawable.icon_bianji);
                        break;
                    case "特效转场":
                        showItem1(R.drawable.icon_biansu);
                        break;
                }
                break;
            default:
                applyTransition(actionItem);
                break;
        }
    }

    private void applyTransition(ActionItem actionItem) {
        String name = actionItem.actionName;
        // The remove entry drops this clip's transition, hides the seek bar and refreshes the
        // tracks.
        if ("无".equals(name)) {
            mainGroup.removeTransition(trackId);
            seekbarGroup.setVisibility(View.GONE);
            updateMainTracks();
        } else {
            seekbarGroup.setVisibility(View.VISIBLE);
            // A new transition starts at half the ceiling, e.g. 1.0 s when maxDuration is 2.0,
            // which shows as progress 50; the item's type string is passed as the resource.
            double val = maxDuration / 2;
            mainGroup.addTransition(actionItem.actionType, trackId, val);
            updateSeekBar(val);
            updateMainTracks();
        }
    }

    private void updateMainTracks() {
        // Pushes the listener's current main tracks into TrackActionManager and redraws the
        // preview frame, so a transition change shows at once.
        List<MediaTrack> mainTracks = ActionManager.getInstance().getListener().getMainTracks();
        TrackActionManager.getInstance().addMainTrack(mainTracks);
        ActionManager.getInstance().getListener().updateCurrentFrame();
    }

    private void updateSeekBar(double duration) {
        // Converts seconds to percent of maxDuration, truncating; for example, 0.75 s of 2.0 s
        // gives 37.
        mSeekBar.setProgress((int) (duration / maxDuration * 100));
        tvDuration.setText(String.format("%.1fs", duration));
    }
}
