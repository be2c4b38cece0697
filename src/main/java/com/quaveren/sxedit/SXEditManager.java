/*
 * Wraps a native editing-manager handle: project edits such as groups, tracks, composites,
 * duration and background color are thin JNI calls, each guarded by a positive handle. Playback,
 * seeking, resizing and export run on a dedicated render thread. Public methods enqueue messages
 * to that thread's handler, and PlayerCallback does the native rendering there. Results such as
 * frame progress, play finished, update callbacks and resize completion go to a main-looper
 * handler, where MainCallback calls the listeners. Both constructors start the render thread
 * before creating the native manager. destroy() zeroes the handle and queues native teardown,
 * after which the thread quits.
 */
package com.quaveren.sxedit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.quaveren.sxedit.util.Size;
import com.quaveren.sxedit.util.TextUtils;

public class SXEditManager extends SXBaseImpl {
    private static final String TAG = "SXEditManager";
    /**
     * Opaque native pointer; 0 means none or destroyed. Most methods check it is above 0 and
     * otherwise return a default (0, 1, null or an empty size) without calling native code. The
     * same value is handed to every wrapper created here.
     */
    private long mNativeManager;

    public SXEditManager(SXEditOptions options) {
        startThread();
        // Bound to the main looper, so listener callbacks arrive on the main thread whichever
        // thread constructed the manager.
        mMainHandler = new Handler(Looper.getMainLooper(), new MainCallback());
        mNativeManager = nCreateEditManager(options.getNativeOptions());
    }

    public SXEditManager(SXEditOptions options, String json) {
        // Empty input is rejected before any thread is started, so a failed construction leaves no
        // render thread behind.
        if (TextUtils.isEmpty(json)) {
            throw new IllegalArgumentException("json is empty");
        }
        startThread();
        mMainHandler = new Handler(Looper.getMainLooper(), new MainCallback());
        mNativeManager = nCreateEditManagerFromString(options.getNativeOptions(), json);
    }

    /**
     * Native teardown goes to the front of the render thread's queue, so messages queued before it
     * (a render tick while playing) are dropped instead of reading the cleared handle. Zeroing the
     * handle right away makes every guarded method here a no-op from now on.
     */
    public void destroy() {
        if (mNativeManager > 0) {
            // The message carries the handle captured before the field is zeroed on the next line.
            // By the time the render thread handles it, the field is already 0.
            mPlayerHandler.sendMessageAtFrontOfQueue(mPlayerHandler.obtainMessage(PLAYER_DESTROY, mNativeManager));
            mNativeManager = 0;
        }
    }

    /**
     * 获取尺寸
     */
    public Size getSize() {
        if (mNativeManager > 0) {
            // The native call returns width at index 0 and height at index 1.
            final int[] size = nSize(mNativeManager);
            return new Size(size[0], size[1]);
        }
        return new Size(0, 0);
    }

    /**
     * fps
     */
    public double getFps() {
        if (mNativeManager > 0) {
            return nFps(mNativeManager);
        }
        // The fallback is 1 rather than 0, so the 1000 / getFps() intervals and the frame / fps
        // times stay finite after destroy. For example, the interval becomes 1000 ms.
        return 1;
    }

    /**
     * 音频管理
     */
    public SXAudioManager getAudioManger() {
        final long lAudio = nAudioManager(mNativeManager);
        return new SXAudioManager(lAudio);
    }

    /**
     * 获取group
     */
    public SXTrackGroup getGroup(String name) {
        if (mNativeManager > 0) {
            // A native result of 0 or less means no such group, and null is returned. A found
            // group is wrapped with this manager's handle as an editor-owned group.
            final long lGroup = nGroup(mNativeManager, name);
            if (lGroup > 0) {
                return new SXTrackGroup(lGroup, mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
            }
        }
        return null;
    }

    /**
     * 新建group
     */
    public SXTrackGroup addNewGroup() {
        if (mNativeManager > 0) {
            final long lGroup = nAddNewGroup(mNativeManager);
            if (lGroup > 0) {
                return new SXTrackGroup(lGroup, mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
            }
        }
        return null;
    }

    /**
     * 新建group，可指定位置
     */
    public SXTrackGroup addNewGroupAt(int index) {
        if (mNativeManager > 0) {
            // The index goes to native code unchanged; any range handling happens there.
            final long lGroup = nAddGroupAt(mNativeManager, index);
            if (lGroup > 0) {
                return new SXTrackGroup(lGroup, mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
            }
        }
        return null;
    }

    /**
     * 删除group
     */
    public void deleteGroup(String name) {
        if (mNativeManager > 0) {
            nDeleteGroup(mNativeManager, name);
        }
    }

    /**
     * 获取全部group
     */
    public SXTrackGroup[] getGroups() {
        if (mNativeManager > 0) {
            // Each call builds new wrapper objects, so two calls yield distinct Java objects for
            // the same native groups. Null is returned after destroy or when native returns null;
            // an empty native array gives an empty Java array.
            final long[] lGroups = nGroups(mNativeManager);
            if (lGroups != null) {
                final SXTrackGroup[] groups = new SXTrackGroup[lGroups.length];
                for (int i = 0; i < lGroups.length; i++) {
                    groups[i] = new SXTrackGroup(lGroups[i], mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
                }
                return groups;
            }
        }
        return null;
    }

    /**
     * move group
     */
    public void moveGroupTo(String name, int index) {
        if (mNativeManager > 0) {
            nMoveGroupTo(mNativeManager, name, index);
        }
    }

    /**
     * create media track
     */
    public SXMediaTrack createMediaTrack(String path) {
        // A null or empty path returns null without reaching native code.
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            final long lTrack = nCreateMediaTrack(mNativeManager, path);
            if (lTrack > 0) {
                return new SXMediaTrack(lTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * 同createMediaTrack，但可以设置SXResource
     */
    public SXMediaTrack createMediaTrackWithResource(SXResource resource) {
        if (mNativeManager > 0) {
            // The resource must be non-null, because its native handle is read directly.
            final long lTrack = nCreateMediaTrackWithResource(mNativeManager, resource.getNativeResource());
            if (lTrack > 0) {
                return new SXMediaTrack(lTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * create sticker track
     */
    public SXStickerTrack createStickerTrack(String path, double duration) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            final long lTrack = nCreateStickerTrack(mNativeManager, path, duration);
            if (lTrack > 0) {
                return new SXStickerTrack(lTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * create text track
     */
    public SXTextTrack createTextTrack(double duration) {
        if (mNativeManager > 0) {
            final long lTrack = nCreateTextTrack(mNativeManager, duration);
            if (lTrack > 0) {
                return new SXTextTrack(lTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * create audio track
     */
    public SXAudioTrack createAudioTrack(String path, double duration) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            final long lTrack = nCreateAudioTrack(mNativeManager, path, duration);
            if (lTrack > 0) {
                return new SXAudioTrack(lTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * delete track
     */
    public void deleteTrack(String name) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(name)) {
            nDeleteTrack(mNativeManager, name);
        }
    }

    /**
     * clone track
     */
    public SXTrack cloneTrack(String name) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(name)) {
            final long lTrack = nCloneTrack(mNativeManager, name);
            if (lTrack > 0) {
                // The result is returned as the base SXTrack type, built by
                // SXTrack.createNewTrack, rather than a fixed subclass as in the create methods
                // above.
                return SXTrack.createNewTrack(lTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * get track by name
     */
    public SXTrack getTrack(String name) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(name)) {
            final long lTrack = nTrack(mNativeManager, name);
            if (lTrack > 0) {
                return SXTrack.createNewTrack(lTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * create composite
     */
    public SXComposite createComposite(int fi, int col, long duration) {
        if (mNativeManager > 0) {
            final long lComposite = nCreateComposite(mNativeManager, fi, col, duration);
            if (lComposite > 0) {
                return new SXComposite(lComposite, mNativeManager);
            }
        }
        return null;
    }

    /**
     * get composite by name
     */
    public SXComposite getComposite(String name) {
        if (mNativeManager > 0) {
            final long lComposite = nComposite(mNativeManager, name);
            if (lComposite > 0) {
                return new SXComposite(lComposite, mNativeManager);
            }
        }
        return null;
    }

    /**
     * delete composite by name
     */
    public void deleteComposite(String name) {
        if (mNativeManager > 0) {
            nDeleteComposite(mNativeManager, name);
        }
    }

    /**
     * get duration
     */
    public double getDuration() {
        if (mNativeManager > 0) {
            return nDuration(mNativeManager);
        }
        return 0;
    }

    /**
     * set duration
     */
    public void setDuration(double duration) {
        if (mNativeManager > 0) {
            nSetDuration(mNativeManager, duration);
        }
    }

    /**
     * get frames
     */
    public long getFrames() {
        // Frame count comes from native code, separately from the time-based duration in
        // getDuration.
        if (mNativeManager > 0) {
            return nFrames(mNativeManager);
        }
        return 0;
    }

    /**
     * 根据内容获取最长时间
     */
    public double getContentMaxTime(boolean fixDuration) {
        if (mNativeManager > 0) {
            return nContentMaxTime(mNativeManager, fixDuration);
        }
        return 0;
    }

    /**
     * set duration
     */
    public void setDurationInFrame(long frames) {
        if (mNativeManager > 0) {
            nSetDurationInFrame(mNativeManager, frames);
        }
    }

    /**
     * set background color
     */
    public void setBackgroundColor(int color) {
        if (mNativeManager > 0) {
            // Extracts the red, green and blue bytes and scales each to 0..1; alpha bits are
            // ignored. Example: 0xFF336699 gives 0x33=51→0.2, 0x66=102→0.4 and 0x99=153→0.6.
            nSetBackgroundColor(mNativeManager, ((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f);
        }
    }

    /**
     * set background color
     */
    public void setBackgroundColor(float r, float g, float b) {
        if (mNativeManager > 0) {
            // Components are passed as given; the int overload produces values in 0..1.
            nSetBackgroundColor(mNativeManager, r, g, b);
        }
    }

    /**
     * set background color
     */
    public void setBackgroundColor(String color) {
        if (mNativeManager > 0) {
            // The string is parsed by native code.
            nSetBackgroundColorByHexString(mNativeManager, color);
        }
    }

    public long getNativeManager() {
        return mNativeManager;
    }

    public String toJson() {
        // Returns null once destroy has zeroed the handle.
        if (mNativeManager == 0) return null;
        return nToJson(mNativeManager);
    }

    /**
     * get core version
     */
    public static String getCoreVersion() {
        return nGetCoreVersion();
    }

    public static void loadLibrary() {
        // Must run before any native method here, constructors included; otherwise the JVM throws
        // UnsatisfiedLinkError on the first native call.
        System.loadLibrary("SXEditJni");
        System.out.println("SXEditJni loaded");
    }

    static private native String nToJson(long native_manager);
    static native long nCreateEditManager(long native_options);
    static private native long nCreateEditManagerFromString(long native_options, String json);
    static native void nDestroy(long native_editManager);
    static native long nAudioManager(long native_editManager);
    static native long nGroup(long native_editManager, String name);
    static native void nDeleteGroup(long native_editManager, String name);
    static native void nMoveGroupTo(long native_editManager, String name, int index);
    static native long[] nGroups(long native_editManager);
    static native long nAddNewGroup(long native_editManager);
    static native long nAddGroupAt(long native_editManager, int index);
    static native long nCreateMediaTrack(long native_editManager, String path);
    static native long nCreateMediaTrackWithResource(long native_editManager, long native_resource);
    static native long nCreateStickerTrack(long native_editManager, String path, double duration);
    static native long nCreateTextTrack(long native_editManager, double duration);
    static native long nCreateAudioTrack(long native_editManager, String path, double duration);
    static native void nDeleteTrack(long native_editManager, String name);
    static native long nCloneTrack(long native_editManager, String name);
    static native long nCreateComposite(long native_editManager, int fi, int col, long duration);
    static native long nComposite(long native_editManager, String name);
    static native void nDeleteComposite(long native_editManager, String name);
    static native long nHitTest(long native_editManager, float x, float y, int trackGroup);
    static native long nHitTest(long native_editManager, float x, float y);
    static native void nSetDuration(long native_editManager, double duration);
    static native void nSetDurationInFrame(long native_editManager, long duration);
    static native double nFps(long native_editManager);
    static native double nDuration(long native_editManager);
    static native long nFrames(long native_editManager);
    static native double nContentMaxTime(long native_editManager, boolean fixDuration);
    static native int[] nSize(long native_editManager);
    static native void nSetCurrentTime(long native_editManager, double time);
    static private native long nRenderFrame(long native_editManager, boolean isRendering);
    static native boolean nStepForward(long native_editManager);
    static native void nSetBackgroundColor(long native_editManager, float r, float g, float b);
    static native void nSetBackgroundColorByHexString(long native_editManager, String color);
    static private native String nGetCoreVersion();
    static native long nTrack(long native_editManager, String name);
    static private native void nSetSurface(long native_editManager, Surface surface, int width, int height);

    /**
     * Declared as an instance method, unlike the others, so the native side receives this object
     * rather than the class.
     */
    private native void nStartRender(long native_editManager, String outputPath, Surface encoderSurface, long native_muxer);
    static private native void nSurfaceChanged(long native_editManager);
    static private native boolean nResetEditSize(long native_editManager, int width, int height, boolean keepCanvas);
    static private native void nPlayerStopped(long native_editManager);

    /*-------------------------------renderer----------------------------------*/
    private Surface mSurface;
    /**
     * Render-thread message codes. PLAYER_UPDATE_CALLBACK and PLAYER_SURFACE_CHANGED are also sent
     * to the main handler, so MAIN_* codes start at 101 to keep all main-handler codes distinct.
     */
    private static final int PLAYER_RENDER = 0;
    private static final int PLAYER_SET_SURFACE = 1;
    private static final int PLAYER_SEEK = 2;
    private static final int PLAYER_UPDATE = 3;
    private static final int PLAYER_UPDATE_CALLBACK = 4;
    private static final int PLAYER_RESET_SIZE = 5;
    private static final int PLAYER_SURFACE_CHANGED = 6;
    private static final int PLAYER_RENDERING = 7;
    private static final int PLAYER_DESTROY = 8;

    private static final int MAIN_PROGRESS = 101;
    private static final int MAIN_FINISHED = 102;

    private HandlerThread mRenderThread;
    private Handler mPlayerHandler;
    private Handler mMainHandler;
    private long renderStartTime = 0;
    private PlayerStateListener mListener;
    /**
     * mPlaying is the requested playback state, cleared by pause() or when the last frame is
     * reached. mStopped records whether the render loop has actually stopped and is updated on
     * each render tick. mDestroyed is set on the render thread when teardown runs.
     */
    private boolean mPlaying = false;
    private boolean mStopped = true;
    private boolean mResizing = false;
    private boolean mRendering = false;
    private boolean mDestroyed = false;
    /**
     * Runs on the main thread once a resize has settled. A new resetEditSize replaces it, so an
     * earlier callback never runs if another resize is requested first.
     */
    private Runnable resizeCallback = null;

    //开启渲染线程
    private void startThread() {
        Log.e(TAG, "startThread: ");
        mRenderThread = new HandlerThread("SXPlayer", Process.THREAD_PRIORITY_AUDIO);
        mRenderThread.start();
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is bound before any message can be sent.
        mPlayerHandler = new Handler(mRenderThread.getLooper(), new PlayerCallback());
    }

    //设置渲染Surface
    public void setDisplaySurface(Surface surface) {
        mPlayerHandler.obtainMessage(PLAYER_SET_SURFACE, surface).sendToTarget();
        // Kept so that export can reattach the preview surface after drawing into the encoder
        // surface.
        mSurface = surface;
    }

    //开始播放
    public boolean start() {
        if (mNativeManager <= 0) {
            return false;
        }
        // Only a call made while not playing queues the first render tick; that tick then
        // reschedules itself.
        if (!mPlaying) {
            mPlaying = true;
            mPlayerHandler.sendEmptyMessage(PLAYER_RENDER);
            Log.d(TAG, "start: ");
            renderStartTime = -1;
        }
        return true;
    }

    public void pause() {
        // Only clears the flag. The next PLAYER_RENDER tick sees it, calls nPlayerStopped and does
        // not reschedule, which ends the loop.
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    long renderStart;
    private class PlayerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Once teardown has run, every later message is consumed without touching native code.
            // Runnables sent with post() are dispatched without this callback, so this check does
            // not cover them.
            if (mDestroyed) {
                Log.e(TAG, "EditManager has been destroyed!");
                return true;
            }
            switch (msg.what) {
                case PLAYER_RENDER: {
                    if (mPlaying) {
                        // The next tick is scheduled before drawing, so drawing time falls inside
                        // the interval. At 30 fps, 1000/30 truncates to 33 ms; at 24 fps it gives
                        // 41 ms.
                        long interval = (long) (1000 / getFps());
                        mPlayerHandler.sendEmptyMessageDelayed(PLAYER_RENDER, interval);

                        long start = System.currentTimeMillis();
                        renderStart = start;
                        renderFrame(true);
                    } else {
                        // No reschedule happens on this branch, so this tick is the last of the
                        // loop.
                        nPlayerStopped(mNativeManager);
                        Log.d(TAG, "player stopped");
                    }
                    mStopped = !mPlaying;
                    break;
                }
                case PLAYER_SET_SURFACE:
                    setSurface((Surface) msg.obj);
                    Log.d(TAG, "handleMessage: setSurface");
                    // Draws the current frame once without advancing, so the new surface shows
                    // content right away.
                    renderFrame(false);
                    break;
                case PLAYER_UPDATE:
                    if (!mPlaying) {
                        // Drops further queued updates, so a burst of updateCurrentFrame calls
                        // draws only once. While playing, nothing is drawn because the loop
                        // redraws anyway.
                        mPlayerHandler.removeMessages(PLAYER_UPDATE);
                        renderFrame(false);
                    }
                    break;
                case PLAYER_SEEK:
                    // The object is the boxed Double from seek(). While playing, the next tick
                    // draws from the new time.
                    nSetCurrentTime(mNativeManager, (double) msg.obj);
                    if (!mPlaying) {
                        renderFrame(false);
                    }
                    break;
                case PLAYER_UPDATE_CALLBACK:
                    renderFrame(false);
                    // Draws regardless of playback state. The listener is then forwarded to the
                    // main handler under the same code, where onUpdateFinish is called.
                    mMainHandler.obtainMessage(PLAYER_UPDATE_CALLBACK, msg.obj).sendToTarget();
                    break;
                case PLAYER_RESET_SIZE:
                    mResizing = true;
                    // arg1 and arg2 carry width and height, and obj carries the boxed keepCanvas
                    // flag.
                    nResetEditSize(mNativeManager, msg.arg1, msg.arg2, (Boolean) msg.obj);
                    Log.d(TAG, "handleMessage: editSize");
                    mResizing = false;
                    // Starts the main-thread handshake that runs resizeCallback once no surface
                    // change is still pending.
                    mMainHandler.obtainMessage(PLAYER_SURFACE_CHANGED, msg.arg1, msg.arg2).sendToTarget();
                    break;

                case PLAYER_SURFACE_CHANGED:
                    Log.d(TAG, "handleMessage: surfaceChanged");
                    nSurfaceChanged(mNativeManager);
                    break;
                case PLAYER_RENDERING: {
                    // Export runs synchronously here, so seeks, updates and resizes wait until the
                    // whole file is written. Afterwards the stored preview surface is reattached.
                    nPlayerStopped(mNativeManager);
                    long start = System.currentTimeMillis();
                    startRender((String) msg.obj);
                    long end = System.currentTimeMillis();
                    Log.d("EditManager", "Render time: " + (end - start));
                    setSurface(mSurface);
                    break;
                }
                case PLAYER_DESTROY: {
                    mDestroyed = true;
                    // Uses the handle from the message, because the field was zeroed in destroy().
                    // quitSafely lets messages already due finish, and mDestroyed turns those into
                    // no-ops.
                    nDestroy((long) msg.obj);
                    mRenderThread.quitSafely();
                    break;
                }
            }
            return true;
        }
    }

    void setSurface(Surface surface) {
        Size size = getSize();
        // The native surface is sized to the edit size from getSize, not to the view's dimensions.
        nSetSurface(mNativeManager, surface, size.getWidth(), size.getHeight());
    }

    public boolean seek(double time) {
        if (mNativeManager < 0) {
            return false;
        }
        // Keeps only the latest target, so rapid scrubbing queues one seek at a time.
        mPlayerHandler.removeMessages(PLAYER_SEEK);
        mPlayerHandler.obtainMessage(PLAYER_SEEK, time).sendToTarget();
        return true;
    }

    public void updateCurrentFrame() {
        if (!mPlaying) {
            // The render thread checks mPlaying again, since playback may start before the message
            // runs.
            mPlayerHandler.sendEmptyMessage(PLAYER_UPDATE);
        }
    }

    public void updateCurrentFrame(UpdateListener listener) {
        // The listener must be non-null; the main thread calls it after the frame is drawn, even
        // during playback.
        mPlayerHandler.obtainMessage(PLAYER_UPDATE_CALLBACK, listener).sendToTarget();
    }

    public interface UpdateListener {
        void onUpdateFinish();
    }

    /**
     * 在渲染线程执行任务
     * @param runnable task
     */
    public void sendActionToRenderThread(Runnable runnable) {
        if (runnable != null) {
            // Runs on the render thread in order with already queued messages.
            mPlayerHandler.post(runnable);
        }
    }

    private void renderFrame(boolean play) {
        // nRenderFrame returns the index of the frame just drawn, which is posted to the main
        // thread as progress.
        long frame = nRenderFrame(mNativeManager, play);
        mMainHandler.obtainMessage(MAIN_PROGRESS, (int) frame).sendToTarget();
        double duration = getDuration();

        // Detects that the frame just drawn is the last one, for any render, including a seek or
        // update. Example: at 30 fps with duration 2.0, frame 59 gives 60/30 = 2.0 ≥ 2.0 and
        // stops; frame 58 gives 1.967 and does not.
        if ((frame + 1) / getFps() >= duration) {
            mPlaying = false;
            Message message = Message.obtain();
            message.what = MAIN_PROGRESS;
            message.obj = (int) frame + 1;
            // One frame interval later, frame+1 (60, time 2.0 in the example) is reported,
            // followed by the finish message. Clearing mPlaying makes the next tick end the loop.
            mMainHandler.sendMessageDelayed(message, (long) (1000 / getFps()));
            mMainHandler.sendEmptyMessageDelayed(MAIN_FINISHED, (long) (1000 / getFps()));
        }
    }

    public void surfaceChanged(Surface surface, int width, int height) {
        // Collapses a burst of surface changes into the latest one.
        mPlayerHandler.removeMessages(PLAYER_SURFACE_CHANGED);
        mPlayerHandler.obtainMessage(PLAYER_SURFACE_CHANGED, width, height, surface).sendToTarget();
    }

    public void surfaceDestroyed() {
        // Only clears the stored surface that export reattaches; nothing is sent to the render
        // thread.
        mSurface = null;
    }

    @Override
    long getNativeHandle() {
        return mNativeManager;
    }

    //主线程处理回调
    private class MainCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MAIN_PROGRESS:
                    if (mListener != null) {
                        int frame = (int) msg.obj;
                        // Time is frame / fps; for example, frame 45 at 30 fps gives 1.5 s.
                        mListener.onPlayFrame(frame, frame / getFps());
                    }
                    break;
                case PLAYER_UPDATE_CALLBACK:
                    ((UpdateListener) msg.obj).onUpdateFinish();
                    break;
                case MAIN_FINISHED:
                    if (mListener != null) {
                        mListener.onPlayFinished();
                        Log.d(TAG, "play finish");
                    }
                    break;
                case PLAYER_SURFACE_CHANGED:
                    // No pending surface change on the render thread means the resize has settled.
                    // Otherwise the posted runnable runs after the queued messages and asks again,
                    // repeating until the queue is clear.
                    if (!mPlayerHandler.hasMessages(PLAYER_SURFACE_CHANGED)) {
                        if (resizeCallback != null) {
                            resizeCallback.run();
                        }
                    } else {
                        // Asks again once the pending surface update has run on the render thread.
                        mPlayerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mMainHandler.sendEmptyMessage(PLAYER_SURFACE_CHANGED);
                            }
                        });
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    }

    //播放状态监听器，主线程回调
    public void setPlayStateListener(PlayerStateListener listener) {
        // Called on the main thread; passing null stops notifications.
        mListener = listener;
    }

    public interface PlayerStateListener {
        void onPlayFrame(int frame, double time);
        void onPlayFinished();
    }

    /*----------------------------------classes for render-----------------------------------*/
    public void render(String outputPath) {
        if (!mRendering) {
            // A second render() is ignored until startRender's main-thread runnable clears the
            // flag after the file is complete.
            mRendering = true;
            mPlayerHandler.obtainMessage(PLAYER_RENDERING, outputPath).sendToTarget();
        }
    }

    public void cancelRender() {
    }

    private boolean startRender(String outputPath) {
        Size size = getSize();

        final Encoder encoder = new Encoder();
        // The frame rate is truncated to an int for the encoder, so 29.97 becomes 29.
        encoder.prepareEncoder(size.getWidth(), size.getHeight(), (int) getFps());
        final Surface surface = encoder.getInputSurface();
        final Muxer muxer = new Muxer(outputPath);
        encoder.setMuxer(muxer);
        // Blocks the render thread while native code draws every frame into the encoder's input
        // surface and feeds the muxer.
        nStartRender(mNativeManager, outputPath, surface, muxer.getNativeMuxer());
        encoder.signalEndOfInputStream();
        // Waits for the muxer before reporting, so renderFinished is called only after this wait
        // returns.
        muxer.awaitRelease();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared on the main thread, where render() is normally called.
                mRendering = false;
                if (mRenderListener != null) {
                    mRenderListener.renderFinished(outputPath);
                }
            }
        });
        return false;
    }

    public void setRenderListener(RenderListener renderListener) {
        this.mRenderListener = renderListener;
    }

    void progressFromNative(float progress) {
        // Progress is forwarded on the main thread to whichever listener is set when the runnable
        // runs.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRenderListener != null) {
                    mRenderListener.renderProgress(progress);
                }
            }
        });
    }

    private RenderListener mRenderListener;

    /**
     * 当编辑尺寸改变，也需要在渲染线程调用
     * @param width width
     * @param height height
     * @param keepCanvas 是否保持画布尺寸
     * @param resizeFinished finished runnable
     */
    public void resetEditSize(int width, int height, boolean keepCanvas, Runnable resizeFinished) {
        if (mNativeManager > 0) {
            resizeCallback = resizeFinished;
            // Drops a pending resize so only the latest size is applied; the replaced callback is
            // lost.
            mPlayerHandler.removeMessages(PLAYER_RESET_SIZE);
            mPlayerHandler.obtainMessage(PLAYER_RESET_SIZE, width, height, keepCanvas).sendToTarget();
        }
    }

    /**
     * Both methods are called on the main thread: renderFinished with the output path given to
     * render(), and renderProgress with the value from progressFromNative.
     */
    public interface RenderListener {
        void renderFinished(String path);
        void renderProgress(float progress);
    }
}
