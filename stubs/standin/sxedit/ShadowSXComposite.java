// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXComposite natives.
package standin.sxedit;

import com.quaveren.sxedit.SXComposite;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

/**
 * Natives act on the composite found by manager handle and id; nDeleteTrack ignores that id and
 * deletes the track from the whole manager.
 */
@Implements(value = SXComposite.class, isInAndroidSdk = false)
public class ShadowSXComposite {
    @Implementation protected static long nComposite(long m, String c) { return q(() -> man(m).ids.get(c) instanceof Container ? reg(comp(m, c)) : 0); }
    @Implementation protected static String nCompositeId(long c) { return q(() -> id(c)); }
    @Implementation protected static double nContentMaxTime(long m, String c, boolean audio) { return q(() -> contentMaxTime(comp(m, c), audio)); }
    @Implementation protected static double nDuration(long m, String c) { return q(() -> comp(m, c).dur); }
    @Implementation protected static void nSetDuration(long m, String c, double d) { u(() -> comp(m, c).dur = d); }
    @Implementation protected static long nGroup(long m, String c, String id) { return q(() -> groupIn(comp(m, c), id)); }
    @Implementation protected static long nAddNewGroup(long m, String c) { return q(() -> addGroup(comp(m, c), Integer.MAX_VALUE)); }
    @Implementation protected static long nCreateMediaTrack(long m, String c, String path) { return q(() -> newTrack(comp(m, c), 0, newRes(path, 4), 0)); }
    @Implementation protected static void nDeleteTrack(long m, String c, String id) { u(() -> deleteTrack(man(m), id)); }
    @Implementation protected static long nCloneTrack(long m, String c, String id) { return q(() -> cloneTrack(comp(m, c), id)); }
}
