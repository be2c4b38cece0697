/*
 * Shows action items, each an icon and a name, in a RecyclerView backed by a ListAdapter. The list
 * is diffed by DiffUtil on each submission and each row forwards taps to an optional listener.
 * Only names are used to match and compare items, so rows are rebound when a name changes.
 */
package com.quaveren.edit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.List;

public class ActionAdapter extends ListAdapter<ActionItem, ActionAdapter.ActionViewHolder> {

    private OnActionClickListener mListener;


    /**
     * Holders for item lists of up to four levels. The adapter displays only what a caller
     * submits.
     */
    public List<ActionItem> mFirstLevelList;
    public List<ActionItem> mSecondLevelList;
    public List<ActionItem> mThreeLevelList;
    public List<ActionItem> mFourLevelList;


    public ActionAdapter() {
        super(new ActionDiffCallback());
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ActionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_action, parent, false));
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * Taps are ignored while no listener is set.
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mIcon;
        private final TextView mName;

        ActionViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.action_icon);
            mName = itemView.findViewById(R.id.action_name);
            itemView.setOnClickListener(this);
        }

        void bind(ActionItem item) {
            mIcon.setImageResource(item.iconResId);
            mName.setText(item.actionName);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onActionClick(getItem(getLayoutPosition()));
            }
        }
    }

    /**
     * Identity and content are both judged by actionName alone. Two items with the same name count
     * as the same item, and a changed icon under an unchanged name causes no rebind.
     */
    static class ActionDiffCallback extends DiffUtil.ItemCallback<ActionItem> {
        @Override
        public boolean areItemsTheSame(ActionItem oldItem, ActionItem newItem) {
            return oldItem.actionName.equals(newItem.actionName);
        }

        @Override
        public boolean areContentsTheSame(ActionItem oldItem, ActionItem newItem) {
            return oldItem.actionName.equals(newItem.actionName);
        }
    }
}
