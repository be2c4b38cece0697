/*
 * Lets the user choose, time and apply a transition for one track of the main editing group,
 * identified by the "id" argument. A network-thread request fills titleList and a map of item
 * lists. The main-thread handler then fills the two horizontal lists and marks the item that
 * matches the track's current transition. Choosing an item downloads and unzips its package into
 * downloadPath when absent, then adds the transition at half the allowed duration, which the seek
 * bar can rescale. Every change is followed by updateMainTracks so the track views and preview
 * frame stay in step.
 */
package com.quaveren.edit.transition;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.TitleAdapter;
import com.quaveren.edit.adapter.TransitionItemAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频转场 片段
 */
public class TransitionFragment extends BaseFragment implements OnActionClickListener {

    /**
     * Message codes for handler: the list request finished, one transition package finished
     * downloading, or the apply-to-all package finished downloading. The two download codes carry
     * the unzipped resource path in obj.
     */
    private static final int REQUEST_FINISH = 1001;
    private static final int DOWNLOAD_FINISH = 1002;
    private static final int DOWNLOAD_FINISH_ALL = 1003;

    private RecyclerView mTitle_recycler;
    private RecyclerView mItem1_recycler;
    private TitleAdapter titleAdapter;
    private TransitionItemAdapter adapter;
    private SeekBar mSeekBar;
    private ImageView mIv_submit;
    private final String folderName = "视频转场";
    /**
     * Filled during the network request and used as the ordered titles; its entries also serve as
     * keys into itemArrayMap.
     */
    private ArrayList<String> titleList = new ArrayList<>();
    private HashMap<String, List<ActionItem>> itemArrayMap = new HashMap<>();
    private ArrayList<ActionItem> itemArrayList;
    /**
     * Holds the actionType of the last chosen item, or is empty after choosing the none entry. The
     * apply-all button reads it to decide between removing and applying.
     */
    private String path = "";
    //durationSeekBar
    private View seekbarGroup;
    private TextView tvDuration;

    private SXMediaTrack track;
    private SXTrackGroup mainGroup;
    private String trackId;
    /**
     * Upper bound in seconds for this track's transition, from getMaxTransitionDuration; seek bar
     * progress 0–100 maps linearly onto 0..maxDuration.
     */
    private double maxDuration;
    /**
     * Directory where transition packages are unzipped; resource paths are built as downloadPath
     * plus the zip name.
     */
    private String downloadPath;

    @Override
    protected void initArguments(Bundle arguments) {
        // initView looks up the edited track by this id, so it has to be set before initView runs.
        trackId = arguments.getString("id");
    }

    @Override
    protected void initView() {
        downloadPath = getActivity().getExternalFilesDir("resource").getAbsolutePath() + "/transition";
        mTitle_recycler = (RecyclerView) mRootView.findViewById(R.id.title_recycler);
        mItem1_recycler = (RecyclerView) mRootView.findViewById(R.id.item1_recycler);
        mSeekBar = (SeekBar) mRootView.findViewById(R.id.seekBar);
        mIv_submit = (ImageView) mRootView.findViewById(R.id.iv_submit);

        titleAdapter = new TitleAdapter(mActivity);
        titleAdapter.setActionClickListener(this);
        mTitle_recycler.setAdapter(titleAdapter);
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mTitle_recycler.setLayoutManager(titleLayoutManager);

        seekbarGroup = findViewById(R.id.group_seekbar);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        // The track comes from the shared main group and is cast to SXMediaTrack; later calls
        // change it in place.
        mainGroup = ActionManager.getInstance().getListener().getMainGroup();
        SXTrack sxTrack = mainGroup.getTrack(trackId);
        track = (SXMediaTrack) sxTrack;
        maxDuration = getMaxTransitionDuration(track);
        // The duration controls are shown at start only when a transition already exists, set to
        // its current length; otherwise they keep the layout's visibility until an item is
        // applied.
        if (track.hasTransition()) {
            double transitionDuration = track.getTransitionDuration();
            seekbarGroup.setVisibility(View.VISIBLE);
            updateSeekBar(transitionDuration);
        }

        adapter = new TransitionItemAdapter(mActivity);
        adapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mItem1_recycler.setLayoutManager(layoutManager);

        // title list
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the network executor, and results reach the views through handler.
                    // Handler reads titleList.get(0), so this call is expected to leave at least
                    // one title. An IOException is only printed, leaving the lists empty.
                    itemArrayMap = OkHttpPool.getDataList(6, titleList, true, false);
                    handler.sendEmptyMessage(REQUEST_FINISH);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Highlights the item whose unzipped path equals the track's current transition resource,
     * comparing it against downloadPath/zipName(actionType). Items with an empty actionType are
     * skipped and no match selects position 0. An empty resource path leaves the selection
     * untouched.
     */
    private void checkSelection(List<ActionItem> list) {
        String resourcePath = track.getTransitionResource().getResourcePath();
        if (TextUtils.isEmpty(resourcePath)) return;
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.isEmpty(list.get(i).actionType)) {
                continue;
            }
            if (resourcePath.equals(downloadPath + "/" + OkHttpPool.getZipName(list.get(i).actionType))) {
                adapter.setSelectedPosition(i);
                return;
            }
        }
        adapter.setSelectedPosition(0);
    }

    /**
     * Limits the transition to the shorter of this track and the next one: a 5s track followed by
     * a 3s track gives 3.0. With no next track, the track's own duration is used.
     */
    private double getMaxTransitionDuration(SXTrack track) {
        double duration = track.getDuration();
        SXTrack nextTrack = mainGroup.findNextTrack(track.getTrackId());
        return nextTrack != null ? Math.min(duration, nextTrack.getDuration()) : duration;
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_edit_transition;
    }

    @Override
    protected void initListener() {
        // An empty listener makes the root clickable, so taps on its blank area are consumed here.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // b is true only for user drags, so the setProgress in updateSeekBar never writes
                // the duration back. Example: progress 50 with maxDuration 4.0 gives 2.0 and shows
                // "2.0s".
                if (b) {
                    double duration = i / 100f * maxDuration;
                    tvDuration.setText(String.format("%.1fs", duration));

                    // Sets the length on the track directly and redraws only the current frame,
                    // without rebuilding the tracks.
                    track.setTransitionDuration(duration);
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
                // Rebuilds the track views before closing the detail panel.
                updateMainTracks();
                TrackActionManager.getInstance().hideDetailFragment();
            }
        });

        findViewById(R.id.tv_applyall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消转场
                if (TextUtils.isEmpty(path)) {
                    // An empty path means no transition is chosen, so every track in the main
                    // group loses its transition before the panel is left.
                    for (SXTrack sxTrack : mainGroup.getTracks()) {
                        SXMediaTrack mTrack = (SXMediaTrack) sxTrack;
                        mTrack.removeTransition();
                    }
                    updateMainTracks();
                    mActivity.onBackPressed();
                } else {
                    // The package is keyed by the chosen actionType. If its unzipped file exists
                    // it is applied at once; otherwise it is downloaded, unzipped and applied on
                    // the handler's thread via DOWNLOAD_FINISH_ALL. Download failures do nothing.
                    File transitionFile = new File(downloadPath, OkHttpPool.getZipName(path));
                    String resource = transitionFile.getAbsolutePath();
                    if (transitionFile.exists()) {
                        //addTransition
                        applyTransitionToAll(resource);
                    } else {
                        OkHttpPool.download(path, downloadPath, new OkHttpPool.DownloadListener() {
                            @Override
                            public void onSuccess(File f) {
                                OkHttpPool.unZipFile(f, downloadPath, true);
                                Message message = handler.obtainMessage();
                                message.what = DOWNLOAD_FINISH_ALL;
                                message.obj = resource;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onFail(Exception e) {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        });
                    }
                }

            }
        });

        mRootView.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoUrl = "http://static.media.example/2021/04/15/16/35/剪辑SDK——视频转场.mp4";

                ((EditActivity) getActivity()).showVideoFragment(videoUrl);
            }
        });
    }

    /**
     * Adds the transition at half of maxDuration, for example 1.5s when maxDuration is 3.0, which
     * puts the seek bar at 50. It then shows the controls and rebuilds the tracks.
     */
    private void applyTransition(String resourcePath) {
        seekbarGroup.setVisibility(View.VISIBLE);
        double videoDuration = maxDuration / 2;
        ActionManager.getInstance().getListener().addTransition(track, resourcePath, videoDuration);
        updateSeekBar(videoDuration);
        updateMainTracks();
    }

    /**
     * Every track gets half of its own bound from getMaxTransitionDuration; the last track has no
     * next track and gets none. updateSeekBar and updateMainTracks run once per track inside the
     * loop.
     */
    private void applyTransitionToAll(String resource) {
        for (SXTrack sxTrack : mainGroup.getTracks()) {
            SXMediaTrack mTrack = (SXMediaTrack) sxTrack;
            if (mainGroup.findNextTrack(mTrack.getTrackId()) == null) continue;
            double videoDuration = getMaxTransitionDuration(mTrack) / 2;
            ActionManager.getInstance().getListener().addTransition(mTrack, resource, videoDuration);
            updateSeekBar(videoDuration);
            updateMainTracks();
        }
        // Leaves the panel once all tracks are handled, as the remove-all branch does.
        mActivity.onBackPressed();
    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        // An actionType of "text" marks a title entry, which swaps the item list; any other
        // actionType is a transition entry.
        switch (actionItem.actionType) {
            case "text":
                // The title's actionName is the key into itemArrayMap.
                adapter.updateData(itemArrayMap.get(actionItem.actionName));
                checkSelection(itemArrayMap.get(actionItem.actionName));
                break;
            default:
                // The entry named 无 removes the transition and hides the duration controls.
                if ("无".equals(actionItem.actionName)) {
                    //取消转场
                    path = "";
                    track.removeTransition();
                    seekbarGroup.setVisibility(View.GONE);
                    updateMainTracks();
                } else {
                    // The local path is the unzipped resource's absolute path and is passed to
                    // applyTransition. The field this.path keeps the actionType for apply-all.
                    File transitionFile = new File(downloadPath, OkHttpPool.getZipName(actionItem.actionType));
                    String path = transitionFile.getAbsolutePath();
                    this.path = actionItem.actionType;
                    if (!transitionFile.exists()) {
                        // Downloads and unzips off the main thread, then posts DOWNLOAD_FINISH so
                        // applyTransition runs on the handler's thread. onFail does nothing, so
                        // the track stays unchanged.
                        OkHttpPool.download(actionItem.actionType, downloadPath, new OkHttpPool.DownloadListener() {
                            @Override
                            public void onSuccess(File f) {
                                OkHttpPool.unZipFile(f, downloadPath, true);
                                Message message = handler.obtainMessage();
                                message.what = DOWNLOAD_FINISH;
                                message.obj = path;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onFail(Exception e) {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        });
                    } else {
                        applyTransition(path);
                    }
                }
        }
    }

    /**
     * Refreshes the main group, hands its media tracks to TrackActionManager for display, then
     * redraws the preview frame; it runs after every transition change.
     */
    private void updateMainTracks() {
        ActionListener actionListener = ActionManager.getInstance().getListener();
        actionListener.updateMainGroup();
        List<SXMediaTrack> mainTracks = actionListener.getMainTracks();
        TrackActionManager.getInstance().addMainTrack(mainTracks);
        ActionManager.getInstance().getListener().updateCurrentFrame();
    }

    private void updateSeekBar(double videoDuration) {
        // Converts seconds back to 0–100 progress, truncating: 1.0s of 3.0s gives 33.
        mSeekBar.setProgress((int) (videoDuration / maxDuration * 100));
        tvDuration.setText(String.format("%.1fs", videoDuration));
    }

    @Override
    protected void onLazyLoad() {

    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. Background work posts here so the views are touched on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the titles, loads the first title's items and marks the current transition
                // among them.
                case REQUEST_FINISH:
                    titleAdapter.updateData(titleList);
                    adapter.updateData(itemArrayMap.get(titleList.get(0)));
                    checkSelection(itemArrayMap.get(titleList.get(0)));
                    break;
                case DOWNLOAD_FINISH:
                    applyTransition((String) msg.obj);
                    break;
                case DOWNLOAD_FINISH_ALL:
                    applyTransitionToAll((String) msg.obj);
                    break;
            }
        }
    };

}
