/*
 * Shows a list of title strings in a RecyclerView and highlights one of them in red. The highlight
 * moves either when the user taps a row or when setSelectedPosition is called. Both paths report
 * the chosen title to the listener, wrapped in an ActionItem.
 */
package com.quaveren.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TextViewHolder> {
    private List<String> mTitleList = new ArrayList<>();
    private OnActionClickListener mListener;
    private Context mContext;
    /**
     * Highlighted row; it defaults to 0, so the first title is highlighted until a click or
     * setSelectedPosition changes it.
     */
    private int selectedPosition;

    public TitleAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void updateData(List<String> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        mTitleList = data;
        notifyDataSetChanged();
    }

    public void setActionClickListener(OnActionClickListener listener) {
        mListener = listener;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_menu_title, parent, false));
    }

    @Override
    public void onBindViewHolder(final TextViewHolder holder, final int position) {
        holder.textView.setText(mTitleList.get(position));
        holder.textView.setSelected(selectedPosition==position);
        if (selectedPosition==position){
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_selected_red));

        }else {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_white));

        }
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing without a listener. With one set, the previous row and the
                // clicked row are re-bound, and the listener gets an item built from the text
                // shown on the clicked row.
                if (mListener != null){
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    ActionItem actionItem = new ActionItem(holder.textView.getText().toString());
                    mListener.onActionClick(actionItem);

                }
            }
        });
    }
    /**
     * Selects a row from code. Every row is re-bound, and if a listener is set it is told the
     * title at that index, just as a click would tell it. The index must be inside the list, or
     * get throws.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
        if (mListener != null){
            ActionItem actionItem = new ActionItem(mTitleList.get(selectedPosition));
            mListener.onActionClick(actionItem);
        }
    }
    @Override
    public int getItemCount() {
        return mTitleList.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);
        }

    }
}
