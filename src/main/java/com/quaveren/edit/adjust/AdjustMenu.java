/*
 * Keeps one shared menu handler for the edit activity and builds its menu item lists. It sends
 * each clicked item, by icon id, to the filter screen, the adjust screen or effect deletion. The
 * instance is bound to the activity passed on the first getInstance call, and later calls return
 * it unchanged until destroy clears it. Each screen replaces whatever fragment is in the
 * activity's menu container.
 */
package com.quaveren.edit.adjust;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.filter.FilterFragment;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXTrack;

import java.util.ArrayList;

public class AdjustMenu implements OnActionClickListener {

    private static AdjustMenu instance;

    private ArrayList<ActionItem> mAdjustActions;
    private ArrayList<ActionItem> mAdjustThreeActions;
    private EditActivity mActivity;

    private AdjustMenu(EditActivity activity) {
        mActivity = activity;
    }

    /**
     * The activity argument is used only when no instance exists; destroy must be called before a
     * new activity can be bound.
     */
    public static AdjustMenu getInstance(EditActivity activity){
        if(instance == null){
            instance = new AdjustMenu(activity);
        }
        return instance;
    }

    public static void destroy(){
        instance = null;
    }

    /**
     * The list is rebuilt on every call, and these items use the two-argument ActionItem
     * constructor.
     */
    public ArrayList<ActionItem> getActionList(){
        mAdjustActions = new ArrayList<>();
        mAdjustActions.add(new ActionItem("新增滤镜", R.drawable.icon_lvjing));
        mAdjustActions.add(new ActionItem("新增调节", R.drawable.icon_tiaojie));
        return mAdjustActions;
    }

    public void showSelectAdjustActionList(){
        mAdjustThreeActions = new ArrayList<>();
        mAdjustThreeActions.add(new ActionItem("调节", R.drawable.icon_tiaojie));
        mAdjustThreeActions.add(new ActionItem("删除", R.drawable.icon_shanchu));
        mActivity.showSubMenu(mAdjustThreeActions, this, "selectAdjust", 1);
    }

    @Override
    public void onActionClick(ActionItem item) {
        int resId = item.iconResId;
        switch (resId){
            case R.drawable.icon_lvjing:
                showFilterFragment();
                break;
            case R.drawable.icon_tiaojie:
                showAdjustFragment();
                break;
            // The selected effect is removed from the main track through the listener, then from
            // the track manager, and only then is the selection cleared.
            case R.drawable.icon_shanchu:
                SXEffect currentEffect = TrackActionManager.getInstance().getCurrentSelectEffect();
                ActionManager.getInstance().getListener().removeMainTrackEffect(currentEffect);
                TrackActionManager.getInstance().removeEffect(currentEffect);
                TrackActionManager.getInstance().cancelSelectEffectByClick();
                break;
        }

    }

    private void showAdjustFragment() {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        AdjustFragment adjustFragment = new AdjustFragment();
        transaction.replace(R.id.menu_container, adjustFragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(adjustFragment);
    }

    /**
     * The empty Bundle gives the fragment nothing to read: AdjustFragment.initArguments ignores it
     * and gets the track from TrackActionManager.
     */
    public void showAdjustFragmentInPip(SXTrack track) {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        AdjustFragment adjustFragment = new AdjustFragment();
        Bundle args = new Bundle();
        adjustFragment.setArguments(args);
        transaction.replace(R.id.menu_container, adjustFragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(adjustFragment);
    }

    private void showFilterFragment() {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);

        TrackActionManager.getInstance().getCurrentSelectEffect();

        FilterFragment filterFragment = FilterFragment.getInstance(true, null);

        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_container, filterFragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(filterFragment);
    }
}
