/*
 * Shows action items as rows with a name and a Glide-loaded icon, and tracks one selected item by
 * its action name rather than by position. updateData replaces the list, while setSelectedItemName
 * or a tap changes the selection; each triggers a full rebind so every row recomputes its
 * highlight. A tap on an unselected row also passes that item to the registered listener.
 */
package com.quaveren.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class EaseAdapter extends RecyclerView.Adapter<EaseAdapter.TextViewHolder> {
    private List<ActionItem> mActionList = new ArrayList<>();
    private OnActionClickListener mListener;
    private Context mContext;
    /**
     * Compared with each item's actionName using equals, so every item carrying that name shows as
     * selected; null means no row matches.
     */
    private String mSelectedItemName;

    public void updateData(List<ActionItem> actionList) {
        // A null list becomes an empty one so getItemCount never dereferences null; the given list
        // is stored by reference.
        this.mActionList = actionList != null ? actionList : new ArrayList<>();
        notifyDataSetChanged();
    }

    public EaseAdapter(Context context) {
        this.mContext = context;
    }

    public void setActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    public void setSelectedItemName(String selectedItemName) {
        this.mSelectedItemName = selectedItemName;
        notifyDataSetChanged();
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ease, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        ActionItem actionItem = mActionList.get(position);
        holder.action_name.setText(actionItem.actionName);
        // Computed once per bind and captured by the click lambda, so tapping the row that was
        // selected when it was bound does nothing.
        boolean isSelected = actionItem.actionName.equals(mSelectedItemName);
        holder.itemView.setSelected(isSelected);
        holder.action_name.setTextColor(mContext.getResources().getColor(isSelected ? R.color.text_selected_red : R.color.text_white));
        Glide.with(holder.iv_view).load(actionItem.iconResId).into(holder.iv_view);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null && !isSelected) {
                mSelectedItemName = actionItem.actionName;
                // A full refresh is used because the previous selection is known only by name and
                // its position is not stored.
                notifyDataSetChanged();
                mListener.onActionClick(actionItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mActionList.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView action_name;
        ImageView iv_view;

        public TextViewHolder(View itemView) {
            super(itemView);
            action_name = itemView.findViewById(R.id.tv_ease_item);
            iv_view = itemView.findViewById(R.id.iv_ease_item);
        }
    }
}
