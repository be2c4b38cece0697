/*
 * Lists filter presets as cropped thumbnails with names and marks one selected preset by its
 * action name. setTitleName picks a normal and a selected color for a category title. Once both
 * colors are set, the selected row gets colored backgrounds and a visible select_view; otherwise
 * only the text color shows the selection. A selection change, from setSelectedItemName or from a
 * tap on an unselected row, rebinds every row before the listener receives the tapped item.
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

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.TextViewHolder> {
    private List<ActionItem> mActionList;
    private OnActionClickListener mListener;
    private Context mContext;
    private String mSelectedItemName;
    /**
     * Both stay 0 until setTitleName matches one of its titles, and binding treats 0 in either
     * field as no category colors.
     */
    private int mColor;
    private int mColorSelect;

    public void updateData(List<ActionItem> actionList) {
        this.mActionList = actionList != null ? actionList : new ArrayList<>();
        notifyDataSetChanged();
    }

    public FilterAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A title matching no case leaves both colors as they were, so a previous category's colors
     * remain, and a null title throws from the string switch. No refresh is requested here, so
     * rows already on screen keep their styling until the next rebind.
     */
    public void setTitleName(String titleName) {
        switch (titleName) {
            // Each case reads the normal and the selected color resource for its category title.
            case "风格化":
                mColor = mContext.getResources().getColor(R.color.color_style);
                mColorSelect = mContext.getResources().getColor(R.color.color_style_select);
                break;
            case "Log":
                mColor = mContext.getResources().getColor(R.color.color_log);
                mColorSelect = mContext.getResources().getColor(R.color.color_log_select);
                break;
            case "美食":
                mColor = mContext.getResources().getColor(R.color.color_meishi);
                mColorSelect = mContext.getResources().getColor(R.color.color_meishi_select);
                break;
            case "电影":
                mColor = mContext.getResources().getColor(R.color.color_movie);
                mColorSelect = mContext.getResources().getColor(R.color.color_movie_select);
                break;
            case "清新":
                mColor = mContext.getResources().getColor(R.color.color_qingxin);
                mColorSelect = mContext.getResources().getColor(R.color.color_qingxin_select);
                break;
            case "质感":
                mColor = mContext.getResources().getColor(R.color.color_zhigan);
                mColorSelect = mContext.getResources().getColor(R.color.color_zhigan_select);
                break;
            case "风景":
                mColor = mContext.getResources().getColor(R.color.color_fengjing);
                mColorSelect = mContext.getResources().getColor(R.color.color_fengjing_select);
                break;
            case "油画":
                mColor = mContext.getResources().getColor(R.color.color_youhua);
                mColorSelect = mContext.getResources().getColor(R.color.color_youhua_select);
                break;
            case "胶片":
                mColor = mContext.getResources().getColor(R.color.color_jiaopian);
                mColorSelect = mContext.getResources().getColor(R.color.color_jiaopian_select);
                break;
            case "复古":
                mColor = mContext.getResources().getColor(R.color.color_fugu);
                mColorSelect = mContext.getResources().getColor(R.color.color_fugu_select);
                break;
        }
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        ActionItem actionItem = mActionList.get(position);
        holder.action_name.setText(actionItem.actionName);
        boolean isSelected = actionItem.actionName.equals(mSelectedItemName);
        holder.itemView.setSelected(isSelected);
        // A resolved color of 0 is fully transparent, so a category whose color resolves to 0 is
        // styled through the text-color branch instead.
        if (mColor != 0 && mColorSelect != 0) {
            if (isSelected) {
                holder.select_view.setBackgroundColor(mColorSelect);
                holder.select_view.setVisibility(View.VISIBLE);
                holder.action_name.setBackgroundColor(mColor);
            } else {
                // Recycled holders may still carry a previous selection's visible select_view and
                // colored background, so both are reset here.
                holder.select_view.setVisibility(View.GONE);
                holder.action_name.setBackgroundColor(mContext.getResources().getColor(R.color.filter_gray));
            }
        } else {
            // Without category colors, only the name's color signals the selection: red for the
            // selected row, white for the others.
            holder.action_name.setTextColor(mContext.getResources().getColor(isSelected ? R.color.text_selected_red : R.color.text_white));
        }
        // centerCrop fills the thumbnail view and crops images whose aspect ratio differs from it.
        Glide.with(holder.iv_view)
                .load(mActionList.get(position).srcPath)
                .centerCrop()
                .into(holder.iv_view);
        holder.itemView.setOnClickListener(v -> {
            // isSelected is the value from bind time, so tapping the current selection neither
            // refreshes the list nor calls the listener.
            if (mListener != null && !isSelected) {
                mSelectedItemName = actionItem.actionName;
                notifyDataSetChanged();
                mListener.onActionClick(actionItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 until updateData runs, as this list field starts null.
        return mActionList != null ? mActionList.size() : 0;
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView action_name;
        ImageView action_icon;
        ImageView iv_view;
        View select_view;

        public TextViewHolder(View itemView) {
            super(itemView);
            action_name = itemView.findViewById(R.id.tv_name);
            action_icon = itemView.findViewById(R.id.iv_wu);
            iv_view = itemView.findViewById(R.id.iv_view);
            select_view = itemView.findViewById(R.id.select_view);
        }
    }
}
