/*
 * Builds the action lists for the filter menu of the edit screen and routes taps on those actions.
 * A single shared instance keeps the activity it was first created with, and later getInstance
 * calls ignore their argument until destroy clears the instance. Taps are told apart by the item's
 * icon resource: the filter icon opens the filter panel, the adjust icon opens the adjust panel,
 * and the delete icon removes the currently selected effect. Each panel is shown by making the
 * activity's menu container visible and replacing its content with a fragment.
 */
package com.quaveren.edit.filter;

import android.os.Bundle;
import android.view.View;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adjust.AdjustFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXTrack;

import java.util.ArrayList;

public class FilterMenu implements OnActionClickListener {
    private EditActivity mActivity;
    private ArrayList<ActionItem> mFilterActions;
    private ArrayList<ActionItem> mFilterThreeActions;

    private static FilterMenu instance;
    private FilterMenu(EditActivity activity) {

        mActivity = activity;
    }
    /**
     * The activity argument is only used when no instance exists, so a new activity is bound only
     * after destroy has reset the shared instance.
     */
    public static FilterMenu getInstance(EditActivity activity) {
        if (instance == null) {
            instance = new FilterMenu(activity);
        }
        return instance;
    }
    public static void destroy() {
        instance = null;
    }

    /**
     * Builds a fresh two-item list on each call; the icon ids double as the keys that
     * onActionClick matches on.
     */
    public ArrayList<ActionItem> getActionList() {
        mFilterActions = new ArrayList<>();
        mFilterActions.add(new ActionItem("新增滤镜", R.drawable.icon_lvjing));
        mFilterActions.add(new ActionItem("新增调节", R.drawable.icon_tiaojie));
        return mFilterActions;
    }

    /**
     * Sub-menu for an already selected filter: one item reuses the filter icon so it reopens the
     * filter panel, and the other carries the delete icon; the tag and level are passed to
     * showSubMenu as they are.
     */
    public void showSelectFilterActionList() {
        mFilterThreeActions = new ArrayList<>();
        mFilterThreeActions.add(new ActionItem("滤镜", R.drawable.icon_lvjing));
        mFilterThreeActions.add(new ActionItem("删除", R.drawable.icon_shanchu));
        mActivity.showSubMenu(mFilterThreeActions, this, "selectFilter",1);
    }

    @Override
    public void onActionClick(ActionItem action) {
        // Dispatch is by icon id, not label, so any two items that share an icon take the same
        // branch.
        int resId = action.iconResId;
        if (resId == R.drawable.icon_lvjing) {
            showFilterFragment();
        } else if (resId == R.drawable.icon_tiaojie) {
            showAdjustFragment();
        } else if (resId == R.drawable.icon_shanchu) {
            // Order of deletion: the effect is read from the current selection, removed from the
            // main track through the listener and from the track manager, then the selection is
            // cleared and the preview frame is redrawn so the removal shows.
            SXEffect effect = TrackActionManager.getInstance().getCurrentSelectEffect();
            ActionManager.getInstance().getListener().removeMainTrackEffect(effect);
            TrackActionManager.getInstance().removeEffect(effect);
            TrackActionManager.getInstance().cancelSelectEffectByClick();
            ActionManager.getInstance().getListener().updateCurrentFrame();
        }
    }


    private void showFilterFragment() {
        //显示3级动作栏
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        TrackActionManager.getInstance().getCurrentSelectEffect();
        FilterFragment fragment = FilterFragment.getInstance(true,null);

        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.menu_container,fragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(fragment);
    }

    /**
     * Opens the same filter panel for a picture-in-picture track, setting an empty argument bundle
     * on the fragment before the transaction is committed.
     */
    public void showFilterFragmentInPip(SXTrack track) {
        //显示3级动作栏
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        FilterFragment fragment = FilterFragment.getInstance(true,null);
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.menu_container,fragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(fragment);

    }

    private void showAdjustFragment(){
        //显示3级动作栏
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        // A new adjust fragment is created on every open, so no panel state carries over between
        // openings.
        AdjustFragment fragment = new AdjustFragment();
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.menu_container,fragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(fragment);
    }

}
