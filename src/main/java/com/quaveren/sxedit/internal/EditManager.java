/*
 * Wraps a native edit session, held as a long handle, and drives its preview playback and export
 * from a dedicated audio-priority HandlerThread. The group, track, audio and background methods
 * forward straight to EditManagerJni only while the handle is positive, and otherwise return null,
 * 0, -1 or do nothing. Playback, seeking, resizing, surface changes and export are queued as
 * messages to the player handler, whose callback makes the native rendering calls. Results come
 * back through a main-looper handler to PlayerStateListener, UpdateListener and RenderListener.
 * The flags mPlaying, mResizing and mRendering are written on one thread and read on the other.
 */
package com.quaveren.sxedit.internal;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.quaveren.sxedit.SXPlayerView;

import java.util.ArrayList;
import java.util.List;

public class EditManager {
    private static final String TAG = "EditManager";

    /**
     * Message codes handled by PlayerCallback on the player thread; PLAYER_UPDATE_CALLBACK and
     * PLAYER_SURFACE_CHANGED are also reused as codes sent to the main handler.
     */
    private static final int PLAYER_RENDER = 0;
    private static final int PLAYER_SET_SURFACE = 1;
    private static final int PLAYER_SEEK = 2;
    private static final int PLAYER_UPDATE = 3;
    private static final int PLAYER_UPDATE_CALLBACK = 4;
    private static final int PLAYER_RESET_SIZE = 5;
    private static final int PLAYER_SURFACE_CHANGED = 6;
    private static final int PLAYER_RENDERING = 7;

    /**
     * Codes for the main handler, starting at 101 so they stay apart from the player codes that
     * MainCallback also switches on.
     */
    private static final int MAIN_PROGRESS = 101;
    private static final int MAIN_FINISHED = 102;

    private final int mFps;
    /**
     * Native session handle; each method that uses it from the public API first checks that it is
     * greater than zero.
     */
    private long mNativeManager;
    private Handler mPlayerHandler;
    private Handler mMainHandler;
    private EditOptions mOptions;
    private PlayerStateListener mListener;
    private SXPlayerView mPlayerView;
    /**
     * Last duration read from native, returned unchanged while a resize is running on the player
     * thread.
     */
    private double mDuration = 0;
    /**
     * Wall-clock time of the previous PLAYER_RENDER tick, used only to log the interval between
     * ticks.
     */
    long renderStart;
    private Runnable resizeCallback;
    private long renderStartTime = 0;
    private boolean mPlaying = false;
    private boolean mStopped = true;

    /**
     * Truncates a time down to a frame boundary: at 30 fps, 1.05 s gives 31.5 frames, cast to 31,
     * so 31 / 30 = 1.0333 s. The int cast truncates toward zero, so negative times move up toward
     * zero.
     */
    public double removeTimeError(double time) {
        return ((int) (time * getFps())) * 1.0 / getFps();
    }

    private boolean mResizing = false;

    /**
     * Native returns a two-element array read as width then height; with no session the size is 0
     * x 0.
     */
    public Size getSize() {
        if (mNativeManager > 0) {
            int[] size = EditManagerJni.nGetSize(mNativeManager);
            return new Size(size[0], size[1]);
        }
        return new Size(0, 0);
    }

    /**
     * The thread is started first so mPlayerHandler exists before anything can post to it; the
     * native session is built from the native options handle held by EditOptions.
     */
    public EditManager(EditOptions options) {
        startThread();
        mOptions = options;
        mFps = mOptions.fps;
        mNativeManager = EditManagerJni.nSetupContext(mOptions.mNativeOptions);
        mMainHandler = new Handler(Looper.getMainLooper(), new MainCallback());
    }

    public int getFps() {
        return mFps;
    }

    /**
     * Builds a new wrapper on each call; null when there is no session or native returns a handle
     * of zero or below.
     */
    public MainTrackGroup mainGroup() {
        if (mNativeManager > 0) {
            long nMainGroup = EditManagerJni.nMainGroup(mNativeManager);
            if (nMainGroup > 0) {
                return new MainTrackGroup(nMainGroup, mNativeManager);
            }
        }
        return null;
    }

    public TrackGroup group(String groupId) {
        if (mNativeManager > 0) {
            long nGroup = EditManagerJni.nGroup(mNativeManager, groupId);
            if (nGroup > 0) {
                return new TrackGroup(nGroup, mNativeManager);
            }
        }
        return null;
    }

    public TrackGroup addNewGroup() {
        if (mNativeManager > 0) {
            long nAddNewGroup = EditManagerJni.nAddNewGroup(mNativeManager);
            if (nAddNewGroup > 0) {
                return new TrackGroup(nAddNewGroup, mNativeManager);
            }
        }
        return null;
    }

    public TrackGroup insertNewGroupAt(int position) {
        if (mNativeManager > 0) {
            long groupAt = EditManagerJni.nInsertGroupAt(mNativeManager, position);
            if (groupAt > 0) {
                return new TrackGroup(groupAt, mNativeManager);
            }
        }
        return null;
    }

    public void removeGroup(String groupId) {
        if (mNativeManager > 0) {
            EditManagerJni.nRemoveGroup(mNativeManager, groupId);
        }
    }

    /**
     * Each native handle is wrapped in order; a null native array gives null rather than an empty
     * array.
     */
    public TrackGroup[] groups() {
        if (mNativeManager > 0) {
            long[] nGroups = EditManagerJni.nGroups(mNativeManager);
            if (nGroups != null) {
                TrackGroup[] groups = new TrackGroup[nGroups.length];
                for (int i = 0; i < nGroups.length; i++) {
                    groups[i] = new TrackGroup(nGroups[i], mNativeManager);
                }
                return groups;
            }
        }
        return null;
    }

    /**
     * A null or empty path is rejected by TextUtils.isEmpty before any native call.
     */
    public MediaTrack createMediaTrack(String path) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            long nCreateMediaTrack = EditManagerJni.nCreateMediaTrack(mNativeManager, path);
            if (nCreateMediaTrack > 0) {
                return new MediaTrack(nCreateMediaTrack);
            }
        }
        return null;
    }

    public StickerTrack createStickerTrack(String path, double startTime) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            long nCreateStickerTrack = EditManagerJni.nCreateStickerTrack(mNativeManager, path, startTime);
            if (nCreateStickerTrack > 0) {
                return new StickerTrack(nCreateStickerTrack);
            }
        }
        return null;
    }

    public TextTrack createTextTrack(double startTime) {
        if (mNativeManager > 0) {
            long nCreateTextTrack = EditManagerJni.nCreateTextTrack(mNativeManager, startTime);
            if (nCreateTextTrack > 0) {
                return new TextTrack(nCreateTextTrack);
            }
        }
        return null;
    }

    public void removeTrack(String trackId, boolean keepIfFollow) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            EditManagerJni.nRemoveTrack(mNativeManager, trackId, keepIfFollow);
        }
    }

    /**
     * The cloned native handle is turned into a wrapper by Track.createNewTrack; null on empty id
     * or a non-positive handle.
     */
    public Track cloneTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            long newTrack = EditManagerJni.nCloneTrack(mNativeManager, trackId);
            if (newTrack > 0) {
                return Track.createNewTrack(newTrack);
            }
        }
        return null;
    }

    /**
     * While PLAYER_RESET_SIZE is inside its native call, the cached value is returned instead of
     * querying native; at other times the cache is refreshed from native on every call.
     */
    public double editDuration() {
        if (mNativeManager > 0) {
            if (mResizing)
                return mDuration;
            else
                mDuration = EditManagerJni.nEditDuration(mNativeManager);
            return mDuration;
        }
        return 0;
    }

    public long duration() {
        if (mNativeManager > 0) {
            return EditManagerJni.nDuration(mNativeManager);
        }
        return 0;
    }

    /**
     * Splits a packed colour into 0..1 floats and drops the top byte: 0xFF336699 gives r =
     * 0x33/255 = 0.2, g = 0x66/255 = 0.4, b = 0x99/255 = 0.6.
     */
    public void setBackgroundColor(int color) {
        if (mNativeManager > 0) {
            float r = ((color >> 16) & 0xff) / 255.0f;
            float g = ((color >> 8) & 0xff) / 255.0f;
            float b = (color & 0xff) / 255.0f;
            EditManagerJni.nSetBackgroundColor(mNativeManager, r, g, b);
        }
    }

    public void setBackgroundColor(float r, float g, float b) {
        if (mNativeManager > 0) {
            EditManagerJni.nSetBackgroundColor(mNativeManager, r, g, b);
        }
    }

    /**
     * Returns the native result, or -1 when there is no session or the path is empty.
     */
    public int setBackground(String path) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            return EditManagerJni.nSetBackground(mNativeManager, path);
        }
        return -1;
    }

    public void removeBackground() {
        if (mNativeManager > 0) {
            EditManagerJni.nRemoveBackground(mNativeManager);
        }
    }

    /**
     * Returns the track native reports at the point, or null when the handle is zero or below.
     */
    public Track hitPoint(PointF point) {
        if (mNativeManager > 0) {
            long track = EditManagerJni.nHitPoint(mNativeManager, point.x, point.y);
            if (track > 0)
                return Track.createNewTrack(track);
        }
        return null;
    }

    public Track hitPoint(PointF point, int frameIndex) {
        if (mNativeManager > 0) {
            long track = EditManagerJni.nHitPoint(mNativeManager, point.x, point.y, frameIndex);
            if (track > 0)
                return Track.createNewTrack(track);
        }
        return null;
    }

    /**
     * Keeps the callback and drops any still-queued resize, so only the latest size reaches the
     * player thread. Width and height travel as message args and adjust as a boxed Boolean. The
     * callback later runs on the main thread from MainCallback.
     */
    public boolean resetEditSize(int width, int height, boolean adjust, Runnable callback) {
        if (mNativeManager > 0) {
            this.resizeCallback = callback;
            mPlayerHandler.removeMessages(PLAYER_RESET_SIZE);
            mPlayerHandler.obtainMessage(PLAYER_RESET_SIZE, width, height, adjust).sendToTarget();
        }
        return false;
    }

    /**
     * Lazily creates one view sized from the options; with no view yet and a null context it
     * returns null.
     */
    SXPlayerView getPlayerView(Context context) {
        if (mPlayerView == null && context != null) {
            mPlayerView = new SXPlayerView(context);
            mPlayerView.setSize(mOptions.width, mOptions.height);
        }
        return mPlayerView;
    }

    /**
     * Runs on the player thread and uses the current option size, which PLAYER_RESET_SIZE may have
     * changed.
     */
    void setSurface(Surface surface) {
        EditManagerJni.nSetSurface(mNativeManager, surface, mOptions.width, mOptions.height);
    }


    private void startThread() {
        Log.e(TAG, "startThread: ");
        // Audio priority keeps the frame loop from being starved by ordinary background work.
        HandlerThread handlerThread = new HandlerThread("SXPlayer", Process.THREAD_PRIORITY_AUDIO);
        handlerThread.start();
        mPlayerHandler = new Handler(handlerThread.getLooper(), new PlayerCallback());
    }

    private Surface mSurface;

    /**
     * The surface is bound and a frame drawn on the player thread; the field keeps it so that
     * export can restore it afterwards.
     */
    public void setDisplaySurface(Surface surface) {
        mPlayerHandler.obtainMessage(PLAYER_SET_SURFACE, surface).sendToTarget();
        mSurface = surface;
    }

    /**
     * Only a transition from paused posts PLAYER_RENDER, so repeated calls never start a second
     * self-rescheduling loop, which would double the frame rate.
     */
    public boolean start() {
        if (mNativeManager > 0) {
            if (!mPlaying) {
                mPlaying = true;
                mPlayerHandler.sendEmptyMessage(PLAYER_RENDER);
                Log.d(TAG, "start: ");
                renderStartTime = -1;
            }
            return true;
        }
        return false;
    }

    /**
     * Only clears the flag; the next PLAYER_RENDER tick sees it, calls nPlayerStopped and does not
     * reschedule.
     */
    public boolean pause() {
        mPlaying = false;
        return true;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Pending seeks are removed so only the newest time is applied; while playing, the running
     * loop draws the new position itself.
     */
    public boolean seek(double time) {
        if (mNativeManager < 0) {
            return false;
        } else {
            mPlayerHandler.removeMessages(PLAYER_SEEK);
            mPlayerHandler.obtainMessage(PLAYER_SEEK, time).sendToTarget();
            return true;
        }
    }

    /**
     * While playing, the render loop already redraws every tick, so no extra message is sent.
     */
    public void updateCurrentFrame() {
        if (!mPlaying)
            mPlayerHandler.sendEmptyMessage(PLAYER_UPDATE);
    }

    /**
     * The frame is drawn on the player thread, then the listener is called on the main thread.
     */
    public void updateCurrentFrame(UpdateListener listener) {
        mPlayerHandler.obtainMessage(PLAYER_UPDATE_CALLBACK, listener).sendToTarget();
    }

    /**
     * Runs after any messages already queued to the player thread.
     */
    public void sendActionToRenderThread(Runnable runnable) {
        if (runnable != null)
            mPlayerHandler.post(runnable);
    }

    /**
     * Called on the player thread. Native draws a frame, advancing when increase is true, and
     * returns its index, which is posted to the main handler as progress. Finish test: at 30 fps
     * and a 2.0 s duration, index 59 gives 60 / 30 = 2.0 >= 2.0, so playback stops, and one frame
     * interval later the main thread gets progress 60 and MAIN_FINISHED.
     */
    public void renderFrame(boolean increase) {
        long currentIndex = EditManagerJni.nRenderFrame(mNativeManager, increase);
        mMainHandler.obtainMessage(MAIN_PROGRESS, (int) currentIndex).sendToTarget();
        double duration = editDuration();//最终视频的时长
        double passed = (currentIndex + 1) / (double) mOptions.fps;
        if (increase && passed >= duration) {
            mPlaying = false;
            Message message = Message.obtain();
            message.what = MAIN_PROGRESS;
            message.obj = (int) (currentIndex + 1);
            // Integer division gives the frame interval in milliseconds: 1000 / 30 = 33.
            mMainHandler.sendMessageDelayed(message, 1000 / getFps());
            mMainHandler.sendEmptyMessageDelayed(MAIN_FINISHED, 1000 / getFps());
        }
    }

    /**
     * Older pending surface changes are dropped; the player side only calls nSurfaceChanged and
     * ignores the packed size and surface.
     */
    public void surfaceChanged(Surface surface, int width, int height) {
        mPlayerHandler.removeMessages(PLAYER_SURFACE_CHANGED);
        mPlayerHandler.obtainMessage(PLAYER_SURFACE_CHANGED, width, height, surface).sendToTarget();
    }

    /**
     * Clears the surface that PLAYER_RENDERING rebinds after an export.
     */
    public void surfaceDestroyed() {
        mSurface = null;
    }

    private SurfaceHolder mSurfaceHolder;

    public void setSurfaceHolder(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    public void setPlayStateListener(PlayerStateListener l) {
        this.mListener = l;
    }

    /**
     * Audio is addressed by string id rather than handle; an empty id from native means nothing
     * was created and gives null.
     */
    public AudioItem createAudioItem(String path, double startTime) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            String audioId = EditManagerJni.nCreateAudioTrack(mNativeManager, path, startTime);
            if (!TextUtils.isEmpty(audioId)) {
                return new AudioItem(mNativeManager, audioId);
            }
        }
        return null;
    }

    /**
     * Wraps the id only when native confirms the track exists.
     */
    public AudioItem getAudioItem(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            boolean contain = EditManagerJni.nHasAudioTrack(mNativeManager, trackId);
            if (contain) {
                return new AudioItem(mNativeManager, trackId);
            }
        }
        return null;
    }

    public void deleteAudioItem(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            EditManagerJni.nDeleteAudio(mNativeManager, trackId);
        }
    }

    public AudioItem cloneAudioItem(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            String audioId = EditManagerJni.nCloneAudioTrack(mNativeManager, trackId);
            if (!TextUtils.isEmpty(audioId)) {
                return new AudioItem(mNativeManager, audioId);
            }
        }
        return null;
    }

    /**
     * The returned item wraps the new id produced by the split, not the original track.
     */
    public AudioItem splitAudioItem(String trackId, double splitTime) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            String newId = EditManagerJni.nSplitAudioTrack(mNativeManager, trackId, splitTime);
            if (!TextUtils.isEmpty(newId)) {
                return new AudioItem(mNativeManager, newId);
            }
        }
        return null;
    }

    /**
     * Returns null both when there is no session and when there are no audio tracks.
     */
    public List<AudioItem> getAudioItems() {
        if (mNativeManager > 0) {
            String[] ids = EditManagerJni.nGetAudioTracks(mNativeManager);
            if (ids != null && ids.length > 0) {
                List<AudioItem> audioItems = new ArrayList<>(ids.length);
                for (String id : ids) {
                    audioItems.add(new AudioItem(mNativeManager, id));
                }
                return audioItems;
            }
        }
        return null;
    }

    /**
     * mRendering blocks a second export until startRender posts its completion to the main thread,
     * where the flag is cleared.
     */
    public void render(String outputPath) {
        if (!mRendering) {
            mRendering = true;
            mPlayerHandler.obtainMessage(PLAYER_RENDERING, outputPath).sendToTarget();
        }
    }

    public void cancelRender() {
    }

    private native void nStartRender(long nativeEditManager, String outputVideoPath, Surface renderSurface, long bbMuxer);

    private boolean mRendering;

    /**
     * Runs on the main looper and delivers every listener callback.
     */
    private class MainCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MAIN_PROGRESS:
                    if (mListener != null) {
                        int currentFrame = (int) msg.obj;
                        // Progress in seconds is frame / fps: frame 45 at 30 fps gives 1.5.
                        mListener.onPlayFrame(currentFrame, currentFrame / (double) getFps());
                    }
                    break;
                case MAIN_FINISHED:
                    if (mListener != null) {
                        mListener.onPlayFinished();
                        Log.d(TAG, "play finish");
                    }
                    break;
                case PLAYER_UPDATE_CALLBACK:
                    UpdateListener callback = (UpdateListener) msg.obj;
                    callback.onUpdateFinish();
                    break;
                // Resize completion: if a surface change is still queued on the player thread,
                // this message is re-sent through the player queue so it is checked again after
                // that work; the resize callback runs only once none is pending.
                case PLAYER_SURFACE_CHANGED:
                    if (!mPlayerHandler.hasMessages(PLAYER_SURFACE_CHANGED)) {
                        if (resizeCallback != null)
                            resizeCallback.run();
                    } else {
                        mPlayerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mMainHandler.sendEmptyMessage(PLAYER_SURFACE_CHANGED);
                            }
                        });
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Runs on the player thread; every native render, seek and resize call is made here.
     */
    private class PlayerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PLAYER_RENDER:
                    if (mPlaying) {
                        // The next tick is queued before drawing, so ticks stay about 1000 / fps
                        // apart as long as a frame renders faster than that.
                        mPlayerHandler.sendEmptyMessageDelayed(PLAYER_RENDER, 1000 / getFps());
                        long current = System.currentTimeMillis();
                        Log.d(TAG, "render du " + (current - renderStart));
                        renderStart = current;
                        renderFrame(true);
                    } else {
                        EditManagerJni.nPlayerStopped(mNativeManager);
                        Log.d(TAG, "player stopped");
                    }
                    // Records whether this tick found playback stopped.
                    mStopped = !mPlaying;
                    break;
                case PLAYER_SET_SURFACE:
                    setSurface((Surface) msg.obj);
                    Log.d(TAG, "handleMessage: setSurface");
                    renderFrame(false);
                    break;
                case PLAYER_SEEK:
                    EditManagerJni.nSetCurrentTime(mNativeManager, (double) msg.obj);
                    if (!mPlaying)
                        renderFrame(false);
                    break;
                case PLAYER_UPDATE:
                    if (!mPlaying) {
                        mPlayerHandler.removeMessages(PLAYER_UPDATE);
                        renderFrame(false);
                    }
                    break;
                case PLAYER_UPDATE_CALLBACK:
                    UpdateListener callback = (UpdateListener) msg.obj;
                    renderFrame(false);
                    mMainHandler.obtainMessage(PLAYER_UPDATE_CALLBACK, callback).sendToTarget();
                    break;
                case PLAYER_RESET_SIZE:
                    // Set around the native call so editDuration serves the cached value
                    // meanwhile.
                    mResizing = true;
                    // The options size is updated so later setSurface calls and exports use the
                    // new size.
                    mOptions.width = msg.arg1;
                    mOptions.height = msg.arg2;
                    EditManagerJni.nResetEditSize(mNativeManager, msg.arg1, msg.arg2, (boolean) msg.obj);
                    Log.d(TAG, "handleMessage: editSize");
                    mResizing = false;
                    // Tells the main thread the resize is done, where the resize callback is run.
                    mMainHandler.obtainMessage(PLAYER_SURFACE_CHANGED, msg.arg1, msg.arg2).sendToTarget();
                    break;
                case PLAYER_SURFACE_CHANGED:
                    Log.d(TAG, "handleMessage: surfaceChanged");
                    EditManagerJni.nSurfaceChanged(mNativeManager);
                    break;
                case PLAYER_RENDERING:
                    // Export runs synchronously here, so preview messages wait until it returns;
                    // afterwards the preview surface kept in mSurface is bound again.
                    long start = System.currentTimeMillis();
                    startRender((String) msg.obj);
                    Log.d("====>", "Render time: " + (System.currentTimeMillis() - start));
                    setSurface(mSurface);
                    break;
            }
            return true;
        }
    }

    public interface PlayerStateListener {
        void onPlayFrame(int frameIndex, double progress);

        void onPlayFinished();
    }

    /**
     * Builds an encoder at the option size and fps and gives its input surface and the muxer's
     * native handle to nStartRender. After native returns, end of input is signalled and
     * muxer.awaitRelease is called before completion is posted. mRendering is cleared and the
     * listener notified on the main thread.
     */
    public boolean startRender(String path) {
        Encoder encoder = new Encoder();
        encoder.prepareEncoder(mOptions.width, mOptions.height, mOptions.fps);
        Surface surface = encoder.getInputSurface();
        Muxer muxer = new Muxer(path);
        encoder.setMuxer(muxer);
        nStartRender(mNativeManager, path, surface, muxer.getNativeMuxer());
        encoder.signalEndOfInputStream();
        muxer.awaitRelease();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mRendering = false;
                if (mRenderListener != null) {
                    mRenderListener.renderFinished(path);
                }
            }
        });
        return false;
    }


    public interface UpdateListener {
        void onUpdateFinish();
    }

    public interface RenderListener {
        void renderProgress(float progress);

        void renderFinished(String output);
    }

    private RenderListener mRenderListener;

    public void setRenderListener(RenderListener listener) {
        this.mRenderListener = listener;
    }

    /**
     * Posts each progress value to the main thread, where it is passed to the RenderListener if
     * one is set.
     */
    void progressFromNative(float progress) {
        final float p = progress;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (EditManager.this.mRenderListener != null)
                    EditManager.this.mRenderListener.renderProgress(p);
            }
        });
    }
}
