// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXEffect natives, on the effect handle.
package standin.sxedit;

import com.quaveren.sxedit.SXEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

@Implements(value = SXEffect.class, isInAndroidSdk = false)
public class ShadowSXEffect {
    @Implementation protected static long nGetNativeEffect(long c, String track, String effect, int kind) { return q(() -> nativeEffect(c, effect, kind)); }
    @Implementation protected static String nGetEffectId(long e) { return q(() -> id(e)); }
    @Implementation protected static double nStartTime(long e) { return q(() -> fx(e).start); }
    @Implementation protected static void nSetStartTime(long e, double t) { u(() -> fx(e).start = t); }
    @Implementation protected static double nDuration(long e) { return q(() -> fx(e).dur); }
    @Implementation protected static void nSetDuration(long e, double t) { u(() -> fx(e).dur = t); }
    @Implementation protected static void nSetDurationOfOneCycle(long e, double t) { u(() -> fx(e).cycle = t); }
    @Implementation protected static double nDurationOfOneCycle(long e) { return q(() -> fx(e).cycle); }
    @Implementation protected static int nFollowType(long e) { return q(() -> fx(e).follow); }
    @Implementation protected static void nSetFollowType(long e, int f) { u(() -> fx(e).follow = f); }
    @Implementation protected static float nFilterGetAlpha(long e) { return q(() -> fx(e).alpha); }
    @Implementation protected static void nFilterSetAlpha(long e, float a) { u(() -> fx(e).alpha = a); }
    @Implementation protected static boolean nSetFilterResource(long e, long r) { return setRes(e, r); }
    @Implementation protected static long nFilterResource(long e) { return q(() -> reg(fx(e).res)); }
    @Implementation protected static boolean nSetVideoEffectResource(long e, long r) { return setRes(e, r); }
    @Implementation protected static long nVideoEffectResource(long e) { return q(() -> reg(fx(e).res)); }
    @Implementation protected static boolean nSetAnimationResource(long e, long r) { return setRes(e, r); }
    @Implementation protected static long nAnimationResource(long e) { return q(() -> reg(fx(e).res)); }
    @Implementation protected static boolean nSetTrackAnimationResource(long e, long r) { return setRes(e, r); }
    @Implementation protected static long nTrackAnimationResource(long e) { return q(() -> reg(fx(e).res)); }
    @Implementation protected static boolean nSetTextAnimationResource(long e, long r) { return setRes(e, r); }
    @Implementation protected static long nTextAnimationResource(long e) { return q(() -> reg(fx(e).res)); }

    static boolean setRes(long e, long r) { return q(() -> { Effect f = fx(e); f.res = res(r); return f.h > 0; }); }
}
