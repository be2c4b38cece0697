/*
 * Shows transition effects in a RecyclerView, each row a name with a thumbnail. The thumbnail is
 * loaded by Glide from srcPath, or replaced by a placeholder when srcPath is empty. One row is
 * marked selected by showing its select_view overlay. A tap moves that mark and passes the row's
 * own ActionItem to the listener. setSelectedPosition moves the mark from code without notifying
 * anyone.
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

public class TransitionItemAdapter extends RecyclerView.Adapter<TransitionItemAdapter.TextViewHolder> {
    private List<ActionItem> mActionList;
    private Context mContext;
    private OnActionClickListener mListener;
    /**
     * Selected row; it defaults to 0, so the first transition is marked until changed.
     */
    private int selectedPosition;

    public TransitionItemAdapter(Context mContext) {
        this.mContext = mContext;
    }


    public void updateData(List<ActionItem> mTitleList) {
        if (mTitleList == null) {
            mTitleList = new ArrayList<>();
        }
        this.mActionList = mTitleList;
        notifyDataSetChanged();
    }

    public void setActionClickListener(OnActionClickListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the title adapters, this re-binds every row to move the mark but does not call the
     * listener.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
        notifyDataSetChanged();
    }


    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_menu_transition,parent,false));
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {
       ActionItem actionItem = mActionList.get(position);
       holder.action_name.setText(actionItem.actionName);
        // An empty srcPath shows the icon_wu drawable, centred inside the view; any other path is
        // loaded by Glide.
        if ("".equals(actionItem.srcPath)) {
            holder.action_icon.setImageResource(R.drawable.icon_wu);
            holder.action_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            Glide.with(holder.action_icon).load(actionItem.srcPath).into(holder.action_icon);
        }
        // The selected row's item view gets the selected state and shows its select_view overlay;
        // every other row hides it.
        holder.itemView.setSelected(selectedPosition==position);
       if(selectedPosition==position){
           holder.select_view.setVisibility(View.VISIBLE);
       }else {
           holder.select_view.setVisibility(View.GONE);
       }
       holder.itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // With a listener set, the previous row and the tapped row are re-bound, and the
               // list's own item is passed on rather than a copy.
               if (mListener != null){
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
        // Returns 0 while no list has been given, so the adapter can be attached before updateData
        // is called.
        return mActionList != null ? mActionList.size() : 0;
    }


    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView action_name;
        ImageView action_icon;
        View select_view;

        public TextViewHolder(View itemView) {
            super(itemView);
            action_name = itemView.findViewById(R.id.action_name);
            action_icon = itemView.findViewById(R.id.action_icon);
            select_view = itemView.findViewById(R.id.select_view);
        }
    }
}
