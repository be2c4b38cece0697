/*
 * Lists camera templates whose zip files live under the app's external "resource" directory in
 * "cameraTemplate", with a download badge on any template whose zip is absent. Tapping a present
 * template selects it and reports it to the listener. Tapping an absent one starts an OkHttpPool
 * download with a progress ring, unzips the result, and then selects and reports the item on the
 * UI thread. UI work is posted through the Context cast to Activity, so the adapter must be
 * constructed with an Activity.
 */
package com.quaveren.edit.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.widget.CircleProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraTemplateAdapter extends RecyclerView.Adapter<CameraTemplateAdapter.TextViewHolder> {
    private OnActionClickListener mListener;
    private List<ActionItem> mActionList = new ArrayList<>();
    /**
     * -1 marks no selection; no bound row matches it, so nothing is highlighted at first.
     */
    private int selectedPosition = -1;
    private Context mContext;

    public CameraTemplateAdapter(@NonNull Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mView = mInflater.inflate(R.layout.item_camera_template, parent, false);
        return new TextViewHolder(mView);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    public void updateData(List<ActionItem> list) {
        this.mActionList = (list == null) ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
        ActionItem actionItem = mActionList.get(position);

        Glide.with(mContext).load(actionItem.srcPath).into(holder.action_icon);

        holder.action_name.setText(actionItem.actionName);

        // The whole row's selected state is set as well as the icon background, so state-based
        // drawables in the row reflect the selection too.
        holder.itemView.setSelected(selectedPosition == position);

        if (selectedPosition == position) {
            holder.action_icon.setBackgroundResource(R.drawable.bg_select_corner);
        } else {
            holder.action_icon.setBackgroundResource(R.color.bg_window);
        }

        // The expected zip name comes from OkHttpPool.getZipName for the item's actionType, and
        // whether that file exists at bind time decides whether the badge shows.
        File file = new File(mContext.getExternalFilesDir("resource").getAbsolutePath() + "/cameraTemplate", OkHttpPool.getZipName(actionItem.actionType));
        if (file.exists()) {
            holder.download_icon.setVisibility(View.GONE);
        } else {
            holder.download_icon.setVisibility(View.VISIBLE);
        }
        // Hidden on every bind so a recycled view drops any progress ring left from the row it
        // showed before.
        holder.progress_layout.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same file is checked again at tap time, so a template that finished
                // downloading after binding is selected directly.
                if (file.exists()) {
                    if (mListener != null) {
                        notifyItemChanged(selectedPosition);
                        selectedPosition = position;
                        notifyItemChanged(selectedPosition);
                        mListener.onActionClick(mActionList.get(position));
                    }
                } else {
                    holder.download_icon.setVisibility(View.GONE);
                    holder.progress_layout.setVisibility(View.VISIBLE);
                    // The ring is reset to 0 before each request so every attempt starts empty.
                    holder.progress_view.setProgress(0);
                    // The callbacks look up the item's current position and touch the holder only
                    // while it still shows that item.
                    OkHttpPool.download(actionItem.actionType, mContext.getExternalFilesDir("resource").getAbsolutePath() + "/cameraTemplate", new OkHttpPool.DownloadListener() {
                        @Override
                        public void onSuccess(File source) {
                            // Extraction runs inside the callback, before the hop to the UI
                            // thread, so the selection below happens only after unzipping.
                            OkHttpPool.unZipFile(source, mContext.getExternalFilesDir("resource").getAbsolutePath() + "/cameraTemplate", true);
                            ((Activity) mContext).runOnUiThread(()->{
                                // indexOf finds where the item sits now, since the list may have
                                // been replaced or reordered during the download; -1 means it is
                                // gone, and then neither the row nor the selection is touched.
                                int current = mActionList.indexOf(actionItem);
                                if (current >= 0 && holder.getAdapterPosition() == current) {
                                    holder.progress_layout.setVisibility(View.GONE);
                                    holder.download_icon.setVisibility(View.GONE);
                                }
                                // Selects and reports the item after a successful download even
                                // when its row is off screen, matching the direct-tap path.
                                if (mListener != null && current >= 0) {
                                    notifyItemChanged(selectedPosition);
                                    selectedPosition = current;
                                    notifyItemChanged(selectedPosition);
                                    mListener.onActionClick(mActionList.get(current));
                                }
                            });

                        }

                        @Override
                        public void onFail(Exception e) {
                            ((Activity) mContext).runOnUiThread(()->{
                                int current = mActionList.indexOf(actionItem);
                                // On failure the badge returns; a later tap finds no file and
                                // starts the download again. The selection is unchanged.
                                if (current >= 0 && holder.getAdapterPosition() == current) {
                                    holder.progress_layout.setVisibility(View.GONE);
                                    holder.download_icon.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        // Progress is posted to the holder captured at tap time.
                        @Override
                        public void onProgress(int progress) {
                            ((Activity) mContext).runOnUiThread(()->holder.progress_view.setProgress(progress));
                        }
                    });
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
        ImageView download_icon;
        FrameLayout progress_layout;
        CircleProgressView progress_view;
        public TextViewHolder(View itemView) {
            super(itemView);
            action_name = itemView.findViewById(R.id.action_text);
            action_icon = itemView.findViewById(R.id.action_icon);
            download_icon = itemView.findViewById(R.id.action_download);
            progress_layout = itemView.findViewById(R.id.progress_layout);
            progress_view = itemView.findViewById(R.id.progress_view);
        }
    }
}
