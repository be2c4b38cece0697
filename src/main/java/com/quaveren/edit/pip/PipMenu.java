/*
 * Supplies the picture-in-picture action items and turns a click on the add item into a "完成" item
 * with id "add_pip", which it hands back to EditActivity. One instance keeps the activity passed
 * to the first getInstance call, and later arguments are ignored. destroy() must run before a new
 * activity can be bound.
 */
package com.quaveren.edit.pip;

import android.view.View;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.transition.TransitionFragment;

import java.util.ArrayList;

public class PipMenu implements OnActionClickListener {

    /**
     * Static, so the EditActivity reference it holds lives until destroy() clears it.
     */
    private static PipMenu instance;

    private EditActivity mActivity;

    private ArrayList<ActionItem> mPictureInPictureActions;

    public static PipMenu getInstance(EditActivity activity) {
        if (null == instance) {
            instance = new PipMenu(activity);
        }

        return instance;
    }

    private PipMenu(EditActivity activity) {
        mActivity = activity;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Each call builds a new list and replaces the field, so lists returned earlier are not
     * changed.
     */
    public ArrayList<ActionItem> getActionList() {
        mPictureInPictureActions = new ArrayList<>();
        ActionItem item = new ActionItem("新增画中画", R.drawable.icon_huazhonghua);
        mPictureInPictureActions.add(item);
        return mPictureInPictureActions;
    }

    /**
     * Also replaces mPictureInPictureActions; the four items always come in this fixed order.
     */
    public ArrayList<ActionItem> getThreeLevelActionList() {
        mPictureInPictureActions = new ArrayList<>();
        ActionItem one = new ActionItem("镜像", R.drawable.icon_jingxiang);
        mPictureInPictureActions.add(one);

        ActionItem two = new ActionItem("动画", R.drawable.icon_donghua);
        mPictureInPictureActions.add(two);

        ActionItem three = new ActionItem("复制", R.drawable.icon_fuzhi);
        mPictureInPictureActions.add(three);

        ActionItem four = new ActionItem("删除", R.drawable.icon_shanchu);
        mPictureInPictureActions.add(four);

        return mPictureInPictureActions;
    }

    @Override
    public void onActionClick(ActionItem item) {
        // Matches on the icon resource, not the label. The done item reuses the same icon, and
        // clicks on any other icon are ignored.
        if (item.iconResId == R.drawable.icon_huazhonghua) {
            // 切换按钮
            ActionItem doneItem = new ActionItem("完成", R.drawable.icon_huazhonghua);
            doneItem.id = "add_pip";
            mActivity.onActionClick(doneItem);
        }
    }

    private void showTransitionFragment() {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        TransitionFragment fragment = new TransitionFragment();
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, fragment)
                .commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(fragment);
    }
}
