/*
 * Lets the user pick and tune one filter on the currently selected media track. On setup it takes
 * the track's first filter, if any, as the effect being edited, and fetches the filter catalogue
 * on a network thread; the result returns through the handler, which fills the category strip and
 * shows the first category's items. Tapping a category swaps the item list, and tapping an item
 * applies an already unpacked filter folder or downloads and unzips it first, again returning
 * through the handler. The seek bar edits the effect's alpha as a percentage, and each change
 * redraws the current frame through the action listener.
 */
package com.quaveren.edit.filter;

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
import com.quaveren.edit.adapter.FilterAdapter;
import com.quaveren.edit.adapter.TitleImageAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.sxedit.SXFilterEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXResource;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXResourceType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaFilterFragment extends BaseFragment implements OnActionClickListener, View.OnClickListener {
    private View seekbarGroup;
    private RecyclerView mItem1_recycler,titleRecycler;
    private ArrayList<ActionItem> itemArrayList;
    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * Items per category title, replaced as a whole by the catalogue fetch, which also fills
     * titleList; the order of titleList is the order of the category strip.
     */
    private HashMap<String,List<ActionItem>> itemArrayMap = new HashMap<>();
    private FilterAdapter adapter;
    private TitleImageAdapter titleAdapter;
    /**
     * Message codes for the handler: the catalogue fetch has finished, or a filter archive has
     * been downloaded and unpacked.
     */
    private static final int REQUEST_FINISH = 1001;
    private static final int DOWNLOAD_FINISH = 1002;
    private String folderName = "滤镜";

    private SXMediaTrack track;
    private SXFilterEffect effect;
    private SeekBar mSeekBar;
    private TextView textViewSeekBar;

    /**
     * Folder inside the app's external "resource" directory where filter archives are downloaded
     * and unpacked; set in initView before any item can be tapped.
     */
    private String downloadPath;

    /**
     * Bound to the thread that creates the fragment, so results from the network thread and
     * download callbacks reach the adapters and views through messages posted here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case REQUEST_FINISH:
                    titleAdapter.updateData(titleList);
                    // The first title is the default category; this needs the fetch to have
                    // returned at least one title.
                    adapter.updateData(itemArrayMap.get(titleList.get(0)));
                    adapter.setTitleName(titleList.get(0));

                    break;
                case DOWNLOAD_FINISH:
                    String filterPath = (String) message.obj;
                    filter(filterPath);
                    break;
            }
        }
    };


    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected int initRootView() {

        return R.layout.fragment_media_filter;
    }

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected void initView() {
        // Also used by onActionClick to check whether a filter is already on disk.
        downloadPath = getActivity().getExternalFilesDir("resource").getAbsolutePath() + "/filter";
        seekbarGroup = findViewById(R.id.group_seekbar);
        mItem1_recycler = mRootView.findViewById(R.id.item1_recycler);
        titleRecycler = (RecyclerView)mRootView.findViewById(R.id.title_recycler);
        showItem1();

        findViewById(R.id.tv_applyall).setOnClickListener(this);
        findViewById(R.id.iv_submit).setOnClickListener(this);
        textViewSeekBar = mRootView.findViewById(R.id.tv_seekbar_start);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar.setMax(100);
        // The selected track is cast to a media track, and only its first filter is edited here;
        // further filters are left untouched.
        track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        List<SXFilterEffect> videoFxList = track.getFilters();
        if (videoFxList != null && videoFxList.size() > 0) {
            effect = videoFxList.get(0);
        }

        // With no filter there is nothing to weight, so the strength controls stay hidden.
        seekbarGroup.setVisibility(effect == null ? View.GONE : View.VISIBLE);
        if(effect != null){
            // Alpha runs 0 to 1 and the bar 0 to 100, e.g. alpha 0.75 shows as 75.
            mSeekBar.setProgress((int) (effect.getAlpha() * 100));
            textViewSeekBar.setText((int)(effect.getAlpha() * 100) + "");
        }

        // The catalogue request runs off the main thread; on IOException no message is posted, so
        // both lists stay empty.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    itemArrayMap = OkHttpPool.getDataList(14,titleList, false,false);
                    handler.sendEmptyMessage(REQUEST_FINISH);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    protected void initListener() {
        // An empty click listener makes the root clickable, so taps on the panel are consumed
        // rather than passed to views beneath it.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags write back; the setProgress calls in initView and filter report
                // false here. Progress 40 sets alpha 0.4.
                if (b) {
                    if (effect != null) {
                        effect.setAlpha(i / 100.0f);
                        ActionManager.getInstance().getListener().updateCurrentFrame();
                        textViewSeekBar.setText("" + i);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mRootView.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditActivity)(getActivity())).showVideoFragment("http://static.video-host.example/2021/04/15/16/34/剪辑SDK——滤镜.mp4");
            }
        });

        mRootView.findViewById(R.id.remove_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFilter();
            }
        });
    }

    @Override
    public void onActionClick(ActionItem action) {
        // "text" items are category titles; any other action type is taken as the resource key of
        // a filter to apply. A title with an empty name also clears the current filter.
        switch (action.actionType){
            case "text":
                adapter.updateData(itemArrayMap.get(action.actionName));
                adapter.setTitleName(action.actionName);
                if(TextUtils.isEmpty(action.actionName)){
                    removeFilter();
                }
                break;
            default:
                // The local path comes from downloadPath plus the zip name for the key, and its
                // existence is taken to mean the filter is already unpacked; the path is computed
                // before downloading so the callback can post it.
                File file = new File(downloadPath, OkHttpPool.getZipName(action.actionType));
                String filterPath = file.getAbsolutePath();
                if(!file.exists()){
                    OkHttpPool.download(action.actionType, downloadPath, new OkHttpPool.DownloadListener() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSuccess(File zipfile) {
                            // After unpacking, posting through the handler makes filter run on the
                            // handler's thread, where it can touch the seek bar.
                            OkHttpPool.unZipFile(zipfile,downloadPath,true);
                            Message msg = handler.obtainMessage();
                            msg.what = DOWNLOAD_FINISH;
                            msg.obj = filterPath;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFail(Exception e) {

                        }
                    });
                }else{
                    filter(filterPath);
                }
        }
    }

    /**
     * An empty path removes the filter; an existing effect gets its resource swapped so its alpha
     * is kept; otherwise a new filter is added with the given arguments and set to follow the
     * whole process.
     */
    private void filter(String filterPath) {
        if(TextUtils.isEmpty(filterPath)){
            removeFilter();
        }else{
            if (effect != null) {
                SXResource resource = new SXResource(SXResourceType.Filter, filterPath);
                effect.setResource(resource);
            } else {
                effect = track.addFilter(filterPath, 3.0, 0);
                if (effect != null) {
                    effect.setEffectFollowType(SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS);
                }
            }
        }

        // Syncs the bar with the alpha of the effect now held, whether reused or newly added.
        if(effect != null){
            mSeekBar.setProgress((int) (effect.getAlpha() * 100));
            textViewSeekBar.setText((int)(effect.getAlpha() * 100) + "");
        }

        seekbarGroup.setVisibility("".equals(filterPath) ? View.GONE : View.VISIBLE);
        ActionManager.getInstance().getListener().updateCurrentFrame();
    }


    /**
     * The highlighted item is cleared even when no filter is held; removal from the track, the
     * redraw and hiding the bar only happen when an effect exists, and the field is nulled so the
     * next pick adds a new filter.
     */
    private void removeFilter(){
        adapter.setSelectedItemName("");
        if (effect != null) {
            track.removeFilter(effect.getEffectId());
            effect = null;

            ActionManager.getInstance().getListener().updateCurrentFrame();
            seekbarGroup.setVisibility(View.GONE);
        }

    }

    /**
     * Both lists scroll horizontally; the title adapter starts with the still empty titleList and
     * is refilled when the fetch completes.
     */
    private void showItem1(){
        adapter = new FilterAdapter(mActivity);
        adapter.setActionClickListener(this);
        titleAdapter = new TitleImageAdapter(mActivity);
        titleAdapter.updateData(titleList);
        titleAdapter.setActionClickListener(this);


        mItem1_recycler.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,RecyclerView.HORIZONTAL,false);
        mItem1_recycler.setLayoutManager(linearLayoutManager);

        titleRecycler.setAdapter(titleAdapter);
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(mActivity,RecyclerView.HORIZONTAL,false);
        titleRecycler.setLayoutManager(titleLayoutManager);

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_submit) {
            TrackActionManager.getInstance().hideDetailFragment();
        } else if (id == R.id.tv_applyall) {
            applyToAll();
        }
    }

    /**
     * Hands the current effect, which may be null when no filter is set, to the listener to apply
     * across all media tracks, then redraws the frame.
     */
    private void applyToAll() {
        ActionManager.getInstance().getListener().applyFilterToAllMediaTrack(effect);
        ActionManager.getInstance().getListener().updateCurrentFrame();
    }
}
