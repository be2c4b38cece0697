/*
 * Bottom panel for picking a video effect on the main track. initView builds a horizontal category
 * list and a four-column grid, then loads category names and their items on a network thread and
 * posts REQUEST_FINISH so both lists are filled on the main thread. Tapping a category swaps the
 * grid contents; tapping an item downloads and unzips its package if it is not cached, then
 * applyEffect either replaces the resource of the effect being edited or adds a new effect at the
 * playhead. The submit button reports completion to the host, and the remove button deletes the
 * selected effect.
 */
package com.quaveren.edit.effects;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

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
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXResource;
import com.quaveren.sxedit.SXVideoEffect;
import com.quaveren.sxedit.types.SXResourceType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for both adapters, so onActionClick receives category taps and
 * effect-item taps alike.
 */
public class EffectsFragment extends BaseFragment<OnActionClickListener> implements OnActionClickListener {

    private EffectsAdapter adapter;
    private TitleImageAdapter titleAdapter;
    private RecyclerView mTitle_recycler;
    private RecyclerView mItem1_recycler;
    private ImageView iv_submit;
    private ImageView iv_cancel;
    private String downloadPath;
    /**
     * Effect being edited; set from the timeline selection in initView or by applyEffect. Null
     * means the next pick adds a new effect.
     */
    private SXVideoEffect videoEffect;
    private final String folderName = "视频特效";
    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * Category name to its items; replaced wholesale by the network result, so it stays empty
     * until REQUEST_FINISH.
     */
    private HashMap<String, List<ActionItem>> itemArrayMap = new HashMap<>();
    private static final int REQUEST_FINISH = 1001;
    private static final int DOWNLOAD_FINISH = 1002;
    /**
     * Bound to the creating thread's looper, so work from background threads reaches the adapters
     * only through these messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FINISH:
                    // Selects and shows the first category; requires at least one category, since
                    // get(0) on an empty list throws.
                    titleAdapter.updateData(titleList);
                    titleAdapter.setSelectedPosition(0);
                    adapter.updateData(itemArrayMap.get(titleList.get(0)));
                    break;
                case DOWNLOAD_FINISH:
                    // msg.obj is the unzipped package path set in onActionClick.
                    applyEffect((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_effect;
    }

    @Override
    protected void initView() {
        // Downloaded packages are cached in an effects folder under the app's external files
        // resource directory.
        downloadPath = getActivity().getExternalFilesDir("resource").getAbsolutePath() + "/effects";
        mTitle_recycler = mRootView.findViewById(R.id.title_recycler);
        mItem1_recycler = mRootView.findViewById(R.id.item1_recycler);
        iv_submit = mRootView.findViewById(R.id.iv_submit);
        iv_cancel = mRootView.findViewById(R.id.iv_cancel);
        titleAdapter = new TitleImageAdapter(mActivity);
        titleAdapter.setActionClickListener(this);
        mTitle_recycler.setAdapter(titleAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mTitle_recycler.setLayoutManager(linearLayoutManager);

        // If an effect is already selected on the timeline, the panel edits that effect instead of
        // adding a new one.
        SXEffect effect = TrackActionManager.getInstance().getCurrentSelectEffect();
        if (effect != null) {
            videoEffect = (SXVideoEffect) effect;
        }

        adapter = new EffectsAdapter(mActivity);
        adapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 4);
        mItem1_recycler.setLayoutManager(gridLayoutManager);



        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // titleList is passed in and read afterwards by the REQUEST_FINISH handler; on
                    // IOException nothing is posted and both lists stay empty.
                    itemArrayMap = OkHttpPool.getDataList(7, titleList, false, false);
                    handler.sendEmptyMessage(REQUEST_FINISH);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        iv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The id effect_selected lets the host tell this submit apart from other
                    // completion actions.
                    ActionItem item = new ActionItem("完成", R.drawable.icon_wancheng);
                    item.id = "effect_selected";
                    listener.onActionClick(item);
                }
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(getContext(), "取消特效");
            }
        });
        // Setting a listener makes the panel background clickable, so taps on it are consumed
        // instead of reaching views beneath.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mRootView.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be EditActivity; it plays a video from a
                // fixed address.
                EditActivity activity = (EditActivity)getActivity();
                activity.showVideoFragment("http://static.example/2021/04/15/16/34/剪辑SDK——视频特效.mp4");
            }
        });
        mRootView.findViewById(R.id.remove_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the effect from the timeline model and from the main track, clears the
                // selection and closes the panel. With no effect being edited the tap does
                // nothing.
                if (videoEffect != null) {
                    TrackActionManager.getInstance().removeEffect(videoEffect);
                    ActionManager.getInstance().getListener().removeMainTrackEffect(videoEffect);
                    TrackActionManager.getInstance().cancelSelectEffectByClick();
                    videoEffect = null;
                    mActivity.onBackPressed();
                }


            }
        });
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onActionClick(ActionItem item) {
        // Category items carry ActionItem.text; any other actionType is the key of an effect
        // package.
        switch (item.actionType) {
            case ActionItem.text:
                adapter.updateData(itemArrayMap.get(item.actionName));
                break;
            default:
                // The cache check uses the zip name derived from the key, and the same path is
                // what gets applied after unzipping.
                File tagFile = new File(downloadPath, OkHttpPool.getZipName(item.actionType));
                String path = tagFile.getAbsolutePath();
                if (!tagFile.exists()) {
                    OkHttpPool.download(item.actionType, downloadPath, new OkHttpPool.DownloadListener() {
                        @Override
                        public void onSuccess(File downloadFile) {
                            // The apply step goes through the handler rather than running inside
                            // the download callback.
                            OkHttpPool.unZipFile(downloadFile, downloadPath, true);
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
                    // Already cached, so it is applied at once on the current thread.
                    applyEffect(path);
                }
        }
    }

    /**
     * Applies the package at path. It swaps the resource on the effect being edited, or adds a new
     * effect, starts it at the playhead, registers and selects it. In every case it hides the
     * detail panel at the end.
     */
    private void applyEffect(String path) {
        if (videoEffect != null) {
            SXResource resource = new SXResource(SXResourceType.VideoEffect, path);
            videoEffect.setResource(resource);
        } else {
            // Read before the add so the new effect starts where the playhead was; for example, a
            // playhead at 12.5 gives a start time of 12.5.
            double currentTime = ActionManager.getInstance().getListener().getCurrentTime();

            // A null return adds nothing, and only the panel is hidden.
            SXVideoEffect effect = ActionManager.getInstance().getListener().getMainTrack().addVideoEffect(path, 3, 0);
            if (effect != null) {
                effect.setStartTime(currentTime);
                videoEffect = effect;

                // When the level limit is reached the effect is removed from the main track again;
                // videoEffect is cleared and a toast is shown.
                if (TrackActionManager.getInstance().canBeAddEffect(effect)) {
                    TrackActionManager.getInstance().addEffect(effect);
                    TrackActionManager.getInstance().onEffectSelect(effect, false);
                    // Redraws the current frame so the new effect is visible without seeking.
                    ActionManager.getInstance().getListener().updateCurrentFrame();
                } else {
                    ActionManager.getInstance().getListener().getMainTrack().removeVideoEffect(effect.getEffectId());
                    videoEffect = null;
                    ToastUtil.showToast(getContext(), "已经超出最大层级，不能在当前位置添加");
                }
            }
        }
        TrackActionManager.getInstance().hideDetailFragment();
    }
}
