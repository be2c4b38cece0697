// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXEditManager natives.
package standin.sxedit;

import android.view.Surface;

import com.quaveren.sxedit.SXEditManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static standin.sxedit.EditEngine.*;

/**
 * Natives act on the state EditEngine keeps under handle m; nTrack and nComposite give 0 when the
 * id names nothing of the expected kind.
 */
@Implements(value = SXEditManager.class, isInAndroidSdk = false)
public class ShadowSXEditManager {
    @RealObject SXEditManager manager;

    @Implementation protected static long nCreateEditManager(long o) { return q(() -> newManager(o, null)); }
    @Implementation protected static long nCreateEditManagerFromString(long o, String json) { return q(() -> newManager(o, json)); }
    @Implementation protected static void nDestroy(long m) { u(() -> destroy(m)); }
    @Implementation protected static String nToJson(long m) { return q(() -> toJson(man(m))); }
    @Implementation protected static int[] nSize(long m) { return q(() -> new int[]{man(m).width, man(m).height}); }
    @Implementation protected static double nFps(long m) { return q(() -> man(m).fps); }
    @Implementation protected static double nDuration(long m) { return q(() -> man(m).dur); }
    @Implementation protected static void nSetDuration(long m, double d) { u(() -> man(m).dur = d); }
    @Implementation protected static double nContentMaxTime(long m, boolean audio) { return q(() -> contentMaxTime(man(m), audio)); }
    @Implementation protected static void nSetBackgroundColor(long m, float r, float g, float b) { u(() -> man(m).bg = new float[]{r, g, b}); }
    @Implementation protected static void nSetCurrentTime(long m, double t) { u(() -> setTime(m, t)); }
    @Implementation protected static long nRenderFrame(long m, boolean advance) { return q(() -> renderFrame(m, advance)); }
    @Implementation protected static long nGroup(long m, String id) { return q(() -> groupIn(man(m), id)); }
    @Implementation protected static long nAddNewGroup(long m) { return q(() -> addGroup(man(m), Integer.MAX_VALUE)); }
    @Implementation protected static long nAddGroupAt(long m, int index) { return q(() -> addGroup(man(m), index)); }
    @Implementation protected static void nDeleteGroup(long m, String id) { u(() -> deleteGroup(man(m), id)); }
    @Implementation protected static long nCreateMediaTrack(long m, String path) { return q(() -> newTrack(man(m), 0, newRes(path, 4), 0)); }
    @Implementation protected static long nCreateMediaTrackWithResource(long m, long r) { return q(() -> newTrack(man(m), 0, res(r), 0)); }
    @Implementation protected static long nCreateStickerTrack(long m, String path, double d) { return q(() -> newTrack(man(m), 1, newRes(path, 5), d)); }
    @Implementation protected static long nCreateTextTrack(long m, double d) { return q(() -> newTrack(man(m), 2, null, d)); }
    @Implementation protected static long nCreateAudioTrack(long m, String path, double d) { return q(() -> newTrack(man(m), 3, newRes(path, 3), d)); }
    @Implementation protected static void nDeleteTrack(long m, String id) { u(() -> deleteTrack(man(m), id)); }
    @Implementation protected static long nCloneTrack(long m, String id) { return q(() -> cloneTrack(man(m), id)); }
    @Implementation protected static long nTrack(long m, String id) { return q(() -> man(m).ids.get(id) instanceof Track ? reg(track(m, id)) : 0); }
    @Implementation protected static long nCreateComposite(long m, int w, int h, long frames) { return q(() -> newComposite(m, w, h, frames)); }
    @Implementation protected static long nComposite(long m, String id) { return q(() -> man(m).ids.get(id) instanceof Container ? reg(comp(m, id)) : 0); }

    /** Runs on the render thread; progress goes back through the manager's own progressFromNative. */
    @Implementation
    protected void nStartRender(long m, String outputPath, Surface encoderSurface, long muxer) {
        // The output path and muxer handle are ignored; frames reach the encoder only through the
        // surface, and each progress value goes to the manager's progressFromNative by reflection.
        render(m, encoderSurface, p -> ReflectionHelpers.callInstanceMethod(manager, "progressFromNative", ClassParameter.from(float.class, p)));
    }
}
