/*
 * Plays one video, passed in as a URL, in an ExoPlayer view that shows only play/pause and seek
 * controls, and closes through the host EditActivity. The player is built and started in initView.
 * onStop pauses it and remembers whether it was playing, onStart resumes it only in that case, and
 * onDestroy releases it.
 */
package com.quaveren.edit;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.quaveren.edit.base.BaseFragment;

public class VideoFragment extends BaseFragment {
    private String url;


    private SimpleExoPlayer player;
    private StyledPlayerView playerView;
    // Whether the video was playing when the fragment stopped, so onStart resumes only then.
    private boolean playOnStart;

    /**
     * Builds the fragment with the source stored under the "url" argument key, which initArguments
     * reads back.
     */
    public static VideoFragment getInstance(String src) {
        VideoFragment fragment = new VideoFragment();
        // 将参数存到bundle中
        Bundle bundle = new Bundle();
        bundle.putString("url", src);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        url = arguments.getString("url");
    }

    @Override
    protected void initView() {
        playerView = mRootView.findViewById(R.id.player_view);
        player = new SimpleExoPlayer.Builder(getActivity()).build();
        playerView.setPlayer(player);
        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);
        playerView.setShowFastForwardButton(false);
        playerView.setShowRewindButton(false);
        // Sets the seek increments to 5000 ms, i.e. 5 seconds for fast-forward and for rewind.
        playerView.setControlDispatcher(new DefaultControlDispatcher(5000L,5000L));
        View surfaceView = playerView.getVideoSurfaceView();
        // These settings apply only when the player view renders into a SurfaceView. The
        // transparent format and on-top z-order let the video draw above the window content, and
        // the screen stays on while the surface is shown.
        if (surfaceView instanceof SurfaceView) {
            SurfaceView videoSurface = (SurfaceView) surfaceView;
            videoSurface.getHolder().setKeepScreenOn(true);
            videoSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            videoSurface.setZOrderOnTop(true);
            videoSurface.setZOrderMediaOverlay(true);
        }
        // The controls appear only when the user taps the view, not automatically when playback
        // starts.
        playerView.setControllerAutoShow(false);
        // Playback begins as soon as the view is built, with no user action.
        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditActivity) mActivity).hideDetailFragment();
            }
        });
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check covers onStart arriving after onDestroy has released the player.
        if (player != null && playOnStart) {
            player.play();
        }
    }

    @Override
    public void onStop() {
        if (player != null) {
            // Read before pausing, because pause() clears the play-when-ready flag and the true
            // state would be lost.
            playOnStart = player.getPlayWhenReady();
            player.pause();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Setting the field to null afterwards makes the onStart and onStop guards skip the
        // released player.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
