/*
 * Shows a list of text-style choices in a RecyclerView in one of two layouts, chosen by the style
 * string passed to the constructor. In "text_style" mode each row is an image, loaded by Glide or
 * replaced by a placeholder, and a click passes that row's own ActionItem to the listener. In
 * "text_style_name" mode each row pairs a name with an icon, and the adapter tracks one
 * highlighted row. Clicking the icon moves the highlight, redraws the row in red with the selected
 * icon variant, and sends the listener a new font item. The view holder, the binding step and the
 * click handlers all branch on the same style field.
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

public class TextStyleAdapter extends RecyclerView.Adapter<TextStyleAdapter.TextViewHolder> {
    private List<ActionItem> mTitleList;
    private Context mContext;
    /**
     * Highlighted row, used only in "text_style_name" mode; Java defaults it to 0, so the first
     * row is highlighted before any click.
     */
    private int selectedPosition;
    /**
     * Layout mode fixed at construction; view-holder creation, the holder's view lookup and
     * binding all switch on it, and they handle only "text_style" and "text_style_name".
     */
    private String style;
    private OnActionClickListener mListener;

    public TextStyleAdapter(Context mContext,String style) {
        this.mContext = mContext;
        this.style = style;
    }

    /**
     * A null list is replaced by an empty one so getItemCount can read a size; the list is stored
     * by reference, so later changes to it show up on the next bind.
     */
    public void updateData(List<ActionItem> mTitleList) {
        if (mTitleList == null) {
            mTitleList = new ArrayList<>();
        }
        this.mTitleList = mTitleList;
        notifyDataSetChanged();
    }

    public void setActionClickListener(OnActionClickListener listener) {
        mListener = listener;
    }

    @Override
    public TextViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        switch (style){
            case "text_style":
                return new TextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_text_style,parent,false));
            case "text_style_name":
                return new TextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_text_style_name,parent,false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder,final int position) {
        switch (style){
            case "text_style_name":
                holder.textView.setText(mTitleList.get(position).actionName);
                holder.textView.setSelected(selectedPosition==position);
                // The highlighted row gets the red text colour and, through getSelectResId, the
                // selected variant of its icon; every other row gets white text and its icon
                // resource unchanged.
                if (selectedPosition == position) {
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_selected_red));
                    holder.action_icon.setImageResource(getSelectResId(mTitleList.get(position).iconResId));
                } else {
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_white));
                    holder.action_icon.setImageResource(mTitleList.get(position).iconResId);
                }
                holder.action_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The highlight moves only when a listener is set. The old row and the new
                        // row are each re-bound through notifyItemChanged, so only those two items
                        // redraw. The listener gets a new item made from the row's name, an empty
                        // string and "font", not the list entry itself.
                        if (mListener != null){
                            notifyItemChanged(selectedPosition);
                            selectedPosition = position;
                            notifyItemChanged(selectedPosition);
                            ActionItem actionItem = new ActionItem(mTitleList.get(position).actionName,"","font");
                            mListener.onActionClick(actionItem);
                        }
                    }
                });
                break;
            case "text_style":
                ActionItem actionItem = mTitleList.get(position);
                // An empty actionName shows the icon_wu drawable, centred inside the view; any
                // other value is handed to Glide as the image source.
                if ("".equals(actionItem.actionName)) {
                    holder.iv_view.setImageResource(R.drawable.icon_wu);
                    holder.iv_view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    Glide.with(holder.iv_view).load(actionItem.actionName).into(holder.iv_view);
                }
                holder.iv_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null){
                            // In this mode the list's own ActionItem is passed on, and the
                            // highlight index is not touched.
                            mListener.onActionClick(mTitleList.get(position));
                        }
                    }
                });
                break;
        }


    }


    @Override
    public int getItemCount() {
        return mTitleList.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView action_icon;
        ImageView iv_view;
        ImageView iv_download;

        public TextViewHolder(View itemView) {
            super(itemView);
            // Only the views of the active mode are looked up and the rest stay null, so the
            // binding code must branch on the same style value.
            switch (style){
                case "text_style":
                    iv_view = itemView.findViewById(R.id.iv_view);
                    break;
                case "text_style_name":
                    textView = itemView.findViewById(R.id.tv_text);
                    iv_download = itemView.findViewById(R.id.iv_download);
                    action_icon = itemView.findViewById(R.id.action_icon);
                    break;

            }

        }

    }

    /**
     * Maps an unselected font icon to its selected counterpart. For example, ziti_klt_nor becomes
     * ziti_klt_sel, and any icon not listed here falls back to ziti_xt_sel.
     */
    private  int getSelectResId(int value){
        switch (value){
            case R.drawable.ziti_klt_nor:
                return R.drawable.ziti_klt_sel;
            case  R.drawable.ziti_qkhy_nor:
                return R.drawable.ziti_qkhy_sel;
            case R.drawable.ziti_rzzy_nor:
                return R.drawable.ziti_rzzy_sel;
            case R.drawable.ziti_ysbt_nor:
                return R.drawable.ziti_ysbt_sel;
            default:
                return R.drawable.ziti_xt_sel;
        }
    }

}
