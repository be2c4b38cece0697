// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXAudio natives, the audio of a media track.
package standin.sxedit;

import com.quaveren.sxedit.SXAudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

@Implements(value = SXAudio.class, isInAndroidSdk = false)
public class ShadowSXAudio {
    @Implementation protected static void nSetVolume(long c, int o, String i, float v) { u(() -> track(c, i).volume = v); }
    @Implementation protected static float nVolume(long c, int o, String i) { return q(() -> track(c, i).volume); }
}
