/*
 * Supplies the sticker actions for the edit screen's menus and carries them out on the currently
 * selected track. getActionList gives the top-level add entry. showSelectStickerActionList pushes
 * the four per-track actions into the activity's sub-menu, with this object as the click listener.
 * onActionClick maps each click back to an operation through ActionManager's listener and
 * TrackActionManager. One instance is kept in a static field, bound to the activity it was first
 * created with.
 */
package com.quaveren.edit.sticker;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXTrack;

import java.util.ArrayList;

public class StickerMenu implements OnActionClickListener {

    private static StickerMenu instance;

    private ArrayList<ActionItem> mStickerActions;

    private EditActivity mActivity;

    private StickerMenu(EditActivity activity) {
        mActivity = activity;
    }

    /**
     * The activity argument is used only when the field is null. Later calls return the existing
     * instance, bound to the earlier activity, until destroy clears the field.
     */
    public static StickerMenu getInstance(EditActivity activity) {
        if (instance == null) {
            instance = new StickerMenu(activity);
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Builds a new one-item list on each call and replaces mStickerActions.
     */
    public ArrayList<ActionItem> getActionList() {
        mStickerActions = new ArrayList<>();
        mStickerActions.add(new ActionItem("添加贴纸", R.drawable.icon_add_tiezhi));
        return mStickerActions;
    }

    public void showSelectStickerActionList() {
        mStickerActions = new ArrayList<>();
        mStickerActions.add(new ActionItem("镜像", R.drawable.icon_jingxiang));
        mStickerActions.add(new ActionItem("动画", R.drawable.icon_donghua));
        mStickerActions.add(new ActionItem("复制", R.drawable.icon_fuzhi));
        mStickerActions.add(new ActionItem("删除", R.drawable.icon_shanchu));
        // The menu is tagged "selectSticker", and clicks on these items come back to
        // onActionClick.
        mActivity.showSubMenu(mStickerActions, this, "selectSticker", 1);
    }

    @Override
    public void onActionClick(ActionItem item) {
        // Items are matched by icon resource, not by label, so each action needs its own drawable.
        switch (item.iconResId) {
            case R.drawable.icon_add_tiezhi:
                showstickerFragment();
                break;
            case R.drawable.icon_donghua:
                showAnimationStickerFragment();
                break;
            case R.drawable.icon_shanchu:
                // Deletion removes the selected track and rebuilds the track groups so it
                // disappears. It then clears the selection and redraws the current frame.
                SXTrack track = TrackActionManager.getInstance().getCurrentSelectTrack();
                ActionManager.getInstance().getListener().removeTrack(track);
                TrackActionManager.getInstance().addTrackGroup(ActionManager.getInstance().getListener().getTextStickerGroups(), 2);
                TrackActionManager.getInstance().cancelSelectTrackByClick();
                ActionManager.getInstance().getListener().updateCurrentFrame();
                break;
            case R.drawable.icon_fuzhi:
                SXTrack currentTrack = TrackActionManager.getInstance().getCurrentSelectTrack();
                // copyTrack returning null is shown as a toast. Otherwise the copy is selected
                // only inside onUpdateFinish, after the frame update completes, not right after
                // the groups are rebuilt.
                SXTrack copyTrack = ActionManager.getInstance().getListener().copyTrack(currentTrack);
                if (copyTrack != null) {
                    TrackActionManager.getInstance().addTrackGroup(ActionManager.getInstance().getListener().getTextStickerGroups(), 2);
                    TrackActionManager.getInstance().cancelSelectTrackByClick();
                    ActionManager.getInstance().getListener().updateCurrentFrame(new SXEditManager.UpdateListener() {
                        @Override
                        public void onUpdateFinish() {
                            TrackActionManager.getInstance().onTrackSelect(copyTrack, false);
                        }
                    });
                } else {
                    ToastUtil.showToast(mActivity, "超过最大层级限制");
                }

                break;
            case R.drawable.icon_jingxiang:
                SXTrack track1 = TrackActionManager.getInstance().getCurrentSelectTrack();
                // Flips the selected track horizontally; no regrouping or redraw is requested
                // here.
                ActionManager.getInstance().getListener().horizontalFlip(track1);
                break;
        }
    }


    private void showstickerFragment() {
        mActivity.showStickerFragment();
    }

    private void showAnimationStickerFragment() {
        mActivity.showAnimationStickerFragment();
    }

}
