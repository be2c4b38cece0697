// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): the encoder's input surface, through which the engine's frames reach Robolectric's MediaCodec.
package standin.sxedit;

import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's codec has no input surface and ignores the end of input. Here a frame drawn by
 * the engine into the surface, and the end of input, are queued as input buffers of the codec;
 * its (copying) output then reaches sxedit's Encoder callback as on a device. As on a device, an
 * encoder fed by a surface announces its output format with its first output, not at start.
 */
@Implements(MediaCodec.class)
public class ShadowInputSurfaceCodec extends ShadowMediaCodec {
    static final Map<Surface, ShadowInputSurfaceCodec> surfaces = Collections.synchronizedMap(new WeakHashMap<>());
    @RealObject MediaCodec codec;
    private boolean surfaceInput;
    private Object heldFormat;

    @Implementation
    protected Surface createInputSurface() {
        // Unlike MediaCodec, which throws IllegalStateException unless the codec is configured and
        // not yet started, this stub hands out a surface in any state and does not check either.
        Surface surface = new Surface();
        surfaces.put(surface, this);
        surfaceInput = true;
        return surface;
    }

    /** Callback events: 2 is an output buffer, 4 the output format. */
    @Implementation
    protected synchronized void postEventFromNative(int what, int arg1, int arg2, Object obj) {
        if (surfaceInput && arg1 == 4) {
            heldFormat = obj;
            return;
        }
        if (heldFormat != null && arg1 == 2) {
            reflector(CodecReflector.class, codec).postEventFromNative(what, 4, 0, heldFormat);
            heldFormat = null;
        }
        reflector(CodecReflector.class, codec).postEventFromNative(what, arg1, arg2, obj);
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(new byte[0], 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    static void queue(Surface surface, byte[] frame, long timeUs, int flags) {
        ShadowInputSurfaceCodec c = surface == null ? null : surfaces.get(surface);
        if (c != null) c.queue(frame, timeUs, flags);
    }

    /** Waits for an input buffer the codec has handed out (the Encoder takes none itself). */
    void queue(byte[] frame, long timeUs, int flags) {
        List<Integer> free = ReflectionHelpers.getField(this, "inputBuffersPendingQueuing");
        while (free.isEmpty()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
        int index = free.get(0);
        codec.getInputBuffer(index).put(frame);
        codec.queueInputBuffer(index, 0, frame.length, timeUs, flags);
    }

    @ForType(MediaCodec.class)
    interface CodecReflector {
        @Direct
        void postEventFromNative(int what, int arg1, int arg2, Object obj);
    }
}
