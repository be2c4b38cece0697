/*
 * Provides the audio actions of the edit screen and carries them out for the activity it was first
 * created with. getActionList builds the top-level items, and showSelectAudioMenu hands the
 * per-clip items to the activity's submenu with this object as listener. onActionClick handles
 * both kinds: top-level items by icon, clip items by name. Clip actions read the selected track
 * from TrackActionManager and change it through ActionManager's listener. They then push the
 * listener's reloaded audio groups back into TrackActionManager so the track view matches, while
 * detail actions open a fragment in the activity's menu container.
 */
package com.quaveren.edit.audio;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.clip.AudioVolumeFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 音效菜单，单例模式
 **/
public class AudioMenu implements OnActionClickListener {


    /**
     * Single shared instance; it keeps the activity reference until destroy clears it.
     */
    private static AudioMenu instance;

    private EditActivity mActivity;

    private ArrayList<ActionItem> mAudioActions;

    private AudioMenu(EditActivity editActivity) {
        mActivity = editActivity;
    }

    /**
     * Only the first call's activity is kept and later arguments are ignored until destroy resets
     * the instance, so without destroy a new activity would still be served by a menu bound to the
     * old one.
     */
    public static AudioMenu getInstance(EditActivity editActivity) {
        if (instance == null)
            instance = new AudioMenu(editActivity);
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Builds a fresh list on each call (add music, extract music, record) and also stores it in
     * mAudioActions. The icons act as identifiers, because onActionClick matches these items by
     * icon resource id, so changing an icon here needs the same change there.
     */
    public ArrayList<ActionItem> getActionList() {
        //audio_action 菜单
        mAudioActions = new ArrayList<>();
        mAudioActions.add(new ActionItem("添加音乐", R.drawable.icon_yinpin));
        mAudioActions.add(new ActionItem("提取音乐", R.drawable.icon_tiquyinyue));
        mAudioActions.add(new ActionItem("录音", R.drawable.icon_luyin));

        return mAudioActions;
    }


    @Override
    public void onActionClick(ActionItem item) {
        // Both the icon checks and the name switch run for every item. Top-level items match only
        // on icon and clip items only on name, since no case name below belongs to a top-level
        // item.
        int iconResId = item.iconResId;
        if (iconResId == R.drawable.icon_yinpin) {
            pickAudio();
        } else if (iconResId == R.drawable.icon_tiquyinyue) {
            //extract audio
            mActivity.extractAudio();
        } else if (iconResId == R.drawable.icon_luyin) {
            showRecordFragment();
        }

        switch (item.actionName) {
            case "音量":
                showFragment(new AudioVolumeFragment());
                break;
            case "淡化":
                showFragment(new FadInOutFragment());
                break;
            case "分割":
                // Track groups are reloaded only when the split returns a track; a null result
                // leaves the view as it was.
                SXAudioTrack audioItem = TrackActionManager.getInstance().getCurrentSelectAudio();
                SXAudioTrack trackGroup = ActionManager.getInstance().getListener().splitAudio(audioItem);
                if (null != trackGroup) {
                    TrackActionManager.getInstance().setAudioGroup(ActionManager.getInstance().getListener().getAudioGroups());
                }
                break;

            case "删除":
                // The track is removed, the selection is cleared, and the groups are reloaded so
                // the view drops the removed track.
                audioItem = TrackActionManager.getInstance().getCurrentSelectAudio();
                ActionManager.getInstance().getListener().removeAudioTrack(audioItem.getTrackId());
                TrackActionManager.getInstance().cancelSelectAudioByClick();
                TrackActionManager.getInstance().setAudioGroup(ActionManager.getInstance().getListener().getAudioGroups());
                break;

            case "变速":
                showFragment(new AudioSpeedFragment());
                break;

            case "复制":
                audioItem = TrackActionManager.getInstance().getCurrentSelectAudio();
                SXAudioTrack copiedTrack = ActionManager.getInstance().getListener().copyAudioTrack(audioItem);
                if (null != copiedTrack) {
                    TrackActionManager.getInstance().setAudioGroup(ActionManager.getInstance().getListener().getAudioGroups());
                }
                break;
        }
    }


    private void pickAudio() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // The picked audio comes back through the activity's onActivityResult under request code
        // 9034.
        mActivity.startActivityForResult(intent, 9034);
    }

    public void showSelectAudioMenu() {
        ArrayList<ActionItem> actionItemsEdit = new ArrayList<>();

        actionItemsEdit.add(new ActionItem("音量", R.drawable.icon_yinliang));
        actionItemsEdit.add(new ActionItem("淡化", R.drawable.icon_danhua));

        actionItemsEdit.add(new ActionItem("分割", R.drawable.icon_fenge));
        actionItemsEdit.add(new ActionItem("删除", R.drawable.icon_shanchu));
        actionItemsEdit.add(new ActionItem("变速", R.drawable.icon_biansu));
        actionItemsEdit.add(new ActionItem("复制", R.drawable.icon_fuzhi));

        // The tag "selectAudio" and the value 1 go to the activity's submenu, and clicks on these
        // items come back to onActionClick here.
        mActivity.showSubMenu(actionItemsEdit, this, "selectAudio", 1);
    }

    private void showFragment() {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        MusicFragment musicFragment = new MusicFragment();
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_container, musicFragment)
                .commitNowAllowingStateLoss();
        mActivity.getSupportFragmentManager().beginTransaction()
                .show(musicFragment);
    }

    private void showRecordFragment() {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        MusicRecordFragment recordFragment = new MusicRecordFragment();
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_container, recordFragment)
                .commitNowAllowingStateLoss();
        mActivity.getSupportFragmentManager().beginTransaction()
                .show(recordFragment);
    }

    private void showFragment(Fragment fragment) {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        // commitNowAllowingStateLoss attaches the fragment synchronously and does not throw if the
        // activity has already saved its state; replace swaps out whatever fragment the container
        // held.
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_container, fragment)
                .commitNowAllowingStateLoss();
        mActivity.getSupportFragmentManager().beginTransaction()
                .show(fragment);
    }

}
