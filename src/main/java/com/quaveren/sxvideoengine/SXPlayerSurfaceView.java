/*
 * Previews an SXTemplatePlayer: it measures itself to the template's aspect ratio, records the
 * view-to-template scale, and fixes the surface buffer at the template's resolution. Surface
 * callbacks attach the player to the holder when a surface is created, and on destruction they
 * pause it and remember whether it was playing, so playback resumes on the next creation.
 */
package com.quaveren.sxvideoengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class SXPlayerSurfaceView extends SurfaceView {
    private static final String TAG = "SXSurfaceView";
    private SurfaceHolder mSurfaceHolder;
    private SXTemplatePlayer mTemplatePlayer;

    private SXTemplatePlayer.PlayStateListener mListener;

    private int mTemplateWidth;
    private int mTemplateHeight;

    /**
     * View pixels per template pixel, computed in onMeasure.
     */
    float mScale = 1.0f;

    /**
     * Captured when the surface is destroyed and used to restart playback once it is created
     * again.
     */
    private boolean mPlaying;

    public SXPlayerSurfaceView(Context context) {
        this(context, null);
    }

    public SXPlayerSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SXPlayerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(mSHCallback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mTemplateWidth > 0 && mTemplateHeight > 0) {
            // Compares the aspect ratios by cross-multiplying, e.g. a 1080x1920 template in
            // 1080x1080 is height-limited: scale 0.5625 and width 607.
            if (mTemplateWidth * height < width * mTemplateHeight) {
                mScale = height * 1f / mTemplateHeight;
                width = mTemplateWidth * height / mTemplateHeight;
            } else {
                mScale = width * 1f / mTemplateWidth;
                height = mTemplateHeight * width / mTemplateWidth;
            }

            setMeasuredDimension(width, height);
        } else {
            // Without a known template size the view measures like a plain SurfaceView.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Set preview template.
     * @param template template.
     * @return player.
     */
    public SXTemplatePlayer setTemplate(SXTemplate template) {
        // The buffer is fixed at the template resolution only when both sizes are nonzero, so the
        // view scales the output instead of the player rendering at view size.
        if (template.getOutputWidth() != mTemplateWidth || template.getOutputHeight() != mTemplateHeight) {
            mTemplateWidth = template.getOutputWidth();
            mTemplateHeight = template.getOutputHeight();
            if (mTemplateWidth != 0 && mTemplateHeight != 0) {
                getHolder().setFixedSize(mTemplateWidth, mTemplateHeight);
            }
        }

        if (mTemplatePlayer != null) {
            // The old player is stopped before it is replaced.
            mTemplatePlayer.stop();
            mTemplatePlayer = new SXTemplatePlayer(template, null);
        } else {
            mTemplatePlayer = new SXTemplatePlayer(template, null);
        }

        mTemplatePlayer.setPlayCallback(mListener);
        // openVideo runs only from surfaceCreated, so the new player is attached to the display
        // only when a surface is created after this point.
        setVisibility(INVISIBLE);
        setVisibility(VISIBLE);

        if (template.getType() == SXTemplate.TemplateType.CAMERA_TEMPLATE ||
                template.getType() == SXTemplate.TemplateType.CAMERA) {
            template.getCamera().setPlayer(mTemplatePlayer);
        }

        return mTemplatePlayer;
    }

    public SXTemplatePlayer getPlayer() {
        return mTemplatePlayer;
    }

    private void openVideo() {
        // Needs both a player and a live surface holder; otherwise nothing is attached.
        if (mTemplatePlayer != null && mSurfaceHolder != null) {
            mTemplatePlayer.setDisplay(mSurfaceHolder);
        }
    }

    public void setPlayCallback(SXTemplatePlayer.PlayStateListener listener) {
        // Kept so that players created later by setTemplate get the same listener.
        mListener = listener;
        if (mTemplatePlayer != null) {
            mTemplatePlayer.setPlayCallback(listener);
        }
    }

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            openVideo();
            if (mPlaying) {
                mTemplatePlayer.start();
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mTemplatePlayer != null) {
                // Remember the play state before pausing, since pause would make isPlaying report
                // false.
                mPlaying = mTemplatePlayer.isPlaying();
                mTemplatePlayer.pause();
                mTemplatePlayer.surfaceDestroyed();
            }
        }
    };

    public float getScale() {
        return mScale;
    }
}
