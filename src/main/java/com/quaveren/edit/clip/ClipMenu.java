/*
 * Builds and dispatches the clip editing menu for the currently selected media track.
 * getActionList assembles the top-level entries, varying them by whether the track is a still
 * image and whether it belongs to the composite main group. onActionClick then maps each clicked
 * item's icon resource to an action: it edits the track through the shared ActionManager listener
 * and redraws the timeline through TrackActionManager, opens a submenu, or swaps an editing
 * fragment into a container. Actions read the selection from TrackActionManager at click time, so
 * a track must be selected first. The animation submenu is fetched on a network executor and
 * posted back to the UI thread.
 */
package com.quaveren.edit.clip;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adjust.AdjustFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.effects.TrackEffectsFragment;
import com.quaveren.edit.filter.MediaFilterFragment;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.edit.widget.ReversingDialog;
import com.quaveren.edit.widget.SurfaceOverlay;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXReverseCompositor;
import com.quaveren.sxedit.SXTrack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The same instance is passed to showSubMenu, so submenu clicks also come back into onActionClick,
 * where the icon resource id, not the label text, selects the action.
 */
public class ClipMenu implements OnActionClickListener {

    private ActionItem playbackItem;
    private EditActivity mActivity;
    private ArrayList<ActionItem> mEditActions;
    private ArrayList<ActionItem> mChannelEditActions;
    /**
     * Filled by showAnimSubMenu and keyed by category name. The three animation cases in
     * onActionClick read their category id from here, so those entries exist only after the
     * submenu has loaded at least once.
     */
    private HashMap<String, ActionItem> mAnimActions = new HashMap<>();
    private ReversingDialog mReversingDialog;

    private static ClipMenu instance = null;

    private ClipMenu(EditActivity activity) {
        mActivity = activity;
    }

    /**
     * Creates the instance lazily, bound to the activity passed on the first call; later calls
     * ignore their argument until destroy clears the field.
     */
    public static ClipMenu getInstance(EditActivity activity) {
        if (instance == null) {
            instance = new ClipMenu(activity);
        }
        return instance;
    }

    /**
     * Clears the shared instance so the next getInstance call binds a new activity.
     */
    public static void destroy() {
        instance = null;
    }

    /**
     * Rebuilds the list on every call from the current selection, which is cast to SXMediaTrack
     * and dereferenced, so a media track must be selected. Still images drop the two entries added
     * under the first check; tracks outside the main group gain two more. Example: a video in a
     * picture-in-picture group yields 13 items, while a still image on the main track yields 9.
     */
    public ArrayList<ActionItem> getActionList() {
        SXMediaTrack track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        boolean staticImage = track.isStaticImage();

        boolean trackInMainGroup = trackInMainGroup(track);
        mEditActions = new ArrayList<>();
        mEditActions.add(new ActionItem("编辑", R.drawable.icon_bianji));
        if (!staticImage) {
            mEditActions.add(new ActionItem("变速", R.drawable.icon_biansu));
            mEditActions.add(new ActionItem("音量", R.drawable.icon_yinliang));
        }

        mEditActions.add(new ActionItem("滤镜", R.drawable.icon_lvjing));

        mEditActions.add(new ActionItem("动画", R.drawable.icon_donghua));

        mEditActions.add(new ActionItem("删除", R.drawable.icon_shanchu));

        mEditActions.add(new ActionItem("蒙版", R.drawable.icon_mengban));

        mEditActions.add(new ActionItem("复制", R.drawable.icon_fuzhi));

        mEditActions.add(new ActionItem("调节", R.drawable.icon_tiaojie));

        mEditActions.add(new ActionItem("分割", R.drawable.icon_fenge));

        if (!trackInMainGroup) {
            mEditActions.add(new ActionItem("混合模式", R.drawable.icon_hunhemoshi));
            mEditActions.add(new ActionItem("层级", R.drawable.icon_cengji));
        }

        mEditActions.add(new ActionItem("特效", R.drawable.icon_texiao));

        return mEditActions;
    }

    /**
     * Only the Composite owner type counts as the main group; every other owner type takes the
     * picture-in-picture paths in this class.
     */
    public boolean trackInMainGroup(SXMediaTrack track) {
        return track.getOwnerType() == SXTrack.SXTrackOwnerType.Composite;
    }

    @Override
    public void onActionClick(final ActionItem item) {
        // Each case matches an icon resource id, so two items sharing an icon trigger the same
        // action.
        switch (item.iconResId) {

            case R.drawable.icon_xuanzhuan:
                SXTrack track = TrackActionManager.getInstance().getCurrentSelectTrack();
                ActionManager.getInstance().getListener().rotate(track);
                break;

            case R.drawable.icon_jiancai:
                //crop
                ToastUtil.showToast(mActivity, "剪裁");
                showCropFragment();
                break;
            case R.drawable.icon_jingxiang:
                ToastUtil.showToast(mActivity, "镜像");

                track = TrackActionManager.getInstance().getCurrentSelectTrack();
                ActionManager.getInstance().getListener().horizontalFlip(track);
                break;

            // The selected track travels to the fragment as a Serializable argument under the key
            // "track", which is the same key showCropFragment uses.
            case R.drawable.icon_yinliang:
                if (TrackActionManager.getInstance().getCurrentSelectTrack() != null) {
                    VolumeFragment fragment = new VolumeFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("track", TrackActionManager.getInstance().getCurrentSelectTrack());
                    fragment.setArguments(args);
                    showFragment(fragment);
                }
                break;
            case R.drawable.icon_butouming:
                // 不透明
                ToastUtil.showToast(mActivity, "不透明");

                showFragment(new OpacityFragment());
                break;

            // Returns early when nothing is selected or the selection is not a media track.
            case R.drawable.icon_shanchu:
                SXTrack tracks = TrackActionManager.getInstance().getCurrentSelectTrack();
                if (tracks == null || !(tracks instanceof SXMediaTrack)) {
                    return;
                }


                // A main-group deletion is refused while one or fewer main tracks remain.
                // Otherwise at least one main track survives, so get(0) below has an element and
                // the cover is reset from that track's resource path.
                if (trackInMainGroup((SXMediaTrack) tracks)) {
                    if (ActionManager.getInstance().getListener().getMainTracks().size() <= 1) {
                        ToastUtil.showToast(mActivity, "最后一个不能删除");
                        return;
                    }
                    // 主轨道上的视频删除
                    mActivity.keyFrameHandler.deleteAllKeyFrame();
                    deleteCurrentTrack();
                    // 更新封面
                    mActivity.setDefaultCover(((SXMediaTrack) ActionManager.getInstance().getListener()
                            .getMainTracks().get(0)).getResource().getResourcePath());
                    return;
                }
                mActivity.keyFrameHandler.deleteAllKeyFrame();
                deleteCurrentTrack();
                break;


            case R.drawable.icon_texiao:
                showFragment(new TrackEffectsFragment());
                break;
            case R.drawable.icon_lvjing:
                showFragment(new MediaFilterFragment());
                break;
            case R.drawable.icon_bianji:
                showBianji();
                break;
            case R.drawable.icon_donghua:
                showAnimSubMenu();
                break;

            // Exit, enter and loop animations pass type indexes 1, 0 and 2, each paired with the
            // category id stored when the animation submenu loaded.
            case R.drawable.icon_chuchangdonghua:
                showFragment(AnimaFragment.newInstance(1, mAnimActions.get("出场动画").actionType));
                break;
            case R.drawable.icon_ruchangdonghua:
                showFragment(AnimaFragment.newInstance(0, mAnimActions.get("入场动画").actionType));
                break;
            case R.drawable.icon_xunhuandonghua:
                showFragment(AnimaFragment.newInstance(2, mAnimActions.get("循环动画").actionType));
                break;


            case R.drawable.icon_tiaojie:
                showFragment(new AdjustFragment());
                break;
            case R.drawable.icon_fuzhi:
                copyCurrentTrack();
                break;
            case R.drawable.icon_fenge:
                splitCurrentTrack();
                break;
            case R.drawable.icon_cengji:
                showFragment(new PIPLevelFragment());
                break;
            case R.drawable.icon_biansu:
                showBiansu();
                break;
            case R.drawable.icon_quxian:
                showFragment(new CurveSpeedMenuFragment());
                break;
            case R.drawable.icon_hunhemoshi:
                showFragment(new BlendFragment());
                break;

            case R.drawable.icon_changgui:
                showFragment(new ChangeSpeedFragment());
                break;

            // The overlay is given the track and switched into mask mode before the mask fragment
            // opens, so the fragment starts with the overlay already in that mode.
            case R.drawable.icon_mengban:
                SXTrack currentSelectTrack = TrackActionManager.getInstance().getCurrentSelectTrack();
                mActivity.overlay.showMask((SXMediaTrack) currentSelectTrack);
                mActivity.overlay.setCurrentMod(SurfaceOverlay.MOD_MASK);

                showFragment(new MaskFragment());
                break;

            // Splits the track at the playhead, then grabs the frame at that point and appends it
            // as a new main track. The frame offset is the playhead minus the track start, in
            // seconds, scaled to microseconds for getFrameAtTime. Example: playhead 12.5 and start
            // 10.0 give 2.5 seconds, or 2,500,000 microseconds.
            case R.drawable.icon_dingge:
                SXTrack currentSelectTrack1 = TrackActionManager.getInstance().getCurrentSelectTrack();

                ActionListener listener = ActionManager.getInstance().getListener();
                listener.getEditManager();
                // The playhead is read before the split, so the frame offset refers to the
                // position the user chose.
                double currentTime = listener.getCurrentTime();
                listener.splitTrack(currentSelectTrack1);

                String filePath = ((SXMediaTrack) currentSelectTrack1).getResource().getResourcePath();


                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(filePath);
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(((long) ((currentTime - currentSelectTrack1.getStartTime()) * 1000 * 1000)), MediaMetadataRetriever.OPTION_CLOSEST);
                // The PNG goes into the app's external "dingge" directory, named by the current
                // millisecond time so repeated freezes get different names.
                String origin = mActivity.getExternalFilesDir("dingge") + "/" + System.currentTimeMillis() + ".png";
                TrackUtil.saveBitmapToPng(bitmap, origin);
                listener.addMainTrack(origin);
                // The timeline's main row is redrawn from the listener's updated list so the new
                // frame track appears.
                TrackActionManager.getInstance().addMainTrack(listener.getMainTracks());
                break;

            default:
                break;
        }
    }

    /**
     * Holds a source path, its reversed output path and an in-progress flag.
     */
    private static class TrackReverseState {
        private String mPath;
        private String mReversePath;
        private boolean mReversing;
    }

    private static final Map<String, TrackReverseState> sReverseStateMap = new HashMap<>();

    /**
     * Runs SXReverseCompositor on a minimum-priority background thread and logs the elapsed
     * milliseconds. The callback is posted to the UI thread even after an IOException, so the
     * callback cannot assume the reversed file exists.
     */
    private void runReverseTask(final String path, final String reversePath, final Runnable callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long beginTime = System.currentTimeMillis();
                    SXReverseCompositor.reverseVideo(path, reversePath);
                    long endTime = System.currentTimeMillis();
                    Log.d("TEST", "reverse cost " + (endTime - beginTime) + " ms");
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                mActivity.runOnUiThread(callback::run);
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Both branches remove the track through the listener and clear the selection. Then either the
     * main row is redrawn from getMainTracks, or the picture-in-picture groups are redrawn from
     * getPIPGroups.
     */
    private void deleteCurrentTrack() {
        SXTrack track = TrackActionManager.getInstance().getCurrentSelectTrack();
        if (trackInMainGroup((SXMediaTrack) track)) {
            ActionManager.getInstance().getListener().removeTrack(track);
            TrackActionManager.getInstance().cancelSelectTrackByClick();
            TrackActionManager.getInstance().addMainTrack(ActionManager.getInstance().getListener().getMainTracks());

        } else {
            ActionManager.getInstance().getListener().removeTrack(track);
            TrackActionManager.getInstance().cancelSelectTrackByClick();
            TrackActionManager.getInstance().addTrackGroup(ActionManager.getInstance().getListener().getPIPGroups(), 0);

        }
    }

    /**
     * A main-group copy only redraws the main row and leaves the selection unchanged. A
     * picture-in-picture copy redraws the groups and selects the new track only when copyTrack
     * returned one; on null nothing is redrawn.
     */
    private void copyCurrentTrack() {
        SXMediaTrack track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        if (trackInMainGroup(track)) {
            ActionManager.getInstance().getListener().copyMainTrack(track);
            TrackActionManager.getInstance().addMainTrack(ActionManager.getInstance().getListener().getMainTracks());

        } else {
            SXTrack trackNew = ActionManager.getInstance().getListener().copyTrack(track);

            if (trackNew != null) {
                TrackActionManager.getInstance().addTrackGroup(ActionManager.getInstance().getListener().getPIPGroups(), 0);
                TrackActionManager.getInstance().onTrackSelect(trackNew, true);
            }
        }
    }

    /**
     * Mirrors copyCurrentTrack, except that in the picture-in-picture branch the groups are
     * redrawn even when splitTrack returns null. Selecting the returned piece happens only when it
     * is non-null.
     */
    private void splitCurrentTrack() {
        SXMediaTrack track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        if (trackInMainGroup(track)) {
            ActionManager.getInstance().getListener().splitTrack(track);
            TrackActionManager.getInstance().addMainTrack(ActionManager.getInstance().getListener().getMainTracks());
        } else {
            SXTrack trackNew = ActionManager.getInstance().getListener().splitTrack(track);
            TrackActionManager.getInstance().addTrackGroup(ActionManager.getInstance().getListener().getPIPGroups(), 0);
            if (trackNew != null) {
                TrackActionManager.getInstance().onTrackSelect(trackNew, true);
            }
        }
    }

    /**
     * The four entries are handled back in onActionClick, since this instance is passed as the
     * listener along with the "Bianji" tag.
     */
    private void showBianji() {
        mChannelEditActions = new ArrayList<>();
        mChannelEditActions.add(new ActionItem("镜像", R.drawable.icon_jingxiang));
        mChannelEditActions.add(new ActionItem("旋转", R.drawable.icon_xuanzhuan));
        mChannelEditActions.add(new ActionItem("剪裁", R.drawable.icon_jiancai));
        mChannelEditActions.add(new ActionItem("不透明", R.drawable.icon_butouming));
        mActivity.showSubMenu(mChannelEditActions, this, "Bianji", 1);

    }

    /**
     * Shows the progress bar on the calling thread, then posts a request for category type 8 to
     * the network executor. Exceptions and non-zero errno both end in showAnimLoadFailed.
     */
    private void showAnimSubMenu() {
        mActivity.showProgressBar(true);
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = OkHttpPool.request("https://api.clipservice.example/source/category/list", "{\"type\":8}");
                    OkHttpPool.CategoryModel model = OkHttpPool.GSON_INSTANCE.fromJson(result, OkHttpPool.CategoryModel.class);

                    // On a non-zero errno or an exception the progress bar is hidden and a message
                    // is shown instead of the submenu.
                    if (model.errno == 0) {
                        ArrayList<ActionItem> list = new ArrayList<>();
                        // Entries keep the order the server returned them in. The three known
                        // names get their fixed icon and the category id; any other name gets icon
                        // 0 and its url, which falls into the default case in onActionClick and
                        // does nothing. A repeated name overwrites the map entry, so the list then
                        // holds the later item twice.
                        for (OkHttpPool.ListData data : model.data.list) {
                            if ("入场动画".equals(data.name)) {
                                mAnimActions.put("入场动画", new ActionItem(data.name, R.drawable.icon_ruchangdonghua, data.id));
                            } else if ("出场动画".equals(data.name)) {
                                mAnimActions.put("出场动画", new ActionItem(data.name, R.drawable.icon_chuchangdonghua, data.id));
                            } else if ("循环动画".equals(data.name)) {
                                mAnimActions.put("循环动画", new ActionItem(data.name, R.drawable.icon_xunhuandonghua, data.id));
                            } else {
                                mAnimActions.put(data.name, new ActionItem(data.name, 0, data.url));
                            }
                            list.add(mAnimActions.get(data.name));
                        }
                        // Views may only be touched on the UI thread, so the finished list is
                        // handed back through runOnUiThread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.showProgressBar(false);
                                mActivity.showSubMenu(list, ClipMenu.this::onActionClick, "Anim", 1);
                                // The track animation mask turns on only after the submenu is
                                // shown, so it is never shown when loading fails.
                                TrackActionManager.getInstance().showTrackAnimationMask(true);
                            }
                        });
                    } else {
                        showAnimLoadFailed();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showAnimLoadFailed();
                }
            }
        });
    }

    /**
     * Called from the network executor, so hiding the progress bar and the toast are both posted
     * to the UI thread.
     */
    private void showAnimLoadFailed() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showProgressBar(false);
                ToastUtil.showToast(mActivity, "加载失败");
            }
        });
    }

    /**
     * The freeze-frame entry is added only for non-still tracks, and its click lands in the
     * icon_dingge case of onActionClick.
     */
    private void showBiansu() {
        SXMediaTrack track = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();

        boolean staticImage = track.isStaticImage();
        mChannelEditActions = new ArrayList<>();
        mChannelEditActions.add(new ActionItem("常规变速", R.drawable.icon_changgui));
        mChannelEditActions.add(new ActionItem("曲线变速", R.drawable.icon_quxian));

        if (!staticImage) {
            mChannelEditActions.add(new ActionItem("定格", R.drawable.icon_dingge));
        }

        mActivity.showSubMenu(mChannelEditActions, this, "Biansu", 1);
    }

    /**
     * Makes the shared menu container visible, then replaces whatever fragment it held with the
     * given one.
     */
    private void showFragment(Fragment fragment) {
        mActivity.mMenu_container.setVisibility(View.VISIBLE);
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, fragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(fragment);
    }

    /**
     * Uses a separate crop container rather than the menu container, and passes the selected track
     * under "track" in the same way as the volume fragment.
     */
    private void showCropFragment() {
        Fragment cropFragment = new CropFragment();
        Bundle args = new Bundle();
        args.putSerializable("track", TrackActionManager.getInstance().getCurrentSelectTrack());
        cropFragment.setArguments(args);

        mActivity.crop_container.setVisibility(View.VISIBLE);
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.crop_container, cropFragment).commit();
        mActivity.getSupportFragmentManager().beginTransaction().show(cropFragment);
    }
}
