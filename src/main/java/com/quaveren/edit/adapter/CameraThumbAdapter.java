/*
 * Shows captured Bitmap thumbnails, each with a delete button. A tap on that button removes the
 * bitmap from the list, refreshes all rows and then passes the button to the listener. setDataList
 * keeps the given list by reference, so removals here change the caller's list as well.
 */
package com.quaveren.edit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;

import java.util.ArrayList;
import java.util.List;

public class CameraThumbAdapter extends RecyclerView.Adapter<CameraThumbAdapter.TextViewHolder> {
    private View.OnClickListener mListener;
    private List<Bitmap> mList = new ArrayList<>();
    private Context mContext;

    public CameraThumbAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mView = mInflater.inflate(R.layout.item_camera_thumb, parent, false);
        return new TextViewHolder(mView);
    }

    public void setDataList(List<Bitmap> list) {
        // Swaps only the reference and makes no notify call, so the rows change on the next
        // refresh.
        this.mList = list;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {
        holder.iv.setImageBitmap(mList.get(position));

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured at bind time. The removal comes before the full
                // refresh, which renumbers the rows: deleting index 1 of 3 leaves two rows at 0
                // and 1.
                mList.remove(position);
                notifyDataSetChanged();
                if (mListener != null) {
                    // The listener gets the delete button view, tagged with the removed index.
                    v.setTag(position);
                    mListener.onClick(v);
                }
            }
        });
    }

    public void setListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        ImageView delete;
        public TextViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
