// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXShape natives, the engine's paths by handle.
package standin.sxedit;

import android.graphics.Path;

import com.quaveren.sxedit.SXShape;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

@Implements(value = SXShape.class, isInAndroidSdk = false)
public class ShadowSXShape {
    @Implementation protected static long nCreateShape() { return q(() -> reg(new Shape())); }
    @Implementation protected static void nMoveTo(long s, float x, float y) { u(() -> op(s, 0, x, y)); }
    @Implementation protected static void nLineTo(long s, float x, float y) { u(() -> op(s, 1, x, y)); }
    @Implementation
    protected static void nBezierTo(long s, float x1, float y1, float x2, float y2, float x, float y) {
        u(() -> op(s, 2, x1, y1, x2, y2, x, y));
    }
    @Implementation protected static void nRect(long s, float x, float y, float w, float h) { u(() -> rect(s, x, y, w, h)); }
    @Implementation protected static void nCircle(long s, float cx, float cy, float r) { u(() -> circle(s, cx, cy, r)); }
    @Implementation protected static void nClosePath(long s) { u(() -> op(s, 3)); }
    @Implementation protected static void nClear(long s) { u(() -> shape(s).ops.clear()); }
    @Implementation protected static void nTransform(long s, float[] m) { u(() -> transform(s, m)); }
    /** A new Path each call, so callers may transform it. */
    @Implementation protected static Path nPath(long s) { return q(() -> path(s)); }
}
