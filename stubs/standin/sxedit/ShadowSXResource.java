// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXResource natives.
package standin.sxedit;

import com.quaveren.sxedit.SXResource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

@Implements(value = SXResource.class, isInAndroidSdk = false)
public class ShadowSXResource {
    @Implementation protected static long nCreate(String path, int type) { return q(() -> reg(newRes(path, type))); }
    @Implementation protected static long nCreateWithComposite(long m, String c) { return q(() -> compositeRes(m, c)); }
    /** Valid when it names a composite or a path. */
    @Implementation protected static boolean nIsValid(long r) { return q(() -> res(r).comp != null || res(r).path != null && !res(r).path.isEmpty()); }
    @Implementation protected static String nResourcePath(long r) { return q(() -> res(r).path); }
    @Implementation protected static double nDuration(long r) { return q(() -> res(r).dur); }
    @Implementation protected static int nFileType(long r) { return q(() -> res(r).ftype); }
}
