/*
 * Shows a sticker picker: a horizontal row of category titles above a four-column grid of
 * stickers, filled from a network request run on a background executor. Picking a title swaps the
 * grid to that category's list. Picking a sticker resolves its local path under the app's external
 * "resource/sticker" folder, downloads and unzips it first if that path is missing, and then adds
 * it as a sticker track through ActionManager's listener. Background results reach the UI as
 * REQUEST_FINISH and DOWNLOAD_FINISH messages on the handler, so adapter and track updates do not
 * run on the worker threads. The submit button reports completion to the host listener.
 */
package com.quaveren.edit.sticker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.adapter.StickerAdapter;
import com.quaveren.edit.adapter.TitleAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.listener.OnFragmentActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.sxedit.SXStickerTrack;
import com.quaveren.sxedit.SXTrack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerFragment extends BaseFragment<OnActionClickListener> implements OnActionClickListener, OnFragmentActionListener {

    /**
     * Maps each category title to its sticker list. The network result replaces it wholesale, and
     * it is read by title when the handler fills the grid or a title is clicked.
     */
    private HashMap<String, List<ActionItem>> itemArrayMap = new HashMap<>();

    private TitleAdapter titleAdapter;
    private StickerAdapter adapter;
    private RecyclerView mTitle_recycler;
    private RecyclerView mItem1_recycler;

    private String folderName;
    private String downloadPath;

    private ArrayList<ActionItem> itemArrayList;
    private ArrayList<String> titleList;

    private ImageView iv_submit;

    private static final int REQUEST_FINISH = 1001;
    private static final int DOWNLOAD_FINISH = 1002;

    /**
     * Built with the no-argument constructor, so it delivers to the looper of the thread that
     * constructs the fragment, and both workers post here instead of touching views.
     * REQUEST_FINISH selects the first title and shows its list; DOWNLOAD_FINISH carries the
     * sticker path in msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FINISH:
                    titleAdapter.updateData(titleList);
                    titleAdapter.setSelectedPosition(0);
                    adapter.updateData(itemArrayMap.get(titleList.get(0)));
                    break;
                case DOWNLOAD_FINISH:
                    String stickerPath = (String) msg.obj;
                    addSticker(stickerPath);
                    break;
            }
        }
    };

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_sticker;
    }

    @Override
    protected void initView() {
        // Stickers are downloaded and unzipped into this folder, and onActionClick checks it for
        // an existing file before downloading.
        downloadPath = getActivity().getExternalFilesDir("resource").getAbsolutePath() + "/sticker";
        mTitle_recycler = (RecyclerView) mRootView.findViewById(R.id.title_recycler);
        mItem1_recycler = (RecyclerView) mRootView.findViewById(R.id.item1_recycler);

        iv_submit = (ImageView) mRootView.findViewById(R.id.iv_submit);

        titleList = new ArrayList<>();

        // The list starts with one fixed title before it is passed to getDataList, and the handler
        // later uses titleList.get(0) as the default category.
        titleList.add("自定义");

        titleAdapter = new TitleAdapter(mActivity);
        titleAdapter.setActionClickListener(this);
        mTitle_recycler.setAdapter(titleAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mTitle_recycler.setLayoutManager(linearLayoutManager);

        adapter = new StickerAdapter(mActivity);
        adapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(adapter);

        GridLayoutManager gridManager = new GridLayoutManager(mActivity,4);

        mItem1_recycler.setLayoutManager(gridManager);

        // An IOException here is only printed, so REQUEST_FINISH is never sent and the grid stays
        // empty.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    itemArrayMap = OkHttpPool.getDataList(13, titleList, false, false);
                    handler.sendEmptyMessage(REQUEST_FINISH);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // Sends a synthetic action with id "sticker_selected" to the host listener; when no
        // listener is set the click does nothing.
        iv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ActionItem actionItem = new ActionItem("完成", R.drawable.icon_wancheng);
                    actionItem.id = "sticker_selected";
                    listener.onActionClick(actionItem);
                }
            }
        });

        //拦截fragment的点击事件
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onActionClick(ActionItem item) {
        // Title items arrive with actionType "text" and switch the grid to the list stored under
        // their actionName. Every other actionType is treated as a resource key whose zip name,
        // from OkHttpPool.getZipName, names the local file.
        switch (item.actionType) {
            case "text":
                adapter.updateData(itemArrayMap.get(item.actionName));
                break;
            default:
                File file = new File(downloadPath, OkHttpPool.getZipName(item.actionType));
                String stickerPath = file.getAbsolutePath();
                // When the path already exists the sticker is added right away. Otherwise the
                // download listener unzips into downloadPath and posts that same path to the
                // handler, so addSticker runs on the handler's thread; a failed download does
                // nothing.
                if (!file.exists()) {
                    OkHttpPool.download(item.actionType, downloadPath, new OkHttpPool.DownloadListener() {
                        @Override
                        public void onSuccess(File path) {
                            OkHttpPool.unZipFile(path, downloadPath, true);
                            Message message = handler.obtainMessage();
                            message.what = DOWNLOAD_FINISH;
                            message.obj = stickerPath;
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
                    addSticker(stickerPath);
                }
                break;
        }
    }

    /**
     * A null track from addStickerTrack is reported with a toast and nothing else changes. On
     * success the frame is redrawn and the text and sticker groups are rebuilt. The new track is
     * selected last, so it is already in the rebuilt groups.
     */
    private void addSticker(String stickerPath) {
        SXStickerTrack track = ActionManager.getInstance().getListener().addStickerTrack(stickerPath);
            if (track != null) {
                //更新时间线
                ActionManager.getInstance().getListener().updateCurrentFrame();
                //刷新轨道
                TrackActionManager.getInstance().addTrackGroup(ActionManager.getInstance().getListener().getTextStickerGroups(), 2);
                //选中新添加的轨道
                TrackActionManager.getInstance().onTrackSelect(track, false);
            } else {
                ToastUtil.showToast(getContext(), "轨道层级超过限制，添加失败");
            }
    }

    @Override
    public void onTrackSelect(SXTrack track, boolean longClick) {
        // A plain selection hides the detail panel, while a long click leaves it open.
        if (longClick) {
            track.getType();
        } else {
            TrackActionManager.getInstance().hideDetailFragment();
        }

    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onTrackRemove(SXTrack track) {

    }
}
