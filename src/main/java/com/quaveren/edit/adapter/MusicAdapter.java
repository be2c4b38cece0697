/*
 * Supplies rows inflated from item_music and only wires up taps: binding sets no text or image, so
 * each row shows what the layout defines. A tap stores the row's position, requests a rebind of
 * the old and new rows, and hands the tapped item to the listener.
 */
package com.quaveren.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.TextViewHolder> {
    private List<ActionItem> mActionList;
    private OnActionClickListener mListener;
    private Context mContext;

    public void updateData(List<ActionItem> actionList) {
        this.mActionList = actionList != null ? actionList : new ArrayList<>();
        notifyDataSetChanged();
    }

    public MusicAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The last tapped position, starting at 0; it decides which row is refreshed first on the next
     * tap.
     */
    private int selectedPosition;


    public void setActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_music, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    notifyItemChanged(selectedPosition);
                    // 更新选中位置并刷新该项
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    // The list is read when the tap happens, using the position captured when the
                    // row was bound.
                    mListener.onActionClick(mActionList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, before the first updateData, counts as empty.
        return mActionList == null ? 0 : mActionList.size();
    }

    /**
     * Holds no child views, since binding only sets a click listener on itemView.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {

        public TextViewHolder(View itemView) {
            super(itemView);
        }
    }
}
