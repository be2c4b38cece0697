/*
 * Lists mask options, each with an icon set from a drawable resource id and a name, and marks one
 * selected row by its position in the list. A tap moves the selection index, refreshes the old and
 * new rows, and passes the tapped item to the listener. updateData replaces the list without
 * resetting that index.
 */
package com.quaveren.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.TextViewHolder> {
    /**
     * Starts as an empty list so getItemCount works before updateData is called.
     */
    private List<ActionItem> mActionList = new ArrayList<>();
    private OnActionClickListener mListener;
    private Context mContext;

    public void updateData(List<ActionItem> actionList) {
        this.mActionList = actionList != null ? actionList : new ArrayList<>();
        notifyDataSetChanged();
    }

    public MaskAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Defaults to 0, so the first row shows as selected before any tap. Because it is an index,
     * after updateData it marks whichever item now sits at that position.
     */
    private int selectedPosition;

    public void setActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mask, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.action_name.setText(mActionList.get(position).actionName);
        // The icon comes straight from a resource id, so no Glide request is involved for this
        // list.
        holder.action_icon.setImageResource(mActionList.get(position).iconResId);
        holder.itemView.setSelected(selectedPosition == position);
        if (selectedPosition == position) {
            holder.action_name.setTextColor(mContext.getResources().getColor(R.color.text_selected_red));
        } else {
            holder.action_name.setTextColor(mContext.getResources().getColor(R.color.text_white));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // This must run before the index changes, or the old position is lost and that
                    // row keeps its red text.
                    notifyItemChanged(selectedPosition);
                    // 更新选中位置并刷新该项
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    // Called after both refreshes are requested, with the item read at tap time by
                    // the position captured at bind.
                    mListener.onActionClick(mActionList.get(position));
                }
            }
        });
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
