/*
 * Lists background choices in one of three styles, picked by the type string given at
 * construction: "color", "style" or "blurred". The type decides both the layout inflated for each
 * row and how an item's iconResId is read: as a color resource for "color", and as a drawable for
 * the other two. A tap reports the item to an optional listener.
 */
package com.quaveren.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.TextViewHolder> {
    private List<ActionItem> mActionList;
    private Context mContext;
    private OnActionClickListener mListener;
    /**
     * Fixed for the adapter's lifetime. It is read again in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private String type;

    public BackgroundAdapter(Context context, String type) {
        mContext = context;
        this.type = type;
    }

    /**
     * A null list becomes empty. Any other list is kept as given.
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
        // All three layouts provide the iv_view image that TextViewHolder looks up.
        switch (type) {
            case "color":
                return new TextViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_background_color, parent, false));
            case "style":
                return new TextViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_background_style, parent, false));
            case "blurred":
                return new TextViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_background_blurred, parent, false));

        }
        return null;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {
        if ("color".equals(type)) {
            // For "color", iconResId is resolved to a color and painted as the view background.
            holder.action_icon.setBackgroundColor(mContext.getResources().getColor(mActionList.get(position).iconResId));
        } else if ("style".equals(type)) {
            holder.action_icon.setImageResource(mActionList.get(position).iconResId);
        } else if ("blurred".equals(type)) {
            holder.action_icon.setImageResource(mActionList.get(position).iconResId);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped index and forwards the item. No rows are refreshed here, and
                // binding does not read selectedPosition.
                if (mListener != null) {
                    selectedPosition = position;
                    mListener.onActionClick(mActionList.get(position));
                }
            }
        });
    }

    private int selectedPosition;

    @Override
    public int getItemCount() {
        return mActionList.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        ImageView action_icon;

        public TextViewHolder(View itemView) {
            super(itemView);
            action_icon = itemView.findViewById(R.id.iv_view);
        }
    }
}
