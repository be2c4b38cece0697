/*
 * Singleton menu controller for effects on the edit screen. getActionList supplies the top-level
 * add item, and showSelectEffectActionList shows the effect and delete submenu for a selected
 * effect. onActionClick dispatches taps by icon id, either opening EffectsFragment in the
 * activity's menu container or deleting the selected effect from both TrackActionManager and the
 * main track. destroy clears the instance so the next getInstance binds a new activity.
 */
package com.quaveren.edit.effects;

import android.os.Bundle;
import android.view.View;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXTrack;

import java.util.ArrayList;

public class EffectsMenu implements OnActionClickListener {
    private EditActivity mActivity;
    private ArrayList<ActionItem> mEffectItems;
    private ArrayList<ActionItem> mEffectThreeItmes;
    private static EffectsMenu instance;

    private EffectsMenu(EditActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * The activity argument is used only on first creation; later calls return the existing
     * instance bound to the earlier activity until destroy runs.
     */
    public static EffectsMenu getInstance(EditActivity activity) {
        if (instance == null) {
            instance = new EffectsMenu(activity);
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Rebuilt on each call, so every caller gets a fresh one-item list.
     */
    public ArrayList<ActionItem> getActionList() {
        mEffectItems = new ArrayList<>();
        mEffectItems.add(new ActionItem("添加特效", R.drawable.icon_texiao));
        return mEffectItems;
    }

    public void showSelectEffectActionList() {
        mEffectThreeItmes = new ArrayList<>();
        mEffectThreeItmes.add(new ActionItem("特效", R.drawable.icon_texiao));
        mEffectThreeItmes.add(new ActionItem("删除", R.drawable.icon_shanchu));
        // Registers this menu as the submenu's listener under the tag selectEffect.
        mActivity.showSubMenu(mEffectThreeItmes, this, "selectEffect", 1);
    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        // Dispatch is by icon resource id; the add item and the submenu's effect item share the
        // same icon, so the name tells them apart.
        int iconResId = actionItem.iconResId;
        if (iconResId == R.drawable.icon_lvjintihuan) {
            showFragment();
        } else if (iconResId == R.drawable.icon_texiao) {
            if ("特效".equals(actionItem.actionName)) {
                showFragment();
            } else {
                // Adding is refused when the playhead is within 0.1 of the end; for example, a
                // duration of 30.0 at time 29.95 leaves 0.05 and shows a toast.
                double time =  ActionManager.getInstance().getListener().getCurrentTime();
                if (ActionManager.getInstance().getListener().getEditManager().getDuration() - time <= 0.1) {
                    ToastUtil.showToast(mActivity, "当前位置不支持添加");
                } else {
                    showFragment();
                }
            }
        } else if (iconResId == R.drawable.icon_shanchu) {
            // The selected effect is removed from the timeline model and from the main track, then
            // the selection is cleared.
            SXEffect effect = TrackActionManager.getInstance().getCurrentSelectEffect();
            TrackActionManager.getInstance().removeEffect(effect);
            ActionManager.getInstance().getListener().removeMainTrackEffect(effect);
            TrackActionManager.getInstance().cancelSelectEffectByClick();
        }
    }

    /**
     * Makes the menu container visible and puts a fresh EffectsFragment into it, replacing
     * whatever panel was there.
     */
    private void showFragment() {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        EffectsFragment effectsFragment = new EffectsFragment();
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, effectsFragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(effectsFragment);
    }

    /**
     * Same as showFragment, except that the fragment gets an empty Bundle as its arguments.
     */
    public void showFragmentInPip(SXTrack track) {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        EffectsFragment effectsFragment = new EffectsFragment();
        Bundle bundle = new Bundle();
        effectsFragment.setArguments(bundle);
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, effectsFragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(effectsFragment);
    }

}
