/*
 * An overlay that shows an export in two states: while it runs, a thumbnail of the output, a
 * square progress indicator, status texts and a close button; once done, an ExoPlayer preview of
 * the result with a finished label. setUpExportView enters the first state and wires the close and
 * finish actions, setCurrentPogress feeds progress, and setUpPlayerView switches to playback. The
 * player is the only owned resource and is released on close, finish, detach, or before a new one
 * is built.
 */
package com.quaveren.edit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.quaveren.edit.R;
import com.quaveren.edit.utils.Utils;

import java.io.File;

public class ExportView extends FrameLayout {

    private Activity mActivity;
    private ImageView btn_export_close;
    private TextView tv_export_1, tv_export_finish, tv_saved, tv_export_2, tv_export_3;
    private ImageView export_iv;
    private SquareProcessView squareProcessView;
    private StyledPlayerView player_view;

    public ExportView(@NonNull Context context) {
        this(context, null);
    }

    public ExportView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExportView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view must be inflated with an Activity context; any other context fails this cast.
        mActivity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.export_view, this, true);
        btn_export_close = findViewById(R.id.btn_export_close);
        tv_export_1 = findViewById(R.id.tv_export_1);
        tv_export_finish = findViewById(R.id.tv_export_finish);
        tv_saved = findViewById(R.id.tv_saved);
        tv_export_2 = findViewById(R.id.tv_export_2);
        tv_export_3 = findViewById(R.id.tv_export_3);
        export_iv = findViewById(R.id.export_iv);
        squareProcessView = findViewById(R.id.squareProcessView);
        player_view = findViewById(R.id.player_view);
    }

    /**
     * Passes the value straight to the square indicator, which is reset to 0 when playback starts.
     */
    public void setCurrentPogress(float progress){
        squareProcessView.setCurrentPogress(progress);
    }

    /**
     * Null whenever no preview is playing; releasePlayer both frees and clears it so repeated
     * releases do nothing.
     */
    private SimpleExoPlayer player;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Creates a new player on each call; the previous one, if any, is released first.
     */
    public void setUpPlayerView(String path) {

        releasePlayer();
        player = new SimpleExoPlayer
                .Builder(mActivity)
                .build();
        player_view.setPlayer(player);
        player_view.setShowNextButton(false);
        player_view.setShowPreviousButton(false);
        // Sets ExoPlayer's fast-forward and rewind steps to 5000 ms each.
        player_view.setControlDispatcher(new DefaultControlDispatcher(5000, 5000));
        View surface = player_view.getVideoSurfaceView();
        // Only a SurfaceView surface gets these settings: the screen stays on while it shows, and
        // it is made transparent and layered above the window so the video is drawn over the
        // overlay.
        if (surface instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) surface;
            surfaceView.getHolder().setKeepScreenOn(true);
            surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
        }
        // The path is taken as a local file, and playback starts immediately once prepared.
        MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(new File(path)));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
        player_view.setVisibility(View.VISIBLE);
        // Hides every export-progress element and shows the saved and finished labels; the close
        // button is hidden, so tv_export_finish is the way out in this state.
        export_iv.setVisibility(View.GONE);
        squareProcessView.setCurrentPogress(0);
        squareProcessView.setVisibility(View.GONE);
        tv_export_1.setVisibility(View.GONE);
        tv_export_2.setVisibility(View.GONE);
        tv_export_3.setVisibility(View.GONE);
        tv_saved.setVisibility(View.VISIBLE);
        tv_export_finish.setVisibility(View.VISIBLE);
        btn_export_close.setVisibility(View.GONE);
    }

    public void setUpExportView(String path) {
        setVisibility(View.VISIBLE);
        // Without braces this outer if covers only the nested if/else, so an empty path just skips
        // the thumbnail while the visibility changes below still run.
        if (!TextUtils.isEmpty(path))
            if (!Utils.ifVideo(path)) {
                Glide.with(mActivity)
                        .load(new File(path))
                        .into(export_iv);
            } else {
                // For a video the thumbnail is a single frame pulled by Utils.getBitmapFrameAt
                // rather than the file itself.
                Glide.with(mActivity)
                        .load(Utils.getBitmapFrameAt(path, -1l))
                        .into(export_iv);
            }
        player_view.setVisibility(View.GONE);
        export_iv.setVisibility(View.VISIBLE);
        squareProcessView.setVisibility(View.VISIBLE);
        tv_export_1.setVisibility(View.VISIBLE);
        tv_export_2.setVisibility(View.VISIBLE);
        tv_export_3.setVisibility(View.VISIBLE);
        tv_export_finish.setVisibility(View.GONE);
        tv_saved.setVisibility(View.GONE);
        btn_export_close.setVisibility(View.VISIBLE);
        // Close and finish both hide the overlay and release any preview player, so leaving by
        // either route frees the player.
        btn_export_close.setOnClickListener(v -> {
            setVisibility(View.GONE);
            player_view.setVisibility(View.GONE);
            releasePlayer();
        });
        tv_export_finish.setOnClickListener(v -> {
            setVisibility(View.GONE);
            player_view.setVisibility(View.GONE);
            releasePlayer();
        });
    }
}
