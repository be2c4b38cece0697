/*
 * A FrameLayout that inflates a category title above a horizontal RecyclerView of template items.
 * Callers set the title with setCategoryText and fill the list with setUpRecycler. Only after that
 * may they call addListener, which forwards to the adapter that setUpRecycler creates.
 * HomePageAdapter binds each ListData's name and cover image and passes the tapped item to
 * OnItemClickListerner, an interface that GridTemplateFragment's grid adapter also uses.
 */
package com.quaveren.edit.homepage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaveren.edit.R;
import com.quaveren.edit.utils.OkHttpPool;

import java.util.ArrayList;
import java.util.List;

public class HomePageRecyclerItem extends FrameLayout {

    private RecyclerView recyclerView;
    private TextView tvCategory;
    /**
     * Holds the Activity passed to the constructor; it is the context for the adapter and the
     * layout manager.
     */
    private Context mActivity;
    private HomePageAdapter adapter;

    /**
     * The shorter constructors chain to the three-argument one, with null attributes and style 0.
     */
    public HomePageRecyclerItem(Context context) {
        this(context, null);
    }

    public HomePageRecyclerItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageRecyclerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast throws ClassCastException unless the view is created with an Activity context.
        mActivity = (Activity) context;
        // attachToRoot true adds the inflated layout as this FrameLayout's child, so the lookups
        // below search inside it.
        LayoutInflater.from(context).inflate(R.layout.homepage_recycler_item, this, true);
        tvCategory = findViewById(R.id.tvCategory);
        recyclerView = findViewById(R.id.recycler);
    }

    /**
     * Each call builds a new adapter and drops any listener set on the previous one, so
     * addListener has to be called again after it.
     */
    public void setUpRecycler(List<OkHttpPool.ListData> actionItemArrayList) {
        adapter = new HomePageAdapter(mActivity);
        adapter.updateData(actionItemArrayList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * adapter is null until setUpRecycler has run.
     */
    public void addListener(HomePageAdapter.OnItemClickListerner listener) {
        adapter.setListener(listener);
    }

    public void setCategoryText(String name) {
        tvCategory.setText(name);
    }

    public static class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.TextViewHolder> {

        private OnItemClickListerner mListener;
        private List<OkHttpPool.ListData> mActionList;
        private Context mContext;

        public HomePageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_homepage, parent, false));
        }

        /**
         * A null list becomes an empty one, so the row shows no items.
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
            // Shows the default cover drawable when cover_image cannot be loaded.
            Glide.with(holder.iv)
                    .load(actionItem.cover_image)
                    .error(R.drawable.tupian_morengfengmian)
                    .into(holder.iv);
            // mListener is called without a null check, so a tap before setListener fails.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(actionItem);
                }
            });
        }

        public void setListener(OnItemClickListerner listerner) {
            mListener = listerner;
        }

        @Override
        public int getItemCount() {
            return mActionList.size();
        }

        /**
         * Receives the data of the tapped item from this adapter or from GridTemplatePageAdapter.
         */
        public

        interface OnItemClickListerner {
            /**
             * callback the on item click event to parent view.
             */
            void onClick(OkHttpPool.ListData actionItem);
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
