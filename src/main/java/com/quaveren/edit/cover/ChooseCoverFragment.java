/*
 * Lets the user pick a cover for the main track's media, either a frame of the video or a picture
 * from the gallery. Scrolling the thumbnail strip seeks a muted, paused player, and the Video and
 * Image tabs switch which preview is visible. A gallery pick goes to the crop screen, which hands
 * the cropped file back through setImagePath. Save writes the cover to a new JPEG under the app's
 * ClipCover folder, deletes the previous cover named in the arguments, and passes the new path to
 * EditActivity.
 */
package com.quaveren.edit.cover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.helper.MediaHelper;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.utils.Utils;
import com.quaveren.edit.widget.TitleBar;
import com.quaveren.edit.widget.TrackScrollView;
import com.quaveren.edit.widget.VideoCoverView;
import com.quaveren.sxedit.SXMediaTrack;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.List;

public class ChooseCoverFragment extends BaseFragment implements View.OnClickListener{
    private String mPath;
    private double mTime;
    private TitleBar titleBar;
    private VideoCoverView videoCoverView;
    private TrackScrollView scrollView;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private ImageView ivForImage;
    private TextView tvVideo;
    private TextView tvImage;
    private ImageView ivPreview;

    private ImageView ivAdd;
    private TextView tvAdd;

    /**
     * Previous cover file from the arguments; it is deleted only after the new cover has been
     * written.
     */
    private String oldCoverPath;
    /**
     * In image mode this holds the cropped file set by setImagePath; after save it holds the new
     * copy that becomes the cover.
     */
    private String coverPath;

    /**
     * Set true only by setImagePath; decides whether the Image tab shows the edit button or the
     * add prompt, and whether save continues in image mode.
     */
    private boolean ifSelectImage=false;

    /**
     * Raw gallery pick, kept so the edit button can reopen the crop screen on the same picture.
     */
    private String imagePath;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video:
                tvVideo.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvImage.setBackgroundColor(getResources().getColor(R.color.color_image));
                // The player and its bar are only shown when the source is a video; for a still
                // image they stay hidden.
                if (Utils.ifVideo(mPath)) {
                    playerView.setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.video_bar).setVisibility(View.VISIBLE);
                }

                ivAdd.setVisibility(View.GONE);
                tvAdd.setVisibility(View.GONE);
                ivPreview.setVisibility(View.GONE);
                mRootView.findViewById(R.id.btn_edit).setVisibility(View.GONE);
                break;
            case R.id.image:
                tvImage.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvVideo.setBackgroundColor(getResources().getColor(R.color.color_image));
                ivPreview.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.GONE);
                mRootView.findViewById(R.id.video_bar).setVisibility(View.GONE);
                // With a cropped picture already chosen the edit button replaces the add prompt.
                if (ifSelectImage) {
                    mRootView.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                } else {
                    ivAdd.setVisibility(View.VISIBLE);
                    tvAdd.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.btn_edit:
                ((EditActivity)mActivity).showClipCoverFragment(imagePath, ((EditActivity)mActivity).getVideoRatio());
                break;
            case R.id.iv_preview:
                MediaHelper.chooseOnePicture(getActivity(),1007);
                break;
            case R.id.save:
                // The source is chosen by what is visible: a video frame, the chosen picture, or,
                // when neither preview shows, the source file itself.
                if(playerView.getVisibility()==View.VISIBLE){
                    // frame position is passed in microseconds
                    Bitmap bitmap = Utils.getBitmapFrameAt(mPath, player.getCurrentPosition()*1000);
                    // The current time in milliseconds names each cover file, so every save
                    // creates a new file.
                    coverPath = mActivity.getExternalFilesDir("ClipCover").getPath() + "/" + System.currentTimeMillis() + ".jpg";
                    Utils.saveBitmap(bitmap, coverPath);
                }else if(ivPreview.getVisibility()==View.VISIBLE){
                    // With the Image tab open and no picture chosen, save does nothing and the
                    // screen stays open.
                    if (!ifSelectImage) {
                        return;
                    }
                    String path = mActivity.getExternalFilesDir("ClipCover").getPath() + "/" + System.currentTimeMillis() + ".jpg";
                    // The crop output is copied, so the cover is a separate file from it.
                    Utils.copyFile(coverPath, path);
                    coverPath=path;
                }else{
                    String path = mActivity.getExternalFilesDir("ClipCover").getPath() + "/" + System.currentTimeMillis() + ".jpg";
                    Utils.copyFile(mPath, path);
                    coverPath=path;
                }
                // The old cover is removed only after the new path is ready; an empty or missing
                // path is skipped.
                if(!TextUtils.isEmpty(oldCoverPath)){
                    File f = new File(oldCoverPath);
                    if (f.exists()) {
                        f.delete();
                    }
                }
                ((EditActivity)mActivity).setCoverImage(coverPath);
                ((EditActivity)mActivity).hideDetailFragment();

                break;
        }
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_choose_cover;
    }

    public static ChooseCoverFragment getInstance(String coverPath){
        ChooseCoverFragment fragment= new ChooseCoverFragment();
        Bundle b = new Bundle();
        b.putString("coverPath",coverPath);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        // May be null or empty when no cover exists yet; save checks for this.
        oldCoverPath = arguments.getString("coverPath");
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1007 matches the request sent when the preview is tapped.
        if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
            List<String> list = Matisse.obtainPathResult(data);
            // Only the first path is used, as the picker is asked for one picture.
            imagePath=list.get(0);
            ((EditActivity)mActivity).showClipCoverFragment(imagePath, ((EditActivity)mActivity).getVideoRatio());
        }
    }

    /**
     * Called by the crop screen with its output file; marks a picture as selected and shows the
     * edit button.
     */
    public void setImagePath(Uri uri) {
        coverPath = uri.getPath();
        ivPreview.setImageURI(uri);
        ifSelectImage=true;
        ivAdd.setVisibility(View.GONE);
        tvAdd.setVisibility(View.GONE);
        ivPreview.setBackgroundColor(getResources().getColor(R.color.bg_window));
        mRootView.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        // The cover source is the first track of the main group, taken as an SXMediaTrack.
        SXMediaTrack track = (SXMediaTrack) ActionManager.getInstance().getListener().getMainGroup().getTracks().get(0);
        mPath = track.getResource().getResourcePath();
        // Total duration, which the scroll listener scales into a seek position in milliseconds.
        mTime = TrackUtil.getInstance().getLocalVideoDuration(mPath);
        titleBar = mRootView.findViewById(R.id.title_bar);
        titleBar.setTitle("视频封面");
        titleBar.setBackButtonIcon(R.drawable.icon_guanbi);
        videoCoverView = mRootView.findViewById(R.id.thumb);
        scrollView = mRootView.findViewById(R.id.scroll_view);
        playerView = mRootView.findViewById(R.id.play_view);
        tvImage = mRootView.findViewById(R.id.image);
        tvVideo = mRootView.findViewById(R.id.video);
        ivPreview = mRootView.findViewById(R.id.iv_preview);
        ivAdd = mRootView.findViewById(R.id.iv_add);
        tvAdd = mRootView.findViewById(R.id.tv_add);

        ivPreview.setOnClickListener(this);
        mRootView.findViewById(R.id.video).setOnClickListener(this);
        mRootView.findViewById(R.id.image).setOnClickListener(this);
        mRootView.findViewById(R.id.save).setOnClickListener(this);
        ivForImage = mRootView.findViewById(R.id.iv_for_image);
        if (Utils.ifVideo(mPath)) {
            // Thumbnail loading is deferred to a later UI pass, after the view is attached.
            videoCoverView.post(() -> videoCoverView.getBitmap(mPath));
            initPlayer();
        } else {
            // A still image is shown directly; no player is created in this case.
            ivForImage.setImageURI(Uri.fromFile(new File(mPath)));
            playerView.setVisibility(View.GONE);
            mRootView.findViewById(R.id.video_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a player that only previews frames: it is prepared but never started, and it is
     * muted.
     */
    private void initPlayer() {
        player = new SimpleExoPlayer.Builder(getActivity()).build();
        playerView.setPlayer(player);
        playerView.hideController();
        View videoSurfaceView = playerView.getVideoSurfaceView();
        // These surface settings apply only when the player view renders through a SurfaceView.
        if (videoSurfaceView instanceof SurfaceView) {
            ((SurfaceView)videoSurfaceView).getHolder().setKeepScreenOn(true);
            ((SurfaceView)videoSurfaceView).getHolder().setFormat(PixelFormat.TRANSPARENT);
            ((SurfaceView)videoSurfaceView).setZOrderOnTop(true);
            ((SurfaceView)videoSurfaceView).setZOrderMediaOverlay(true);
        }
        MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(new File(mPath)));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setVolume(0);
    }

    @Override
    public void onDestroyView() {
        // The player exists only for video sources and is detached from the view before release.
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void initListener() {
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Negative overscroll is clamped, so the seek time is never negative.
                if (scrollX < 0) {
                    scrollX = 0;
                }
                // map the thumbnail scroll offset onto the video timeline
                double percent = 1d * scrollX / videoCoverView.getContentWidth();
                double time = percent * mTime;
                player.seekTo((long)(time));
            }
        });
        // The edit button is wired here, while the other buttons are wired in initView.
        mRootView.findViewById(R.id.btn_edit).setOnClickListener(this);
    }
}
