// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXMediaTrack natives.
package standin.sxedit;

import com.quaveren.sxedit.SXMediaTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

@Implements(value = SXMediaTrack.class, isInAndroidSdk = false)
public class ShadowSXMediaTrack {
    @Implementation protected static boolean nIsStaticImage(long c, int o, String i) { return q(() -> track(c, i).res != null && track(c, i).res.ftype == 4); }
    @Implementation protected static void nSetSpeed(long c, int o, String i, double s) { u(() -> setSpeed(track(c, i), s)); }
    @Implementation protected static double nSpeed(long c, int o, String i) { return q(() -> track(c, i).speed); }
    @Implementation protected static void nSetSpeedByCurve(long c, int o, String i, long shape, double d) { u(() -> setSpeedCurve(track(c, i), shape)); }
    @Implementation protected static long nResource(long c, int o, String i) { return q(() -> reg(track(c, i).res)); }
    @Implementation
    protected static void nSetCropData(long c, int o, String i, int w, int h, float[] data) {
        u(() -> { float[] crop = new float[data.length + 2]; crop[0] = w; crop[1] = h; System.arraycopy(data, 0, crop, 2, data.length); track(c, i).crop = crop; });
    }
    /** The track keeps its own copy of the shape; 0 clears the mask. */
    @Implementation protected static void nSetMaskShape(long c, int o, String i, long s) { u(() -> track(c, i).mask = s == 0 ? null : copyOf(shape(s), Shape.class)); }
    @Implementation protected static long nMaskShape(long c, int o, String i) { return q(() -> reg(track(c, i).mask)); }
    @Implementation protected static void nRemoveMaskShape(long c, int o, String i) { u(() -> track(c, i).mask = null); }
    @Implementation protected static boolean nIsInverseMaskShape(long c, int o, String i) { return q(() -> track(c, i).inverse); }
    @Implementation protected static void nSetInverseMaskShape(long c, int o, String i, boolean v) { u(() -> track(c, i).inverse = v); }
    /** The SXBlendMode value, kept on the track (and in its JSON). */
    @Implementation protected static void nSetBlendMode(long c, int o, String i, int mode) { u(() -> track(c, i).blend = mode); }
    @Implementation protected static int nBlendMode(long c, int o, String i) { return q(() -> track(c, i).blend); }
}
