// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXEditOptions natives.
package standin.sxedit;

import com.quaveren.sxedit.SXEditOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

@Implements(value = SXEditOptions.class, isInAndroidSdk = false)
public class ShadowSXEditOptions {
    /** The licence is kept as given and not judged. */
    @Implementation
    protected static long nCreateEditOptions(String license, int width, int height, int fps,
                                             int scale, String fontFile, boolean enableSourceManager, long cacheSize) {
        Opts o = new Opts();
        o.license = license; o.w = width; o.h = height; o.fps = fps;
        return q(() -> reg(o));
    }

    @Implementation
    protected static void nDeleteEditOptions(long options) { u(() -> objs.remove(options)); }
}
