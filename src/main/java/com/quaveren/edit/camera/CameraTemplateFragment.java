/*
 * Shows the camera templates (道具) in one horizontal row. A network worker fetches every category,
 * flattens their items in title order behind a leading "无" entry, and hands the list to the
 * adapter on the UI thread. A click with an empty actionType resets the camera to its default
 * template, and any other click passes the actionType to CameraActivity.
 */
package com.quaveren.edit.camera;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.adapter.CameraTemplateAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Camera templates (道具) from the resource server, all categories in one row after "无".
 * CameraTemplateAdapter downloads a template before it reports the click.
 */
public class CameraTemplateFragment extends BaseFragment implements OnActionClickListener {
    /**
     * Resource type sent to OkHttpPool.getDataList for this panel.
     */
    private static final int TYPE_CAMERA_TEMPLATE = 16;
    private CameraTemplateAdapter adapter;
    private CameraActivity cameraActivity;

    @Override
    protected void initArguments(Bundle bundle) {
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_camera_template;
    }

    @Override
    protected void initView() {
        cameraActivity = (CameraActivity) mActivity;
        RecyclerView recyclerView = mRootView.findViewById(R.id.recycler);
        adapter = new CameraTemplateAdapter(mActivity);
        adapter.setActionClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        AppExecutors.getInstance().networkIO().execute(() -> {
            try {
                // A fresh title list is made for each fetch and given to getDataList; its order
                // sets the order of the flattened row.
                ArrayList<String> titleList = new ArrayList<>();
                HashMap<String, List<ActionItem>> map = OkHttpPool.getDataList(TYPE_CAMERA_TEMPLATE, titleList, false, false);
                List<ActionItem> list = new ArrayList<>();
                // The "无" entry is built with empty strings, so clicking it reaches the reset
                // branch of onActionClick.
                list.add(new ActionItem("无", "", ""));
                for (String title : titleList) {
                    list.addAll(map.get(title));
                }
                // The adapter is only touched on the UI thread, once the list is complete.
                mActivity.runOnUiThread(() -> adapter.updateData(list));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void initListener() {
        mRootView.setOnClickListener(v -> {
        });
        // Close hides the panel, and the template in use stays applied.
        findViewById(R.id.iv_close).setOnClickListener(v -> cameraActivity.hideDetailFragment());
    }

    @Override
    protected void onLazyLoad() {
    }

    @Override
    public void onActionClick(ActionItem item) {
        // An empty type is the "无" entry; every other value names the template to load.
        if (TextUtils.isEmpty(item.actionType)) {
            cameraActivity.setToDefaultTemplate();
        } else {
            cameraActivity.setCameraTemplate(item.actionType);
        }
    }
}
