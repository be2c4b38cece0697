// Stand-in for the native edit engine libSXEditJni (a renderer that can't be had): SXGenericEffect natives (instance natives).
package standin.sxedit;

import com.quaveren.sxedit.SXGenericEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.sxedit.EditEngine.*;

/** An attribute never set reads 0, the neutral value of the colour adjustments. */
@Implements(value = SXGenericEffect.class, isInAndroidSdk = false)
public class ShadowSXGenericEffect {
    @Implementation protected int nGetGenericEffectType(long e) { return q(() -> fx(e).gtype); }
    @Implementation protected void nResetAttributes(long e) { u(() -> fx(e).attrs.clear()); }
    @Implementation protected Float nGetAttributeFloat(long e, String name) { return q(() -> fx(e).attrs.getOrDefault(name, 0f)); }
    @Implementation protected boolean nSetAttribute(long e, String name, float v) { return q(() -> { Effect f = fx(e); f.attrs.put(name, v); return f.h > 0; }); }
}
