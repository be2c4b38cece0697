/*
 * Shows stickers as images that Glide loads from each item's srcPath, with no name and no
 * selection highlight. A tap records the row's position, asks for the old and new rows to rebind,
 * and passes the tapped item to the listener.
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

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.TextViewHolder> {
    private List<ActionItem> mActionList;
    private OnActionClickListener mListener;
    private Context mContext;

    public void updateData(List<ActionItem> actionList) {
        this.mActionList = actionList != null ? actionList : new ArrayList<>();
        notifyDataSetChanged();
    }

    public StickerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The last tapped position, 0 at first; it picks the row refreshed at the start of the next
     * tap.
     */
    private int selectedPosition;


    public void setActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sticker, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        // The request is tied to the context passed to the constructor rather than to the row
        // view; loading into a recycled view replaces any earlier request on that view.
        Glide.with(mContext).load(mActionList.get(position).srcPath).into(holder.action_icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    notifyItemChanged(selectedPosition);
                    // 更新选中位置并刷新该项
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    // The item is looked up at tap time by the position captured when the row was
                    // bound.
                    mListener.onActionClick(mActionList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 while the list is still null, before the first updateData.
        return mActionList != null ? mActionList.size() : 0;
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        ImageView action_icon;

        public TextViewHolder(View itemView) {
            super(itemView);
            action_icon = itemView.findViewById(R.id.iv_view);

        }
    }
}
