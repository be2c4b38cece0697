/*
 * Shows saved drafts with cover, name, update time, size and duration. In multi-select mode each
 * row shows a check control instead of its option button. Each DraftData carries its own
 * showCheckView and checked flags, and checkedList mirrors the checked items so the listener gets
 * the current selection on every toggle. editAll switches the mode and clears all checks, while
 * deleteSelectItems and delete remove drafts from the LitePal database and from the list and then
 * tell RecyclerView which rows moved. Taps on a row or its option button report the position, so
 * the listener must be set before any tap.
 */
package com.quaveren.edit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaveren.edit.R;
import com.quaveren.edit.homepage.DraftData;
import com.zhihu.matisse.internal.ui.widget.CheckView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.TextViewHolder> {
    private Context mContext;
    private OnDraftItemClick mListener;
    private List<DraftData> dataList = new ArrayList<>();
    /**
     * Holds the same DraftData objects as dataList; an item is added when checked and removed when
     * unchecked or deleted.
     */
    private List<DraftData> checkedList = new ArrayList<>();

    public DraftAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mView = mInflater.inflate(R.layout.item_draft, parent, false);
        return new TextViewHolder(mView);
    }

    /**
     * Returns the live list rather than a copy, so the caller's changes affect the rows.
     */
    public List<DraftData> getDataList() {
        return dataList;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        DraftData data = dataList.get(position);
        // Glide is called only when a cover path exists.
        if (!TextUtils.isEmpty(data.getCoverPath())) {
            Glide.with(mContext).load(data.getCoverPath()).into(holder.iv);
        }
        holder.tv_date.setText(data.getName());
        holder.tv_update.setText(data.getUpdateTime());
        holder.tv_size.setText(data.getSize());
        holder.tv_duration.setText(data.getDuration());

        if (data.getShowCheckView()) {
            holder.check_cl.setVisibility(View.VISIBLE);
            holder.option.setVisibility(View.GONE);
        } else {
            holder.check_cl.setVisibility(View.GONE);
            holder.check_view.setChecked(false);
            holder.option.setVisibility(View.VISIBLE);
        }

        // Runs in both modes, so the final checked state always comes from the item, even after
        // the reset above.
        holder.check_view.setChecked(data.getChecked());

        holder.check_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the view first and reads it back, so checkedList, the item flag and the
                // listener all follow the view's new state.
                holder.check_view.setChecked(!holder.check_view.getChecked());

                if (holder.check_view.getChecked()) {
                    checkedList.add(data);
                    data.setChecked(true);
                } else {
                    checkedList.remove(data);
                    data.setChecked(false);
                }
                mListener.onChecked(holder.check_view.getChecked(), checkedList);
            }
        });

        holder.cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position from this bind; delete and deleteSelectItems notify range
                // changes so later rows are rebound with their current indices.
                mListener.onContentClick(position);
            }
        });

        holder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEditClick(position);
            }
        });
    }

    public void setListener(OnDraftItemClick listener) {
        this.mListener = listener;
    }

    public void editAll(boolean show) {
        for (DraftData data : dataList) {
            data.setShowCheckView(show);
            data.setChecked(false);
        }
        checkedList.clear();
        notifyDataSetChanged();
    }

    public void deleteSelectItems() {
        // Walks backwards so removing index i never shifts the indices still to be visited: with
        // checks at 1 and 3 of 5 drafts, index 3 goes first and index 1 still points to the same
        // draft.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            if (dataList.get(i).getChecked()) {
                LitePal.delete(DraftData.class, dataList.get(i).getId());
                notifyItemRemoved(i);
                checkedList.remove(dataList.get(i));
                dataList.remove(i);

                // Rows after the removed one are rebound so their click handlers get new
                // positions; removing the last row leaves nothing after it to rebind.
                if (i != dataList.size()) {
                    notifyItemRangeChanged(i, dataList.size() - i);
                }
            }
        }
    }

    public List<DraftData> getCheckedList() {return  checkedList;}

    public void delete(int position) {
        // Handles only indices below the size. For example, with 5 drafts, delete(1) removes row 1
        // and rebinds the 3 rows after it.
        if(dataList.size() > position) {
            LitePal.delete(DraftData.class, dataList.get(position).getId());
            checkedList.remove(dataList.get(position));
            dataList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, dataList.size() - position);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView tv_date;
        TextView tv_update;
        TextView tv_size;
        TextView tv_duration;
        ImageView option;
        CheckView check_view;
        //视频内容布局
        ConstraintLayout cl;
        //选择布局
        ConstraintLayout check_cl;

        public TextViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_update = itemView.findViewById(R.id.tv_update);
            tv_size = itemView.findViewById(R.id.tv_size);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            option = itemView.findViewById(R.id.option);
            check_view = itemView.findViewById(R.id.check_view);
            cl = itemView.findViewById(R.id.cl_content);
            check_view.setCountable(false);
            check_cl = itemView.findViewById(R.id.check_cl);
        }
    }

    public void updateData(List<DraftData> list) {
        // Keeps the caller's list by reference and leaves checkedList as it is.
        dataList = list;
        notifyDataSetChanged();
    }

    public interface OnDraftItemClick {
        void onEditClick(int index);
        void onContentClick(int index);
        void onChecked(boolean isChecked, List<DraftData> list);
    }
}
