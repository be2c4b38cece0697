/*
 * Shows a list of title strings in a RecyclerView, where each row shows either text or, for an
 * empty title, an image. One row is highlighted in red. Tapping the text or the image moves the
 * highlight and reports the choice to the listener. setSelectedPosition does the same from code.
 */
package com.quaveren.edit.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class TitleImageAdapter extends RecyclerView.Adapter<TitleImageAdapter.TextViewHolder> {
    private List<String> mTitleList = new ArrayList<>();
    private OnActionClickListener mListener;
    private Context mContext;
    /**
     * Highlighted row; it defaults to 0, so the first entry is highlighted at the start.
     */
    private int selectedPosition;

    public TitleImageAdapter(Context mContext) {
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
        return new TextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_menu_image_title, parent, false));
    }

    @Override
    public void onBindViewHolder(final TextViewHolder holder, final int position) {
        // A null or empty title shows the image view in place of the text. For example, with
        // titles ["", "A"], row 0 shows only the image and row 1 shows the text A.
        if(TextUtils.isEmpty(mTitleList.get(position))){
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
        }else {
            holder.textView.setText(mTitleList.get(position));
            holder.imageView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
        }
        // The highlight state and colour are set on the text view whether it is visible or not.
        holder.textView.setSelected(selectedPosition==position);
        if (selectedPosition==position){
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_selected_red));

        }else {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_white));

        }
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    ActionItem actionItem = new ActionItem(holder.textView.getText().toString());
                    mListener.onActionClick(actionItem);

                }
            }
        });
        // Image clicks follow the same steps as text clicks, re-binding the old and new rows, but
        // they always report an empty name, which matches the empty title that made the image
        // show.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    ActionItem actionItem = new ActionItem("");
                    mListener.onActionClick(actionItem);

                }
            }
        });
    }
    /**
     * Selects a row from code. All rows are re-bound, and with a listener set it reports the
     * stored title at that index, which is empty for an image row. The index must be inside the
     * list.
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
        ImageView imageView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);
            imageView = itemView.findViewById(R.id.iv);


        }

    }
}
