/*
 * Lists alignment options as an icon and a name and reports the tapped option. Each bound row
 * stores its index as the view tag, and the click handler reads that index back to look the option
 * up in the current data list.
 */
package com.quaveren.edit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;

import java.util.ArrayList;
import java.util.List;

public class AlignmentAdapter extends RecyclerView.Adapter<AlignmentAdapter.AlignmentHolder> {

    /**
     * Starts empty so counting works before setData. A later null is handled by getItemCount.
     */
    private List<AlignmentData> data = new ArrayList<>();
    private AlignmentClickListener listener;

    /**
     * Replaces the list as given and redraws every row.
     */
    public void setData(List<AlignmentData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListener(AlignmentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AlignmentHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_alignment,
                viewGroup, false);
        AlignmentHolder holder = new AlignmentHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AlignmentHolder alignmentHolder, int i) {
        alignmentHolder.bind(data.get(i));
        // The index is stored for onClick, which has no position parameter. It is refreshed on
        // every rebind, so recycled views report their new row.
        alignmentHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class AlignmentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView name;

        public AlignmentHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        void bind(AlignmentData data) {
            icon.setImageResource(data.iconResId);
            name.setText(data.name);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag is read as an int, the index set in onBindViewHolder.
                AlignmentData data = AlignmentAdapter.this.data.get((int) itemView.getTag());
                listener.onAlignmentClick(data);
            }
        }
    }

    public interface AlignmentClickListener {
        void onAlignmentClick(AlignmentData data);
    }

    /**
     * One option: its display name and an icon drawable resource id. Note that the constructor
     * takes the name first.
     */
    public static class AlignmentData {

        public int iconResId;
        public String name;

        public AlignmentData(String name, int iconResId) {
            this.name = name;
            this.iconResId = iconResId;
        }
    }
}
