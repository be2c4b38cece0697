/*
 * Shows one template category in a two-column grid and opens a preview when an item is tapped.
 * newInstance stores the category as a JSON string in the arguments, and initArguments reads it
 * back. initView parses that string with Gson into an OkHttpPool.CategoryModel whose data.list
 * array fills GridTemplatePageAdapter. Tapping an item whose url is set opens
 * TemplatePreviewActivity with the item under DEMO_VIDEO; items without a url do nothing. The
 * nested adapter reuses HomePageRecyclerItem.HomePageAdapter's click-listener interface, so both
 * lists report taps the same way.
 */
package com.quaveren.edit.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.standardtemplate.TemplatePreviewActivity;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.ToastUtil;
import com.zhihu.matisse.internal.ui.widget.MediaGridInset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridTemplateFragment extends BaseFragment {
    private static final String ITEM = "ITEM";
    RecyclerView recyclerView;
    private String itemString;
    private static final int DOWNLOAD_FINISH = 1003;
    private List<OkHttpPool.ListData> itemArrayList;


    /**
     * item must be the JSON of a CategoryModel; it is parsed only in initView, so malformed text
     * fails when the view is built rather than here.
     */
    public static GridTemplateFragment newInstance(String item) {
        GridTemplateFragment grid = new GridTemplateFragment();
        Bundle b = new Bundle();
        b.putString(ITEM, item);
        grid.setArguments(b);
        return grid;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        itemString = bundle.getString(ITEM);
    }


    @Override
    protected int initRootView() {
        return R.layout.fragment_grid_template;
    }

    private static final String KEY_FOLDER = "KEY_FOLDER";
    /**
     * Intent extra key under which the tapped item is passed to TemplatePreviewActivity.
     */
    private static final String DEMO_VIDEO = "DEMO_VIDEO";
    //下载路径
    private String downloadPath;

    @Override
    protected void initView() {
        // App-specific external files directory named resource, with a StandardTemplate subfolder
        // appended to its path.
        downloadPath = getActivity().getExternalFilesDir("resource").getAbsolutePath() + "/StandardTemplate";
        recyclerView = mRootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        OkHttpPool.CategoryModel resourceModel = OkHttpPool.GSON_INSTANCE.fromJson(itemString, OkHttpPool.CategoryModel.class);

        // Arrays.asList wraps the array in a fixed-size list, so the adapter can read or replace
        // items but cannot add or remove them.
        itemArrayList = Arrays.asList(resourceModel.data.list);
        GridTemplatePageAdapter adapter = new GridTemplatePageAdapter(mActivity);
        adapter.updateData(itemArrayList);
        // Spacing of 16dp, converted to pixels, for a grid of 2 columns.
        recyclerView.addItemDecoration(new MediaGridInset(2, ScreenUtil.INSTANCE.dp2px(16f), false));
        recyclerView.setAdapter(adapter);
        adapter.setListener(demoItem -> {
            if (demoItem.url != null) {
                Intent intent = new Intent(getActivity(), TemplatePreviewActivity.class);
                intent.putExtra(DEMO_VIDEO, demoItem);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * toast runs on that thread when a DOWNLOAD_FINISH message arrives; other message codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DOWNLOAD_FINISH) {
                ToastUtil.showToast(getActivity(), "下载完成。");
            }
        }
    };
    @Override
    protected void onLazyLoad() {

    }

    /**
     * Binds items the same way as HomePageAdapter, but inflates the item_template layout for grid
     * cells.
     */
    public static class GridTemplatePageAdapter extends RecyclerView.Adapter<GridTemplatePageAdapter.TextViewHolder> {
        private HomePageRecyclerItem.HomePageAdapter.OnItemClickListerner mListener;
        private List<OkHttpPool.ListData> mActionList;
        private Context mContext;

        public GridTemplatePageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_template, parent, false));
        }

        /**
         * A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
         */
        public void updateData(List<OkHttpPool.ListData> actionItemArrayList) {
            if (actionItemArrayList == null) {
                mActionList = new ArrayList<>();
            } else {
                mActionList = actionItemArrayList;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final TextViewHolder holder, int position) {
            OkHttpPool.ListData actionItem = mActionList.get(position);
            holder.name.setText(actionItem.name);
            // Glide loads cover_image into the cell and shows the default cover drawable if
            // loading fails.
            Glide.with(holder.iv)
                    .load(actionItem.cover_image)
                    .error(R.drawable.tupian_morengfengmian)
                    .into(holder.iv);
            // mListener is called without a null check, so setListener must run before any cell is
            // tapped.
            holder.itemView.setOnClickListener(v -> mListener.onClick(actionItem));
        }

        public void setListener(HomePageRecyclerItem.HomePageAdapter.OnItemClickListerner listerner) {
            mListener = listerner;
        }

        @Override
        public int getItemCount() {
            return mActionList.size();
        }

        public class TextViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            TextView time;
            ImageView iv;

            public TextViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_name);
                time = itemView.findViewById(R.id.tv_time);
                iv = itemView.findViewById(R.id.iv);

            }

        }
    }
}
