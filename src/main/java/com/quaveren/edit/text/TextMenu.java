/*
 * Builds and handles the editor's text toolbar: a single create item for the main menu and six
 * actions for a selected text track. Clicks are sent by icon resource id. Create, style, bubble
 * and animation open the activity's text panel with types 0 to 3. Copy, split and delete change
 * tracks through the ActionManager listener and then rebuild the text/sticker track groups in
 * TrackActionManager. One shared instance keeps the activity given at its first creation until
 * destroy clears it.
 */
package com.quaveren.edit.text;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXTextTrack;
import com.quaveren.sxedit.SXTrack;

import java.util.ArrayList;

public class TextMenu implements OnActionClickListener {
    private EditActivity mActivity;
    /**
     * The shared instance returned by getInstance; destroy resets it to null.
     */
    private static TextMenu instance;

    private TextMenu(EditActivity activity) {
        this.mActivity = activity;
    }

    /**
     * The activity is used only when no instance exists; later calls return the existing instance
     * bound to the first activity, even if a different one is passed, until destroy runs.
     */
    public static TextMenu getInstance(EditActivity activity) {
        if (instance == null) {
            instance = new TextMenu(activity);
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    private ArrayList<ActionItem> mTextActions;

    /**
     * Returns a new one-item list on every call.
     */
    public ArrayList<ActionItem> getActionList() {
        mTextActions = new ArrayList<>();
        mTextActions.add(new ActionItem("新建文本", R.drawable.icon_xinjianwenben));
        return mTextActions;
    }

    private ArrayList<ActionItem> mTextEditActions;

    @Override
    public void onActionClick(ActionItem item) {
        switch (item.iconResId) {
            // The panel opens only if the track was created.
            case R.drawable.icon_xinjianwenben:
                if (createNewTextTrack()) {
                    showFragment(0);
                }
                break;
            // These numbers are the TextFragment type argument: 0 opens the keyboard, 1 to 3 mark
            // the matching title.
            case R.drawable.icon_yangshi:
                showFragment(1);
                break;
            case R.drawable.icon_qipao:
                showFragment(2);
                break;
            case R.drawable.icon_donghua:
                showFragment(3);
                break;
            case R.drawable.icon_fuzhi:
                // If copying returns null, nothing else happens.
                SXTrack srcTrack = TrackActionManager.getInstance().getCurrentSelectTrack();
                SXTrack copyTrack = ActionManager.getInstance().getListener().copyTrack(srcTrack);
                if (copyTrack != null) {
                    TrackActionManager.getInstance().addTrackGroup(
                            ActionManager.getInstance().getListener().getTextStickerGroups(),
                            2);
                    TrackActionManager.getInstance().cancelSelectTrackByClick();
                    // The copy is selected only after the frame update finishes, with init false.
                    ActionManager.getInstance().getListener().updateCurrentFrame(new SXEditManager.UpdateListener() {
                        @Override
                        public void onUpdateFinish() {
                            TrackActionManager.getInstance().onTrackSelect(copyTrack, false);
                        }
                    });
                }
                break;
            case R.drawable.icon_fenge:
                SXTrack splitSrcTrack = TrackActionManager.getInstance().getCurrentSelectTrack();
                // The groups are rebuilt even when the split returns null; the new piece is
                // selected with init true, while the copy and create paths pass false.
                SXTrack splitTrack = ActionManager.getInstance().getListener().splitTrack(splitSrcTrack);
                TrackActionManager.getInstance().addTrackGroup(
                        ActionManager.getInstance().getListener().getTextStickerGroups(),
                        2);
                if (null != splitTrack) {
                    TrackActionManager.getInstance().onTrackSelect(splitTrack, true);
                }
                break;
            case R.drawable.icon_shanchu:
                // The removed track's selection is cleared and the frame is updated with no
                // callback.
                SXTrack selectedTrack = TrackActionManager.getInstance().getCurrentSelectTrack();
                ActionManager.getInstance().getListener().removeTrack(selectedTrack);
                TrackActionManager.getInstance().addTrackGroup(ActionManager.getInstance().getListener().getTextStickerGroups(), 2);
                TrackActionManager.getInstance().cancelSelectTrackByClick();
                ActionManager.getInstance().getListener().updateCurrentFrame();
                break;
        }
    }

    private boolean createNewTextTrack() {
        // Uses the same placeholder text TextFragment writes when the input box is emptied.
        SXTextTrack textTrack = ActionManager.getInstance().getListener().addTextTrack("输入文字");
        if (textTrack != null) {
            ActionManager.getInstance().getListener().updateCurrentFrame();
            TrackActionManager.getInstance().addTrackGroup(
                    ActionManager.getInstance().getListener().getTextStickerGroups(),
                    2);
            TrackActionManager.getInstance().onTrackSelect(textTrack, false);
        } else {
            // Returning false keeps onActionClick from opening the panel.
            ToastUtil.showToast(mActivity, "添加失败");
            return false;
        }
        return true;
    }

    public void showSelectTextTextMenu() {
        // A new list on each call; its order is the display order, and every icon has a case in
        // onActionClick.
        ArrayList<ActionItem> textEditActions = new ArrayList<>();
        textEditActions.add(new ActionItem("样式", R.drawable.icon_yangshi));
        textEditActions.add(new ActionItem("气泡", R.drawable.icon_qipao));
        textEditActions.add(new ActionItem("动画", R.drawable.icon_donghua));
        textEditActions.add(new ActionItem("复制", R.drawable.icon_fuzhi));
        textEditActions.add(new ActionItem("删除", R.drawable.icon_shanchu));
        textEditActions.add(new ActionItem("分割", R.drawable.icon_fenge));
        mActivity.showSubMenu(textEditActions, this, "selectText", 1);
    }

    private void showFragment(int type) {
        mActivity.showTextFragment(type);
    }
}
