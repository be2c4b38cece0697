/*
 * Writes the video track of a file into a new file with its frames in reverse order. reverseVideo
 * reads the presentation time of every sample, sets up an encoder feeding a muxer, and points a
 * decoder at the encoder's input surface. It then walks the times backwards, decoding each target
 * frame and rendering it with a mirrored timestamp. Finally it ends the encoder input and waits
 * for the muxer.
 */
package com.quaveren.sxedit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频倒放：把视频轨的帧按相反顺序编码到输出文件。
 */
public class SXReverseCompositor {

    /**
     * Each frame, from the last to the first, is decoded again from the sync frame before it and
     * drawn into the encoder's input surface with its mirrored time; the others decoded on the way
     * are dropped. The call blocks until the muxer has finished the output file.
     */
    public static void reverseVideo(String in, String out) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(in);
        MediaFormat format = null;
        // Stops at the first track whose MIME type starts with video/; only that track is
        // selected, so advance walks its samples alone.
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
            }
        }
        if (format == null) {
            throw new IOException("no video track: " + in);
        }
        List<Long> times = new ArrayList<>();
        do {
            times.add(extractor.getSampleTime());
        } while (extractor.advance());
        // Samples come in decode order, which can differ from display order when frames are
        // reordered, so the times are sorted; the largest is the last display time.
        Collections.sort(times);
        long last = times.get(times.size() - 1);

        // Falls back to 30 frames per second when the format gives no rate.
        int fps = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
        Encoder encoder = new Encoder();
        encoder.prepareEncoder(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), fps);
        Muxer muxer = new Muxer(out);
        encoder.setMuxer(muxer);
        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        // Decoded frames are rendered straight into the encoder's input surface.
        decoder.configure(format, encoder.getInputSurface(), null, 0);
        decoder.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int k = times.size() - 1; k >= 0; k--) {
            long target = times.get(k);
            extractor.seekTo(target, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // flush drops frames still held in the decoder from the previous seek.
            decoder.flush();
            boolean inputDone = false;
            boolean found = false;
            while (!found) {
                int input = inputDone ? -1 : decoder.dequeueInputBuffer(10000);
                if (input >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(input), 0);
                    inputDone = size < 0;
                    // When the extractor runs out, an empty end-of-stream buffer is queued once;
                    // after that only output is polled.
                    decoder.queueInputBuffer(input, 0, Math.max(size, 0), inputDone ? 0 : extractor.getSampleTime(),
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    extractor.advance();
                }
                int output = decoder.dequeueOutputBuffer(info, 10000);
                if (output >= 0) {
                    // The first output at or past the target is the wanted frame; end of stream
                    // also ends the search.
                    found = info.presentationTimeUs >= target || (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (found && info.size != 0) {
                        // Renders the frame with its mirrored time, converted from microseconds to
                        // nanoseconds; e.g. with times 0, 33333 and 66666 us, the frame at 66666
                        // is shown at 0 and the frame at 0 at 66666 us.
                        decoder.releaseOutputBuffer(output, (last - target) * 1000);
                    } else {
                        decoder.releaseOutputBuffer(output, false);
                    }
                }
            }
        }
        decoder.stop();
        decoder.release();
        extractor.release();
        // Signalled only after the decoder is stopped, so no frame reaches the surface after end
        // of input.
        encoder.signalEndOfInputStream();
        muxer.awaitRelease();
    }
}
