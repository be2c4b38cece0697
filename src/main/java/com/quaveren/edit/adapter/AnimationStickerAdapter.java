/*
 * Shows animated stickers in a single-selection grid of thumbnails and names. An entry with an
 * empty srcPath shows a "none" placeholder, and any other entry is loaded from its path with
 * Glide. The selected cell gets a highlight background and the others are gray. A tap moves the
 * highlight and reports the item, and callers can also set the selection directly.
 */
package com.quaveren.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class AnimationStickerAdapter extends RecyclerView.Adapter<AnimationStickerAdapter.TextViewHolder> {
    private List<ActionItem> mActionList = new ArrayList<>();
    private OnActionClickListener mListener;

    private final Context mContext;

    public AnimationStickerAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list becomes empty. Any other list is kept by reference.
     */
    public void updateData(List<ActionItem> actionList) {
        mActionList = (actionList == null) ? new ArrayList<>() : actionList;
        notifyDataSetChanged();
    }

    public void setActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_animation_sticker, parent, false));
    }

    /**
     * Selects the first item, such as the "none" entry, and rebinds every row.
     */
    public void setSelected0() {
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Unlike a tap, setting the index this way does not notify the listener, and it redraws the
     * whole list.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Index of the highlighted cell, 0 until changed.
     */
    private int selectedPosition;

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {
        ActionItem actionItem = mActionList.get(position);
        holder.action_name.setText(actionItem.actionName);
        // An empty path stands for no sticker and gets the local placeholder icon instead of a
        // Glide load.
        if ("".equals(actionItem.srcPath)) {
            holder.action_icon.setImageResource(R.drawable.icon_wu);
            holder.action_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            Glide.with(holder.action_icon).load(actionItem.srcPath).into(holder.action_icon);
        }
        holder.itemView.setSelected(selectedPosition == position);
        // The selected cell gets a drawable background and the others a plain gray color.
        if (selectedPosition == position) {
            holder.iv_bg.setBackgroundResource(R.drawable.bg_select_no_corner);
        } else {
            holder.iv_bg.setBackgroundColor(mContext.getResources().getColor(R.color.bg_level_text_gray));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the old and new cells are refreshed and the captured item
                // is reported. For example, moving the selection from 0 to 3 rebinds cells 0 and 3
                // only.
                if (mListener != null) {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    mListener.onActionClick(actionItem);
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
        FrameLayout iv_bg;

        public TextViewHolder(View itemView) {
            super(itemView);
            action_name = itemView.findViewById(R.id.action_name);
            action_icon = itemView.findViewById(R.id.action_icon);
            iv_bg = itemView.findViewById(R.id.iv_bg);
        }
    }
}
