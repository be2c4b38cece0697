/*
 * Lists effect items, each with a thumbnail that Glide loads from the item's srcPath, a name, and
 * a drawable background on the selected item. Whether a row is highlighted is decided by comparing
 * its name with mSelectedItemName, while selectedPosition only chooses which rows to refresh after
 * a tap. A tap on an already selected row still notifies the listener.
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

public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.TextViewHolder> {
    private List<ActionItem> mActionList;
    private OnActionClickListener mListener;
    private Context mContext;
    private String mSelectedItemName;

    public void updateData(List<ActionItem> actionList) {
        this.mActionList = actionList != null ? actionList : new ArrayList<>();
        notifyDataSetChanged();
    }

    public EffectsAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Starts at 0, so the first tap also refreshes row 0. setSelectedPosition changes only this
     * index, and the highlight drawn on rebind still follows mSelectedItemName.
     */
    private int selectedPosition;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_effects, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        ActionItem actionItem = mActionList.get(position);
        Glide.with(mContext).load(actionItem.srcPath).into(holder.action_icon);
        holder.textView.setText(actionItem.actionName);
        // Selection is by name, so while mSelectedItemName is null no row matches.
        boolean isSelected = actionItem.actionName.equals(mSelectedItemName);
        holder.itemView.setSelected(isSelected);
        if (isSelected) {
            holder.action_icon.setBackgroundResource(R.drawable.bg_select_no_corner);
        } else {
            // Unselected rows get the window color so a recycled view drops a highlight left from
            // an earlier bind.
            holder.action_icon.setBackgroundResource(R.color.bg_window);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mSelectedItemName = actionItem.actionName;
                    // The previously tapped row is refreshed first so it rebinds without its
                    // highlight, then the new row is refreshed; position is the value captured at
                    // bind time.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    mListener.onActionClick(mActionList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 until updateData is first called, since this list field starts null.
        return mActionList != null ? mActionList.size() : 0;
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        ImageView action_icon;
        TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            action_icon = itemView.findViewById(R.id.iv_view);
            textView = itemView.findViewById(R.id.tv_name);
        }
    }
}
