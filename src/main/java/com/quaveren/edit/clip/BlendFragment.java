/*
 * Shows every blend mode of the selected track as a horizontal list and applies the one tapped at
 * once. initView reads the track from TrackActionManager and marks its current mode in the
 * adapter. On each pick it sets the mode on the track and asks the ActionManager listener to
 * redraw the current frame. The submit button only closes the panel, since the change is already
 * made.
 */
package com.quaveren.edit.clip;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.adapter.BlendAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.types.SXBlendMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 混合模式: blend mode of the selected picture-in-picture clip.
 */
public class BlendFragment extends BaseFragment {
    private static final String[] NAMES = {"正常", "变亮", "变暗", "正片叠底", "平均", "相加", "相减", "差值", "滤色", "叠加"};
    private SXMediaTrack track;

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_blend;
    }

    @Override
    protected void initView() {
        // Kept in the field so the selection listener below writes to the same track whose mode
        // was preselected.
        track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        // NAMES follows the order of SXBlendMode; there are no thumbnails.
        List<BlendAdapter.BlendData> modes = new ArrayList<>();
        for (SXBlendMode mode : SXBlendMode.values()) {
            modes.add(new BlendAdapter.BlendData(NAMES[mode.ordinal()], null, mode));
        }
        BlendAdapter adapter = new BlendAdapter();
        adapter.setBlendModes(modes);
        // Preselects the track's present mode, so the list opens on the mode already in use.
        adapter.setSelectedMode(track.getBlendMode());
        adapter.setOnSelectedListener(mode -> {
            track.setBlendMode(mode);
            // Redraws the current frame so the preview reflects the new mode right away.
            ActionManager.getInstance().getListener().updateCurrentFrame();
        });
        RecyclerView recyclerView = mRootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // An empty listener makes the root clickable, so taps on the panel's empty area are
        // consumed instead of reaching the views behind it.
        mRootView.setOnClickListener(v -> {
        });
        // Nothing is committed here: the blend mode was already written to the track when it was
        // picked.
        findViewById(R.id.iv_submit).setOnClickListener(v -> TrackActionManager.getInstance().hideDetailFragment());
    }

    @Override
    protected void onLazyLoad() {

    }
}
