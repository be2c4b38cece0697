/*
 * Renders an SXTemplate into an MP4 file on its own thread, and can make the render depend on a
 * remote charge request first. run checks the template's feature info, may post a charge request
 * and keep the returned order number, validates the audio, then builds the muxer and video encoder
 * and hands them to the native renderer before waiting for encoding to finish. The native side
 * calls the anonymous updater, which drains the encoder on each frame and ends its input stream on
 * finish or cancel. Afterwards run reports the result to the UI, or deletes the output if
 * cancelled, and confirms any order number with the server. run reads the setter fields once, so
 * setters must be called before start.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quaveren.sxvideoengine.log.Timber;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class SXTemplateRender extends SXRender implements Runnable {

    private static final String TAG = "SXTemplateRender";

    /**
     * Codes stored in mErrorCode; it stays NO_ERROR unless run or cancel records a failure.
     */
    public static final int NO_ERROR = 0;
    public static final int UNKNOWN_ERROR = 1;
    public static final int CANCELLED = 2;
    public static final int LICENSE_ERROR = 3;
    public static final int CODEC_ERROR = 4;
    public static final int NETWORK_ERROR = 5;
    public static final int AUDIO_NOT_SUPPORT = 6;

    private String mAudioPath;
    private String mOutputFile;
    private float mBitsPerPixel = 0.25f;
    private int mBitrate;
    private int mInterval = 8;
    private boolean mAddDefaultMusic = true;
    private SXMediaVideoEncoder.Profile mProfile = null;
    private boolean mEnableHighQuality = false;
    private boolean mMusicFitVideo = true;

    /**
     * True only from just before nativeStartRender until the finally block; cancel relies on it to
     * decide whether mRender can be cancelled natively.
     */
    private boolean mRending;
    private long mRender;
    /**
     * Set by cancel or by the native renderCancel callback; run checks it after the charge request
     * and after rendering, to choose between reporting a result and deleting the output.
     */
    private boolean canceled;
    private int mErrorCode = NO_ERROR;
    /**
     * Order number from the charge response; when non-empty, the server is sent a confirm once run
     * ends.
     */
    private String orderSn;

    private SXMediaMuxer mMuxer;
    private SXMediaVideoEncoder mVideoEncoder;
    private SXMediaAudioEncoder mAudioEncoder;
    private final SXTemplate mTemplate;

    /**
     * Callbacks invoked by the native renderer while nativeStartRender runs.
     */
    private SXVideoRenderUpdater mUpdater = new SXVideoRenderUpdater() {
        @Override
        public void renderStart() {
            notifyUiStart();
        }

        @Override
        public void newFrameWillBeAvailable() {
            if (mVideoEncoder != null) {
                mVideoEncoder.drain();
            }
        }

        @Override
        public void renderUpdate(float progress) {
            notifyUiProgress(progress);
        }

        @Override
        public void renderFinish(boolean cancelled) {
            // Ending the input stream and draining once more flushes the remaining frames out of
            // the encoder.
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder.drain();
        }

        @Override
        public void renderCancel() {
            // Marks a cancel that started on the native side, so run deletes the partial file as
            // if cancel had been called.
            canceled = true;
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder.drain();
        }
    };

    /**
     * A HashSet, so adding the same track twice keeps one entry; the native array built in run
     * follows set iteration order, not the order of insertion.
     */
    private Set<AudioTrack> mAudioTracks = new HashSet<>();

    /**
     * checkOutputFileName throws here, so a bad output name fails at construction and never
     * reaches run.
     */
    public SXTemplateRender(SXTemplate template, String audioPath, String output) {
        mTemplate = template;
        mAudioPath = audioPath;
        checkOutputFileName(output);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }

    public boolean checkAudioSupport() {
        return isAudioSupport(mAudioPath);
    }

    /**
     * A path passes only if its duration metadata parses to a positive number and SXVideo's native
     * check also accepts it; a null or empty path, or any exception while reading metadata, leaves
     * duration at 0 and returns false.
     */
    public boolean isAudioSupport(String audio) {
        if (TextUtils.isEmpty(audio)) {
            return false;
        }
        long duration = 0;

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(audio);
            duration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (duration <= 0) {
            return false;
        }

        return SXVideo.checkAudioSupport(audio);
    }

    private void checkOutputFileName(String fileName) {
        // The check ignores case: "clip.MP4" is accepted, while "clip.mov" or null throws.
        if (fileName != null && fileName.toLowerCase().endsWith(".mp4")) {
            mOutputFile = fileName;
        } else {
            throw new IllegalArgumentException("output file must end with .mp4");
        }
    }

    @Override
    public void run() {
        SXTemplate.FeatureInfo featureInfo = mTemplate.getFeatureInfo();
        // An invalid license ends run before any network call or encoder setup.
        if (!featureInfo.valid) {
            mErrorCode = LICENSE_ERROR;
            notifyUiResult(false, featureInfo.info);
            return;
        }
        if (featureInfo.needReqServer) {
            // An empty result means every host in request failed.
            String result = request("render/charge/cpt/request", featureInfo.info);
            if (TextUtils.isEmpty(result)) {
                mErrorCode = NETWORK_ERROR;
                notifyUiResult(false, "License服务器请求失败");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("errno") != 0) {
                    mErrorCode = NETWORK_ERROR;
                    notifyUiResult(false, "License服务器异常: " + result);
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                orderSn = data.getString("order_sn");
                // A cancel during the network call is confirmed to the server as failed, and
                // nothing is rendered; no UI result follows, since cancel has already notified the
                // UI.
                if (canceled) {
                    sendResultToServer(false);
                    return;
                }
            } catch (JSONException e) {
                mErrorCode = NETWORK_ERROR;
                notifyUiResult(false, "json解析失败: " + e);
                e.printStackTrace();
                return;
            }
        }

        Exception exception = null;
        try {
            // Only a path the caller gave is checked here; the default audio picked further down
            // is not validated.
            if (!TextUtils.isEmpty(mAudioPath) && !isAudioSupport(mAudioPath)) {
                mErrorCode = AUDIO_NOT_SUPPORT;
                notifyUiResult(false, "Audio File not support");
                return;
            }

            long a = System.currentTimeMillis();

            mMuxer = new SXMediaMuxer(mOutputFile);
            int outputWidth = mTemplate.getOutputWidth();
            int outputHeight = mTemplate.getOutputHeight();
            // the encoder needs even dimensions
            if ((outputWidth & 1) != 0) {
                Log.d(TAG, "outputWidth = " + outputWidth);
                outputWidth += 1;
            }
            if ((outputHeight & 1) != 0) {
                Log.d(TAG, "outputHeight = " + outputHeight);
                outputHeight += 1;
            }
            mVideoEncoder = new SXMediaVideoEncoder(mMuxer, null, outputWidth, outputHeight, mTemplate.frameRate());
            mVideoEncoder.setBitsPerPixel(mBitsPerPixel);
            mVideoEncoder.setBitrate(mBitrate);
            mVideoEncoder.setIFrameInterval(mInterval);
            mVideoEncoder.setProfile(mProfile);

            // The template's default audio is used only when no path was given and default music
            // is enabled.
            if (TextUtils.isEmpty(mAudioPath) && mAddDefaultMusic) {
                mAudioPath = mTemplate.getDefaultAudio();
            }

            // The native handles of the added tracks are collected for nSetAudioTracks.
            long[] tracksArray = new long[mAudioTracks.size()];
            int i = 0;
            for (AudioTrack audioTrack : mAudioTracks) {
                tracksArray[i++] = audioTrack.mNativeAudioTrack;
            }

            // prepare runs before nativeInitRender, which receives the muxer's native handle.
            mMuxer.prepare();

            // Divided by 1000 twice before the native call; here it is always 0, so 0f is passed.
            long contentStartTime = 0;

            mRender = SXVideo.shared().nativeInitRender(mTemplate.getRenderContext(), mVideoEncoder.getSurface(), mUpdater,
                    mAudioEncoder, mAudioPath, contentStartTime / 1000f / 1000f,
                    mTemplate.getOutputWidth(), mTemplate.getOutputHeight(), mTemplate.frameRate(),
                    mTemplate.shouldDeleteConfig(), mTemplate.getDrawTextCacheDir(), mMusicFitVideo,
                    mMuxer.getFFMxuer(), mTemplate, mTemplate.isKeepAssetAudio());

            Timber.d("audio path: " + mAudioPath);

            SXVideo.nSetAudioTracks(mTemplate.getRenderContext(), tracksArray);
            // Setting this before the native start lets cancel on another thread reach
            // nativeCancelRender; awaitEncode then holds run until the muxer finishes.
            mRending = true;
            SXVideo.shared().nativeStartRender(mRender);
            mMuxer.awaitEncode();

            long b = System.currentTimeMillis();
            Timber.d("render duration：" + (b - a) + "ms");

        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
            Timber.e(e);
        } finally {
            // The finally block also runs on the early return for unsupported audio, when
            // mVideoEncoder is still null.
            mRending = false;
            if (mVideoEncoder != null) {
                mVideoEncoder.release();
            }
            if (mAudioEncoder != null) {
                mAudioEncoder.release();
            }
        }

        if (!canceled) {
            // MediaCodec.CodecException exists only from API 21, hence the version test. Success
            // sends an empty message, and failure sends the full stack trace.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && exception instanceof MediaCodec.CodecException) {
                mErrorCode = CODEC_ERROR;
            } else if (exception != null) {
                mErrorCode = UNKNOWN_ERROR;
            }
            notifyUiResult(exception == null, exception == null ? "" : getExceptionStackTrace(exception));
        } else {
            // On cancel, the partial MP4 is removed and no result reaches the UI.
            File file = new File(mOutputFile);
            if (file.exists()) {
                file.delete();
            }
        }
        // Status sent is 1 only for a finished render with no exception, otherwise 2.
        if (!TextUtils.isEmpty(orderSn)) {
            sendResultToServer(!canceled && exception == null);
        }
    }

    /**
     * Returns the full printed stack trace as one string for the UI failure message.
     */
    private String getExceptionStackTrace(Exception e) {
        StringWriter outError = new StringWriter();
        PrintWriter printWriter = new PrintWriter(outError);
        e.printStackTrace(printWriter);
        String errorStr = outError.toString();
        printWriter.close();
        return errorStr;
    }

    /**
     * optional, default = 0.25f
     * <p>
     * 生成文件的码率因子，默认为 0.25f。
     */
    public void setBitrateFactor(float bitsPerPixel) {
        mBitsPerPixel = bitsPerPixel;
    }

    /**
     * optional
     * <p>
     * 生成文件的码率。
     */
    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /**
     * optional, default = 8
     * 生成文件的 I 帧间隔
     */
    public void setIFrameInterval(int interval) {
        mInterval = interval;
    }

    /**
     * optional, 是否给没有背景音乐的模板选默认背景音乐，默认为 true。
     */
    public void setAddDefaultMusic(boolean add) {
        mAddDefaultMusic = add;
    }

    /**
     * optional
     * <p>
     * 设置视频的 Codec 质量配置
     */
    public void setProfile(SXMediaVideoEncoder.Profile profile) {
        mProfile = profile;
    }

    /**
     * 开启高质量渲染，默认不开启
     */
    public void enableHighQuality() {
        mEnableHighQuality = true;
    }

    /**
     * Each call starts a new thread named "render" that runs run.
     */
    public void start() {
        new Thread(this, "render").start();
    }

    public void cancel() {
        // The error code and UI notice are set at once. Without an active native render, run sees
        // the flag at its next check.
        mErrorCode = CANCELLED;
        notifyUiCancel();
        canceled = true;
        if (mRending) {
            SXVideo.shared().nativeCancelRender(mRender);
        }
    }

    public void addAudioTrack(AudioTrack track) {
        mAudioTracks.add(track);
    }

    public void removeAudioTrack(AudioTrack track) {
        mAudioTracks.remove(track);
    }

    /**
     * 背景音乐是否对齐视频长度(默认为 true)
     */
    public void setMusicFitVideoDuration(boolean musicFitVideo) {
        mMusicFitVideo = musicFitVideo;
    }

    private void sendResultToServer(boolean success) {
        try {
            // The body looks like {"order_sn": ..., "status": 1}; the confirm response is ignored.
            String body = new JSONObject()
                    .put("order_sn", orderSn)
                    .put("status", success ? 1 : 2)
                    .toString();
            request("render/charge/cpt/confirm", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries three hosts in turn, moving to the next only when the previous returned null; returns
     * null if all three fail.
     */
    static String request(String uri, String body) {
        String result = doRequest("https://api.render.example/" + uri, body);
        if (result == null) {
            result = doRequest("https://api0.render.example/" + uri, body);
        }
        if (result == null) {
            result = doRequest("https://api1.render.example/" + uri, body);
        }
        return result;
    }

    /**
     * Posts the JSON body with 10-second timeouts, plus an Authorization header that License
     * derives from the body. Returns the response with "\n" after each line only on HTTP 200; any
     * other status or an IO error gives null.
     */
    private static String doRequest(String url, String body) {
        HttpsURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            URL mURL = new URL(url);
            connection = (HttpsURLConnection) mURL.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Authorization", License.instance()._getToken(body));
            connection.setRequestProperty("User-Bundle", License.instance()._getUserBundle());

            outputStream = connection.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.write(body.getBytes());
            dataOutputStream.flush();
            dataOutputStream.close();
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                StringBuilder response = new StringBuilder();
                inputStream = connection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader mBufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = mBufferedReader.readLine()) != null) {
                    response.append(line).append("\n");
                }
                mBufferedReader.close();

                return response.toString();
            }
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            // The streams and the connection are closed here whichever way the try block ended.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
