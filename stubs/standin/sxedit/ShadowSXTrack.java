// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXTrack natives (timing, transform, effect lists, text).
package standin.sxedit;

import com.quaveren.sxedit.SXTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

/** Effect kinds are SXEffectType ordinals: 3 text animation, 4 filter, 5 animation, 6 video effect, 7 track animation, 8 generic. */
@Implements(value = SXTrack.class, isInAndroidSdk = false)
public class ShadowSXTrack {
    @Implementation protected static String nTrackId(long t) { return q(() -> id(t)); }
    @Implementation protected static int nType(long t) { return q(() -> get(t, Track.class, new Track()).type); }
    @Implementation protected static boolean nIsValid(long c, int o, String i) { return q(() -> man(c).ids.get(i) instanceof Track); }
    @Implementation protected static String nGroupId(long c, int o, String i) { return q(() -> track(c, i).group); }
    @Implementation protected static int[] nTrackSize(long c, int o, String i) { return q(() -> size(track(c, i))); }
    @Implementation protected static double nDisplayTime(long c, int o, String i) { return q(() -> display(track(c, i))); }
    @Implementation protected static double nStartTime(long c, int o, String i) { return q(() -> track(c, i).start); }
    @Implementation protected static double nOffsetTime(long c, int o, String i) { return q(() -> track(c, i).off); }
    @Implementation protected static double nDuration(long c, int o, String i) { return q(() -> track(c, i).dur); }
    @Implementation protected static void nMoveToTime(long c, int o, String i, double t) { u(() -> track(c, i).start = t - track(c, i).off); }
    @Implementation protected static void nSetOffsetTime(long c, int o, String i, double t) { u(() -> track(c, i).off = t); }
    @Implementation protected static void nSetDuration(long c, int o, String i, double t) { u(() -> track(c, i).dur = t); }

    @Implementation protected static float[] nTransform(long c, int o, String i) { return q(() -> transform(track(c, i))); }
    @Implementation protected static void nSetScale(long c, int o, String i, float x, float y) { u(() -> track(c, i).scale = new float[]{x, y}); }
    @Implementation protected static float[] nScale(long c, int o, String i) { return q(() -> track(c, i).scale.clone()); }
    @Implementation protected static void nSetPosition(long c, int o, String i, float[] p) { u(() -> track(c, i).pos = p.clone()); }
    @Implementation protected static float[] nPosition(long c, int o, String i) { return q(() -> track(c, i).pos.clone()); }
    @Implementation protected static void nSetRotation(long c, int o, String i, float r) { u(() -> track(c, i).rot = r); }
    @Implementation protected static float nRotation(long c, int o, String i) { return q(() -> track(c, i).rot); }
    @Implementation protected static void nSetOpacity(long c, int o, String i, float v) { u(() -> track(c, i).opacity = v); }
    @Implementation protected static float nOpacity(long c, int o, String i) { return q(() -> track(c, i).opacity); }
    @Implementation protected static void nSetHorizontalFlip(long c, int o, String i, boolean f) { u(() -> track(c, i).hflip = f); }
    @Implementation protected static boolean nHorizontalFlip(long c, int o, String i) { return q(() -> track(c, i).hflip); }
    @Implementation protected static void nSetVerticalFlip(long c, int o, String i, boolean f) { u(() -> track(c, i).vflip = f); }
    @Implementation protected static boolean nVerticalFlip(long c, int o, String i) { return q(() -> track(c, i).vflip); }
    @Implementation protected static void nFitToComposite(long c, int o, String i, boolean fill, int margin) { u(() -> fit(track(c, i), fill, margin)); }

    @Implementation protected static int nNumFilters(long c, int o, String i) { return q(() -> fxList(track(c, i), 4).size()); }
    @Implementation protected static long[] nGetFilters(long c, int o, String i) { return q(() -> fxHandles(track(c, i), 4)); }
    @Implementation protected static long nAddFilter(long c, int o, String i, String n, double d, int at) { return q(() -> addFx(track(c, i), 4, n, -1, d, at)); }
    @Implementation protected static long nAddFilterByCopy(long c, int o, String i, long e, int at) { return q(() -> copyFx(track(c, i), e, at)); }
    @Implementation protected static boolean nRemoveFilter(long c, int o, String i, String n) { return q(() -> removeFx(track(c, i), 4, n)); }
    @Implementation protected static long nGetFilter(long c, int o, String i, String n) { return q(() -> reg(findFx(track(c, i), 4, n))); }
    @Implementation protected static int nNumVideoEffects(long c, int o, String i) { return q(() -> fxList(track(c, i), 6).size()); }
    @Implementation protected static long[] nGetVideoEffects(long c, int o, String i) { return q(() -> fxHandles(track(c, i), 6)); }
    @Implementation protected static long nAddVideoEffect(long c, int o, String i, String n, double d, int at) { return q(() -> addFx(track(c, i), 6, n, -1, d, at)); }
    @Implementation protected static long nAddVideoEffectByCopy(long c, int o, String i, long e, int at) { return q(() -> copyFx(track(c, i), e, at)); }
    @Implementation protected static boolean nRemoveVideoEffect(long c, int o, String i, String n) { return q(() -> removeFx(track(c, i), 6, n)); }
    @Implementation protected static long nGetVideoEffect(long c, int o, String i, String n) { return q(() -> reg(findFx(track(c, i), 6, n))); }
    @Implementation protected static int nNumTrackAnimations(long c, int o, String i) { return q(() -> fxList(track(c, i), 7).size()); }
    @Implementation protected static long[] nGetTrackAnimations(long c, int o, String i) { return q(() -> fxHandles(track(c, i), 7)); }
    @Implementation protected static long nAddTrackAnimation(long c, int o, String i, String n, double d, int at) { return q(() -> addFx(track(c, i), 7, n, -1, d, at)); }
    @Implementation protected static long nAddTrackAnimationByCopy(long c, int o, String i, long e, int at) { return q(() -> copyFx(track(c, i), e, at)); }
    @Implementation protected static boolean nRemoveTrackAnimation(long c, int o, String i, String n) { return q(() -> removeFx(track(c, i), 7, n)); }
    @Implementation protected static long nGetTrackAnimation(long c, int o, String i, String n) { return q(() -> reg(findFx(track(c, i), 7, n))); }
    @Implementation protected static int nNumAnimations(long c, int o, String i) { return q(() -> fxList(track(c, i), 5).size()); }
    @Implementation protected static long[] nGetAnimations(long c, int o, String i) { return q(() -> fxHandles(track(c, i), 5)); }
    @Implementation protected static long nAddAnimation(long c, int o, String i, String n, double d, int at) { return q(() -> addFx(track(c, i), 5, n, -1, d, at)); }
    @Implementation protected static long nAddAnimationByCopy(long c, int o, String i, long e, int at) { return q(() -> copyFx(track(c, i), e, at)); }
    @Implementation protected static boolean nRemoveAnimation(long c, int o, String i, String n) { return q(() -> removeFx(track(c, i), 5, n)); }
    @Implementation protected static long nGetAnimation(long c, int o, String i, String n) { return q(() -> reg(findFx(track(c, i), 5, n))); }
    @Implementation protected static int nNumGenericEffects(long c, int o, String i) { return q(() -> fxList(track(c, i), 8).size()); }
    @Implementation protected static long[] nGetGenericEffects(long c, int o, String i) { return q(() -> fxHandles(track(c, i), 8)); }
    @Implementation protected static long nAddGenericEffect(long c, int o, String i, int type, double d, int at) { return q(() -> addFx(track(c, i), 8, null, type, d, at)); }
    @Implementation protected static long nAddGenericEffectByCopy(long c, int o, String i, long e, int at) { return q(() -> copyFx(track(c, i), e, at)); }
    @Implementation protected static boolean nRemoveGenericEffect(long c, int o, String i, String n) { return q(() -> removeFx(track(c, i), 8, n)); }
    @Implementation protected static long nGetGenericEffect(long c, int o, String i, String n) { return q(() -> reg(findFx(track(c, i), 8, n))); }
    @Implementation protected static int nNumTextAnimations(long c, int o, String i) { return q(() -> fxList(track(c, i), 3).size()); }
    @Implementation protected static long[] nGetTextAnimations(long c, int o, String i) { return q(() -> fxHandles(track(c, i), 3)); }
    @Implementation protected static long nAddTextAnimation(long c, int o, String i, String n, int at) { return q(() -> addFx(track(c, i), 3, n, -1, 0, at)); }
    @Implementation protected static long nAddTextAnimationByCopy(long c, int o, String i, long e, int at) { return q(() -> copyFx(track(c, i), e, at)); }
    @Implementation protected static boolean nRemoveTextAnimation(long c, int o, String i, String n) { return q(() -> removeFx(track(c, i), 3, n)); }
    @Implementation protected static long nGetTextAnimation(long c, int o, String i, String n) { return q(() -> reg(findFx(track(c, i), 3, n))); }

    @Implementation protected static void nSetContent(long c, int o, String i, String s) { u(() -> track(c, i).content = s); }
    @Implementation protected static String nContent(long c, int o, String i) { return q(() -> track(c, i).content); }
    @Implementation protected static void nSetStrokeWidth(long c, int o, String i, float w) { u(() -> track(c, i).strokeWidth = w); }
    @Implementation protected static float nStrokeWidth(long c, int o, String i) { return q(() -> track(c, i).strokeWidth); }
    @Implementation protected static void nSetFontSize(long c, int o, String i, float s) { u(() -> track(c, i).fontSize = s); }
    @Implementation protected static float nFontSize(long c, int o, String i) { return q(() -> track(c, i).fontSize); }
    @Implementation protected static void nSetTracking(long c, int o, String i, int t) { u(() -> track(c, i).tracking = t); }
    @Implementation protected static int nTracking(long c, int o, String i) { return q(() -> track(c, i).tracking); }
    @Implementation protected static void nSetFontFile(long c, int o, String i, String f) { u(() -> track(c, i).font = f); }
    @Implementation protected static String nFontFile(long c, int o, String i) { return q(() -> track(c, i).font); }
    @Implementation protected static void nSetTextDirection(long c, int o, String i, int d) { u(() -> track(c, i).direction = d); }
    @Implementation protected static void nSetAlignment(long c, int o, String i, int a) { u(() -> track(c, i).alignment = a); }
    @Implementation protected static int nTextDirection(long c, int o, String i) { return q(() -> track(c, i).direction); }
    @Implementation protected static int nAlignment(long c, int o, String i) { return q(() -> track(c, i).alignment); }
    @Implementation protected static void nSetFillColor(long c, int o, String i, float r, float g, float b) { u(() -> track(c, i).fill = new float[]{r, g, b}); }
    @Implementation protected static void nSetStrokeColor(long c, int o, String i, float r, float g, float b) { u(() -> track(c, i).stroke = new float[]{r, g, b}); }
    @Implementation protected static boolean nSetBubble(long c, int o, String i, String b) { return q(() -> { Track t = track(c, i); t.bubble = newRes(b, 7); return t.owner != null; }); }
    @Implementation protected static void nRemoveBubble(long c, int o, String i) { u(() -> track(c, i).bubble = null); }
    @Implementation protected static long nBubbleResource(long c, int o, String i) { return q(() -> reg(track(c, i).bubble)); }
    @Implementation protected static boolean nSetTextStyle(long c, int o, String i, String s) { return q(() -> { Track t = track(c, i); t.style = newRes(s, 6); return t.owner != null; }); }
    @Implementation protected static long nStyleResource(long c, int o, String i) { return q(() -> reg(track(c, i).style)); }
    @Implementation protected static void nResetTextStyle(long c, int o, String i) { u(() -> track(c, i).style = null); }
}
