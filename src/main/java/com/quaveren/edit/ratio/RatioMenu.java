/*
 * Offers aspect-ratio choices and maps the clicked item's icon to an output width and height
 * passed to EditActivity.resetSize. The single instance is bound to the activity given on the
 * first getInstance call until destroy() clears it.
 */
package com.quaveren.edit.ratio;

import android.view.View;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.transition.TransitionFragment;
import com.quaveren.edit.utils.Logger;

import java.util.ArrayList;

public class RatioMenu implements OnActionClickListener {
    private static RatioMenu instance;

    private EditActivity mActivity;

    private ArrayList<ActionItem> mRatioActions;

    public static RatioMenu getInstance(EditActivity activity) {
        if (null == instance) {
            instance = new RatioMenu(activity);
        }

        return instance;
    }

    private RatioMenu(EditActivity activity) {
        mActivity = activity;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Rebuilds the list on every call. The order here is the order the items are shown.
     */
    public ArrayList<ActionItem> getActionList(){
        mRatioActions = new ArrayList<>();
        ActionItem item = new ActionItem("原始", R.drawable.icon_ziyou);
        mRatioActions.add(item);
        item = new ActionItem("9:16", R.drawable.icon_916);
        mRatioActions.add(item);
        item = new ActionItem("3:4", R.drawable.icon_34);
        mRatioActions.add(item);
        item = new ActionItem("1:1", R.drawable.icon_11);
        mRatioActions.add(item);
        item = new ActionItem("4:3", R.drawable.icon_43);
        mRatioActions.add(item);
        item = new ActionItem("16:9", R.drawable.icon_169);
        mRatioActions.add(item);

        return mRatioActions;
    }

    @Override
    public void onActionClick(ActionItem item) {
        // The starting size is 720x1280, and any icon without a case below, icon_ziyou among them,
        // keeps these values.
        int width = 720;
        int height = 1280;

        // Each case sets a pair matching its label's ratio. For example, icon_43 gives 1024x768,
        // which is 4:3, and icon_11 gives 800x800.
        switch (item.iconResId){
            // After opening the transition fragment, this case still reaches resetSize with the
            // default 720x1280.
            case R.drawable.icon_bianji:{
                Logger.e("editor","1-----");
                showTransitionFragment();
                break;
            }

            case R.drawable.icon_43:{
                width = 1024;
                height = 768;
                break;
            }

            case R.drawable.icon_169:{
                width = 1280;
                height = 720;
                break;
            }

            case R.drawable.icon_11:{
                width = 800;
                height = 800;
                break;
            }

            case R.drawable.icon_34:{
                width = 768;
                height = 1024;
                break;
            }

            case R.drawable.icon_916:{
                width = 720;
                height = 1280;
                break;
            }
        }

        // Runs for every click, whichever case matched or none.
        mActivity.resetSize(width,height);
    }

    /**
     * Makes the menu container visible and puts a new TransitionFragment in it, replacing what was
     * there.
     */
    private void showTransitionFragment() {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        TransitionFragment fragment = new TransitionFragment();
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, fragment)
                .commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(fragment);
    }
}
