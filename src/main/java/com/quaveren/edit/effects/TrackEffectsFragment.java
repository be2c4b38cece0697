/*
 * Lets the user pick a video effect for the currently selected media track from a catalog fetched
 * in the background, then applies it. initView builds a horizontal title list and a four-column
 * item grid, remembers the track's first existing video effect, and starts the fetch; the handler
 * then fills both lists on its own looper. Clicking a title swaps the grid contents. Clicking an
 * item resolves a local resource file, downloading and unzipping it first when absent, and hands
 * the path to applyEffect. The videoEffect field decides whether a pick replaces an existing
 * effect's resource or adds a new effect.
 */
package com.quaveren.edit.effects;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.EffectsAdapter;
import com.quaveren.edit.adapter.TitleImageAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXResource;
import com.quaveren.sxedit.SXVideoEffect;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXResourceType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackEffectsFragment extends BaseFragment<OnActionClickListener> implements OnActionClickListener {

    /**
     * Message codes for handler: REQUEST_FINISH follows the catalog fetch, and DOWNLOAD_FINISH
     * follows an unzipped download, with the resource path carried in msg.obj.
     */
    private static final int REQUEST_FINISH = 1001;
    private static final int DOWNLOAD_FINISH = 1002;
    private RecyclerView mTitle_recycler, mItem1_recycler;
    private final String folderName = "视频特效";
    private TitleImageAdapter titleAdapter;

    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * Items keyed by title name; the background fetch replaces the whole map, so readers should
     * wait for REQUEST_FINISH.
     */
    private HashMap<String, List<ActionItem>> itemArrayMap = new HashMap<>();
    private ArrayList<ActionItem> itemArrayList;
    private EffectsAdapter adapter;
    /**
     * First video effect already on the selected track when the view was built, or null; while
     * set, picks swap its resource instead of adding a new effect.
     */
    private SXVideoEffect videoEffect;


    private ImageView iv_submit;
    private ImageView iv_cancel;
    private String downloadPath;

    /**
     * Runs on the looper this handler was created on, so adapter updates happen there rather than
     * on the network or download thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case REQUEST_FINISH:
                    // Relies on the fetch having filled titleList with at least one title; e.g.
                    // titles [A, B] select A and show A's items.
                    titleAdapter.updateData(titleList);
                    titleAdapter.setSelectedPosition(0);
                    adapter.updateData(itemArrayMap.get(titleList.get(0)));
                    break;
                case DOWNLOAD_FINISH:
                    String path = (String) msg.obj;
                    applyEffect(path);
                    break;
            }
        }
    };


    @Override
    protected void initArguments(Bundle arg) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_effect;
    }


    @Override
    protected void initView() {
        // Effect archives are unzipped into this folder, and onActionClick looks here for an
        // existing copy before downloading.
        downloadPath = getActivity().getExternalFilesDir("resource").getAbsolutePath() + "/effects";
        mTitle_recycler = mRootView.findViewById(R.id.title_recycler);
        mItem1_recycler = mRootView.findViewById(R.id.item1_recycler);

        iv_submit = mRootView.findViewById(R.id.iv_submit);
        iv_cancel = mRootView.findViewById(R.id.iv_cancel);
        titleAdapter = new TitleImageAdapter(mActivity);
        titleAdapter.setActionClickListener(this);
        mTitle_recycler.setAdapter(titleAdapter);


        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mTitle_recycler.setLayoutManager(layoutManager);

        adapter = new EffectsAdapter(mActivity);
        adapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(adapter);
        GridLayoutManager layoutManager1 = new GridLayoutManager(mActivity, 4);
        mItem1_recycler.setLayoutManager(layoutManager1);
        // The selected track must be an SXMediaTrack or this cast fails; only the first of its
        // video effects is kept for replacement.
        List<SXVideoEffect> videoEffects = ((SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack()).getVideoEffects();
        if (videoEffects != null && videoEffects.size() > 0) {
            videoEffect = videoEffects.get(0);
        }
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // titleList is passed in and read afterwards by the handler, so this call is
                    // expected to fill it with the titles that key the returned map. On
                    // IOException only the stack trace is printed and both lists stay empty.
                    itemArrayMap = OkHttpPool.getDataList(7, titleList, false, false);
                    handler.sendEmptyMessage(REQUEST_FINISH);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void checkSelection(List<ActionItem> actionItems) {
        if (videoEffect != null) {
            String resourcePath = videoEffect.getResource().getResourcePath();
            if (TextUtils.isEmpty(resourcePath)) return;
            for (int j = 0; j < actionItems.size(); j++) {
                if (!TextUtils.isEmpty(actionItems.get(j).actionType)
                        && resourcePath.equals(downloadPath + "/" + OkHttpPool.getZipName(actionItems.get(j).actionType))) {
                    adapter.setSelectedPosition(j);
                    return;
                }
            }
        }
    }

    @Override
    protected void onLazyLoad() {
    }


    @Override
    protected void initListener() {
        // Reports completion to the parent listener with a synthetic item whose id marks an effect
        // selection.
        iv_submit.setOnClickListener(v -> {
            if (listener != null) {
                ActionItem item = new ActionItem("完成", R.drawable.icon_wancheng);
                item.id = "effect_selected";
                listener.onActionClick(item);
            }
        });

        iv_cancel.setOnClickListener(v -> {
            ToastUtil.showToast(getContext(), "取消特效");
        });

        mRootView.setOnClickListener(v -> {
            //防止关闭
        });

        // The host activity must be an EditActivity; this opens the feature's video through its
        // showVideoFragment.
        mRootView.findViewById(R.id.video).setOnClickListener((v) -> {
            EditActivity activity = (EditActivity) getActivity();
            activity.showVideoFragment("http://static.sdk-media.example/2021/04/15/16/34/剪辑SDK——视频特效.mp4");
        });

        // Acts only when an effect was found at init: removes it from the selected track by id,
        // redraws the frame, drops the reference and leaves through back navigation.
        mRootView.findViewById(R.id.remove_filter).setOnClickListener((v) -> {
            if (videoEffect != null) {
                TrackActionManager trackActionManager = TrackActionManager.getInstance();
                SXMediaTrack mainTrack = ((SXMediaTrack) trackActionManager.getCurrentSelectTrack());
                mainTrack.removeVideoEffect(videoEffect.getEffectId());
                ActionManager.getInstance().getListener().updateCurrentFrame();
                videoEffect = null;
                mActivity.onBackPressed();
            }
        });

    }


    /**
     * A title click carries actionType "text", and its actionName keys itemArrayMap; any other
     * actionType is a resource key whose zip name locates the effect under downloadPath.
     */
    @Override
    public void onActionClick(ActionItem item) {
        switch (item.actionType) {
            case "text":
                adapter.updateData(itemArrayMap.get(item.actionName));
                break;
            default:
                // The path is computed before any download, so it names where the unzipped
                // resource is expected; onSuccess unzips into downloadPath and posts this same
                // path.
                File file = new File(downloadPath, OkHttpPool.getZipName(item.actionType));
                String path = file.getAbsolutePath();
                if (!file.exists()) {
                    OkHttpPool.download(item.actionType, downloadPath, new OkHttpPool.DownloadListener() {
                        @Override
                        public void onFail(Exception e) {

                        }

                        @Override
                        public void onSuccess(File file) {
                            OkHttpPool.unZipFile(file, downloadPath, true);
                            // Applying is posted to handler instead of done here, since the
                            // download callback may run off the handler's thread.
                            Message message = handler.obtainMessage();
                            message.what = DOWNLOAD_FINISH;
                            message.obj = path;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    });
                } else {
                    applyEffect(path);
                }
                break;
        }
    }


    /**
     * With a remembered effect only its resource is swapped to the new path; otherwise a new
     * effect is added to the selected track, set to follow the whole process and the frame
     * redrawn, with a toast if adding returns null. In every case the detail panel is hidden
     * afterwards.
     */
    private void applyEffect(String path) {
        if (videoEffect != null) {
            SXResource resource = new SXResource(SXResourceType.VideoEffect, path);
            videoEffect.setResource(resource);
        } else {
            SXMediaTrack mainTrack = ((SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack());
            SXVideoEffect effect = mainTrack.addVideoEffect(path, 3, 0);
            if (effect != null) {
                effect.setEffectFollowType(SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS);
                ActionManager.getInstance().getListener().updateCurrentFrame();
            } else {
                ToastUtil.showToast(getContext(), "添加失败");
            }
        }
        TrackActionManager.getInstance().hideDetailFragment();

    }

}
