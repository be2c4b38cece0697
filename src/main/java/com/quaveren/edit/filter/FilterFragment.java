/*
 * Lets the user pick a filter from a catalog fetched in the background, apply it to the main track
 * and set its strength with a seek bar. getInstance stores the global flag and filter name as
 * arguments, which initArguments reads back. initView then builds the title and item lists, loads
 * the currently selected filter effect and its alpha, and starts the fetch, whose result the
 * handler displays. Item clicks resolve a local resource path, downloading and unzipping it first
 * if needed, and pass it to filter. The effect field is shared by filter, updateFilterAlpha and
 * removeFilter and decides between replacing a resource and adding a new filter.
 */
package com.quaveren.edit.filter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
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
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.sxedit.SXFilterEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXResource;
import com.quaveren.sxedit.types.SXResourceType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterFragment extends BaseFragment implements OnActionClickListener, View.OnClickListener {
    private RecyclerView mItem1_recycler, titleRecycler;
    private SeekBar mSeekBar;
    private String filterName;
    private View seekbarGroup;
    private boolean isMainGroupFilter;
    private static final String KEY_IS_MAIN_GROUP_FILTER = "is global filter";
    private static final String KEY_FILTER_NAME = "filter name";
    private final String folderName = "滤镜";


    private static final int REQUEST_FINISH = 1001;
    private static final int DOWNLOAD_FINISH = 1002;
    private ArrayList<String> titleList = new ArrayList<>();
    private HashMap<String, List<ActionItem>> itemArrayMap = new HashMap<>();
    private String downloadPath;

    /**
     * Filter being edited: the effect selected at init or the one filter added, null when none;
     * after filter runs it also decides whether the slider is shown.
     */
    private SXFilterEffect effect;

    private FilterAdapter adapter;
    private TitleImageAdapter titleAdapter;


    /**
     * Handles messages on its creation looper: REQUEST_FINISH shows the first fetched title's
     * items and gives the adapter that title's name, and DOWNLOAD_FINISH applies the unzipped path
     * carried in msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case REQUEST_FINISH:
                    titleAdapter.updateData(titleList);
                    adapter.updateData(itemArrayMap.get(titleList.get(0)));
                    adapter.setTitleName(titleList.get(0));
                    break;
                case DOWNLOAD_FINISH:
                    String path = (String) msg.obj;
                    filter(path);
                    break;
            }
        }
    };

    @Override
    protected int initRootView() {
        return R.layout.fragment_filter;
    }

    /**
     * Arguments travel in a Bundle so initArguments can read them back.
     */
    public static FilterFragment getInstance(boolean isGlobalFilter, String filterName) {
        FilterFragment fragment = new FilterFragment();
        Bundle arg = new Bundle();
        arg.putBoolean(KEY_IS_MAIN_GROUP_FILTER, isGlobalFilter);
        arg.putString(KEY_FILTER_NAME, filterName);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected void initArguments(Bundle arg) {
        isMainGroupFilter = arg.getBoolean(KEY_IS_MAIN_GROUP_FILTER);
        filterName = arg.getString(KEY_FILTER_NAME);
    }

    @Override
    protected void initView() {
        downloadPath = getActivity().getExternalFilesDir("resource").getAbsolutePath() + "/filter";
        // A global filter hides the apply-to-all option.
        if (this.isMainGroupFilter) {
            findViewById(R.id.group_apply_all).setVisibility(View.GONE);
        }
        // seekbarGroup has to be found before showItem1, which may make it visible.
        seekbarGroup = findViewById(R.id.group_seekbar);
        mItem1_recycler = mRootView.findViewById(R.id.item1_recycler);
        titleRecycler = mRootView.findViewById(R.id.title_recycler);
        showItem1();
        // Returning true consumes every touch on the root view, so touches on empty panel areas do
        // not reach the views underneath.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        findViewById(R.id.tv_applyall).setOnClickListener(this);
        findViewById(R.id.iv_submit).setOnClickListener(this);

        mSeekBar = findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is divided by 100, e.g. 75 gives alpha 0.75; only user drags apply
                    // it, so the setProgress call below does not write the alpha back.
                    updateFilterAlpha(progress / 100.f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The selected effect is cast to SXFilterEffect; when present the slider shows its alpha,
        // e.g. 0.5 sets progress 50, with the product truncated to an int.
        effect = (SXFilterEffect) TrackActionManager.getInstance().getCurrentSelectEffect();
        if (effect != null) {
            seekbarGroup.setVisibility(View.VISIBLE);
            float alpha = effect.getAlpha();
            mSeekBar.setProgress((int) (alpha * 100));
        }

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // titleList is passed in and read afterwards by the handler, so this call is
                    // expected to fill it with the titles that key the returned map; on
                    // IOException only the trace is printed.
                    itemArrayMap = OkHttpPool.getDataList(14, titleList,false,false);
                    handler.sendEmptyMessage(REQUEST_FINISH);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initListener() {
        mRootView.setOnClickListener((v) -> {
        });
        // Submitting only closes the detail panel, since the filter was already applied when its
        // item was clicked.
        findViewById(R.id.iv_submit).setOnClickListener(v -> TrackActionManager.getInstance().hideDetailFragment());
        mRootView.findViewById(R.id.video).setOnClickListener((v) -> {
            EditActivity activity = (EditActivity) getActivity();
            activity.showVideoFragment("http://static.sdk-media.example/2021/04/15/16/34/剪辑SDK——滤镜.mp4");
        });

        mRootView.findViewById(R.id.remove_filter).setOnClickListener((v) -> {
            removeFilter();
        });
    }


    @Override
    public void onActionClick(ActionItem item) {
        // A title item has actionType "text" and switches the item list to that title's entries;
        // any other actionType names a resource whose zip name gives its expected path under
        // downloadPath.
        switch (item.actionType) {
            case "text":
                adapter.updateData(itemArrayMap.get(item.actionName));
                adapter.setTitleName(item.actionName);
                break;
            default:
                File file = new File(downloadPath, OkHttpPool.getZipName(item.actionType));
                String path = file.getAbsolutePath();
                if (!file.exists()) {
                    // A missing resource is downloaded into downloadPath and unzipped there, then
                    // the precomputed path is posted as DOWNLOAD_FINISH so filter runs on the
                    // handler's thread.
                    OkHttpPool.download(item.actionType, downloadPath, new OkHttpPool.DownloadListener() {
                        @Override
                        public void onFail(Exception e) {

                        }

                        @Override
                        public void onSuccess(File file) {
                            OkHttpPool.unZipFile(file, downloadPath, true);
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
                    filter(path);
                }
                break;
        }
    }

    /**
     * Clears the adapter's selection even when no effect exists; otherwise removes the same effect
     * from the main track by id and from TrackActionManager, then redraws the frame.
     */
    private void removeFilter() {
        adapter.setSelectedItemName("");
        if (effect != null) {
            ActionManager.getInstance().getListener().getMainTrack().removeFilter(effect.getEffectId());
            TrackActionManager.getInstance().removeEffect(effect);
            effect = null;
            ActionManager.getInstance().getListener().updateCurrentFrame();
        }
    }


    /**
     * Reuses an existing effect by swapping its resource. Otherwise adds a filter starting at the
     * current playhead time and registers and selects it in TrackActionManager if canBeAddEffect
     * allows; if not, the new filter is removed again, effect reset to null and a toast shown. The
     * slider follows whether an effect remains, and the frame is redrawn on every path.
     */
    private void filter(String filterPath) {
        double currentTime = ActionManager.getInstance().getListener().getCurrentTime();
        SXMediaTrack mainTrack = ActionManager.getInstance().getListener().getMainTrack();
        if (effect != null) {
            SXResource resource = new SXResource(SXResourceType.Filter, filterPath);
            effect.setResource(resource);
        } else {
            effect = mainTrack.addFilter(filterPath, 3, 0);
            if (effect != null) {
                effect.setStartTime(currentTime);
                if (TrackActionManager.getInstance().canBeAddEffect(effect)) {
                    TrackActionManager.getInstance().addEffect(effect);
                    TrackActionManager.getInstance().onEffectSelect(effect, false);
                } else {
                    mainTrack.removeFilter(effect.getEffectId());
                    effect = null;
                    ToastUtil.showToast(getContext(),"已经超出最大层级，不能在当前位置添加");
                }
            }
        }
        seekbarGroup.setVisibility(effect == null ? View.GONE : View.VISIBLE);
        ActionManager.getInstance().getListener().updateCurrentFrame();
    }


    private void updateFilterAlpha(float alpha) {
        // the seekbar can stay visible after the filter was removed
        if (effect == null) {
            return;
        }
        effect.setAlpha(alpha);
        ActionManager.getInstance().getListener().updateCurrentFrame();
    }


    /**
     * Builds both list adapters with this fragment as click listener. On first view creation
     * titleList is still empty here, because the fetch starts later in initView and the titles
     * arrive with REQUEST_FINISH. A non-empty filter name shows the slider even before any effect
     * exists.
     */
    private void showItem1() {
        adapter = new FilterAdapter(mActivity);
        adapter.setActionClickListener(this);

        titleAdapter = new TitleImageAdapter(mActivity);
        titleAdapter.updateData(titleList);
        titleAdapter.setActionClickListener(this);

        mItem1_recycler.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mItem1_recycler.setLayoutManager(layoutManager);
        titleRecycler.setAdapter(titleAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        titleRecycler.setLayoutManager(manager);


        if (!TextUtils.isEmpty(filterName)) {
            seekbarGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


}
