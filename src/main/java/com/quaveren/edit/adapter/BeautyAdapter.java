/*
 * Shows beauty effects in a single-selection list of icons and names. An item whose iconResId is 0
 * shows a "none" placeholder, and any other item is loaded with Glide from its drawable resource
 * id. The selected row gets accent backgrounds and the others gray. A tap moves the selection and
 * reports the item to the listener.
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

public class BeautyAdapter extends RecyclerView.Adapter<BeautyAdapter.TextViewHolder> {
    private List<ActionItem> mActionList = new ArrayList<>();
    private OnActionClickListener mListener;

    private final Context mContext;

    public BeautyAdapter(Context context) {
        mContext = context;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_beauty, parent, false));
    }

    /**
     * Index of the highlighted row, 0 until a tap, so the first item starts highlighted.
     */
    private int selectedPosition;

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {
        ActionItem actionItem = mActionList.get(position);
        holder.action_name.setText(actionItem.actionName);
        // A zero resource id marks the "none" entry and gets the local placeholder instead of a
        // Glide load.
        if (0 == actionItem.iconResId) {
            holder.action_icon.setImageResource(R.drawable.icon_meiyan_wu);
            holder.action_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            Glide.with(holder.action_icon).load(actionItem.iconResId).into(holder.action_icon);
        }
        holder.itemView.setSelected(selectedPosition == position);
        // Both the name and the icon get the accent background when selected. Unselected rows use
        // two different gray shades for the name and the icon.
        if (selectedPosition == position) {
            holder.action_name.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.action_icon.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
        } else {
            holder.action_name.setBackgroundColor(mContext.getResources().getColor(R.color.filter_gray));
            holder.action_icon.setBackgroundColor(mContext.getResources().getColor(R.color.bg_level_text_gray));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only while a listener is set. The old and new rows are rebound, e.g. from 0
                // to 2 rebinds rows 0 and 2, and then the item captured at bind time is reported.
                if (mListener != null) {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    mListener.onActionClick(actionItem);
                }
            }
        });
    }

    public void setActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    /**
     * A null list becomes empty. The given list is kept by reference, and all rows are redrawn.
     */
    public void updateData(List<ActionItem> actionList) {
        mActionList = (actionList == null) ? new ArrayList<>() : actionList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mActionList.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView action_name;
        ImageView action_icon;

        public TextViewHolder(View itemView) {
            super(itemView);
            action_name = itemView.findViewById(R.id.action_name);
            action_icon = itemView.findViewById(R.id.action_icon);
        }
    }


}
