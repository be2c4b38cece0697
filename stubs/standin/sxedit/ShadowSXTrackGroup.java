// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXTrackGroup natives.
package standin.sxedit;

import com.quaveren.sxedit.SXTrackGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

@Implements(value = SXTrackGroup.class, isInAndroidSdk = false)
public class ShadowSXTrackGroup {
    @Implementation protected static String nGroupID(long g) { return q(() -> id(g)); }
    @Implementation protected static boolean nAddTrack(long c, int o, String g, String t, double time) { return q(() -> addToGroup(c, g, t, time)); }
    @Implementation protected static boolean nRemoveTrack(long c, int o, String g, String t) { return q(() -> removeFromGroup(c, g, t)); }
    @Implementation protected static void nClearTracks(long c, int o, String g) { u(() -> clearGroup(c, g)); }
    @Implementation protected static long nSplitTrack(long c, int o, String g, String t, double at) { return q(() -> split(c, g, t, at)); }
    @Implementation protected static long nFindNextTrack(long c, int o, String g, String t) { return q(() -> nextTrack(c, g, t)); }
    @Implementation protected static long[] nTracks(long c, int o, String g) { return q(() -> tracks(c, g)); }
    @Implementation protected static void nArrangeTracks(long c, int o, String g, boolean transitions) { u(() -> arrange(c, g, transitions)); }
    @Implementation
    protected static long nTrack(long c, int o, String g, String t) {
        return q(() -> group(man(c), g) != null && group(man(c), g).tracks.contains(t) ? reg(track(c, t)) : 0);
    }
}
