// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXRenderTrack natives (keyframes, transition).
package standin.sxedit;

import com.quaveren.sxedit.SXRenderTrack;
import com.quaveren.sxedit.SXRenderTrack.SXKeyframeData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

import static standin.sxedit.EditEngine.*;

@Implements(value = SXRenderTrack.class, isInAndroidSdk = false)
public class ShadowSXRenderTrack {
    @Implementation
    protected static boolean nAddKeyframeData(long c, int o, String i, int type, long ms, float[] values, int interpolator) {
        return q(() -> addKey(track(c, i), type, ms, values, interpolator));
    }
    @Implementation
    protected static boolean nSetKeyframeInterpolator(long c, int o, String i, int type, long ms, int interpolator) {
        return q(() -> { float[] v = keys(track(c, i), type).get(ms); if (v != null) v[0] = interpolator; return v != null; });
    }
    @Implementation protected static void nRemoveKeyframeData(long c, int o, String i, int type, long ms) { u(() -> keys(track(c, i), type).remove(ms)); }
    @Implementation protected static int nGetKeyframeSize(long c, int o, String i, int type) { return q(() -> keys(track(c, i), type).size()); }
    @Implementation protected static void nClearKeyframes(long c, int o, String i, int type) { u(() -> keys(track(c, i), type).clear()); }
    @Implementation
    protected static void nGetKeyframes(long c, int o, String i, int type, HashMap<Long, SXKeyframeData> map, Class<SXKeyframeData> cls) {
        u(() -> fillKeys(track(c, i), type, map));
    }

    @Implementation
    protected static boolean nSetTransition(long c, int o, String i, String name, double d) {
        return q(() -> { Track t = track(c, i); t.transition = newRes(name, 10); t.transitionDur = d; return t.owner != null; });
    }
    @Implementation protected static void nSetTransitionDuration(long c, int o, String i, double d) { u(() -> track(c, i).transitionDur = d); }
    @Implementation protected static double nTransitionDuration(long c, int o, String i) { return q(() -> track(c, i).transitionDur); }
    @Implementation protected static void nRemoveTransition(long c, int o, String i) { u(() -> { track(c, i).transition = null; track(c, i).transitionDur = 0; }); }
    @Implementation protected static boolean nHasTransition(long c, int o, String i) { return q(() -> track(c, i).transition != null); }
    @Implementation protected static long nTransitionResource(long c, int o, String i) { return q(() -> reg(track(c, i).transition)); }
}
