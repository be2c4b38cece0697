/*
 * A non-cancellable, title-less dialog that shows render progress as a whole percentage. It
 * inflates its layout in onCreateView and keeps a reference to the text once the view exists.
 */
package com.quaveren.edit.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.quaveren.edit.R;

public class RenderProgressDialog extends AppCompatDialogFragment {

    private TextView mTvProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RenderProgressDialog);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_render_progress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvProgress = view.findViewById(R.id.tv_progress);
    }

    /**
     * Expects a fraction from 0 to 1, truncated: 0.456 shows "45%"; callable only after
     * onViewCreated has set mTvProgress.
     */
    public void setProgress(float progress) {
        mTvProgress.setText((int) (progress * 100) + "%");
    }
}
