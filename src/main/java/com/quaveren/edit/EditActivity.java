/*
 * Runs the video editor screen. It builds a new SXEditManager project from picked or recorded
 * media, or restores one from a saved draft, and shows its preview on a SurfaceView above a
 * horizontally scrolling timeline with a bottom menu and a stack of up to four submenu levels.
 * onCreate wires the views, then requestPermission chooses how the project starts, and
 * onActivityResult feeds later picker and camera results into it through the ActionManager
 * listener. TrackActionManager broadcasts selection and playback progress between the track views,
 * the preview overlay and this activity. The playing flags, the menu stack fields and the cover
 * fields are shared across all these handlers. The project is saved as a draft in onPause, and
 * export renders a copy rebuilt from the project JSON.
 */
package com.quaveren.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.adapter.ActionAdapter;
import com.quaveren.edit.adjust.AdjustMenu;
import com.quaveren.edit.audio.AudioMenu;
import com.quaveren.edit.background.BackgroundMenu;
import com.quaveren.edit.clip.ClipMenu;
import com.quaveren.edit.clip.CropFragment;
import com.quaveren.edit.clip.MaskFragment;
import com.quaveren.edit.cover.ChooseCoverFragment;
import com.quaveren.edit.cover.ClipCoverFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.data.KeyFrameBean;
import com.quaveren.edit.data.TrackActionBean;
import com.quaveren.edit.effects.EffectsMenu;
import com.quaveren.edit.export.ExportFragment;
import com.quaveren.edit.filter.FilterMenu;
import com.quaveren.edit.helper.MediaHelper;
import com.quaveren.edit.homepage.DraftData;
import com.quaveren.edit.keyframe.AddKeyFrameFragment;
import com.quaveren.edit.keyframe.KeyFrame;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.listener.OnFragmentActionListener;
import com.quaveren.edit.manager.ActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionListener;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.pip.PipMenu;
import com.quaveren.edit.ratio.RatioMenu;
import com.quaveren.edit.sticker.AnimaStickerFragment;
import com.quaveren.edit.sticker.StickerFragment;
import com.quaveren.edit.sticker.StickerMenu;
import com.quaveren.edit.text.TextFragment;
import com.quaveren.edit.text.TextMenu;
import com.quaveren.edit.transition.TransitionFragment;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.AssetsCopyer;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.edit.utils.Utils;
import com.quaveren.edit.widget.AspectRatioFrameLayout;
import com.quaveren.edit.widget.CurveSpeedView;
import com.quaveren.edit.widget.ExportView;
import com.quaveren.edit.widget.RenderProgressDialog;
import com.quaveren.edit.widget.SurfaceOverlay;
import com.quaveren.edit.widget.TrackFlexibleRuler;
import com.quaveren.edit.widget.TrackGroupView;
import com.quaveren.edit.widget.TrackScrollView;
import com.quaveren.edit.widget.VideoTrackView;
import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXEditOptions;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;
import com.quaveren.sxedit.SXVideoEffect;
import com.quaveren.sxedit.types.SXKeyframeType;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;
import com.quaveren.sxedit.util.PointF;
import com.quaveren.sxedit.util.Size;
import com.quaveren.sxedit.util.TextUtils;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered in init as a TrackActionManager listener, so it receives track, effect and audio
 * selection callbacks alongside the views. It also handles main-menu item clicks and every view
 * click wired in initListener.
 */
public class EditActivity extends AppCompatActivity implements OnActionClickListener, View.OnClickListener, TrackActionListener {

    private static final String TAG = "EditActivity";

    /**
     * mMenu holds the fixed top-level menu. rv_submenu shows whichever list showSubMenu last
     * submitted.
     */
    private RecyclerView mMenu;
    private RecyclerView rv_submenu;

    private SurfaceView mSurface;
    private ExportView exportView;
    private FrameLayout mFullscreen;
    private AspectRatioFrameLayout mContainer;
    private ImageView mPlayButton;
    private TextView mTimeText;
    private RenderProgressDialog mProgressDialog;
    /**
     * Path of the cover image. It gets a fresh millisecond-named jpg under the app's "ClipCover"
     * files directory when a new project starts, the draft's path on restore, or the user's choice
     * through setCoverImage. It is saved into the draft on every pause.
     */
    private String mCoverPath = null;
    /**
     * Becomes true only in setCoverImage. addCover checks it so that a default cover is never
     * rendered into exports.
     */
    private boolean ifSetCover = false;
    /**
     * Cover track and its group added to the export manager by addCover. renderFinished calls
     * deleteCover to remove them again.
     */
    private SXMediaTrack mCoverTrack = null;
    private SXTrackGroup mCoverGroup = null;
    /**
     * Manager used only for the latest export. It is kept so deleteCover can remove the cover from
     * it once rendering finishes.
     */
    private SXEditManager mExportManager;
    /**
     * Paths from the "resources" intent extra. When no draft is passed, a non-null list starts a
     * new project without opening the picker.
     */
    private ArrayList<String> cameraResources;
    /**
     * Output file of the latest camera capture. recordVideo sets it, and the 9033 result adds it
     * to the main track.
     */
    String recordVideoPath;
    /**
     * Draft from the "DraftData" intent extra. Null means a new project, and a draft is created
     * and saved when the first media arrives.
     */
    private DraftData draftData = null;

    /**
     * Detail containers. menu_container hosts text, sticker, keyframe and transition fragments.
     * crop_container hosts the video, crop, clip-cover and export fragments. cover_container hosts
     * the cover chooser. hideDetailFragment and onBackPressed test their visibility to decide what
     * to close.
     */
    public FrameLayout mMenu_container;
    public FrameLayout mEase_container;
    public FrameLayout crop_container;
    public FrameLayout cover_container;
    public SurfaceOverlay overlay;

    /**
     * Picker request codes. The switch in onActivityResult also matches the literals 9033 (camera
     * capture) and 9034 (audio by content URI). The two cover codes are not handled in the switch
     * but forwarded to the open cover fragments after it.
     */
    public final int MEDIA_MULTI = 1003;
    public static final int CODE_CHOOSE_COVER_2 = 1008;
    public final int CODE_PIP_SRC = 1004;
    public static final int CODE_SEL_BG_MEDIA = 1005;
    public static final int CODE_EXTRACT_AUDIO = 1006;
    public static final int CODE_CHOOSE_COVER = 1007;
    /**
     * Request code matched in onRequestPermissionsResult to tell the storage request apart from
     * others.
     */
    public final int PERMISSION_STORAGE = 2001;


    private ConstraintLayout cl_mid;
    public TrackScrollView hsView;
    private TrackFlexibleRuler timeRuler;
    public VideoTrackView videoTrackView;
    public TrackGroupView trackGroupView;
    private TextView tv_add_music;
    private LinearLayout ll_volume;
    private ImageView iv_volume;
    private FrameLayout ll_cover;
    private TextView tv_mute;
    private ImageView iv_cover;
    private View ll_submenu_container;
    /**
     * Timeline that supplies keyframe times. onTrackSelect sets it to videoTrackView for a
     * main-track clip or to the pip track for a picture-in-picture clip, and onTrackUnSelect
     * clears it. The keyframe buttons and overlay gestures call it without a null check, so they
     * rely on a clip being selected.
     */
    public KeyFrame keyFrameHandler;
    public ImageButton mAddKeyFrameButton;
    public ImageButton mAddKeyFrameButtonPip;


    /**
     * Preview options, created in initMainTrack or recoverFromData at 720x1280 and 25 fps. Their
     * width and height size both the aspect container and the surface buffer.
     */
    private SXEditOptions mOptions;
    private SXEditManager mEditManager;
    private ActionAdapter mSubMenuAdapter;
    /**
     * ActionManager's listener, captured after setEditManager. It stays null until a project
     * exists, so the paths that use it run only after initMainTrack or recoverFromData.
     */
    private ActionListener mActionListener;

    /**
     * Shows the track group view in place of the add-music label and switches it to one kind of
     * track row. This class passes "music", "pip", "effect", "filterOrAdjust" and "textOrSticker".
     */
    public void addTrackItemView(String trackGroupType) {
        trackGroupView.setVisibility(View.VISIBLE);
        tv_add_music.setVisibility(View.GONE);
        trackGroupView.turnTrackGroup(trackGroupType);
    }

    /**
     * One entry of the submenu stack: its depth from 0 to 3, the list id, the click listener and
     * the items. showSubMenu creates these entries, and hideSubmenu pops back through them.
     */
    public static class MenuItem {
        int level;
        String listId;
        OnActionClickListener listener;
        List<ActionItem> sourceList;
    }


    /**
     * Fragment that also receives track selections from onTrackSelect. showStickerFragment and
     * showTextFragment set it, and hideDetailFragment clears it when it removes fragments.
     */
    private OnFragmentActionListener onFragmentActionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        draftData = (DraftData) getIntent().getSerializableExtra("DraftData");
        cameraResources = getIntent().getStringArrayListExtra("resources");
        findView();
        initMenu();
        initSubMenu();
        init();
        initListener();
        requestPermission();
        // Copies bundled assets on the disk IO executor, so this runs in parallel with project
        // setup on the main thread. The whole "assets" tree is copied when resourcePath does not
        // exist yet. The video-effects folder is copied again when one marker file inside it is
        // missing, which covers a tree that exists without that folder.
        AppExecutors.getInstance().diskIO().execute(() -> {
            if (!new File(Constants.resourcePath).exists()) {
                Log.d(TAG,"onCreate: copy assets");
                //如果没有assets文件夹，就全部拷贝
                AssetsCopyer.releaseAssets(this, "assets", Constants.rootPath);
            }
            if (!new File(Constants.rootPath+ "/assets/视频特效/split2.gif").exists()) {
                AssetsCopyer.releaseAssets(this, "assets/视频特效", Constants.rootPath);
            }


        });
    }

    @Override
    protected void onResume() {
        mSurface.getHolder().setKeepScreenOn(true);
        mSurface.setZOrderOnTop(true);
        mSurface.setZOrderMediaOverlay(true);
        super.onResume();
        // onPause records whether the preview was playing. The flag is cleared before play, so
        // each resume restarts playback at most once.
        if (playOnResume) {
            playOnResume = false;
            play(null);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();


    }

    /**
     * Binds every view field used by this class. iv_submenu_back is a public field declared
     * further down.
     */
    private void findView() {
        mSurface = findViewById(R.id.surface);
        mFullscreen = findViewById(R.id.fullscreen_container);
        mContainer = findViewById(R.id.aspectRatioLayout);
        mMenu = findViewById(R.id.bottom_menu);
        iv_submenu_back = findViewById(R.id.iv_submenu_back);
        ll_submenu_container = findViewById(R.id.ll_submenu_container);

        mMenu_container = findViewById(R.id.menu_container);
        mEase_container = findViewById(R.id.ease_container);
        crop_container = findViewById(R.id.crop_container);

        cover_container = findViewById(R.id.cover_container);

        rv_submenu = findViewById(R.id.rv_submenu);
        exportView = findViewById(R.id.export_view);
        mPlayButton = findViewById(R.id.iv_play);
        mAddKeyFrameButton = findViewById(R.id.iv_add_key_frame);
        mAddKeyFrameButtonPip = findViewById(R.id.iv_add_key_frame_pip);
        mTimeText = findViewById(R.id.tv_time);

        hsView = findViewById(R.id.hsView);
        timeRuler = findViewById(R.id.timeRuler);
        videoTrackView = findViewById(R.id.videoTrackView);
        tv_add_music = findViewById(R.id.tv_add_music);
        ll_volume = findViewById(R.id.ll_volume);
        ll_cover = findViewById(R.id.ll_cover);
        iv_cover = findViewById(R.id.iv_cover);
        iv_volume = findViewById(R.id.iv_volume);
        tv_mute = findViewById(R.id.tv_mute);
        cl_mid = findViewById(R.id.cl_mid);
        trackGroupView = findViewById(R.id.trackGroupView);

        overlay = findViewById(R.id.overlay);
        // Links the overlay to the aspect-ratio container that holds the preview, so its gestures
        // are laid out against the video area.
        overlay.setSurfaceContainer(mContainer);

    }
    /**
     * Builds the nine top-level entries. onActionClick dispatches on iconResId, not on position or
     * label, so each entry's drawable acts as its key. The switch there also has cases for icons
     * that do not appear in this list.
     */
    private void initMenu() {
        mMenu.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        final ActionAdapter adapter = new ActionAdapter();
        mMenu.setAdapter(adapter);
        List<ActionItem> l = new ArrayList<>();
        l.add(new ActionItem("剪辑", R.drawable.icon_jianji));
        l.add(new ActionItem("文本", R.drawable.icon_wenben));
        l.add(new ActionItem("贴纸", R.drawable.icon_tiezhi));
        l.add(new ActionItem("画中画", R.drawable.icon_huazhonghua));
        l.add(new ActionItem("特效", R.drawable.icon_texiao));
        l.add(new ActionItem("滤镜", R.drawable.icon_lvjing));
        l.add(new ActionItem("背景", R.drawable.icon_beijing));
        l.add(new ActionItem("调节", R.drawable.icon_tiaojie));
        l.add(new ActionItem("音频", R.drawable.icon_yinpin));
        adapter.submitList(l);
        adapter.setOnActionClickListener(this);
    }

    /**
     * Registers the three timeline views and the overlay as track views, and those views plus this
     * activity as action listeners. Selection and progress changes then reach all of them through
     * TrackActionManager.
     */
    private void init() {
        TrackActionManager.getInstance().putTrackView(videoTrackView);
        TrackActionManager.getInstance().putTrackView(trackGroupView);
        TrackActionManager.getInstance().putTrackView(timeRuler);
        TrackActionManager.getInstance().putTrackView(overlay);
        TrackActionManager.getInstance().putTrackActionListener(videoTrackView);
        TrackActionManager.getInstance().putTrackActionListener(trackGroupView);
        TrackActionManager.getInstance().putTrackActionListener(overlay);
        TrackActionManager.getInstance().putTrackActionListener(this);
        // Resets the back button's tags before any submenu is shown.
        iv_submenu_back.setTag(0);
        iv_submenu_back.setTag(R.id.tag_first, null);
    }

    /**
     * Routes all static controls to onClick and sets up the timeline scroll and the ruler-resize
     * layout.
     */
    private void initListener() {
        iv_submenu_back.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mAddKeyFrameButton.setOnClickListener(this);
        mAddKeyFrameButtonPip.setOnClickListener(this);
        cl_mid.setOnClickListener(this);
        tv_add_music.setOnClickListener(this);
        // The volume button's tag records whether the original sound is on. It starts at true, and
        // onClick flips it on each press.
        ll_volume.setTag(true);
        ll_volume.setOnClickListener(this);
        ll_cover.setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        videoTrackView.setOnClickListener(this);
        trackGroupView.setOnClickListener(this);
        hsView.setSmoothScrollingEnabled(true);
        // Scrolling the timeline shares scrollX through TrackUtil and passes it to the main and
        // pip tracks so they stay aligned. When paused, scrollX is turned into a time and the
        // engine seeks there, so dragging the timeline scrubs the preview. During playback
        // onPlayFrame drives the scroll instead, and seeking here is skipped so the two do not
        // conflict.
        hsView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                TrackUtil.getInstance().setMainTrackScrollX(scrollX);
                videoTrackView.setMainTrackScrollX(scrollX);
                trackGroupView.getPipTrack().setMainTrackScrollX(scrollX);
                if (!isPlaying) {
                    double currentTime = TrackUtil.getInstance().getDurationByLength(scrollX);
                    ActionManager.getInstance().getListener().seekTo(currentTime);
                }
            }
        });
        // When the ruler's duration width changes, the add-music label gets half a screen width of
        // margin on each side so it starts at the timeline's zero point under the center line. The
        // volume and cover buttons are placed 127dp and 77dp left of that center. A relayout is
        // posted 100 ms later.
        timeRuler.setOnDurationWidthResizeListener(new TrackFlexibleRuler.OnDurationWidthResizeListener() {
            @Override
            public void OnDurationWidthResize(int leftMargin) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tv_add_music.getLayoutParams();
                layoutParams.leftMargin = TrackConfig.SCREEN_WIDTH_HALF;
                layoutParams.rightMargin = TrackConfig.SCREEN_WIDTH_HALF;
                tv_add_music.setLayoutParams(layoutParams);
                ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) ll_volume.getLayoutParams();
                layoutParams2.leftMargin = TrackConfig.SCREEN_WIDTH_HALF - ScreenUtil.INSTANCE.dp2px(127);
                ll_volume.setLayoutParams(layoutParams2);
                ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) ll_cover.getLayoutParams();
                layoutParams3.leftMargin = TrackConfig.SCREEN_WIDTH_HALF - ScreenUtil.INSTANCE.dp2px(77);
                ll_cover.setLayoutParams(layoutParams3);
                tv_add_music.postDelayed(() -> tv_add_music.requestLayout(), 100);
            }
        });
        timeRuler.setOnClickListener(this);
        // Receives gestures made on the preview. The transform callbacks only record keyframes;
        // they do not move the track themselves.
        overlay.setListener(new SurfaceOverlay.OverlayListener() {
            @Override
            public void onEditTrack(SXTrack track) {
                // type 2 is a text track
                if (track.getType() == SXTrack.SX_TRACK_TYPE_TEXT) {
                    showTextFragment();
                } else {
                    showAnimationStickerFragment();
                }
            }

            @Override
            public void onScroll(float x,float y) {
                // A position keyframe is added only when the selected track already has a
                // position, scale or rotation keyframe. The time and interpolation come from
                // keyFrameHandler, and the drag point (x, y) is stored as the value. Without
                // keyframes the drag records nothing.
                SXMediaTrack selectTrack = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
                if(selectTrack.getKeyframeSize(SXKeyframeType.POSITION) > 0 || selectTrack.getKeyframeSize(SXKeyframeType.SCALE) > 0|| selectTrack.getKeyframeSize(SXKeyframeType.ROTATION) > 0) {
                    KeyFrameBean keyFrameBean = keyFrameHandler.addKeyFrame();
                    selectTrack.addKeyframeData(SXKeyframeType.POSITION,keyFrameBean.time,new PointF(x,y),keyFrameBean.type);
                }

            }

            @Override
            public void onScale(float x, float y) {
                // Uses the same rule as onScroll, but stores the track's current scale read back
                // from the track instead of the gesture values.
                SXMediaTrack selectTrack = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
                if(selectTrack.getKeyframeSize(SXKeyframeType.POSITION) > 0 || selectTrack.getKeyframeSize(SXKeyframeType.SCALE) > 0|| selectTrack.getKeyframeSize(SXKeyframeType.ROTATION) > 0) {
                    KeyFrameBean keyFrameBean = keyFrameHandler.addKeyFrame();
                    selectTrack.addKeyframeData(SXKeyframeType.SCALE,keyFrameBean.time,new PointF(selectTrack.getScale()[0],selectTrack.getScale()[1]),keyFrameBean.type);
                }
            }

            @Override
            public void onRotate(float degree) {
                // Uses the same rule again and stores the track's current rotation.
                SXMediaTrack selectTrack = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
                if(selectTrack.getKeyframeSize(SXKeyframeType.POSITION) > 0 || selectTrack.getKeyframeSize(SXKeyframeType.SCALE) > 0|| selectTrack.getKeyframeSize(SXKeyframeType.ROTATION) > 0) {
                    KeyFrameBean keyFrameBean = keyFrameHandler.addKeyFrame();
                    selectTrack.addKeyframeData(SXKeyframeType.ROTATION,keyFrameBean.time,selectTrack.getRotation(),keyFrameBean.type);

                }
            }
        });
        mProgressDialog = new RenderProgressDialog();
        // The export button is disabled while ExportFragment is shown in crop_container, so it
        // cannot be opened twice. hideDetailFragment enables it again.
        findViewById(R.id.export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.export).setEnabled(false);
                ExportFragment exportFragment = new ExportFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.crop_container, exportFragment).commit();
                getSupportFragmentManager().beginTransaction().show(exportFragment);
                crop_container.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Renders the project at the chosen size. Resolution 0, 1 and 2 give 540x960, 720x1280 and
     * 1080x1920, at the given frame rate. A separate manager is built from mEditManager.toJson(),
     * so the preview project never receives the cover or any export settings. The file goes to
     * DCIM/Camera under a name carrying the current millisecond time, and progress and completion
     * arrive through the shared renderListener.
     */
    public void export(int resolution, int framerate) {
        hideDetailFragment();
        exportView.setUpExportView(mCoverPath);
        File outputDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera");
        SXEditOptions options = null;
        if (resolution == 0) {
            options = new SXEditOptions("sS7HQBKMIxwLUxM9tYXoWFw1GjmGtZMTPpFRkf+eq7TEgeMlo2PBMaoHwffFV7bSl200xMNMq1nVEHkMJl2ifCxYt9Wlz12v9VuxrmOLXyCN42EBpwfIeaoWBIQi/YpQvfAAcP/vX+cZu0pos7lQz62THlMlJy7PS66uz5OoHeNx/CEJnd7Y5U1lXHC8NYm3Fw9lTULjfaWA426TVFcu8pZtgr0lUHQAcKPFg5CCD4ikyxS8CsPLu5r1RP9Ti9ukrZ6H81eNM5KX948OHGW4EwIPJz2WsWSwz5XKoNIgcccQy3QPWxgcRm5x8/4ifL2GnMuULz9b+hzMApmwf/lRFF9bW0M/nbQgx8mlsB3ojfyca4oMsBjxLFntEJrScToN3i4/6e7Mkcpi3OWfx0RjbREAdWgHg3U+tEvwoU34x/Vht6zD5pTw8sI9q1bTZC3ETFCLjYXg4uMlvwiNqyUlcHLVqWn8whwP/SXrzLJNjnGoZx+DczxtgRsQ7NYglwkFc8mxXznFilwEJQP3f454BQy1ts2Hkb8sZZtg40VZ6kVmI/pc8jvGeFXH03tpBrupga2XfEw7evxAM5MKeCS4VMa+AkfcyVBxXg0hBzMb3CILoCqKlbidYUna+m4yyT7JIg3wZfOXV4RxjgLTftwTuc8giTbBx57jQJisocKNK3AWITqRgOuayClUVM3p3sqnVehmynXm2UVfZOWMq9yC10Ut39sODk4Fc4qRdLQB/uDQyXslFk5+mfGrI8yBmULA4gEs4Y9QHqPXVWn9KeYt98H3PfRCrpOoIuBVRK1XhIg1njsOOPwzGnV7bbUwFxEu6ZUvRpzhYTLJkDvlw8iMYZNvCfUtbhqASPJozwLHURvXrosATuGDZ8VIyBLG90K/4wo3ge8xj6arv32kH10ejtNpfiiXv/sgCKQ/1EIsImwA6bMMbWksSLWP6STofRPmJg7+wyqe1Rd6u4L7BZXGeEP6DsmDXgHuhrBOPzumM899JP+UocbHaDbxxdNIJVyhpOiQlD4cxqno4yqRJi6neoDqy3tDIzjZrVhA6NFh2WWu3Asxj5RGrCEt52hW4yzshZOgfFGNtOKgi5frhfo7cmXTeXtq98fcJV9lnB3qg5a5w4T51gegCJ8r9HGweuc8bc62UNvNIXLazCQsd/5OuRG0LopJaD6DrQhdsQexPG2UwqJ2tnRkfQ26MH4RhuEZm1oZxgNOkdKiWlz3xaaYzsMoIWPKj+aPP/If8EzjwJUmdQMhaHexWxizTGTy5lX8SMs44ml1PvEXzzHw+R87PVPMuvICZvYPYDClTHYz0gZZz4HYhRJLMckKDVnBb+rSZdN5e2r3x9wlX2WcHeqDlrnDhPnWB6AInyv0cbB65zxtzrZQ280hctrMJCx3/k65FRiXqriJeHL1TI7V7sk0evTqIXye5vvyszDmH4xn8cVZYxerifgSFGuakaZ34XYpfST/lKHGx2g28cXTSCVcoaTokJQ+HMap6OMqkSYup3qA6st7QyM42a1YQOjRYdll/C0q27lkvs/s1ITPzY0KJqVyPTl4vjHUyqjRozLgwPnCvJN25Cd16jQCzMbJjw/k4wo3ge8xj6arv32kH10ejtNpfiiXv/sgCKQ/1EIsImwA6bMMbWksSLWP6STofRPmhce2mJPy22jJH9VGYt7LdWzOLqUZ9JnRspmFus1LjJziASzhj1Aeo9dVaf0p5i33wfc99EKuk6gi4FVErVeEiDWeOw44/DMadXtttTAXES5LZB5MR9VWnPQVUaUUmj284WC5wAw9BflI7yST+WCW89+V5Vy0QyvHxrCe5y1cHRvPIIk2wcee40CYrKHCjStwG/eos0de5lK50OuRvEpKOA==",
                    540,960,framerate);
        }else if(resolution == 1){
            options = new SXEditOptions("sS7HQBKMIxwLUxM9tYXoWFw1GjmGtZMTPpFRkf+eq7TEgeMlo2PBMaoHwffFV7bSl200xMNMq1nVEHkMJl2ifCxYt9Wlz12v9VuxrmOLXyCN42EBpwfIeaoWBIQi/YpQvfAAcP/vX+cZu0pos7lQz62THlMlJy7PS66uz5OoHeNx/CEJnd7Y5U1lXHC8NYm3Fw9lTULjfaWA426TVFcu8pZtgr0lUHQAcKPFg5CCD4ikyxS8CsPLu5r1RP9Ti9ukrZ6H81eNM5KX948OHGW4EwIPJz2WsWSwz5XKoNIgcccQy3QPWxgcRm5x8/4ifL2GnMuULz9b+hzMApmwf/lRFF9bW0M/nbQgx8mlsB3ojfyca4oMsBjxLFntEJrScToN3i4/6e7Mkcpi3OWfx0RjbREAdWgHg3U+tEvwoU34x/Vht6zD5pTw8sI9q1bTZC3ETFCLjYXg4uMlvwiNqyUlcHLVqWn8whwP/SXrzLJNjnGoZx+DczxtgRsQ7NYglwkFc8mxXznFilwEJQP3f454BQy1ts2Hkb8sZZtg40VZ6kVmI/pc8jvGeFXH03tpBrupga2XfEw7evxAM5MKeCS4VMa+AkfcyVBxXg0hBzMb3CILoCqKlbidYUna+m4yyT7JIg3wZfOXV4RxjgLTftwTuc8giTbBx57jQJisocKNK3AWITqRgOuayClUVM3p3sqnVehmynXm2UVfZOWMq9yC10Ut39sODk4Fc4qRdLQB/uDQyXslFk5+mfGrI8yBmULA4gEs4Y9QHqPXVWn9KeYt98H3PfRCrpOoIuBVRK1XhIg1njsOOPwzGnV7bbUwFxEu6ZUvRpzhYTLJkDvlw8iMYZNvCfUtbhqASPJozwLHURvXrosATuGDZ8VIyBLG90K/4wo3ge8xj6arv32kH10ejtNpfiiXv/sgCKQ/1EIsImwA6bMMbWksSLWP6STofRPmJg7+wyqe1Rd6u4L7BZXGeEP6DsmDXgHuhrBOPzumM899JP+UocbHaDbxxdNIJVyhpOiQlD4cxqno4yqRJi6neoDqy3tDIzjZrVhA6NFh2WWu3Asxj5RGrCEt52hW4yzshZOgfFGNtOKgi5frhfo7cmXTeXtq98fcJV9lnB3qg5a5w4T51gegCJ8r9HGweuc8bc62UNvNIXLazCQsd/5OuRG0LopJaD6DrQhdsQexPG2UwqJ2tnRkfQ26MH4RhuEZm1oZxgNOkdKiWlz3xaaYzsMoIWPKj+aPP/If8EzjwJUmdQMhaHexWxizTGTy5lX8SMs44ml1PvEXzzHw+R87PVPMuvICZvYPYDClTHYz0gZZz4HYhRJLMckKDVnBb+rSZdN5e2r3x9wlX2WcHeqDlrnDhPnWB6AInyv0cbB65zxtzrZQ280hctrMJCx3/k65FRiXqriJeHL1TI7V7sk0evTqIXye5vvyszDmH4xn8cVZYxerifgSFGuakaZ34XYpfST/lKHGx2g28cXTSCVcoaTokJQ+HMap6OMqkSYup3qA6st7QyM42a1YQOjRYdll/C0q27lkvs/s1ITPzY0KJqVyPTl4vjHUyqjRozLgwPnCvJN25Cd16jQCzMbJjw/k4wo3ge8xj6arv32kH10ejtNpfiiXv/sgCKQ/1EIsImwA6bMMbWksSLWP6STofRPmhce2mJPy22jJH9VGYt7LdWzOLqUZ9JnRspmFus1LjJziASzhj1Aeo9dVaf0p5i33wfc99EKuk6gi4FVErVeEiDWeOw44/DMadXtttTAXES5LZB5MR9VWnPQVUaUUmj284WC5wAw9BflI7yST+WCW89+V5Vy0QyvHxrCe5y1cHRvPIIk2wcee40CYrKHCjStwG/eos0de5lK50OuRvEpKOA==",
                    720,1280,framerate);
        }else if(resolution == 2){
            options = new SXEditOptions("sS7HQBKMIxwLUxM9tYXoWFw1GjmGtZMTPpFRkf+eq7TEgeMlo2PBMaoHwffFV7bSl200xMNMq1nVEHkMJl2ifCxYt9Wlz12v9VuxrmOLXyCN42EBpwfIeaoWBIQi/YpQvfAAcP/vX+cZu0pos7lQz62THlMlJy7PS66uz5OoHeNx/CEJnd7Y5U1lXHC8NYm3Fw9lTULjfaWA426TVFcu8pZtgr0lUHQAcKPFg5CCD4ikyxS8CsPLu5r1RP9Ti9ukrZ6H81eNM5KX948OHGW4EwIPJz2WsWSwz5XKoNIgcccQy3QPWxgcRm5x8/4ifL2GnMuULz9b+hzMApmwf/lRFF9bW0M/nbQgx8mlsB3ojfyca4oMsBjxLFntEJrScToN3i4/6e7Mkcpi3OWfx0RjbREAdWgHg3U+tEvwoU34x/Vht6zD5pTw8sI9q1bTZC3ETFCLjYXg4uMlvwiNqyUlcHLVqWn8whwP/SXrzLJNjnGoZx+DczxtgRsQ7NYglwkFc8mxXznFilwEJQP3f454BQy1ts2Hkb8sZZtg40VZ6kVmI/pc8jvGeFXH03tpBrupga2XfEw7evxAM5MKeCS4VMa+AkfcyVBxXg0hBzMb3CILoCqKlbidYUna+m4yyT7JIg3wZfOXV4RxjgLTftwTuc8giTbBx57jQJisocKNK3AWITqRgOuayClUVM3p3sqnVehmynXm2UVfZOWMq9yC10Ut39sODk4Fc4qRdLQB/uDQyXslFk5+mfGrI8yBmULA4gEs4Y9QHqPXVWn9KeYt98H3PfRCrpOoIuBVRK1XhIg1njsOOPwzGnV7bbUwFxEu6ZUvRpzhYTLJkDvlw8iMYZNvCfUtbhqASPJozwLHURvXrosATuGDZ8VIyBLG90K/4wo3ge8xj6arv32kH10ejtNpfiiXv/sgCKQ/1EIsImwA6bMMbWksSLWP6STofRPmJg7+wyqe1Rd6u4L7BZXGeEP6DsmDXgHuhrBOPzumM899JP+UocbHaDbxxdNIJVyhpOiQlD4cxqno4yqRJi6neoDqy3tDIzjZrVhA6NFh2WWu3Asxj5RGrCEt52hW4yzshZOgfFGNtOKgi5frhfo7cmXTeXtq98fcJV9lnB3qg5a5w4T51gegCJ8r9HGweuc8bc62UNvNIXLazCQsd/5OuRG0LopJaD6DrQhdsQexPG2UwqJ2tnRkfQ26MH4RhuEZm1oZxgNOkdKiWlz3xaaYzsMoIWPKj+aPP/If8EzjwJUmdQMhaHexWxizTGTy5lX8SMs44ml1PvEXzzHw+R87PVPMuvICZvYPYDClTHYz0gZZz4HYhRJLMckKDVnBb+rSZdN5e2r3x9wlX2WcHeqDlrnDhPnWB6AInyv0cbB65zxtzrZQ280hctrMJCx3/k65FRiXqriJeHL1TI7V7sk0evTqIXye5vvyszDmH4xn8cVZYxerifgSFGuakaZ34XYpfST/lKHGx2g28cXTSCVcoaTokJQ+HMap6OMqkSYup3qA6st7QyM42a1YQOjRYdll/C0q27lkvs/s1ITPzY0KJqVyPTl4vjHUyqjRozLgwPnCvJN25Cd16jQCzMbJjw/k4wo3ge8xj6arv32kH10ejtNpfiiXv/sgCKQ/1EIsImwA6bMMbWksSLWP6STofRPmhce2mJPy22jJH9VGYt7LdWzOLqUZ9JnRspmFus1LjJziASzhj1Aeo9dVaf0p5i33wfc99EKuk6gi4FVErVeEiDWeOw44/DMadXtttTAXES5LZB5MR9VWnPQVUaUUmj284WC5wAw9BflI7yST+WCW89+V5Vy0QyvHxrCe5y1cHRvPIIk2wcee40CYrKHCjStwG/eos0de5lK50OuRvEpKOA==",
                    1080,1920,framerate);
        }
        // The system CJK font path and the source manager setting match the preview options, so
        // text renders the same in both.
        options.setFontFile("/system/fonts/NotoSansCJK-Regular.ttc");
        options.setEnableSourceManager(true);
        // Kept in mExportManager because deleteCover later removes the cover track and group from
        // this same instance.
        SXEditManager export = mExportManager = new SXEditManager(options,mEditManager.toJson());
        export.setRenderListener(renderListener);
        addCover(export);
        export.render(outputDir+"/SXEditDemo"+System.currentTimeMillis()+".mp4");
    }


    /**
     * Moves the preview surface out of the aspect container into the full-screen container. Index
     * 0 keeps it beneath that container's other children. exitFullscreen reverses this.
     */
    public void fullscreen(View view) {
        mContainer.removeView(mSurface);
        mFullscreen.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mFullscreen.addView(mSurface, 0, lp);
    }

    /**
     * Only a cover the user chose is rendered. It goes in a new group at time 0.0, not fitted to
     * the composite, for exactly one frame: 1 / fps, which is 0.04 s at 25 fps. This makes it the
     * first frame of the exported video.
     */
    private void addCover(SXEditManager export) {
        if(ifSetCover){
            mCoverGroup = export.addNewGroup();
            mCoverTrack = export.createMediaTrack(mCoverPath);
            mCoverTrack.fitToComposite(false,0);
            mCoverTrack.setDuration(1.0 / export.getFps());
            mCoverGroup.addTrack(mCoverTrack,0.0);
        }
    }

    /**
     * Removes the cover track before its group and nulls both fields, so the next export starts
     * without them.
     */
    private void deleteCover(){
        if(mCoverTrack != null){
            mExportManager.deleteTrack(mCoverTrack.getTrackId());
            mCoverTrack = null;
        }
        if(mCoverGroup != null){
            mExportManager.deleteGroup(mCoverGroup.getGroupId());
            mCoverGroup = null;
        }

    }

    /**
     * Returns the surface from the full-screen container to index 0 of the aspect container.
     */
    public void exitFullscreen(View view) {
        mFullscreen.removeView(mSurface);
        mFullscreen.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mContainer.addView(mSurface, 0, lp);
    }


    /**
     * Stores the fragment that onTrackSelect forwards selections to. Passing null stops the
     * forwarding.
     */
    public void setOnFragmentActionListener(OnFragmentActionListener onFragmentActionListener) {
        this.onFragmentActionListener = onFragmentActionListener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                play(v);
                break;
            case R.id.ll_volume:
                // Reads the sound state from the tag. On true, the original sound is muted, the
                // icon and label switch to the "turn on" variant, and the tag becomes false. On
                // false, the reverse happens.
                Object tag = v.getTag();
                if (tag instanceof Boolean) {
                    Boolean isOriginal = (Boolean) tag;
                    if (isOriginal) {
                        ToastUtil.showToast(getBaseContext(), "关闭原声");
                        iv_volume.setImageResource(R.drawable.icon_kaiqishengyin);
                        tv_mute.setText("打开原声");
                        ActionManager.getInstance().getListener().muteVideo(true);
                        v.setTag(false);
                    } else {
                        ToastUtil.showToast(getBaseContext(), "打开原声");
                        ActionManager.getInstance().getListener().muteVideo(false);
                        iv_volume.setImageResource(R.drawable.icon_guanbishengyin);
                        tv_mute.setText("关闭原声");
                        v.setTag(true);
                    }
                }
                break;
            // Shows the music row. If any audio group already holds a track, the method returns
            // and leaves that audio alone. Otherwise it adds the bundled music.mp3 from the
            // resource folder and gives the updated audio groups to TrackActionManager so the row
            // draws it.
            case R.id.tv_add_music:
                tv_add_music.setVisibility(View.GONE);
                addTrackItemView("music");
                if (ActionManager.getInstance().getListener().getAudioGroups().size() >0) {
                    for (SXTrackGroup audioGroup : ActionManager.getInstance().getListener().getAudioGroups()) {
                        if (audioGroup.getTracks().size() > 0) {
                            return;
                        }
                    }
                }
                String musicPath = Constants.resourcePath + "/audio/music.mp3";
                ActionManager.getInstance().getListener().addAudioTrack(musicPath);
                List<SXTrackGroup> audioGroups = ActionManager.getInstance().getListener().getAudioGroups();
                TrackActionManager.getInstance().setAudioGroup(audioGroups);
                break;
            // A tap on the empty middle area clears the track selection.
            case R.id.cl_mid:
                TrackActionManager.getInstance().cancelSelectTrackByClick();
                break;
            case R.id.iv_submenu_back:
                hideSubmenu();
                break;
            case R.id.btn_close:
                finish();
                break;
            // Clears the group view's selection first, so only one view keeps a selection.
            // isClicked tells whether a clip was hit. If so, playback pauses and the scroll view
            // marks this child as selected. Otherwise every track selection is cleared.
            case R.id.videoTrackView:
                trackGroupView.cancelSelectTrackByClick();
                if (videoTrackView.isClicked()) {
                    pausePlaying();
                    hsView.setSelectedChildView(v);
                } else {
                    TrackActionManager.getInstance().cancelSelectTrackByClick();
                }
                break;
            // The mirror of the case above, for the group view. A miss here also clears effect and
            // audio selection, since the group view shows those rows too.
            case R.id.trackGroupView:
                videoTrackView.cancelSelectTrackByClick();
                if (trackGroupView.isClicked()) {
                    pausePlaying();
                    hsView.setSelectedChildView(v);
                } else {
                    TrackActionManager.getInstance().cancelSelectTrackByClick();
                    TrackActionManager.getInstance().cancelSelectEffectByClick();
                    TrackActionManager.getInstance().cancelSelectAudioByClick();
                }
                break;
            case R.id.timeRuler:
                hideDetailFragment();
                break;
            // Both keyframe buttons do the same thing. keyFrameHandler, set when the clip was
            // selected, supplies the time, and all four properties get a LINEAR keyframe there.
            case R.id.iv_add_key_frame:
            case R.id.iv_add_key_frame_pip:
                addKeyFrame(keyFrameHandler.addKeyFrame().time, SXProgressInterpolatorType.LINEAR);
                break;
            // The cover chooser is tagged "ChooseCover" so onActivityResult can pass
            // CODE_CHOOSE_COVER results to it.
            case R.id.ll_cover:
                cover_container.setVisibility(View.VISIBLE);
                ChooseCoverFragment coverFragment = ChooseCoverFragment.getInstance(mCoverPath);
                getSupportFragmentManager().beginTransaction().replace(R.id.cover_container, coverFragment,"ChooseCover").commit();
                getSupportFragmentManager().beginTransaction().show(coverFragment);
                break;
            // Opens the picker for up to 9 videos or pictures. The MEDIA_MULTI result appends them
            // to the main track once a project exists.
            case R.id.iv_add:
                MediaHelper.chooseMultiVideoAndPicture(this,9,MEDIA_MULTI);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        saveTrackInfo();
        // The preview is paused while the screen is away and starts again in onResume.
        playOnResume = isPlaying;
        if (isPlaying) {
            pausePlaying();
        }
        super.onPause();
    }

    /**
     * Does nothing before a project exists. Duration is shown as minutes and seconds; (int)
     * duration / 60 casts before dividing, so 125.7 s becomes "02:05". The project JSON is parsed
     * into TrackActionBean, and the file sizes of all resources with a non-empty path are summed
     * and shown with two decimals and an "MB" suffix.
     */
    private void saveTrackInfo(){
        if(mEditManager!= null){
            double duration = mEditManager.getDuration();
            int min = (int) duration  / 60;
            int seconds = (int) (duration % 60);
            String durationTextView = String.format("%02d:%02d", min, seconds);
            String sxjson = mEditManager.toJson();
            TrackActionBean trackActionBean = OkHttpPool.GSON_INSTANCE.fromJson(sxjson, TrackActionBean.class);
            float totalSize = 0;
            for (TrackActionBean.Resources resource : trackActionBean.resources) {
                if(!TextUtils.isEmpty(resource.path)) {
                    totalSize += Utils.getFileSize(resource.path);
                }
            }

            // Both branches save the same side data: ids from the action listener, effect and
            // filter/adjust info, and the keyframe beans of the main and pip tracks. An existing
            // draft is updated by its id. Otherwise a new draft named by timestamp is built and
            // saved.
            if(draftData!= null) {

                draftData.setSize(String.format("%.2fMB",totalSize));
                draftData.setCoverPath(mCoverPath);
                draftData.setUpdateTime("更新于"+Utils.getTimeStamp());
                draftData.setDuration(durationTextView);
                draftData.setSxJson(sxjson);
                ActionManager.getInstance().getListener().setIds(draftData);
                trackGroupView.getEffectTrackInstance().saveEffect(draftData);
                trackGroupView.getFilterOrAdjustTrackInstance().saveEffect(draftData);
                videoTrackView.saveKeyFrameBean(draftData);
                trackGroupView.getPipTrack().saveKeyFrameBean(draftData);
                draftData.update(draftData.getId());

            } else {
                DraftData newDraft = new DraftData(mCoverPath,Utils.getTimeStampAsName(),"更新于"+Utils.getTimeStamp(),String.format("%.2fMB",totalSize),durationTextView,sxjson);
                ActionManager.getInstance().getListener().setIds(newDraft);
                trackGroupView.getEffectTrackInstance().saveEffect(newDraft);
                trackGroupView.getFilterOrAdjustTrackInstance().saveEffect(newDraft);
                videoTrackView.saveKeyFrameBean(newDraft);
                trackGroupView.getPipTrack().saveKeyFrameBean(newDraft);
                newDraft.save();
            }
        }
    }


    /**
     * Records the selected track's current position, scale, rotation and opacity at the same time,
     * so all four properties have a keyframe there. The selected track must be a non-null
     * SXMediaTrack, because the cast and calls do not check.
     */
    public void addKeyFrame(long time, SXProgressInterpolatorType type) {
        SXMediaTrack selectTrack = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        selectTrack.addKeyframeData(SXKeyframeType.POSITION,time,new PointF(selectTrack.getPosition()[0],selectTrack.getPosition()[1]),type);
        selectTrack.addKeyframeData(SXKeyframeType.SCALE,time,new PointF(selectTrack.getScale()[0],selectTrack.getScale()[1]),type);
        selectTrack.addKeyframeData(SXKeyframeType.ROTATION,time,selectTrack.getRotation(),type);
        selectTrack.addKeyframeData(SXKeyframeType.OPACITY,time,selectTrack.getOpacity(),type);
    }

    /**
     * Changes the interpolation of the keyframes at this time for the same four properties that
     * addKeyFrame writes.
     */
    public void setKeyFrameInterpolator(long time, SXProgressInterpolatorType type) {
        SXMediaTrack selectTrack = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        for (SXKeyframeType keyframeType : new SXKeyframeType[]{SXKeyframeType.POSITION, SXKeyframeType.SCALE, SXKeyframeType.ROTATION, SXKeyframeType.OPACITY}) {
            selectTrack.setKeyframeInterpolator(keyframeType, time, type);
        }
    }

    /**
     * Shows the keyframe fragment for the given track id in menu_container, replacing any fragment
     * already there.
     */
    public void showAddKeyFrameFragment(String selectTrack){
        mMenu_container.setVisibility(View.VISIBLE);
        AddKeyFrameFragment addKeyFrameFragment = AddKeyFrameFragment.getInstance(selectTrack);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, addKeyFrameFragment).commit();
        getSupportFragmentManager().beginTransaction().show(addKeyFrameFragment);
    }

    /**
     * The "video" tag is how hideDetailFragment finds this fragment and removes it.
     */
    public void showVideoFragment(String mainTrackResourcePath){
        crop_container.setVisibility(View.VISIBLE);
        VideoFragment videoFragment = VideoFragment.getInstance(mainTrackResourcePath);
        getSupportFragmentManager().beginTransaction().replace(R.id.crop_container, videoFragment,"video").commit();
        getSupportFragmentManager().beginTransaction().show(videoFragment);

    }

    @Override
    public void hideDetailFragment() {
        findViewById(R.id.export).setEnabled(true);
        if (crop_container.getVisibility() == View.VISIBLE) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment videoFragment = fragmentManager.findFragmentByTag("video");
            if (videoFragment != null) {
                videoFragment.onDestroy();
                transaction.remove(videoFragment);
                transaction.commitNow();
            }
            crop_container.setVisibility(View.GONE);
        } else if(mMenu_container.getVisibility() == View.VISIBLE ||mEase_container.getVisibility() == View.VISIBLE|| cover_container.getVisibility() == View.VISIBLE){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<Fragment> fragments = fragmentManager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                // An open mask fragment means the overlay was switched away from clip mode, so it
                // is put back into clip mode as the fragments are removed.
                if(fragment instanceof MaskFragment){
                    overlay.setCurrentMod(SurfaceOverlay.MOD_CLIP);
                }
                transaction.remove(fragment);
            }
            transaction.commitNow();
            mMenu_container.setVisibility(View.GONE);
            cover_container.setVisibility(View.GONE);
            mEase_container.setVisibility(View.GONE);
            // The removed fragments must no longer receive selections, and the overlay leaves
            // text/sticker editing mode.
            onFragmentActionListener = null;
            overlay.setEditing(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (findViewById(R.id.export_view).getVisibility() == View.VISIBLE) {
            // As the view's close button: it hides the view and releases the export player.
            exportView.findViewById(R.id.btn_export_close).performClick();
        } else if (mMenu_container.getVisibility() == View.VISIBLE || crop_container.getVisibility() == View.VISIBLE ||mEase_container.getVisibility() == View.VISIBLE|| cover_container.getVisibility() == View.VISIBLE) {
            // Pops one submenu level, or hides the submenu at level 0.
            hideDetailFragment();
        } else {
            if (ll_submenu_container.getVisibility() == View.VISIBLE) {
                hideSubmenu();
            } else {
                super.onBackPressed();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(mEditManager != null) {
            mEditManager.destroy();
            ToastUtil.showToastAtCenter(this,"作品已自动保存至草稿");
        }
        TrackActionManager.destroy();
        AdjustMenu.destroy();
        AudioMenu.destroy();
        BackgroundMenu.destroy();
        ClipMenu.destroy();
        EffectsMenu.destroy();
        FilterMenu.destroy();
        PipMenu.destroy();
        RatioMenu.destroy();
        StickerMenu.destroy();
        TextMenu.destroy();
        super.onDestroy();
    }

    /**
     * Curve-speed control points stored per id. getPointInfo returns null for an id never saved.
     */
    private HashMap<String, ArrayList<CurveSpeedView.ControlPoint>> pointInfo = new HashMap<>();


    public void savePoint(String id, ArrayList<CurveSpeedView.ControlPoint> control_point){
        pointInfo.put(id,control_point);
    }

    /**
     * Name of the current curve-speed preset, starting at the no-preset label.
     */
    private String mCurrentCurveSpeed = "无";

    public void setCurveSpeedName(String name){
        mCurrentCurveSpeed = name;
    }

    public String getCurveSpeedName(){
        return mCurrentCurveSpeed;
    }
    public ArrayList<CurveSpeedView.ControlPoint> getPointInfo(String id){
        if(pointInfo.containsKey(id)){
            return pointInfo.get(id);
        }
        return null;
    }

    @Override
    public void onActionClick(ActionItem item) {
        switch (item.iconResId) {
            case R.drawable.icon_jianji:
                TrackActionManager.getInstance().getCursorSelectMainTrack();
                showSubMenu(ClipMenu.getInstance(this).getActionList(), ClipMenu.getInstance(this), "selectMainTrack", 0);
                overlay.setCurrentMod(SurfaceOverlay.MOD_CLIP);
                break;
            case R.drawable.icon_tiezhi:
                overlay.setCurrentMod(SurfaceOverlay.MOD_TEXT);
                showSubMenu(StickerMenu.getInstance(this).getActionList(), StickerMenu.getInstance(this), "Sticker",0);
                addTrackItemView("textOrSticker");
                break;
            case R.drawable.icon_wenben:
                overlay.setCurrentMod(SurfaceOverlay.MOD_TEXT);
                showSubMenu(TextMenu.getInstance(this).getActionList(), TextMenu.getInstance(this), "Text",0);
                addTrackItemView("textOrSticker");
                break;
            // Picture-in-picture has three forms, chosen by item id. "add_pip" opens the picker
            // for CODE_PIP_SRC. "add_audio" only shows the pip row. Anything else opens the pip
            // menu at level 0 and puts the overlay in pip mode.
            case R.drawable.icon_huazhonghua:
                if ("add_pip".equals(item.id)) {
                    MediaHelper.chooseOneVideoOrPicture(this, CODE_PIP_SRC);
                } else if("add_audio".equals(item.id)){
                    addTrackItemView("pip");
                } else {
                    showSubMenu(PipMenu.getInstance(this).getActionList(), PipMenu.getInstance(this), "pip",0);
                    addTrackItemView("pip");
                    overlay.setCurrentMod(SurfaceOverlay.MOD_PIP);
                }
                break;
            case R.drawable.icon_texiao:
                // When opened with id "from_pip", effects and filters open at level 1 above the
                // pip menu, so back returns to it. Otherwise they open as the base level with
                // their own track row.
                if ("from_pip".equals(item.id)) {
                    showSubMenu(EffectsMenu.getInstance(this).getActionList(), EffectsMenu.getInstance(this), "Effect",1);
                } else {
                    showSubMenu(EffectsMenu.getInstance(this).getActionList(), EffectsMenu.getInstance(this), "Effect",0);
                    addTrackItemView("effect");
                }
                break;
            case R.drawable.icon_lvjing:
                if ("from_pip".equals(item.id)) {
                    showSubMenu(FilterMenu.getInstance(this).getActionList(), FilterMenu.getInstance(this), "Filter",1);
                } else {
                    addTrackItemView("filterOrAdjust");
                    showSubMenu(FilterMenu.getInstance(this).getActionList(), FilterMenu.getInstance(this), "Filter",0);
                }
                break;
            case R.drawable.icon_bili:
                showSubMenu(RatioMenu.getInstance(this).getActionList(), RatioMenu.getInstance(this), "Ratio",0);
                break;
            case R.drawable.icon_beijing:
                showSubMenu(BackgroundMenu.getInstance(this).getActionList(), BackgroundMenu.getInstance(this), "Background",0);
                break;
            case R.drawable.icon_tiaojie:
                addTrackItemView("filterOrAdjust");
                showSubMenu(AdjustMenu.getInstance(this).getActionList(), AdjustMenu.getInstance(this), "Adjust",0);
                break;
            case R.drawable.icon_yinpin:
                addTrackItemView("music");
                showSubMenu(AudioMenu.getInstance(this).getActionList(), AudioMenu.getInstance(this), "Audio",0);
                break;
            // This entry closes the open detail fragment instead of opening a menu.
            case R.drawable.icon_wancheng:
                hideDetailFragment();
                break;
        }

    }

    /**
     * Opens CropFragment in crop_container without a tag, replacing any fragment there.
     */
    private void showCropFragment() {
        CropFragment cropFragment = new CropFragment();
        crop_container.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.crop_container, cropFragment).commit();
        getSupportFragmentManager().beginTransaction().show(cropFragment);
    }


    /**
     * The "ClipCover" tag lets onActivityResult forward CODE_CHOOSE_COVER_2 results here and lets
     * hideClipCoverFragment find the fragment.
     */
    public void showClipCoverFragment(String resourcesById,float ratio) {
        ClipCoverFragment clipCoverFragment = ClipCoverFragment.getInstance(resourcesById,ratio);
        crop_container.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.crop_container, clipCoverFragment,"ClipCover").commit();
        getSupportFragmentManager().beginTransaction().show(clipCoverFragment);
    }
    /**
     * Looks up the "ClipCover" fragment and hides crop_container.
     */
    public void hideClipCoverFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment clipCoverFragment = fragmentManager.findFragmentByTag("ClipCover");
        if(clipCoverFragment!= null){
            transaction.remove(clipCoverFragment);
        }
        crop_container.setVisibility(View.GONE);

    }


    /**
     * Looks up the "CurveSpeed" fragment and hides the ease container that holds it.
     */
    public void hideCurveSpeedFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment curveSpeedFragment = fragmentManager.findFragmentByTag("CurveSpeed");
        if(curveSpeedFragment!= null){
            transaction.remove(curveSpeedFragment);
        }
        mEase_container.setVisibility(View.GONE);

    }

    public void hideEaseFragment() {
        mEase_container.setVisibility(View.GONE);
    }

    /**
     * Opens the animated-sticker editor in menu_container. The overlay's edit callback uses this
     * for any track that is not text.
     */
    public void showAnimationStickerFragment() {
        mMenu_container.setVisibility(View.VISIBLE);
        AnimaStickerFragment animaStickerFragment = new AnimaStickerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, animaStickerFragment).commit();
        getSupportFragmentManager().beginTransaction().show(animaStickerFragment);
    }

    /**
     * Opens a single-video picker. The CODE_EXTRACT_AUDIO result adds that video as an audio
     * track.
     */
    public void extractAudio() {
        MediaHelper.chooseOneVideo(this,CODE_EXTRACT_AUDIO);
    }

    /**
     * Pushes a list onto the submenu stack at the given level. While the base level is "pip", the
     * lists "Bianji", "Biansu" and "Anim" are forced to level 2, so back steps through the pip
     * menu chain. Each level sets its own back icon and MenuItem and becomes menuCurrent. Higher
     * stale levels are not cleared here; hideSubmenu nulls them while popping.
     */
    public void showSubMenu(List<ActionItem> sourceList, OnActionClickListener listener, String lastId, int level) {
        if (menuItem0 != null && menuItem0.listId.equals("pip") && ("Bianji".equals(lastId) || "Biansu".equals(lastId) || "Anim".equals(lastId))) {
            level = 2;
        }
        switch (level) {
            case 3:
                iv_submenu_back.setImageResource(R.drawable.icon_fanhui_4);
                menuItem3 = new MenuItem();
                menuItem3.level = 3;
                menuItem3.listener = listener;
                menuItem3.sourceList = sourceList;
                menuItem3.listId = lastId;
                menuCurrent = menuItem3;
                break;
            case 2:
                iv_submenu_back.setImageResource(R.drawable.icon_fanhui3);
                menuItem2 = new MenuItem();
                menuItem2.level = 2;
                menuItem2.listener = listener;
                menuItem2.sourceList = sourceList;
                menuItem2.listId = lastId;
                menuCurrent = menuItem2;
                break;
            case 1:
                iv_submenu_back.setImageResource(R.drawable.icon_fanhui2);
                menuItem1 = new MenuItem();
                menuItem1.level = 1;
                menuItem1.listener = listener;
                menuItem1.sourceList = sourceList;
                menuItem1.listId = lastId;
                menuCurrent = menuItem1;
                break;
            case 0:
                iv_submenu_back.setImageResource(R.drawable.icon_fanhui);
                menuItem0 = new MenuItem();
                menuItem0.level = 0;
                menuItem0.listener = listener;
                menuItem0.sourceList = sourceList;
                menuItem0.listId = lastId;
                menuCurrent = menuItem0;
                break;
            default:
                break;
        }

        // The adapter receives the list and its listener. notifyDataSetChanged rebinds even when
        // hideSubmenu resubmits a list object it showed before.
        mSubMenuAdapter.submitList(sourceList);
        mSubMenuAdapter.setOnActionClickListener(listener);
        mSubMenuAdapter.notifyDataSetChanged();
        ll_submenu_container.setVisibility(View.VISIBLE);
    }

    /**
     * Lets a menu refresh the visible items after changing their state.
     */
    public void subMenuItemChanged() {
        mSubMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the progress indicator.
     */
    public void showProgressBar(boolean show) {
        findViewById(R.id.progress_iv).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The submenu stack. menuItem0 to menuItem3 hold each level, and menuCurrent points to the one
     * on screen. Null menuCurrent means no submenu is shown.
     */
    public MenuItem menuCurrent;
    public MenuItem menuItem0;
    public MenuItem menuItem1;
    public MenuItem menuItem2;
    public MenuItem menuItem3;

    /**
     * Back for the submenu. On a selection menu it only unselects the current track, effect or
     * audio, and that callback chooses the next menu. If nothing is selected there, it does
     * nothing. Otherwise it pops one level: "Anim" first hides the animation mask, levels 3 to 1
     * re-show the level below through showSubMenu, and level 0 hides the whole layout.
     */
    public void hideSubmenu() {
        if (menuCurrent == null)
            return;
        if (menuCurrent.listId.equals("selectMainTrack")
                || menuCurrent.listId.equals("selectPip")
                || menuCurrent.listId.equals("selectText")
                || menuCurrent.listId.equals("selectSticker")) {
            if (TrackActionManager.getInstance().getCurrentSelectTrack() != null) {
                TrackActionManager.getInstance().onTrackUnSelect(TrackActionManager.getInstance().getCurrentSelectTrack());
            }
        } else if (menuCurrent.listId.equals("selectFilter") ||
                menuCurrent.listId.equals("selectEffect") ||
                menuCurrent.listId.equals("selectAdjust")) {
            if (TrackActionManager.getInstance().getCurrentSelectEffect() != null) {
                TrackActionManager.getInstance().onEffectUnSelect(TrackActionManager.getInstance().getCurrentSelectEffect());
            }
        } else if (menuCurrent.listId.equals("selectAudio")) {
            if (TrackActionManager.getInstance().getCurrentSelectAudio() != null) {
                TrackActionManager.getInstance().onAudioUnSelect(TrackActionManager.getInstance().getCurrentSelectAudio());
            }
        } else {
            if(menuCurrent.listId.equals("Anim")){
                TrackActionManager.getInstance().showTrackAnimationMask(false);
            }
            switch (menuCurrent.level) {
                case 3:
                    menuCurrent = menuItem2;
                    menuItem3 = null;
                    showSubMenu(menuCurrent.sourceList, menuCurrent.listener, menuCurrent.listId, menuCurrent.level);
                    break;
                case 2:
                    menuCurrent = menuItem1;
                    menuItem2 = null;
                    showSubMenu(menuCurrent.sourceList, menuCurrent.listener, menuCurrent.listId, menuCurrent.level);
                    break;
                case 1:
                    menuCurrent = menuItem0;
                    menuItem1 = null;
                    showSubMenu(menuCurrent.sourceList, menuCurrent.listener, menuCurrent.listId, menuCurrent.level);
                    break;
                case 0:
                    hideSubmenuLayout();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Item animations are set to zero duration, so swapping one menu list for another shows at
     * once without fading.
     */
    private void initSubMenu() {
        RecyclerView rv = findViewById(R.id.rv_submenu);
        rv.getItemAnimator().setAddDuration(0);
        rv.getItemAnimator().setChangeDuration(0);
        rv.getItemAnimator().setMoveDuration(0);
        rv.getItemAnimator().setRemoveDuration(0);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mSubMenuAdapter = new ActionAdapter();
        rv.setAdapter(mSubMenuAdapter);
    }

    /**
     * Back button of the submenu. showSubMenu sets a different icon for each level.
     */
    public ImageView iv_submenu_back;

    /**
     * Builds the automatic cover. For a video, Utils.getBitmapFrameAt with -1 gives the frame,
     * which is shown and saved to mCoverPath; otherwise the picture is copied there. mCoverPath
     * must already be set, and both callers assign it first. ifSetCover stays false, so this cover
     * never goes into an export.
     */
    public void setDefaultCover(String resourcesById) {
        if(Utils.ifVideo(resourcesById)) {
            Bitmap bitmap = Utils.getBitmapFrameAt(resourcesById, -1);
            iv_cover.setImageBitmap(bitmap);
            Utils.saveBitmap(bitmap,mCoverPath);

        }else {
            Utils.copyFile(resourcesById,mCoverPath);
            iv_cover.setImageURI(Uri.fromFile(new File(resourcesById)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // The first pick, with no project yet, creates and saves a draft if none exists. It
            // then builds the project, gives the main tracks to the timeline, and makes the
            // default cover from the first path. The break inside the branch leaves the switch so
            // the append path does not run as well. A cancelled first pick closes the editor,
            // since it has nothing to show.
            case MEDIA_MULTI:
                if (resultCode == RESULT_OK) {
                    List<String> path = Matisse.obtainPathResult(data);
                    if (mEditManager == null) {
                        if(draftData == null) {
                            draftData = new DraftData();
                            draftData.setName(Utils.getTimeStampAsName());
                            draftData.save();
                        }
                        initMainTrack(path);
                        List<SXMediaTrack> mainTracks = mActionListener.getMainTracks();
                        TrackActionManager.getInstance().addMainTrack(mainTracks);
                        mCoverPath = getExternalFilesDir("ClipCover").getPath() + "/" + System.currentTimeMillis() + ".jpg";
                        setDefaultCover(path.get(0));
                        break;
                    }
                    mActionListener.addMainTrack(path);
                    List<SXMediaTrack> mainTracks = mActionListener.getMainTracks();
                    TrackActionManager.getInstance().addMainTrack(mainTracks);

                } else {
                    if (mEditManager == null) {
                        finish();
                    }
                }
                break;
            // addPIPTrack returns null when no further layer can be added, which shows a toast.
            // Otherwise the pip groups are redrawn and the new clip is selected with fromTimeLine
            // false, so its menu opens.
            case CODE_PIP_SRC:
                if (resultCode == RESULT_OK) {
                    List<String> paths = Matisse.obtainPathResult(data);
                    String path = paths.get(0);
                    SXMediaTrack pipTrack = ActionManager.getInstance().getListener().addPIPTrack(path);
                    if(pipTrack != null) {
                        List<SXTrackGroup> composeTrackGroups = ActionManager.getInstance().getListener().getPIPGroups();
                        TrackActionManager.getInstance().addTrackGroup(composeTrackGroups, 0);
                        TrackActionManager.getInstance().onTrackSelect(pipTrack, false);
                    }else{
                        Toast.makeText(this, "超过最大层级限制", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CODE_SEL_BG_MEDIA:
                if (resultCode == RESULT_OK) {
                    List<String> pics = Matisse.obtainPathResult(data);
                    String path = pics.get(0);
                    ActionManager.getInstance().getListener().setBackgroundResource(path);
                }
                break;
            // Resolves the returned content URI to a file path through the MediaStore DATA column.
            // A null cursor, an empty result or a missing column leaves without adding anything,
            // and the finally block closes the cursor even on those breaks. A null return from
            // addAudioTrack means the format was not accepted.
            case 9034:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    String path;
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualImageCursor = getContentResolver().query(uri, proj, null, null, null);
                    if (actualImageCursor == null) {
                        break;
                    }
                    try {
                        if (!actualImageCursor.moveToFirst()) {
                            break;
                        }
                        int actual_image_column_index = actualImageCursor.getColumnIndex(proj[0]);
                        if (actual_image_column_index < 0) {
                            break;
                        }
                        path = actualImageCursor.getString(actual_image_column_index);
                    } finally {
                        actualImageCursor.close();
                    }
                    if (ActionManager.getInstance().getListener().addAudioTrack(path) != null) {
                        List<SXTrackGroup> audioGroups = ActionManager.getInstance().getListener().getAudioGroups();
                        TrackActionManager.getInstance().setAudioGroup(audioGroups);
                    } else {
                        ToastUtil.showToast(this, "音频格式暂不支持");
                    }
                }

                break;
            // The chosen video is added as an audio track. A null return is ignored without
            // telling the user.
            case CODE_EXTRACT_AUDIO:
                if (resultCode == Activity.RESULT_OK) {
                   String voicePath = Matisse.obtainPathResult(data).get(0);
                   if(ActionManager.getInstance().getListener().addAudioTrack(voicePath) != null){
                       TrackActionManager.getInstance().setAudioGroup(ActionManager.getInstance().getListener().getAudioGroups());
                   }

                }
                break;
            // The clip captured by recordVideo is appended to the main track. The case then falls
            // into default, which only breaks.
            case 9033:
                if (resultCode == Activity.RESULT_OK) {
                    mActionListener.addMainTrack(recordVideoPath);
                    List<SXMediaTrack> clipTracks = mActionListener.getMainTracks();
                    TrackActionManager.getInstance().addMainTrack(clipTracks);
                }


            default:
                break;
        }
        // Results are also forwarded to cover fragments that are open, since they start pickers
        // through the activity: the cover picture to the cover screen, a re-pick to the crop screen.
        if (requestCode == CODE_CHOOSE_COVER && cover_container.getVisibility() == View.VISIBLE) {
            Fragment chooseCover = getSupportFragmentManager().findFragmentByTag("ChooseCover");
            if (chooseCover != null) {
                chooseCover.onActivityResult(requestCode,resultCode,data);
            }
        }
        if (requestCode == CODE_CHOOSE_COVER_2 && crop_container.getVisibility() == View.VISIBLE) {
            Fragment clipCover = getSupportFragmentManager().findFragmentByTag("ClipCover");
            if (clipCover != null) {
                clipCover.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * With storage granted, there are three paths. A draft is restored, camera clips start a new
     * project, or the picker opens. Without it, permission is requested and the result handler
     * takes the same paths once it is granted.
     */
    public void requestPermission() {
        // Checks only WRITE_EXTERNAL_STORAGE. When it is missing, the same method runs again from
        // onRequestPermissionsResult after it is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "没有存储权限,请手动开启存储权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
        } else {
            if(draftData == null) {
                if(cameraResources!= null){
                    if(draftData == null) {
                        draftData = new DraftData();
                        draftData.setName(Utils.getTimeStampAsName());
                        draftData.save();
                    }
                    initMainTrack(cameraResources);
                    List<SXMediaTrack> mainTracks = mActionListener.getMainTracks();
                    TrackActionManager.getInstance().addMainTrack(mainTracks);
                    // The cover file path is created before setDefaultCover writes to it, the same
                    // way as on the first picker result.
                    mCoverPath = getExternalFilesDir("ClipCover").getPath() + "/" + System.currentTimeMillis() + ".jpg";
                    setDefaultCover(cameraResources.get(0));
                }else {
                    MediaHelper.chooseMultiVideoAndPicture(this, 9, MEDIA_MULTI);
                }
            }else {
                recoverFromData();
            }
        }
    }

    /**
     * Applies a cover the user chose. It updates the thumbnail and label and sets ifSetCover, so
     * later exports start with this picture as one frame.
     */
    public void setCoverImage(String path){
        iv_cover.setImageURI(Uri.fromFile(new File(path)));
        TextView viewById = findViewById(R.id.set_cover);
        viewById.setText("封面");
        findViewById(R.id.iv_edit_cover).setVisibility(View.VISIBLE);
        mCoverPath = path;
        ifSetCover = true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            } else {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Width over height of the first main clip, so 1080x1920 gives 0.5625. The main group must
     * have at least one track.
     */
    public float getVideoRatio() {
        Size trackSize = ActionManager.getInstance().getListener().getMainGroup().getTracks().get(0).getTrackSize();
        return (float) trackSize.getWidth()/trackSize.getHeight();
    }



    /**
     * Rebuilds the project from the draft's JSON with the same 720x1280 preview at 25 fps. The
     * timeline rows are then restored in turn: pip groups at index 0, audio, text/sticker groups
     * at index 1, effects, filter/adjust and both keyframe sets. Apart from the restore, this
     * repeats initMainTrack's surface and player setup, so a change to one should be made in both.
     */
    private void recoverFromData(){
        mOptions = new SXEditOptions("sS7HQBKMIxwLUxM9tYXoWFw1GjmGtZMTPpFRkf+eq7TEgeMlo2PBMaoHwffFV7bSl200xMNMq1nVEHkMJl2ifCxYt9Wlz12v9VuxrmOLXyCN42EBpwfIeaoWBIQi/YpQvfAAcP/vX+cZu0pos7lQz62THlMlJy7PS66uz5OoHeNx/CEJnd7Y5U1lXHC8NYm3Fw9lTULjfaWA426TVFcu8pZtgr0lUHQAcKPFg5CCD4ikyxS8CsPLu5r1RP9Ti9ukrZ6H81eNM5KX948OHGW4EwIPJz2WsWSwz5XKoNIgcccQy3QPWxgcRm5x8/4ifL2GnMuULz9b+hzMApmwf/lRFF9bW0M/nbQgx8mlsB3ojfyca4oMsBjxLFntEJrScToN3i4/6e7Mkcpi3OWfx0RjbREAdWgHg3U+tEvwoU34x/Vht6zD5pTw8sI9q1bTZC3ETFCLjYXg4uMlvwiNqyUlcHLVqWn8whwP/SXrzLJNjnGoZx+DczxtgRsQ7NYglwkFc8mxXznFilwEJQP3f454BQy1ts2Hkb8sZZtg40VZ6kVmI/pc8jvGeFXH03tpBrupga2XfEw7evxAM5MKeCS4VMa+AkfcyVBxXg0hBzMb3CILoCqKlbidYUna+m4yyT7JIg3wZfOXV4RxjgLTftwTuc8giTbBx57jQJisocKNK3AWITqRgOuayClUVM3p3sqnVehmynXm2UVfZOWMq9yC10Ut39sODk4Fc4qRdLQB/uDQyXslFk5+mfGrI8yBmULA4gEs4Y9QHqPXVWn9KeYt98H3PfRCrpOoIuBVRK1XhIg1njsOOPwzGnV7bbUwFxEu6ZUvRpzhYTLJkDvlw8iMYZNvCfUtbhqASPJozwLHURvXrosATuGDZ8VIyBLG90K/4wo3ge8xj6arv32kH10ejtNpfiiXv/sgCKQ/1EIsImwA6bMMbWksSLWP6STofRPmJg7+wyqe1Rd6u4L7BZXGeEP6DsmDXgHuhrBOPzumM899JP+UocbHaDbxxdNIJVyhpOiQlD4cxqno4yqRJi6neoDqy3tDIzjZrVhA6NFh2WWu3Asxj5RGrCEt52hW4yzshZOgfFGNtOKgi5frhfo7cmXTeXtq98fcJV9lnB3qg5a5w4T51gegCJ8r9HGweuc8bc62UNvNIXLazCQsd/5OuRG0LopJaD6DrQhdsQexPG2UwqJ2tnRkfQ26MH4RhuEZm1oZxgNOkdKiWlz3xaaYzsMoIWPKj+aPP/If8EzjwJUmdQMhaHexWxizTGTy5lX8SMs44ml1PvEXzzHw+R87PVPMuvICZvYPYDClTHYz0gZZz4HYhRJLMckKDVnBb+rSZdN5e2r3x9wlX2WcHeqDlrnDhPnWB6AInyv0cbB65zxtzrZQ280hctrMJCx3/k65FRiXqriJeHL1TI7V7sk0evTqIXye5vvyszDmH4xn8cVZYxerifgSFGuakaZ34XYpfST/lKHGx2g28cXTSCVcoaTokJQ+HMap6OMqkSYup3qA6st7QyM42a1YQOjRYdll/C0q27lkvs/s1ITPzY0KJqVyPTl4vjHUyqjRozLgwPnCvJN25Cd16jQCzMbJjw/k4wo3ge8xj6arv32kH10ejtNpfiiXv/sgCKQ/1EIsImwA6bMMbWksSLWP6STofRPmhce2mJPy22jJH9VGYt7LdWzOLqUZ9JnRspmFus1LjJziASzhj1Aeo9dVaf0p5i33wfc99EKuk6gi4FVErVeEiDWeOw44/DMadXtttTAXES5LZB5MR9VWnPQVUaUUmj284WC5wAw9BflI7yST+WCW89+V5Vy0QyvHxrCe5y1cHRvPIIk2wcee40CYrKHCjStwG/eos0de5lK50OuRvEpKOA==",
                720,1280,25);
        mOptions.setFontFile("/system/fonts/NotoSansCJK-Regular.ttc");
        mOptions.setEnableSourceManager(true);
        mEditManager = new SXEditManager(mOptions,draftData.getSxJson());
        mCoverPath = draftData.getCoverPath();
        iv_cover.setImageURI(Uri.fromFile(new File(draftData.getCoverPath())));
        ActionManager.getInstance().setEditManager(mEditManager,draftData);
        mActionListener = ActionManager.getInstance().getListener();
        List<SXMediaTrack> mainTracks = mActionListener.getMainTracks();
        TrackActionManager.getInstance().addMainTrack(mainTracks);
        trackGroupView.getPipTrack().addTrackGroup(ActionManager.getInstance().getListener().getPIPGroups(),0);
        trackGroupView.getMusicTrack().setAudioGroup(ActionManager.getInstance().getListener().getAudioGroups());
        trackGroupView.getTextOrStickerTrackInstance().addTrackGroup(ActionManager.getInstance().getListener().getTextStickerGroups(),1);
        trackGroupView.getEffectTrackInstance().setEffectGroup(draftData.getEffectInfo(),mActionListener.getMainTrack());
        trackGroupView.getFilterOrAdjustTrackInstance().setEffectGroup(draftData.getFilterOrAdjustInfo(),mActionListener.getMainTrack());
        trackGroupView.getPipTrack().setKeyFrameBean(draftData.getPipTrackKeyFrameInfo());
        videoTrackView.setKeyFrameBean(draftData.getVideoTrackKeyFrameInfo());
        // The music label reads differently depending on whether any audio group holds a track.
        // hideSubmenuLayout applies the same rule.
        boolean hasAudio = false;
        if (ActionManager.getInstance().getListener().getAudioGroups().size() > 0) {
            List<SXTrackGroup> audioGroups = ActionManager.getInstance().getListener().getAudioGroups();
            for (int i = 0; i < audioGroups.size(); i++) {
                if (audioGroups.get(i).getTracks().size() > 0) {
                    hasAudio = true;
                    break;
                }
            }
        }
        if (hasAudio) {
            tv_add_music.setText("音乐");
            tv_add_music.setBackground(getResources().getDrawable(R.drawable.bg_item_track_corner));
        } else {
            tv_add_music.setText("选择音乐");
            tv_add_music.setBackground(getResources().getDrawable(R.drawable.bg_item_track_corner));
        }
        // The container takes the project's aspect ratio, and the surface buffer is fixed to the
        // project size whatever the view size is.
        mContainer.setSize(mOptions.getWidth(), mOptions.getHeight());
        mSurface.getHolder().setFixedSize(mOptions.getWidth(), mOptions.getHeight());
        // Gives the surface to the engine when it is created, passes on size changes, and tells
        // the engine when it is destroyed. The engine draws the preview only while a surface
        // exists.
        mSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "surfaceCreated: ");
                mEditManager.setDisplaySurface(mSurface.getHolder().getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "surfaceChanged: ");
                mEditManager.surfaceChanged(holder.getSurface(), width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mEditManager.surfaceDestroyed();
                Log.d(TAG, "surfaceDestroyed: ");
            }
        });
        // Each rendered frame updates currentTime, the time label and the stopped flag. During
        // playback it scrolls the timeline to match; the scroll listener skips seeking then
        // because isPlaying is true. Progress is also broadcast to the track views.
        mActionListener.addPlayStateListener(new SXEditManager.PlayerStateListener() {
            @Override
            public void onPlayFrame(int frameNo, double currentTime) {
                EditActivity.this.currentTime = currentTime;
                updateTimestamp(currentTime);
                stopped = false;
                if (isPlaying) {
                    int scrollX = TrackUtil.getInstance().getDurationWidth(currentTime);
                    hsView.scrollTo(scrollX,0);
                }
                TrackActionManager.getInstance().onProgressChanged(currentTime);
            }

            @Override
            public void onPlayFinished() {
                isPlaying = false;
                stopped = true;
                mPlayButton.setImageResource(R.drawable.icon_kaishi);
            }
        });
        updateTimestamp(0.0);
        mEditManager.setRenderListener(renderListener);
    }

    /**
     * Shared by the preview and export managers. Progress arrives from 0 to 1 and is shown as a
     * percentage, so 0.42 becomes 42. When rendering finishes, the cover is removed from the
     * export manager, the file is announced to the media scanner so it appears in the gallery, and
     * the export view switches to playing it.
     */
    SXEditManager.RenderListener renderListener = new SXEditManager.RenderListener(){
        @Override
        public void renderProgress(float progress) {
            Log.e(TAG,"renderProgress: "+progress);
            exportView.setCurrentPogress(progress*100);
        }

        @Override
        public void renderFinished(String path) {
            Log.e(TAG,"renderFinished: ");
            deleteCover();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            sendBroadcast(intent);
            exportView.setUpPlayerView(path);
        }
    };

    /**
     * Starts a new project: an empty manager is registered with ActionManager without a draft, and
     * the picked paths become the main track. Surface and player setup follow, the same as in
     * recoverFromData.
     */
    private void initMainTrack(List<String> path) {
        mOptions = new SXEditOptions("sS7HQBKMIxwLUxM9tYXoWFw1GjmGtZMTPpFRkf+eq7TEgeMlo2PBMaoHwffFV7bSl200xMNMq1nVEHkMJl2ifCxYt9Wlz12v9VuxrmOLXyCN42EBpwfIeaoWBIQi/YpQvfAAcP/vX+cZu0pos7lQz62THlMlJy7PS66uz5OoHeNx/CEJnd7Y5U1lXHC8NYm3Fw9lTULjfaWA426TVFcu8pZtgr0lUHQAcKPFg5CCD4ikyxS8CsPLu5r1RP9Ti9ukrZ6H81eNM5KX948OHGW4EwIPJz2WsWSwz5XKoNIgcccQy3QPWxgcRm5x8/4ifL2GnMuULz9b+hzMApmwf/lRFF9bW0M/nbQgx8mlsB3ojfyca4oMsBjxLFntEJrScToN3i4/6e7Mkcpi3OWfx0RjbREAdWgHg3U+tEvwoU34x/Vht6zD5pTw8sI9q1bTZC3ETFCLjYXg4uMlvwiNqyUlcHLVqWn8whwP/SXrzLJNjnGoZx+DczxtgRsQ7NYglwkFc8mxXznFilwEJQP3f454BQy1ts2Hkb8sZZtg40VZ6kVmI/pc8jvGeFXH03tpBrupga2XfEw7evxAM5MKeCS4VMa+AkfcyVBxXg0hBzMb3CILoCqKlbidYUna+m4yyT7JIg3wZfOXV4RxjgLTftwTuc8giTbBx57jQJisocKNK3AWITqRgOuayClUVM3p3sqnVehmynXm2UVfZOWMq9yC10Ut39sODk4Fc4qRdLQB/uDQyXslFk5+mfGrI8yBmULA4gEs4Y9QHqPXVWn9KeYt98H3PfRCrpOoIuBVRK1XhIg1njsOOPwzGnV7bbUwFxEu6ZUvRpzhYTLJkDvlw8iMYZNvCfUtbhqASPJozwLHURvXrosATuGDZ8VIyBLG90K/4wo3ge8xj6arv32kH10ejtNpfiiXv/sgCKQ/1EIsImwA6bMMbWksSLWP6STofRPmJg7+wyqe1Rd6u4L7BZXGeEP6DsmDXgHuhrBOPzumM899JP+UocbHaDbxxdNIJVyhpOiQlD4cxqno4yqRJi6neoDqy3tDIzjZrVhA6NFh2WWu3Asxj5RGrCEt52hW4yzshZOgfFGNtOKgi5frhfo7cmXTeXtq98fcJV9lnB3qg5a5w4T51gegCJ8r9HGweuc8bc62UNvNIXLazCQsd/5OuRG0LopJaD6DrQhdsQexPG2UwqJ2tnRkfQ26MH4RhuEZm1oZxgNOkdKiWlz3xaaYzsMoIWPKj+aPP/If8EzjwJUmdQMhaHexWxizTGTy5lX8SMs44ml1PvEXzzHw+R87PVPMuvICZvYPYDClTHYz0gZZz4HYhRJLMckKDVnBb+rSZdN5e2r3x9wlX2WcHeqDlrnDhPnWB6AInyv0cbB65zxtzrZQ280hctrMJCx3/k65FRiXqriJeHL1TI7V7sk0evTqIXye5vvyszDmH4xn8cVZYxerifgSFGuakaZ34XYpfST/lKHGx2g28cXTSCVcoaTokJQ+HMap6OMqkSYup3qA6st7QyM42a1YQOjRYdll/C0q27lkvs/s1ITPzY0KJqVyPTl4vjHUyqjRozLgwPnCvJN25Cd16jQCzMbJjw/k4wo3ge8xj6arv32kH10ejtNpfiiXv/sgCKQ/1EIsImwA6bMMbWksSLWP6STofRPmhce2mJPy22jJH9VGYt7LdWzOLqUZ9JnRspmFus1LjJziASzhj1Aeo9dVaf0p5i33wfc99EKuk6gi4FVErVeEiDWeOw44/DMadXtttTAXES5LZB5MR9VWnPQVUaUUmj284WC5wAw9BflI7yST+WCW89+V5Vy0QyvHxrCe5y1cHRvPIIk2wcee40CYrKHCjStwG/eos0de5lK50OuRvEpKOA==",
                720,1280,25);
        mOptions.setFontFile("/system/fonts/NotoSansCJK-Regular.ttc");
        mOptions.setEnableSourceManager(true);
        mEditManager = new SXEditManager(mOptions);
        ActionManager.getInstance().setEditManager(mEditManager);
        mActionListener = ActionManager.getInstance().getListener();
        mActionListener.addMainTrack(path);
        mContainer.setSize(mOptions.getWidth(), mOptions.getHeight());
        mSurface.getHolder().setFixedSize(mOptions.getWidth(), mOptions.getHeight());
        mSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "surfaceCreated: ");
                mEditManager.setDisplaySurface(mSurface.getHolder().getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "surfaceChanged: ");
                mEditManager.surfaceChanged(holder.getSurface(), width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mEditManager.surfaceDestroyed();
                Log.d(TAG, "surfaceDestroyed: ");
            }
        });
        mActionListener.addPlayStateListener(new SXEditManager.PlayerStateListener() {
            @Override
            public void onPlayFrame(int frameNo, double currentTime) {
                EditActivity.this.currentTime = currentTime;
                updateTimestamp(currentTime);
                stopped = false;
                if (isPlaying) {
                    int scrollX = TrackUtil.getInstance().getDurationWidth(currentTime);
                    hsView.scrollTo(scrollX,0);
                }
                TrackActionManager.getInstance().onProgressChanged(currentTime);
            }

            @Override
            public void onPlayFinished() {
                isPlaying = false;
                stopped = true;
                mPlayButton.setImageResource(R.drawable.icon_kaishi);
            }
        });
        updateTimestamp(0.0);
        mEditManager.setRenderListener(renderListener);
    }

    /**
     * isPlaying is true from play until a pause or the end of the timeline. stopped is set at the
     * end, so the next play seeks to 0. currentTime is the time of the last rendered frame.
     */
    private boolean isPlaying = false;
    private boolean playOnResume = false;
    private boolean stopped = false;
    private double currentTime = 0.0;

    /**
     * Toggles playback. Playback restarts from 0 when the previous run reached the end.
     * mEditManager must already exist here.
     */
    public void play(View view) {
        if (!isPlaying) {
            if (stopped) {
                mEditManager.seek(0);
                stopped = false;
            }
            mEditManager.start();
            mPlayButton.setImageResource(R.drawable.icon_zanting);
            isPlaying = true;
        } else {
            pausePlaying();
        }
    }

    /**
     * Checks for a manager because onPause and selection callbacks can call it before a project
     * exists. The button icon and flag reset either way.
     */
    private void pausePlaying() {
        if(mEditManager != null) {
            mEditManager.pause();
        }
        mPlayButton.setImageResource(R.drawable.icon_kaishi);
        isPlaying = false;
    }


    /**
     * Shows elapsed and total time as minutes and seconds. A time of 75.4 s with a duration of 190
     * s gives "01:15/03:10". Nothing changes before a project exists.
     */
    public void updateTimestamp(double time) {
        if(mEditManager != null) {
            double duration = mEditManager.getDuration();
            int min = (int) duration / 60;
            int seconds = (int) (duration % 60);
            int min2 = (int) time / 60;
            int seconds2 = (int) (time % 60);
            mTimeText.setText(String.format("%02d:%02d/%02d:%02d", min2, seconds2, min, seconds));
        }
    }

    /**
     * Only pauses playback.
     */
    public void resetSize(int w, int h) {
        pausePlaying();
    }

    @Override
    public void onMovingUp() {
        hsView.setScrollingEnabled(true);
    }

    @Override
    public void onMovingDown() {
        hsView.setScrollingEnabled(false);
    }

    @Override
    public void onTouchScroll() {
        pausePlaying();
    }

    @Override
    public void onTrackSelect(SXTrack track, boolean fromTimeLine) {
        pausePlaying();
        onMainTrackSelectSeekToCurrentIndex(track);
        if (onFragmentActionListener != null) {
            onFragmentActionListener.onTrackSelect(track, fromTimeLine);
        }
        if (!fromTimeLine || track.getType() == SXTrack.SX_TRACK_TYPE_MEDIA) {
            // track types: 0 media, 1 sticker, 2 text
            switch (track.getType()) {
                case 2:
                    TextMenu.getInstance(this).showSelectTextTextMenu();
                    break;
                case 1:
                    StickerMenu.getInstance(this).showSelectStickerActionList();
                    break;
                case 0:
                    // A main clip opens its menu at level 0 when no submenu is shown or the base
                    // "selectMainTrack" menu is current. Otherwise it opens at level 1 above the
                    // current menu. The matching keyframe button is shown and keyFrameHandler
                    // points at that timeline. A pip clip always opens "selectPip" at level 1.
                    if (trackInMainGroup((SXMediaTrack) track)) {
                        int level = 1;
                        if (menuCurrent == null || menuCurrent == menuItem0 && menuCurrent.listId.equals("selectMainTrack")) {
                            level = 0;
                            overlay.setCurrentMod(SurfaceOverlay.MOD_CLIP);
                        }
                        showSubMenu(ClipMenu.getInstance(this).getActionList(), ClipMenu.getInstance(this), "selectMainTrack",level);
                        videoTrackView.invalidate();
                        mAddKeyFrameButton.setVisibility(View.VISIBLE);
                        mAddKeyFrameButton.setEnabled(true);
                        mAddKeyFrameButtonPip.setVisibility(View.GONE);
                        keyFrameHandler = videoTrackView;
                    } else {
                        showSubMenu(ClipMenu.getInstance(this).getActionList(), ClipMenu.getInstance(this), "selectPip",1);
                        trackGroupView.invalidate();
                        mAddKeyFrameButtonPip.setVisibility(View.VISIBLE);
                        mAddKeyFrameButtonPip.setEnabled(true);
                        mAddKeyFrameButton.setVisibility(View.GONE);
                        keyFrameHandler = trackGroupView.getPipTrack();
                    }
                    break;

                default:
                    break;

            }

        }
    }

    /**
     * A clip belongs to the main track when its owner is the composite itself, not a pip group.
     */
    public boolean trackInMainGroup(SXMediaTrack track) {
        return track.getOwnerType() == SXTrack.SXTrackOwnerType.Composite;
    }


    @Override
    public void onAudioSelect(SXAudioTrack track, boolean fromTimeLine) {
        pausePlaying();
        onAudioSelectSeekToCurrentIndex(track);
        if (!fromTimeLine) {
            AudioMenu.getInstance(this).showSelectAudioMenu();
        }

    }

    @Override
    public void onEffectSelect(SXEffect effect, boolean fromTimeLine) {
        pausePlaying();
        onEffectSelectSeekToCurrentIndex(effect);
        if (!fromTimeLine) {
            switch (effect.getType()) {
                case GENERIC_EFFECT:
                    AdjustMenu.getInstance(this).showSelectAdjustActionList();
                    break;
                case FILTER:
                    FilterMenu.getInstance(this).showSelectFilterActionList();
                    break;
                case VIDEO_EFFECT:
                    EffectsMenu.getInstance(this).showSelectEffectActionList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scrolls so the cursor lands inside the clip. If the clip starts right of the current
     * position, it scrolls to two PX_SIZE past the start. If it ends left of it, it scrolls to two
     * PX_SIZE before the end. A clip already under the cursor causes no scroll. Since playback is
     * paused, the scroll listener then seeks to the new time.
     */
    private void onMainTrackSelectSeekToCurrentIndex(SXTrack track) {
        if (track instanceof SXMediaTrack) {
            SXMediaTrack sxMediaTrack = (SXMediaTrack) track;
            if(trackInMainGroup(sxMediaTrack)) {
                int mainTrackScrollX = TrackUtil.getInstance().getMainTrackScrollX();
                int startX = TrackUtil.getInstance().getDurationWidth(sxMediaTrack.getDisplayTime());
                int endX = TrackUtil.getInstance().getDurationWidth(sxMediaTrack.getDisplayTime() + sxMediaTrack.getDuration());
                if (startX > mainTrackScrollX) {
                    hsView.scrollTo(startX + TrackConfig.PX_SIZE * 2, 0);
                } else if (endX < mainTrackScrollX) {
                    hsView.scrollTo(endX - TrackConfig.PX_SIZE * 2, 0);
                }
            }
        }
    }

    /**
     * Only video effects carry start times here, so selecting any other effect type does not
     * scroll.
     */
    private void onEffectSelectSeekToCurrentIndex(SXEffect effect) {
        if (effect instanceof SXVideoEffect) {
            SXVideoEffect videoEffect = (SXVideoEffect) effect;
            int mainTrackScrollX = TrackUtil.getInstance().getMainTrackScrollX();
            int startX = TrackUtil.getInstance().getDurationWidth(videoEffect.getStartTime());
            int endX = TrackUtil.getInstance().getDurationWidth(videoEffect.getStartTime() + videoEffect.getDuration());
            if (startX > mainTrackScrollX) {
                hsView.scrollTo(startX + TrackConfig.PX_SIZE * 2, 0);
            } else if (endX < mainTrackScrollX) {
                hsView.scrollTo(endX - TrackConfig.PX_SIZE * 2, 0);
            }
        }
    }

    /**
     * The same scroll rule, using the audio track's display time and duration.
     */
    private void onAudioSelectSeekToCurrentIndex(SXAudioTrack track) {
        int mainTrackScrollX = TrackUtil.getInstance().getMainTrackScrollX();
        int startX = TrackUtil.getInstance().getDurationWidth(track.getDisplayTime());
        int endX = TrackUtil.getInstance().getDurationWidth(track.getDisplayTime() + track.getDuration());
        if (startX > mainTrackScrollX) {
            hsView.scrollTo(startX + TrackConfig.PX_SIZE * 2, 0);
        } else if (endX < mainTrackScrollX) {
            hsView.scrollTo(endX - TrackConfig.PX_SIZE * 2, 0);
        }
    }


    @Override
    public void onTrackUnSelect(SXTrack track) {
        if (ll_submenu_container.getVisibility() == View.VISIBLE) {
            switch (track.getType()) {
                case 2:
                    showSubMenu(TextMenu.getInstance(this).getActionList(), TextMenu.getInstance(this), "Text",0);
                    break;
                case 1:
                    showSubMenu(StickerMenu.getInstance(this).getActionList(), StickerMenu.getInstance(this), "Sticker",0);
                    break;
                case 0:
                    mAddKeyFrameButton.setVisibility(View.GONE);
                    mAddKeyFrameButtonPip.setVisibility(View.GONE);
                    SXMediaTrack sxMediaTrack = (SXMediaTrack) track;
                    keyFrameHandler = null;
                    if (menuCurrent == null) {
                        return;
                    }
                    if (menuCurrent.level == 0) {
                        hideSubmenuLayout();
                    } else if (menuItem0.listId.equals("pip") || !trackInMainGroup(sxMediaTrack)) {
                        showSubMenu(PipMenu.getInstance(this).getActionList(), PipMenu.getInstance(this), "pip",0);
                    } else if (menuCurrent.listId.equals("Bianji") || menuCurrent.listId.equals("Biansu")|| menuCurrent.listId.equals("Anim")) {
                        hideSubmenuLayout();
                    } else if (menuCurrent.level != 0) {
                        showSubMenu(menuItem0.sourceList, menuItem0.listener, menuItem0.listId,0);
                    }
                    break;

                default:
                    break;

            }

        }
        hideDetailFragment();

    }

    /**
     * Empties the submenu stack and hides the submenu and the group view. It restores the music
     * label, whose text depends on whether any audio group holds a track, and takes the overlay
     * out of any edit mode.
     */
    private void hideSubmenuLayout() {
        menuCurrent = null;
        menuItem0 = null;
        mSubMenuAdapter.submitList(null);
        mSubMenuAdapter.notifyDataSetChanged();
        ll_submenu_container.setVisibility(View.GONE);
        trackGroupView.setVisibility(View.GONE);
        tv_add_music.setVisibility(View.VISIBLE);
        boolean hasAudio = false;
        if (ActionManager.getInstance().getListener().getAudioGroups().size() >0) {
            List<SXTrackGroup> audioGroups = ActionManager.getInstance().getListener().getAudioGroups();
            for (int i = 0; i < audioGroups.size(); i++) {
                if (audioGroups.get(i).getTracks().size() > 0) {
                    hasAudio = true;
                    break;
                }
            }
        }
        if (hasAudio) {
            tv_add_music.setText("音乐");
            tv_add_music.setBackground(getResources().getDrawable(R.drawable.bg_item_track_corner));
        } else {
            tv_add_music.setText("选择音乐");
            tv_add_music.setBackground(getResources().getDrawable(R.drawable.bg_item_track_corner));
        }
        overlay.setCurrentMod(SurfaceOverlay.MOD_NONE);
    }

    @Override
    public void onEffectUnSelect(SXEffect effect) {
        if (ll_submenu_container.getVisibility() == View.VISIBLE) {
            switch (effect.getType()) {
                case GENERIC_EFFECT:
                    showSubMenu(AdjustMenu.getInstance(this).getActionList(), AdjustMenu.getInstance(this), "Adjust",0);
                    break;
                case FILTER:
                    showSubMenu(FilterMenu.getInstance(this).getActionList(), FilterMenu.getInstance(this), "Filter",0);
                    break;
                case VIDEO_EFFECT:
                    showSubMenu(EffectsMenu.getInstance(this).getActionList(), EffectsMenu.getInstance(this), "Effect",0);
                    break;
                default:
                    break;
            }
        }
        hideDetailFragment();

    }

    @Override
    public void onAudioUnSelect(SXAudioTrack track) {
        if (ll_submenu_container.getVisibility() == View.VISIBLE) {
            showSubMenu(AudioMenu.getInstance(this).getActionList(), AudioMenu.getInstance(this), "Audio",0);
        }
        hideDetailFragment();

    }

    @Override
    public void onClickTransition(SXTrack track) {
        mMenu_container.setVisibility(View.VISIBLE);
        TransitionFragment transitionFragment = new TransitionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", track.getTrackId());
        transitionFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, transitionFragment).commit();
        getSupportFragmentManager().beginTransaction().show(transitionFragment);
    }


    /**
     * Puts the overlay into editing mode. hideDetailFragment takes it out again.
     */
    public void onTextStickerEdit() {
        overlay.setEditing(true);
    }

    /**
     * The sticker fragment is registered as the fragment listener so track selections reach it
     * while it is open.
     */
    public void showStickerFragment() {
        mMenu_container.setVisibility(View.VISIBLE);
        StickerFragment stickerFragment = new StickerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, stickerFragment).commit();
        getSupportFragmentManager().beginTransaction().show(stickerFragment);
        setOnFragmentActionListener(stickerFragment);
        onTextStickerEdit();
    }

    /**
     * Opens the text editor on its first tab.
     */
    public void showTextFragment() {
       showTextFragment(0);
    }

    /**
     * The tab index goes in as the "type" argument. The fragment also receives track selections
     * and turns on overlay editing.
     */
    public void showTextFragment(int tab) {
        mMenu_container.setVisibility(View.VISIBLE);
        TextFragment textFragment = new TextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", tab);
        textFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, textFragment).commit();
        getSupportFragmentManager().beginTransaction().show(textFragment);
        setOnFragmentActionListener(textFragment);
        onTextStickerEdit();
    }



    /**
     * Refreshes the overlay's frame after the text changes.
     */
    public void onTextChanged() {
        overlay.onFrameChanged();
    }

    /**
     * Creates a millisecond-named mp4 in the app's "Video" files directory and passes it to the
     * camera through a FileProvider URI with write permission granted. Capture starts only if some
     * app can handle the intent, and its result (9033) adds recordVideoPath to the main track.
     */
    public void recordVideo(Context context){
        File directory = context.getExternalFilesDir("Video");
        File newFile= new File(directory,System.currentTimeMillis()+".mp4");
        recordVideoPath = newFile.getAbsolutePath();
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(context.getPackageManager()) != null) {
            Uri uri = FileProvider.getUriForFile(context, "com.quaveren.edit.fileprovider", newFile);
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takeVideoIntent, 9033);
        }
    }
}
