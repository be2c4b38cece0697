/*
 * Previews what the camera captured before editing. newInstance stores width, height and the path
 * list as arguments, so they survive recreation. The preview container is sized to width by
 * height, and a horizontal list snapped by PagerSnapHelper shows one photo or clip frame per page,
 * loaded by Utils.getBitmapFrameAt when the page is bound. Back hides this panel through
 * CameraActivity, and next hands the same path list to EditActivity.
 */
package com.quaveren.edit.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.utils.Utils;
import com.quaveren.edit.widget.AspectRatioFrameLayout;

import java.util.ArrayList;

/**
 * Pages through the captured photos and clips (a clip shows a frame) at the size of the first
 * thumbnail; next opens the editor with them.
 */
public class CameraPreviewFragment extends BaseFragment {
    /**
     * Keys shared by newInstance and initArguments; they must match for the values to come back.
     */
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_PATHS = "paths";
    private int width;
    private int height;
    private ArrayList<String> paths;

    /**
     * The values go into arguments, not fields, because the system restores arguments when it
     * recreates the fragment.
     */
    public static CameraPreviewFragment newInstance(int width, int height, ArrayList<String> paths) {
        CameraPreviewFragment fragment = new CameraPreviewFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_WIDTH, width);
        args.putInt(KEY_HEIGHT, height);
        args.putStringArrayList(KEY_PATHS, paths);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        // getInt returns 0 for a missing key.
        width = bundle.getInt(KEY_WIDTH);
        height = bundle.getInt(KEY_HEIGHT);
        paths = bundle.getStringArrayList(KEY_PATHS);
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_camera_preview;
    }

    @Override
    protected void initView() {
        ((AspectRatioFrameLayout) mRootView.findViewById(R.id.preview_container)).setSize(width, height);
        RecyclerView recyclerView = mRootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        // The snap helper settles each fling on a single page, so exactly one capture is centred
        // at a time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // MATCH_PARENT in both directions makes every page fill the list, which, together
                // with the snap helper, gives full-screen paging.
                imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // ImageView.
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageBitmap(Utils.getBitmapFrameAt(paths.get(position), -1));
            }

            @Override
            public int getItemCount() {
                return paths.size();
            }
        });
    }

    @Override
    protected void initListener() {
        mRootView.setOnClickListener(v -> {
        });
        // Back only hides this panel; the captured paths stay with CameraActivity.
        findViewById(R.id.back).setOnClickListener(v -> ((CameraActivity) mActivity).hideDetailFragment());
        findViewById(R.id.next).setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, EditActivity.class);
            // The editor receives the same list under the "resources" key, in capture order.
            intent.putStringArrayListExtra("resources", paths);
            startActivity(intent);
        });
    }

    @Override
    protected void onLazyLoad() {
    }
}
