/*
 * Displays a row of selectable icons from ActionItem paths. The item at selectedPosition gets a
 * selected-corner background and every other item gets a plain one. updateData must run before the
 * list is shown, because the list field starts unset and the item count reads it. A tap moves the
 * highlight and hands the tapped item to the listener, while setSelectedPosition moves the
 * highlight without a callback.
 */
package com.quaveren.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class BubbleAdapter extends RecyclerView.Adapter<BubbleAdapter.TextViewHolder> {
    private OnActionClickListener mListener;
    private List<ActionItem> mActionList;
    /**
     * An int field defaults to 0, so the first item is highlighted until told otherwise.
     */
    private int selectedPosition;
    private Context mContext;

    public BubbleAdapter(Context context) {
        this.mContext = context;
    }

    public void updateData(List<ActionItem> list) {
        mActionList = (list == null) ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void setActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        ImageView action_icon;
        public TextViewHolder(View itemView) {
            super(itemView);
            action_icon = itemView.findViewById(R.id.iv_view);
        }
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mView = mInflater.inflate(R.layout.item_bubble, parent, false);
        return new TextViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final TextViewHolder holder, final int position) {
        // An empty srcPath shows the local icon_wu drawable with CENTER_INSIDE instead of a Glide
        // load.
        if("".equals(mActionList.get(position).srcPath)){
            holder.action_icon.setImageResource(R.drawable.icon_wu);
            holder.action_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }else{
            Glide.with(mContext).load(mActionList.get(position).srcPath).into(holder.action_icon);
        }
        if (selectedPosition == position) {
            holder.action_icon.setBackgroundResource(R.drawable.bg_select_corner);
        } else {
            holder.action_icon.setBackgroundResource(R.drawable.black_corner);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap changes nothing. With one, the old and new positions
                // are each rebound so only those two rows redraw, e.g. moving from 0 to 3
                // refreshes rows 0 and 3, and then the item is reported.
                if (mListener!=null) {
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
        return mActionList.size();
    }
}
