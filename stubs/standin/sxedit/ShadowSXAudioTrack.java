// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXAudioTrack natives.
package standin.sxedit;

import com.quaveren.sxedit.SXAudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

/**
 * Each native gets or sets a field of the track found by handle and id, ignoring the o argument;
 * speed goes through setSpeed.
 */
@Implements(value = SXAudioTrack.class, isInAndroidSdk = false)
public class ShadowSXAudioTrack {
    @Implementation protected static void nSetFadeInDuration(long c, int o, String i, double t) { u(() -> track(c, i).fadeIn = t); }
    @Implementation protected static double nFadeInDuration(long c, int o, String i) { return q(() -> track(c, i).fadeIn); }
    @Implementation protected static void nSetFadeOutDuration(long c, int o, String i, double t) { u(() -> track(c, i).fadeOut = t); }
    @Implementation protected static double nFadeOutDuration(long c, int o, String i) { return q(() -> track(c, i).fadeOut); }
    @Implementation protected static void nSetVolume(long c, int o, String i, float v) { u(() -> track(c, i).volume = v); }
    @Implementation protected static float nVolume(long c, int o, String i) { return q(() -> track(c, i).volume); }
    @Implementation protected static void nSetSpeed(long c, int o, String i, float s) { u(() -> setSpeed(track(c, i), s)); }
    @Implementation protected static float nSpeed(long c, int o, String i) { return q(() -> (float) track(c, i).speed); }
    @Implementation protected static void nSetPitch(long c, int o, String i, float p) { u(() -> track(c, i).pitch = p); }
    @Implementation protected static float nPitch(long c, int o, String i) { return q(() -> track(c, i).pitch); }
}
