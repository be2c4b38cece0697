/*
 * Moves the selected track between picture-in-picture levels, where each level is one SXTrackGroup
 * in the listener's PIP group list. onLazyLoad finds the group that holds the track, shows one
 * button per usable level and highlights the current one. A button click pulls the track out of
 * its group, deleting the group if it is left empty, then creates a new group at the chosen
 * position and refreshes the track UI and frame. Clicks rely on state stored by onLazyLoad, so it
 * must run before any button is pressed.
 */
package com.quaveren.edit.clip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.manager.ActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 调整层级
 */
public class PIPLevelFragment extends BaseFragment {

    private TextView mBtn1;
    private TextView mBtn2;
    private TextView mBtn3;
    private TextView mBtn4;
    private TextView mBtn5;
    private TextView mBtn6;
    /**
     * Buttons in level order: list index i is the PIP group index that a click on that button
     * inserts at.
     */
    private List<View> mButtons = new ArrayList<>();
    private ActionListener mActionListener;
    private SXEditManager mEditManager;
    private SXTrack mTrack;

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_pip_level;
    }

    @Override
    protected void initView() {
        mBtn1 = findViewById(R.id.btn_1);
        mBtn2 = findViewById(R.id.btn_2);
        mBtn3 = findViewById(R.id.btn_3);
        mBtn4 = findViewById(R.id.btn_4);
        mBtn5 = findViewById(R.id.btn_5);
        mBtn6 = findViewById(R.id.btn_6);

        mButtons.add(mBtn1);
        mButtons.add(mBtn2);
        mButtons.add(mBtn3);
        mButtons.add(mBtn4);
        mButtons.add(mBtn5);
        mButtons.add(mBtn6);

        for (View button : mButtons) {
            button.setOnClickListener(mBtnListener);
        }
    }

    @Override
    protected void onLazyLoad() {
        mTrack = TrackActionManager.getInstance().getCurrentSelectTrack();
        mActionListener = ActionManager.getInstance().getListener();
        mEditManager = mActionListener.getEditManager();
        List<SXTrackGroup> pipGroups = mActionListener.getPIPGroups();
        int size = pipGroups.size();
        boolean hasMoreTrack = false;
        int selectIndex = 0;
        int maxLevel = -1;
        // Walks groups from last to first and stops at the group holding the track. Example:
        // groups [C], [A, B], [] with A selected. Index 2 is empty; index 1 sets maxLevel to 2,
        // finds A and raises it to 3 because the group holds two tracks; selectIndex becomes 1.
        while (--size >= 0) {
            SXTrackGroup pipGroup = pipGroups.get(size);
            List<SXTrack> tracks = pipGroup.getTracks();
            // Set once, from the highest-index non-empty group: index+1 is at least 1, so the test
            // fails afterwards, and empty trailing groups are not counted.
            if (maxLevel <= 0 && tracks.size() > 0) {
                maxLevel = size + 1;
            }
            for (SXTrack track : tracks) {
                if (track.equals(mTrack)) {
                    hasMoreTrack = true;
                    // A track that shares its group gets one extra level, so it can be moved into
                    // a new group of its own.
                    if (tracks.size() > 1) {
                        ++maxLevel;
                    }
                    selectIndex = size;
                    break;
                }
            }
            if (hasMoreTrack) {
                break;
            }
        }
        // If no group has tracks, maxLevel stays -1 and every button is hidden; if the track is
        // not found, the first button is highlighted.
        setMaxLevel(maxLevel);
        mButtons.get(selectIndex).setSelected(true);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_submit).setOnClickListener(v -> {
            ((EditActivity) mActivity).hideDetailFragment();
        });
    }

    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Makes the clicked button the only selected one.
            for (View button : mButtons) {
                if (v.getId() == button.getId()) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }
            }
            int selectIndex = 0;
            // btn_1, and any id not listed, falls back to index 0.
            switch (v.getId()) {
                case R.id.btn_2:
                    selectIndex = 1;
                    break;
                case R.id.btn_3:
                    selectIndex = 2;
                    break;
                case R.id.btn_4:
                    selectIndex = 3;
                    break;
                case R.id.btn_5:
                    selectIndex = 4;
                    break;
                case R.id.btn_6:
                    selectIndex = 5;
                    break;
            }

            boolean hasMoreTrack = false;
            SXTrackGroup pipGroup = null;
            for (SXTrackGroup pip : mActionListener.getPIPGroups()) {
                for (SXTrack track : pip.getTracks()) {
                    if (track.equals(mTrack)) {
                        hasMoreTrack = true;
                        pipGroup = pip;
                        break;
                    }
                }
                if (hasMoreTrack) {
                    break;
                }
            }
            // Removes the track from its current group. A group left empty is dropped from both
            // the edit manager and the PIP list, which shifts later list indices down before the
            // insert below.
            if (pipGroup != null) {
                pipGroup.removeTrack(mTrack.getTrackId());
                if (pipGroup.getTracks().size() == 0) {
                    mEditManager.deleteGroup(pipGroup.getGroupId());
                    mActionListener.getPIPGroups().remove(pipGroup);
                }
            }
            // A new group is created on every click, even when the chosen level is the current
            // one. The edit manager position is selectIndex + 2 and the PIP list position is
            // selectIndex. Example: list [G0 holding only the track, G1] and level 2 chosen: G0 is
            // deleted, the list becomes [G1], and the new group is inserted at index 1.
            SXTrackGroup pip = mEditManager.addNewGroupAt(selectIndex + 2);
            pip.addTrack(mTrack, mTrack.getDisplayTime());
            mActionListener.getPIPGroups().add(selectIndex, pip);
            // Rebuilds the track rows from the updated list, then redraws the frame.
            TrackActionManager.getInstance().addTrackGroup(mActionListener.getPIPGroups(), 0);
            mActionListener.updateCurrentFrame();
        }
    };

    private void setButtonsEnabled(boolean enabled) {
        for (View button : mButtons) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Shows the first maxLevel buttons and hides the rest with GONE so they take no space;
     * maxLevel 6 or more shows all of them.
     */
    private void setMaxLevel(int maxLevel) {
        for (int i = 0; i < mButtons.size(); i++) {
            if (i < maxLevel) {
                mButtons.get(i).setVisibility(View.VISIBLE);
            } else {
                mButtons.get(i).setVisibility(View.GONE);
            }
        }
    }
}
