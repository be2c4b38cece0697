// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): Muxer natives, on android.media.MediaMuxer.
package standin.sxedit;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import static standin.sxedit.EditEngine.*;

/**
 * Muxer natives run on EditEngine; extra data becomes a codec-config sample at time zero.
 */
@Implements(className = "com.quaveren.sxedit.Muxer", isInAndroidSdk = false)
public class ShadowMuxer {
    @Implementation protected static long nInitMuxer(String path) { return q(() -> newMuxer(path)); }
    @Implementation protected static void nAddVideoTrack(long m, int width, int height) { u(() -> addVideoTrack(m, width, height)); }
    @Implementation protected static void nSetVideoExtraData(long m, ByteBuffer b, int size) { u(() -> writeSample(m, b, size, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0)); }
    @Implementation
    protected static void nWriteVideoFrame(long m, ByteBuffer b, int size, boolean keyFrame, long time) {
        u(() -> writeSample(m, b, size, keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0, time));
    }
    @Implementation protected static void nRelease(long m) { u(() -> releaseMuxer(m)); }
}
