/*
 * Encodes PCM chunks into mono AAC-LC at 44.1 kHz and 128 kbps and writes the encoded samples to
 * the shared `SXMediaMuxer`. The mode is chosen by `asyncMod()`. In async mode, `MediaCodec`
 * callbacks supply buffer indices: free input buffers are paired with queued caller chunks in
 * `tryEncodeAudio` under `mEncodeLock`. Output buffers are muxed under `mMuxLock`, or held until
 * the muxer starts and `muxPendingBuffers` replays them. In sync mode, `writeNewAudioFrame` drains
 * the encoder and polls for an input buffer itself. Timestamps come from the count of submitted
 * chunks, and end of stream or a codec error sets `mAudioEncoderDone` and wakes threads waiting on
 * the muxer.
 */
package com.quaveren.sxvideoengine;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.quaveren.sxvideoengine.log.Timber;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class SXMediaAudioEncoder extends SXMediaEncoder {
    private static final boolean DEBUG = true;
    private static final String TAG = "SXMediaAudioEncoder";

    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 128000;

    /**
     * Each submitted chunk is counted as this many samples when `getPTSUs` builds timestamps.
     */
    public static final int SAMPLES_PER_FRAME = 1024;    // AAC samples per frame

    /**
     * Incremented once per chunk handed to the codec; it is the only input to the timestamps.
     */
    private long mCurrentSampleIndex = 0;
    private final Object mEncodeLock = new Object();
    private final Object mMuxLock = new Object();

    private LinkedList<Integer> mPendingAudioEncoderInputBufferIndices = new LinkedList<>();
    /**
     * This list and `mPendingAudioEncoderOutputBufferInfos` are appended and polled together, so
     * equal positions describe the same output buffer.
     */
    private LinkedList<Integer> mPendingAudioEncoderOutputBufferIndices = new LinkedList<>();
    private LinkedList<MediaCodec.BufferInfo> mPendingAudioEncoderOutputBufferInfos = new LinkedList<>();

    /**
     * This list and `mPendingWriteFinish` are appended together, so each chunk stays paired with
     * its end-of-stream flag.
     */
    private LinkedList<byte[]> mPendingWriteBytes = new LinkedList<>();
    private LinkedList<Boolean> mPendingWriteFinish = new LinkedList<>();

    /**
     * Set when the EOS output is muxed or the codec reports an error; it is exposed through
     * `encoderDone`.
     */
    private boolean mAudioEncoderDone;

    public SXMediaAudioEncoder(SXMediaMuxer muxer, DVMediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        if (DEBUG) Timber.i("prepare:");
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;
        final MediaCodecInfo audioCodecInfo = selectAudioCodec(MIME_TYPE);
        // Without a matching encoder the method returns before `mIsPrepared` is set, so
        // `writeNewAudioFrame` ignores all later input.
        if (audioCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }
        mMediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        mMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        if (DEBUG) Timber.i("format: " + mMediaFormat);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        if (DEBUG) {
            try {
                Timber.i("selected codec: " + mMediaCodec.getCodecInfo().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // `MediaCodec` requires the callback to be set before `configure` for asynchronous
        // operation.
        if (asyncMod()) {
            setEncoderCallback();
        }
        mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        if (DEBUG) Timber.i("prepare finishing");
        if (mListener != null) {
            try {
                mListener.onPrepared(this);
            } catch (final Exception e) {
                Log.e(TAG, "prepare:", e);
            }
        }
        // Set last, so input arriving during setup is dropped rather than sent to an unstarted
        // codec.
        mIsPrepared = true;
    }

    private void setEncoderCallback() {
        mMediaCodec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
                // Runs on the codec's callback thread; the free index waits here until a caller
                // chunk is available to pair with it.
                synchronized (mEncodeLock) {
                    mPendingAudioEncoderInputBufferIndices.add(index);
                    tryEncodeAudio();
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {
                synchronized (mMuxLock) {
                    muxAudio(index, bufferInfo);
                }
            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                Log.e(TAG, "audio encoder error", e);
                // On error, the encoder is marked done and threads waiting on the muxer monitor
                // are woken, so they do not wait for an EOS that will not come.
                synchronized (mWeakMuxer.get()) {
                    mAudioEncoderDone = true;
                    mWeakMuxer.get().notifyAll();
                }
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
                final MediaFormat format = mediaCodec.getOutputFormat();
                final SXMediaMuxer muxer = mWeakMuxer.get();
                // The track is added and the muxer started only once the codec reports its real
                // output format.
                mTrackIndex = muxer.addTrack(format);
                muxer.start();
            }
        });
    }

    private void tryEncodeAudio() {
        if (mIsEOS) {
            Timber.w("tryEncodeAudio after EOS");
        }
        // An encode needs both a free input buffer and a pending chunk; if either is missing, the
        // next call from the other side retries.
        if ((mPendingAudioEncoderInputBufferIndices.size() == 0) || (mPendingWriteBytes.size() == 0)) {
            return;
        }
        // The flag and the bytes are polled together to keep the two parallel queues aligned.
        final Boolean isEos = mPendingWriteFinish.poll();
        final byte[] writeBytes = mPendingWriteBytes.poll();
        if (isEos == null) {
            Timber.e("tryEncodeAudio: finish = null");
            return;
        }
        final Integer encoderIndex = mPendingAudioEncoderInputBufferIndices.poll();
        if (encoderIndex == null) {
            Timber.e("tryEncodeAudio: encoderIndex = null");
            return;
        }

        final ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(encoderIndex);
        if (writeBytes != null) {
            inputBuffer.put(writeBytes);
        }
        // The EOS buffer is queued with size 0, so any bytes put into it are not encoded.
        if (isEos) {
            Timber.i("send BUFFER_FLAG_END_OF_STREAM");
            mMediaCodec.queueInputBuffer(encoderIndex, 0, 0, getPTSUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            mMediaCodec.queueInputBuffer(encoderIndex, 0, writeBytes.length, getPTSUs(), 0);
        }
        mCurrentSampleIndex++;
    }

    private void savePcm(byte[] writeBytes, long mCurrentSampleIndex) {
        // Writes the raw chunk to a file named after its sample index; a null chunk is skipped.
        if (writeBytes == null) {
            return;
        }
        try {
            DataOutputStream outputStream = new DataOutputStream(new FileOutputStream("/sdcard/test/pcm/" + mCurrentSampleIndex + ".pcm"));
            outputStream.write(writeBytes);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void savePcmToInt(byte[] writeBytes, long mCurrentSampleIndex) {
        try {
            PrintWriter writer = new PrintWriter("/sdcard/test/pcm/i" + mCurrentSampleIndex + ".pcm");
            int data = 0;
            StringBuilder builder = new StringBuilder();
            // Each byte pair is read little-endian as a signed 16-bit value, e.g. 0x34, 0x12 gives
            // 0x1234 = 4660, written one per line.
            for (int i = 0; i < writeBytes.length; i += 2) {
                data |= writeBytes[i] & 0xFF;
                data |= (writeBytes[i + 1] & 0xFF) << 8;
                short result = (short) data;
                builder.append(result);
                data = 0;
                builder.append('\n');
            }
            writer.print(builder.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void muxAudio(int outputBufferIndex, MediaCodec.BufferInfo bufferInfo) {
        if (mIsEOS) {
            Timber.e("muxAudio after EOS");
            return;
        }
        // Until the muxer has started, outputs are only recorded; `muxPendingBuffers` writes them
        // later in the same order.
        if (!mMuxerStarted) {
            mPendingAudioEncoderOutputBufferIndices.add(outputBufferIndex);
            mPendingAudioEncoderOutputBufferInfos.add(bufferInfo);
            return;
        }
        final ByteBuffer encodedData = mMediaCodec.getOutputBuffer(outputBufferIndex);
        // Codec-config buffers are written as samples and released without checking for EOS.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mWeakMuxer.get().writeSample(mTrackIndex, encodedData, bufferInfo);
            mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            return;
        }

        // Empty buffers are released without being written.
        if (bufferInfo.size != 0) {
            mWeakMuxer.get().writeSample(mTrackIndex, encodedData, bufferInfo);
        }
        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
        // EOS marks the encoder done and wakes threads waiting on the muxer monitor.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            // when EOS come.
            mIsEOS = true;
            if (DEBUG) Timber.i("audio encoder: EOS");
            synchronized (mWeakMuxer.get()) {
                mAudioEncoderDone = true;
                mWeakMuxer.get().notifyAll();
            }
        }
    }

    @Override
    protected void newFrameEncoded() {

    }

    @Override
    protected void muxPendingBuffers() {
        synchronized (mMuxLock) {
            // The flag is set under `mMuxLock` before the replay, so callbacks arriving meanwhile
            // wait and then mux directly in order.
            mMuxerStarted = true;
            while (true) {
                final MediaCodec.BufferInfo bufferInfo = mPendingAudioEncoderOutputBufferInfos.poll();
                if (bufferInfo == null) {
                    return;
                }
                // The two lists are kept the same length, so this poll is non-null whenever the
                // info poll was.
                final int outputBufferIndex = mPendingAudioEncoderOutputBufferIndices.poll();
                muxAudio(outputBufferIndex, bufferInfo);
            }
        }
    }

    @Override
    public boolean encoderDone() {
        return mAudioEncoderDone;
    }

    /**
     * Method to set byte array to the MediaCodec encoder
     *
     * @param buffer PCM data, may be null at EOS
     * @param isEos  true to signal the end of the stream
     */
    public void writeNewAudioFrame(final byte[] buffer, final boolean isEos) {
        // Input is silently dropped until `prepare` has finished.
        if (!mIsPrepared) {
            return;
        }
        if (asyncMod()) {
            // In async mode the chunk is queued and an encode is tried at once; otherwise the next
            // input-buffer callback picks it up.
            synchronized (mEncodeLock) {
                mPendingWriteBytes.add(buffer);
                mPendingWriteFinish.add(isEos);
                tryEncodeAudio();
            }
        } else {
            // Sync mode drains pending output first, then retries `dequeueInputBuffer` with a 100
            // µs timeout until a buffer frees or `mIsPrepared` is cleared.
            drain();
            // get MediaCodec input buffers
            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            while (mIsPrepared) {
                int inputBufferIndex = mMediaCodec.dequeueInputBuffer(100);
                if (inputBufferIndex != -1) {
                    final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    if (buffer != null) {
                        inputBuffer.put(buffer);
                    }
                    if (isEos) {
                        mIsEOS = true;
                        Log.e(TAG, "send BUFFER_FLAG_END_OF_STREAM");
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, getPTSUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, buffer.length, getPTSUs(), 0);
                    }
                    break;
                }
            }
            mCurrentSampleIndex++;
        }
    }

    @Override
    protected long getPTSUs() {
        // Chunk index × 1024 / 44100 seconds in microseconds, e.g. index 43 gives 43 × 1024 /
        // 44100 × 1e6 ≈ 998458 µs, about 23220 µs per chunk.
        return (long) (mCurrentSampleIndex * (float) SAMPLES_PER_FRAME / (float) SAMPLE_RATE * 1000000f);

    }

    /**
     * select the first codec that match a specific MIME type
     *
     * @param mimeType
     * @return null if no codec matched
     */
    @SuppressWarnings("deprecation")
    private static final MediaCodecInfo selectAudioCodec(final String mimeType) {
        // Scans codecs in list order and returns the first encoder whose supported types match
        // ignoring case; the labelled break leaves both loops at once.
        if (DEBUG) Log.v(TAG, "selectAudioCodec:");

        MediaCodecInfo result = null;
        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        LOOP:
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {    // skip decoders
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                Log.i(TAG, "supportedType:" + codecInfo.getName() + ",MIME=" + types[j]);
                if (types[j].equalsIgnoreCase(mimeType)) {
                    result = codecInfo;
                    break LOOP;
                }
            }
        }
        return result;
    }
}
