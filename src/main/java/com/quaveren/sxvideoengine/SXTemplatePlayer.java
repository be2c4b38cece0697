/*
 * Plays a finished template by driving a native player from a dedicated background handler thread,
 * while an optional MediaPlayer plays looping background music alongside it. Public methods set
 * flags on the calling thread and post messages. PlayerHandler then runs rendering, seeking,
 * capture, pixel reads and recording in queue order, and mMainHandler hands the results to the
 * registered callbacks on the main looper. Playback advances through a single self-rescheduling
 * MSG_STEP message spaced by the frame interval. Recording writes a temporary file beside the
 * output path, which a worker thread finalizes after stopping. setDisplay must be called before
 * frames reach a surface, and stop ends the player thread permanently.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.quaveren.sxvideoengine.log.Timber;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 制作完成的模板可以用这个播放器来播放
 * 使用起来和 MediaPlayer 很类似
 */
public class SXTemplatePlayer {
    /**
     * Message codes for PlayerHandler. mMainHandler reuses MSG_START_RECORD, MSG_CAPTURE_FRAME and
     * MSG_GET_PIXEL to deliver results, and there MSG_START_RECORD carries the recording outcome.
     */
    private static final int MSG_INIT = 0;

    private static final int MSG_STEP = 1;
    private static final int MSG_SEEK = 2;
    private static final int MSG_RELEASE = 3;
    private static final int MSG_START_RECORD = 4;

    private static final int MSG_STOP_RECORD = 5;
    private static final int MSG_CAPTURE_FRAME = 6;

    private static final int MSG_UPDATE_CURRENT = 7;
    private static final int MSG_GET_PIXEL = 8;
    public static final int MSG_SURFACE_DESTROYED = 9;

    /**
     * Set on the calling thread by startRecord and cleared on the player thread when
     * MSG_STOP_RECORD runs, so repeated startRecord calls are ignored until then.
     */
    private boolean mIsRecording = false;


    private Handler mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_RECORD:
                    if (mOnRecordFinishListener != null) {
                        Bundle data = msg.getData();
                        // These keys are the ones written by sendResult.
                        mOnRecordFinishListener.onRecordResult(data.getBoolean("success"), data.getInt("errCode"), data.getString("errMsg"));
                    }
                    break;
                case MSG_CAPTURE_FRAME:
                    if (mCaptureCallback != null) {
                        // The bitmap was allocated and filled on the player thread in the
                        // MSG_CAPTURE_FRAME case.
                        Bitmap bitmap = (Bitmap) msg.obj;
                        mCaptureCallback.onCaptureFinish(bitmap);
                    }
                    break;
                case MSG_GET_PIXEL:
                    if (mGetPixelCallback != null) {
                        mGetPixelCallback.onGetPixel(msg.arg1);
                    }
                    break;
            }
            return false;
        }
    });

    private Handler mHandler;
    /**
     * Native handle returned by nInitPlayer and passed to every native call.
     */
    private long mNativePlayer;
    /**
     * Starts true, so no MSG_STEP renders anything until start is called.
     */
    private boolean mPause = true;
    private boolean mStopped;
    private SXTemplate mTemplate;
    /**
     * Template length in frames; mDurationMs holds the same length in milliseconds.
     */
    private int mDuration;
    private int mDurationMs;
    private int mFrameRate;
    /**
     * Milliseconds per frame, computed by integer division: 25 fps gives 40 and 30 fps gives 33.
     */
    private int mInterval;
    private int mCurrentFrame;
    private boolean mFinished;
    private MediaPlayer mMediaPlayer;
    /**
     * Length of the loaded music in milliseconds, used to wrap seek positions.
     */
    private int mMusicDuration;

    private PlayStateListener mListener;
    private SurfaceHolder mSurfaceHolder;
    private boolean mInitSucceed;
    private long mRecordStartTime;
    private OnRecordFinishListener mOnRecordFinishListener;
    private CaptureCallback mCaptureCallback;
    private boolean mRenderEveryOtherFrame;
    private String mTempFile;

    private String mTempFileAES;

    private String mOutputPath;

    private GetPixelCallback mGetPixelCallback;
    private long mRenderContext;

    SXTemplatePlayer(SXTemplate template, String configPath) {
        startThread();
        setTemplate(template);
        // The listener is registered after setTemplate because it needs the native handle that
        // setTemplate creates.
        SXVideo.nSetPlayListener(mNativePlayer, new PlayStateListener() {
            @Override
            public void onProgressChanged(int current) {
                // Kept even when no listener is set, because replaceAudio reads it to decide
                // whether to rewind.
                mCurrentFrame = current;
                if (mListener != null) {
                    if (mStopped) {
                        return;
                    }
                    mListener.onProgressChanged(current);
                }
            }

            @Override
            public void onFinish() {
                // Marking the player paused makes the next MSG_STEP return without rescheduling.
                // Marking it finished makes start rewind to frame 0.
                mFinished = true;
                mPause = true;
                try {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    Timber.w(e, "onFinish");
                    e.printStackTrace();
                }
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        });
    }

    private void startThread() {
        HandlerThread handlerThread = new HandlerThread("SXPlayer", -16);
        handlerThread.start();
        // PlayerHandler runs on this new thread, so all native player calls posted through
        // mHandler are serialized here.
        mHandler = new PlayerHandler(handlerThread.getLooper());
    }

    void setTemplate(SXTemplate template) {
        mTemplate = template;
        mRenderContext = template.getRenderContext();
        // Derived values, worked through: 90 frames at 30 fps give mDurationMs 3000 and mInterval
        // 33.
        mNativePlayer = SXVideo.nInitPlayer(mRenderContext, mTemplate.shouldDeleteConfig(), mTemplate.isKeepAssetAudio());
        mDuration = mTemplate.realDuration();
        mFrameRate = mTemplate.frameRate();
        mDurationMs = frameToMs(mDuration);
        mInterval = 1000 / mFrameRate;

        String defaultAudio = mTemplate.getDefaultAudio();
        if (!TextUtils.isEmpty(defaultAudio)) {
            // Loads the music into mMediaPlayer and also passes it to the native player as
            // background audio.
            replaceAudio(defaultAudio);
        }
    }

    private int frameToMs(int frame) {
        // Divides as float before scaling, so frame 45 at 30 fps gives 1500 ms instead of the 1000
        // that integer division would give.
        return (int) ((float) frame / mFrameRate * 1000);
    }

    private long getRenderDelay() {
        // The doubled delay pairs with the step of 2 frames in MSG_STEP, which keeps the playback
        // speed the same.
        return mRenderEveryOtherFrame ? (mInterval * 2) : mInterval;
    }

    public void start() {
        // After the end of playback, start rewinds to frame 0 and restarts music. If the player is
        // neither finished nor paused, start does nothing.
        if (mFinished) {
            mFinished = false;
            mPause = false;
            seek(0);
            mHandler.sendEmptyMessageDelayed(MSG_STEP, getRenderDelay());
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
            return;
        }
        if (mPause) {
            mPause = false;
            mHandler.sendEmptyMessageDelayed(MSG_STEP, getRenderDelay());
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        }
    }

    public void seek(int frameId) {
        Log.e("SXTemplatePlayer", "seek: " + frameId);
        mFinished = false;
        // Only the latest pending seek is kept. Posting it at the front of the queue makes it run
        // before any queued step. mPause is left unchanged.
        mHandler.removeMessages(MSG_SEEK);
        Message message = mHandler.obtainMessage(MSG_SEEK, frameId);
        mHandler.sendMessageAtFrontOfQueue(message);
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(calculateMusicProgress(frameId));
        }
    }

    private int calculateMusicProgress(int frameId) {
        // Music at least as long as the template maps directly. Shorter looping music wraps
        // around: frame 150 at 30 fps is 5000 ms, which becomes 2000 ms for 3000 ms of music.
        if (mMusicDuration >= mDurationMs) {
            return frameToMs(frameId);
        }
        return frameToMs(frameId) % mMusicDuration;
    }

    public void pause() {
        // The flag stops the step loop at its next message. The native pause call runs directly on
        // the calling thread.
        mPause = true;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        SXVideo.nPause(mNativePlayer);
    }

    public void stop() {
        // Repeated calls do nothing. Clearing mListener first stops any further progress or finish
        // callbacks.
        if (mStopped) {
            return;
        }
        mStopped = true;
        mListener = null;
        // PlayerHandler checks for MSG_RELEASE before it checks mStopped, so this message still
        // frees the native player and quits the looper.
        mHandler.sendEmptyMessage(MSG_RELEASE);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void replaceAudio(String audioPath) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            // reset lets one MediaPlayer be reused for each new track. Looping matches the
            // wrap-around in calculateMusicProgress.
            mMediaPlayer.reset();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(audioPath);
            mMediaPlayer.prepare();
            mMusicDuration = mMediaPlayer.getDuration();
            // Rewinds the video so it starts again together with the newly loaded music.
            if (mCurrentFrame > 1) {
                seek(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // If any step fails, playback continues without a MediaPlayer, but the path is still
            // passed to the native player below.
            mMediaPlayer = null;
        }
        nSetBgAudio(mNativePlayer, audioPath);
    }

    static native boolean nSetBgAudio(long nativePlayer, String music);

    void setPlayCallback(PlayStateListener listener) {
        mListener = listener;
    }

    public int getDuration() {
        return mDuration;
    }

    void setDisplay(SurfaceHolder surfaceHolder) {
        // The holder is read later on the player thread by MSG_INIT, which binds its surface at
        // the main composition size.
        mSurfaceHolder = surfaceHolder;
        mHandler.sendEmptyMessage(MSG_INIT);
    }

    public boolean isPlaying() {
        // Returns false while paused, and also after playback finishes, even though onFinish sets
        // mPause too.
        return !mPause && !mFinished;
    }


    /**
     * 在 Surface 被销毁后调用
     */
    void surfaceDestroyed() {
        mHandler.sendEmptyMessage(MSG_SURFACE_DESTROYED);
    }

    public void captureFrame(CaptureCallback captureCallback) {
        // Only one callback is stored, so a second call made before the first result arrives sends
        // both bitmaps to the newer callback.
        mCaptureCallback = captureCallback;
        mHandler.obtainMessage(MSG_CAPTURE_FRAME).sendToTarget();
    }

    public void startRecord(String outputPath, boolean needServerChecking) {
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        mOutputPath = outputPath;
        mRecordStartTime = System.currentTimeMillis();
        // The output path must contain '/'. Otherwise index is -1 and substring throws. For
        // "/a/b/out.mp4", the temporary files go to "/a/b/temp_video.mp4" and
        // "/a/b/temp_video_aes.mp4".
        int index = outputPath.lastIndexOf('/');
        String dirPath = outputPath.substring(0, index);
        mTempFile = dirPath + "/temp_video.mp4";
        mTempFileAES = dirPath + "/temp_video_aes.mp4";
        // arg1 carries needServerChecking as 1 or 0, and obj carries the temporary path for
        // nPlayerRecord.
        Message message = mHandler.obtainMessage(MSG_START_RECORD, needServerChecking ? 1 : 0, 0, mTempFile);
        mHandler.sendMessage(message);
    }

    public void stopRecord(OnRecordFinishListener onRecordFinishListener) {
        if (!mIsRecording) {
            return;
        }
        // The outcome arrives later on the main thread through mMainHandler, after onRecordFinish
        // calls sendResult.
        mOnRecordFinishListener = onRecordFinishListener;
        mHandler.sendEmptyMessage(MSG_STOP_RECORD);
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public long recordDuration() {
        // Measured on the wall clock from startRecord, and it keeps growing after recording stops.
        return System.currentTimeMillis() - mRecordStartTime;
    }

    public Handler getHandler() {
        return mHandler;
    }

    private void onRecordFinish() {
        // Runs on its own worker thread. Invalid feature info deletes the temporary file and
        // reports error 3 with the info text as the message. When a server request is needed, the
        // recording is encrypted, reported, and decoded into the output only if the server returns
        // errno 0. Otherwise the temporary file is simply renamed to the output.
        SXTemplate.FeatureInfo featureInfo = mTemplate.getFeatureInfo();
        int errCode = 0;
        boolean success = true;
        if (featureInfo.valid) {
            if (featureInfo.needReqServer) {
                // 生成MD5签名
                long curTime = System.currentTimeMillis();
                // Appends a zero-padded four-digit random number to the millisecond time, so time
                // 123 with random 42 gives "1230042".
                String from = String.format(Locale.US, "%d%04d", curTime, new Random(curTime).nextInt(10000));
                // This string is only hashed, never parsed.
                String json = "{\"random\": " + from + ", " + featureInfo.info + "}";
                String md5 = md5Encode(json);
                // The order number is the date as yyyyMMdd followed by 32 uppercase hex digits.
                // The same key is used for createPack and decodePack.
                String orderSn = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + md5;

                // AES 加密原视频
                SXVideo.createPack(mTempFile, mTempFileAES, orderSn);

                // 向服务器上报
                try {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("order_sn", orderSn);
                    requestJson.put("status", 1);
                    JSONObject feat = new JSONObject(featureInfo.info);
                    JSONArray featuresArray = feat.getJSONArray("features");
                    requestJson.put("features", featuresArray);

                    // Blocks this worker thread while the network request runs, which is why
                    // onRecordFinish is not run on the player thread.
                    String jsonStr = SXTemplateRender.request("render/charge/cpt/report", requestJson.toString());

                    if (TextUtils.isEmpty(jsonStr)) {
                        sendResult(5, false, "网络异常");
                        return;
                    } else {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int status = jsonObject.getInt("errno");
                        if (status == 0) {
                            Log.e("SXTemplatePlayer", "onRecordFinish: true");
                            // 解密
                            SXVideo.decodePack(mTempFileAES, mOutputPath, orderSn);
                        } else {
                            // A nonzero errno leaves the output file unwritten and reports error
                            // code 5 with an empty message.
                            errCode = 5;
                            success = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errCode = 5;
                    success = false;
                }
            } else {
                // No server check is needed, so any existing output is deleted and the temporary
                // file is moved into its place.
                File src = new File(mTempFile);
                File target = new File(mOutputPath);
                if (target.exists()) {
                    target.delete();
                }
                src.renameTo(target);
            }
        } else {
            new File(mTempFile).delete();
            sendResult(3, false, featureInfo.info);
            return;
        }
        // Cleanup runs for both remaining branches, whether or not the AES file was created.
        new File(mTempFile).delete();
        new File(mTempFileAES).delete();
        sendResult(errCode, success, "");
    }

    private void sendResult(int errCode, boolean success, String errMsg) {
        // Uses the MSG_START_RECORD code on mMainHandler, whose handler reads this Bundle and
        // calls mOnRecordFinishListener.
        Message message = mMainHandler.obtainMessage();
        message.what = MSG_START_RECORD;
        Bundle data = new Bundle();
        data.putBoolean("success", success);
        data.putInt("errCode", errCode);
        data.putString("errMsg", errMsg);
        message.setData(data);
        message.sendToTarget();
    }

    private static final char[] DIGITS_UPPER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private String md5Encode(String data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. If MD5 is unavailable, the method
            // returns an empty string.
            md5.update(data.getBytes());
            byte[] bytes = md5.digest();
            return new String(encodeHex(bytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static char[] encodeHex(byte[] data) {
        int l = data.length;
        // Produces two characters per byte, so a 16-byte MD5 digest becomes 32 characters.
        char[] out = new char[l << 1];
        int i = 0;

        for (int j = 0; i < l; ++i) {
            // Masking with 240 before the unsigned shift keeps negative bytes in range 0–15. For
            // example, 0x3C becomes '3' then 'C'.
            out[j++] = DIGITS_UPPER[(240 & data[i]) >>> 4];
            out[j++] = DIGITS_UPPER[15 & data[i]];
        }
        return out;
    }

    public void updateCurrentFrame() {
        // PlayerHandler drops any further queued copies before it renders, so a burst of calls
        // collapses into fewer renders.
        mHandler.sendEmptyMessage(MSG_UPDATE_CURRENT);
    }

    public void setRenderEveryOtherFrame(boolean renderEveryOtherFrame) {
        mRenderEveryOtherFrame = renderEveryOtherFrame;
    }

    public void getPixel(int x, int y, GetPixelCallback callback) {
        // Out-of-range coordinates, or a missing template, answer 0 at once on the calling thread
        // without posting anything.
        if (mTemplate == null || x < 0 || y < 0 || x >= mTemplate.mainCompWidth() || y >= mTemplate.mainCompHeight()) {
            callback.onGetPixel(0);
            mGetPixelCallback = null;
            return;
        }
        mGetPixelCallback = callback;
        // x and y travel in arg1 and arg2, and the color comes back in arg1 of the main-thread
        // message.
        mHandler.obtainMessage(MSG_GET_PIXEL, x, y).sendToTarget();
    }

    public boolean addAudioTrack(AudioTrack track) {
        // Both this method and removeAudioTrack call the native player directly on the calling
        // thread, not through the handler.
        return nAddAudioTrack(mNativePlayer, track.mNativeAudioTrack);
    }

    public boolean removeAudioTrack(AudioTrack track) {
        return nRemoveAudioTrack(mNativePlayer, track.mNativeAudioTrack);
    }

    private static native boolean nRemoveAudioTrack(long mNativePlayer, long mNativeAudioTrack);

    private static native boolean nAddAudioTrack(long player, long audioTrack);

    private static native void nOnSurfaceDestroyed(long mNativePlayer);

    public interface PlayStateListener {
        void onProgressChanged(int progress);

        void onFinish();
    }

    public interface OnRecordFinishListener {
        void onRecordResult(boolean result, int errCode, String errMsg);
    }

    public interface CaptureCallback {
        void onCaptureFinish(Bitmap bitmap);
    }

    public interface GetPixelCallback {
        void onGetPixel(int color);
    }

    private class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Handled before the mStopped check, because stop sets that flag before posting this
            // message.
            if (msg.what == MSG_RELEASE) {
                SXVideo.nPlayerRelease(mNativePlayer);
                getLooper().quit();
                return;
            }
            // player is stopped
            if (mStopped) {
                return;
            }
            switch (msg.what) {
                case MSG_STEP:
                    if (mPause) {
                        return;
                    }
                    // Removing pending steps before posting the next one keeps a single step loop,
                    // even when start is called while a step is queued.
                    mHandler.removeMessages(MSG_STEP);
                    mHandler.sendEmptyMessageDelayed(MSG_STEP, getRenderDelay());
                    // Advances 2 frames per step when every other frame is rendered, and 1 frame
                    // otherwise.
                    SXVideo.nPlayerStep1(mNativePlayer, mRenderEveryOtherFrame ? 2 : 1);
                    break;
                case MSG_INIT:
                    SXVideo.nPlayerSetSurface(mNativePlayer, mSurfaceHolder.getSurface(),
                            mTemplate.mainCompWidth(),
                            mTemplate.mainCompHeight());
                    SXVideo.nPlayerStep(mNativePlayer, false);
                    SXVideo.nPlayerStep(mNativePlayer, false);
                    break;
                case MSG_SEEK:
                    int frameId = (int) msg.obj;
                    Log.e("SXTemplatePlayer", "handleMessage: seek: " + frameId);
                    SXVideo.nPlayerSeek(mNativePlayer, frameId);
                    // While paused, no MSG_STEP follows, so the player renders once here to draw
                    // the frame it just sought to.
                    if (mPause) {
                        SXVideo.nPlayerStep(mNativePlayer, false);
                    }
                    break;
                case MSG_STOP_RECORD:
                    SXVideo.nPlayerStopRecord(mNativePlayer);
                    // Cleared before the worker starts, so isRecording already returns false while
                    // the file work continues.
                    mIsRecording = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            onRecordFinish();
                        }
                    }).start();
                    break;
                case MSG_START_RECORD:
                    String path = (String) msg.obj;
                    SXVideo.nPlayerRecord(mNativePlayer, path, msg.arg1 != 0);
                    break;
                case MSG_CAPTURE_FRAME:
                    // The bitmap matches the main composition size in ARGB_8888 and is handed to
                    // the main thread after the native capture fills it.
                    Bitmap bitmap = Bitmap.createBitmap(mTemplate.mainCompWidth(), mTemplate.mainCompHeight(), Bitmap.Config.ARGB_8888);
                    SXVideo.nPlayerCapture(mNativePlayer, bitmap);
                    mMainHandler.obtainMessage(MSG_CAPTURE_FRAME, bitmap).sendToTarget();
                    break;
                case MSG_UPDATE_CURRENT:
                    removeMessages(MSG_UPDATE_CURRENT);
                    SXVideo.nPlayerStep(mNativePlayer, false);
                    break;
                case MSG_GET_PIXEL:
                    int color = SXVideo.nPlayerGetPixel(mNativePlayer, msg.arg1, msg.arg2);
                    mMainHandler.obtainMessage(MSG_GET_PIXEL, color, 0).sendToTarget();
                    break;
                case MSG_SURFACE_DESTROYED:
                    nOnSurfaceDestroyed(mNativePlayer);
                    break;
                default:
                    break;
            }

        }
    }
}
