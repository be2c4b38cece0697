/*
 * Shows a list of blend modes, each with a name and a Glide-loaded thumbnail, and highlights the
 * row whose mode equals selectedMode. The selection is adapter state shared with the view holders.
 * setSelectedMode changes it without a callback. A tap changes it, rebinds every row and then
 * reports the new mode to the listener. A tap on the mode that is already selected does nothing.
 */
package com.quaveren.edit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaveren.edit.R;
import com.quaveren.sxedit.types.SXBlendMode;

import java.util.ArrayList;
import java.util.List;

public class BlendAdapter extends RecyclerView.Adapter<BlendAdapter.BlendViewHolder> {
    private List<BlendData> data = new ArrayList<>();
    /**
     * Compared by identity with each item's mode during binding, and starts as NORMAL, so that row
     * is highlighted before any tap.
     */
    private SXBlendMode selectedMode = SXBlendMode.NORMAL;
    private OnBlendModeSelectedListener listener;

    public void setBlendModes(List<BlendData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BlendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blend, parent, false);
        return new BlendViewHolder(rootView);
    }

    public void onBindViewHolder(@NonNull BlendViewHolder viewHolder, int position) {
        BlendData data = this.data.get(position);
        viewHolder.name.setText(data.name);
        Glide.with(viewHolder.thumb).load(data.thumbUrl).into(viewHolder.thumb);
        // Resource 0 clears the background on a recycled view, so only the row that matches
        // selectedMode keeps bg_blend_image.
        viewHolder.thumb.setBackgroundResource(selectedMode == data.blendMode ? R.drawable.bg_blend_image : 0);
    }

    public int getItemCount() {
        // A null list, which setBlendModes(null) can store, counts as empty.
        return this.data == null ? 0 : this.data.size();
    }

    public void setOnSelectedListener(OnBlendModeSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedMode(SXBlendMode selectedMode) {
        // Changes the selection from outside without calling the listener; the full refresh moves
        // the highlight.
        this.selectedMode = selectedMode;
        notifyDataSetChanged();
    }

    public interface OnBlendModeSelectedListener {
        void onBlendModeSelected(SXBlendMode blendMode);
    }

    public static class BlendData {
        String name;
        String thumbUrl;
        SXBlendMode blendMode;

        public BlendData(String name, String thumbUrl, SXBlendMode blendMode) {
            this.name = name;
            this.thumbUrl = thumbUrl;
            this.blendMode = blendMode;
        }
    }

    /**
     * Non-static so the click handler can read and write the adapter's data, selectedMode and
     * listener.
     */
    class BlendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumb;
        private final TextView name;

        public BlendViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_thumb);
            name = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            BlendData item = data.get(getLayoutPosition());
            // Acts only when the tapped mode differs from the current one, so repeat taps neither
            // refresh the rows nor fire the listener; the refresh runs before the callback.
            if (item.blendMode != selectedMode) {
                selectedMode = item.blendMode;
                notifyDataSetChanged();
                if(listener != null) {
                    listener.onBlendModeSelected(selectedMode);
                }
            }
        }
    }
}
