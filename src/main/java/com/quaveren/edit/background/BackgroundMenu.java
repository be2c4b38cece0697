/*
 * Keeps one canvas-background menu per process. getActionList supplies its two top-level entries,
 * and a tap on one opens a BackgroundFragment in the activity's menu container with the matching
 * "type" argument. The stored activity comes from the first getInstance call. destroy must
 * therefore clear it before a later getInstance can bind a new activity.
 */
package com.quaveren.edit.background;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.ArrayList;

public class BackgroundMenu implements OnActionClickListener {

    private static BackgroundMenu instance;
    private EditActivity mActivity;
    private ArrayList<ActionItem> mBackgroundActions;

    private BackgroundMenu(EditActivity activity) {
        this.mActivity = activity;
    }

    public static BackgroundMenu getInstance(EditActivity activity) {
        if (null == instance) {
            instance = new BackgroundMenu(activity);
        }
        return instance;
    }

    public static void destroy(){
        instance = null;
    }

    /**
     * Makes a fresh list on each call; the icons put here are the keys onActionClick switches on.
     */
    public ArrayList<ActionItem> getActionList() {
        mBackgroundActions = new ArrayList<>();
        mBackgroundActions.add(new ActionItem("颜色", R.drawable.icon_huabuyanse));
        mBackgroundActions.add(new ActionItem("样式", R.drawable.icon_huabuyangshi));
        return mBackgroundActions;
    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        // A new fragment is made per tap, so each panel builds its item list from scratch.
        BackgroundFragment backgroundFragment = new BackgroundFragment();
        Bundle bundle = new Bundle();
        switch (actionItem.iconResId) {
            case R.drawable.icon_huabuyangshi:
                bundle.putString("type", "style");
                backgroundFragment.setArguments(bundle);
                showFragment(backgroundFragment);
                break;
            case R.drawable.icon_huabuyanse:
                bundle.putString("type", "color");
                backgroundFragment.setArguments(bundle);
                showFragment(backgroundFragment);
                break;
            // icon_muhu is not in getActionList, so this case runs only when some other caller
            // passes such an item.
            case R.drawable.icon_muhu:
                bundle.putString("type", "blurred");
                backgroundFragment.setArguments(bundle);
                showFragment(backgroundFragment);
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Replacing the fragment does not change the container's visibility, so the container is
        // shown first.
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        // replace removes whatever fragment was in the container, so only one panel shows at a
        // time; commit applies the change asynchronously on the main thread.
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, fragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(fragment);
    }
}
