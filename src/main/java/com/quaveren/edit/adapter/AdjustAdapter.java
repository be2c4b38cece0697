/*
 * Shows adjust actions in a single-selection list whose selected row has red text. A tap moves the
 * highlight and reports the item to the listener. The selected index starts at 0, so the first row
 * is highlighted before any tap.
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

public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.TextViewHolder> {
    private List<ActionItem> mActionList;
    private Context mContext;
    private OnActionClickListener mListener;

    public AdjustAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list is replaced with an empty one. Any other list is kept as given, not copied.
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
                .inflate(R.layout.item_adjust, parent, false));
    }

    /**
     * Index of the highlighted row, defaulting to 0.
     */
    private int selectedPosition;

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {
        holder.action_name.setText(mActionList.get(position).actionName);
        holder.action_icon.setImageResource(mActionList.get(position).iconResId);
        holder.itemView.setSelected(selectedPosition == position);
        if (selectedPosition == position) {
            holder.action_name.setTextColor(mContext.getResources()
                    .getColor(R.color.text_selected_red));
        } else {
            holder.action_name.setTextColor(mContext.getResources()
                    .getColor(R.color.text_white));
        }
        // position is captured when the row is bound, so each row's handler reports its own item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection changes only while a listener is set. Both rows are refreshed, e.g.
                // with 0 selected, tapping row 2 rebinds row 0 in white and row 2 in red.
                if (mListener != null) {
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
