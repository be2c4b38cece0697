/*
 * Lists curve-speed presets and tracks the chosen one by actionName rather than by position. The
 * selected item named "无" shows only a plain mark, while any other selected item shows an edit
 * icon instead. Each tap tags the item's actionType before reporting the item to the listener. The
 * tag is "effect" when the item becomes selected, and "edit" when an already selected item that
 * shows the edit icon is tapped again.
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

public class CurveSpeedAdapter extends RecyclerView.Adapter<CurveSpeedAdapter.TextViewHolder> {
    private OnActionClickListener mListener;
    private List<ActionItem> mActionList;
    /**
     * A null or unmatched name selects nothing, since equals with null is false.
     */
    private String mSelectedItemName;
    private Context mContext;

    public CurveSpeedAdapter(Context context) {
        this.mContext = context;
    }

    public void updateData(List<ActionItem> list) {
        mActionList = (list == null) ? new ArrayList<>() : list;
        notifyDataSetChanged();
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
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mView = mInflater.inflate(R.layout.item_curve_speed, parent, false);
        return new TextViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final TextViewHolder holder, final int position) {
        ActionItem actionItem = mActionList.get(position);
        holder.action_name.setText(actionItem.actionName);

        // Captured at bind time; the click handler relies on notifyDataSetChanged rebinding every
        // row after a selection change, so this value stays current.
        boolean isSelected = actionItem.actionName.equals(mSelectedItemName);

        holder.itemView.setSelected(isSelected);

        boolean isNone = actionItem.actionName.equals("无");
        if(isNone) {
            holder.select_view.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            holder.edit_view.setVisibility(View.GONE);
        } else{
            holder.edit_view.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            holder.select_view.setVisibility(View.GONE);
        }

        // The image comes from iconResId, not srcPath.
        Glide.with(holder.iv_view).load(actionItem.iconResId).into(holder.iv_view);

        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                // A tap on an unselected item selects it and refreshes all rows. A second tap on a
                // selected item other than "无" finds the edit icon visible and marks it "edit". A
                // second tap on a selected "无" keeps whatever actionType it already had.
                if(!isSelected) {
                    mSelectedItemName = actionItem.actionName;
                    // The ActionItem is changed in place, so the listener reads the type from the
                    // object it receives.
                    actionItem.actionType = "effect";
                    notifyDataSetChanged();
                } else if (holder.edit_view.getVisibility() == View.VISIBLE) {
                    actionItem.actionType = "edit";
                }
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
        View select_view;
        ImageView  edit_view;
        public TextViewHolder(View itemView) {
            super(itemView);
            action_name = itemView.findViewById(R.id.tv_curve_speed_item);
            iv_view = itemView.findViewById(R.id.iv_curve_speed_item);
            select_view = itemView.findViewById(R.id.select_curve_speed_item);
            edit_view = itemView.findViewById(R.id.iv_curve_speed_edit);
        }
    }
}
