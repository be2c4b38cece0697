/*
 * Shows a row of filter categories and a row of their filters for the camera. A network worker
 * fetches the categories into titleList and the per-title items into itemArrayMap, then fills the
 * title row on the UI thread. Clicking a title swaps the filter row to that title's items, and the
 * empty title also clears the current filter. Clicking a filter applies it at once if it was
 * unpacked before; otherwise it is downloaded, unzipped and then applied on the UI thread.
 */
package com.quaveren.edit.camera;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.adapter.FilterAdapter;
import com.quaveren.edit.adapter.TitleImageAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Camera filters from the resource server. The empty first title (an image item) removes the
 * filter; a filter is unzipped under resource/cameraFilter, where CameraActivity looks for it.
 */
public class CameraFilterFragment extends BaseFragment implements OnActionClickListener {
    /**
     * Resource type sent to OkHttpPool.getDataList for this panel.
     */
    private static final int TYPE_CAMERA_FILTER = 15;
    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * Maps each category title to its filters; it stays empty until the worker replaces it with
     * the fetched map.
     */
    private HashMap<String, List<ActionItem>> itemArrayMap = new HashMap<>();
    private TitleImageAdapter titleAdapter;
    private FilterAdapter adapter;
    private String downloadPath;
    private CameraActivity cameraActivity;

    @Override
    protected void initArguments(Bundle bundle) {
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_camera_filter;
    }

    @Override
    protected void initView() {
        cameraActivity = (CameraActivity) mActivity;
        downloadPath = mActivity.getExternalFilesDir("resource").getAbsolutePath() + "/cameraFilter";
        RecyclerView titleRecycler = mRootView.findViewById(R.id.title_recycler);
        RecyclerView itemRecycler = mRootView.findViewById(R.id.item1_recycler);
        titleAdapter = new TitleImageAdapter(mActivity);
        titleAdapter.setActionClickListener(this);
        titleRecycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        titleRecycler.setAdapter(titleAdapter);
        adapter = new FilterAdapter(mActivity);
        adapter.setActionClickListener(this);
        itemRecycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        itemRecycler.setAdapter(adapter);

        // The empty title is added before the list is handed to getDataList, so it is position 0
        // in the title row.
        titleList.add("");
        AppExecutors.getInstance().networkIO().execute(() -> {
            try {
                itemArrayMap = OkHttpPool.getDataList(TYPE_CAMERA_FILTER, titleList, false, false);
                mActivity.runOnUiThread(() -> {
                    titleAdapter.updateData(titleList);
                    // Position 1 is the first real category after the empty title.
                    titleAdapter.setSelectedPosition(1);
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void initListener() {
        // An empty click listener consumes taps so they do not reach the views under the panel.
        mRootView.setOnClickListener(v -> {
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> cameraActivity.hideDetailFragment());
    }

    @Override
    protected void onLazyLoad() {
    }

    @Override
    public void onActionClick(ActionItem item) {
        // Title clicks arrive as text-type items. For the empty title the selection and filter are
        // cleared first; the filter row is then refilled with the map entry for the clicked title
        // in every case.
        if (ActionItem.text.equals(item.actionType)) {
            if (TextUtils.isEmpty(item.actionName)) {
                adapter.setSelectedItemName("");
                cameraActivity.removeCameraFilter();
            }
            adapter.updateData(itemArrayMap.get(item.actionName));
            adapter.setTitleName(item.actionName);
            return;
        }
        // An existing entry under downloadPath with the getZipName name means the filter was
        // fetched before, so it is applied without downloading.
        if (new File(downloadPath, OkHttpPool.getZipName(item.actionType)).exists()) {
            cameraActivity.setCameraFilter(item.actionType);
            return;
        }
        // The filter is set only after unzipping completes, through runOnUiThread, so
        // CameraActivity receives it on the main thread.
        OkHttpPool.download(item.actionType, downloadPath, new OkHttpPool.DownloadListener() {
            @Override
            public void onSuccess(File zip) {
                OkHttpPool.unZipFile(zip, downloadPath, true);
                mActivity.runOnUiThread(() -> cameraActivity.setCameraFilter(item.actionType));
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }
}
