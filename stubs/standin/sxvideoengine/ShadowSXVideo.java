// Stands for libSXVideoEngine (a renderer that can't be had): SXVideo's natives the camera and template jobs reach, over the state in Engine.
package standin.sxvideoengine;

import android.graphics.Bitmap;

import com.quaveren.sxvideoengine.SXCamera;
import com.quaveren.sxvideoengine.SXTemplatePlayer;
import com.quaveren.sxvideoengine.SXVideo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Maps each native onto plain Java objects kept in Engine under long handles: template,
 * camera-template and filter folders become Config entries, committing a config or creating a
 * camera render context gives a Context, and a Player wraps a Context, with the getters reading
 * fields back from these objects.
 */
@Implements(value = SXVideo.class, isInAndroidSdk = false)
public class ShadowSXVideo {

    // licence: the stand-in takes none and never holds a valid one

    @Implementation
    protected void nativeInitLicense(String licenseData) {
        // refused
    }

    @Implementation
    protected boolean nativeIsLicenseValid() {
        return false;
    }

    @Implementation
    protected static int nativeGetFeatureType(long config) {
        Engine.Config c = Engine.get(config);
        return c != null ? c.featureType : 0;
    }

    @Implementation
    protected static String getVECurrentVersion() {
        return Engine.VERSION;
    }

    // templates and configs

    @Implementation
    protected long nativeInitVideoTemplate(String folder) throws Exception {
        return Engine.put(new Engine.Config(folder));
    }

    @Implementation
    protected int nativeMainCompWidth(long config) {
        return Engine.<Engine.Config>get(config).width;
    }

    @Implementation
    protected int nativeMainCompHeight(long config) {
        return Engine.<Engine.Config>get(config).height;
    }

    @Implementation
    protected int nativeFrameRate(long config) {
        return Engine.<Engine.Config>get(config).fps;
    }

    @Implementation
    protected int nativeConfigDuration(long config) {
        return Engine.<Engine.Config>get(config).frames;
    }

    @Implementation
    protected static int nGetOutputWidth(long config) {
        return Engine.<Engine.Config>get(config).width;
    }

    @Implementation
    protected static int nGetOutputHeight(long config) {
        return Engine.<Engine.Config>get(config).height;
    }

    @Implementation
    protected void nativeSetReplaceableFilePaths(long config, String[] files, boolean referenced) {
        Engine.<Engine.Config>get(config).files = files;
    }

    @Implementation
    protected static boolean checkFileSupport(String path) {
        return new File(path).isFile();
    }

    @Implementation
    protected long nativeCommitConfig(long config, boolean enableSourcePrepare, long cacheSize, Object template, String drawTextCacheDir) {
        Engine.Config c = Engine.get(config);
        // The committed context copies the config's size, rate and frame count and keeps the
        // config handle, which getConfig returns later.
        return Engine.put(new Engine.Context(config, null, c.width, c.height, c.fps, c.frames));
    }

    /**
     * The camera's render context: it makes the external texture the camera draws into and tells
     * SXCamera (its private native callbacks) the provider and the texture.
     */
    @Implementation
    protected static long createCameraTemplateRenderContext(int width, int height, int fps, Object camera) throws Exception {
        Engine.Context context = new Engine.Context(0, camera, width, height, fps, Integer.MAX_VALUE);
        long handle = Engine.put(context);
        Method provider = SXCamera.class.getDeclaredMethod("onProviderCreated", long.class);
        provider.setAccessible(true);
        provider.invoke(camera, Engine.put(context));
        Method texture = SXCamera.class.getDeclaredMethod("onTextureCreated", int.class);
        texture.setAccessible(true);
        texture.invoke(camera, (int) Engine.put(context));
        return handle;
    }

    @Implementation
    protected static long getConfig(long context) {
        return Engine.<Engine.Context>get(context).config;
    }

    @Implementation
    protected int nativeRealDuration(long context) {
        return Engine.<Engine.Context>get(context).frames;
    }

    @Implementation
    protected static long createCameraTemplate(String folder) throws Exception {
        return new File(folder).isDirectory() ? Engine.put(new Engine.Config(folder)) : 0;
    }

    @Implementation
    protected static void setCameraTemplate(long context, long cameraTemplate) {
        Engine.<Engine.Context>get(context).cameraTemplate = cameraTemplate;
    }

    @Implementation
    protected static void releaseConfig(long config) {
        Engine.remove(config);
    }

    @Implementation
    protected static long initFilter(String folder) throws Exception {
        return new File(folder).isDirectory() ? Engine.put(new Engine.Config(folder)) : 0;
    }

    @Implementation
    protected String nativeAddFilter(long context, long filter, String previousId) {
        Engine.<Engine.Context>get(context).filter = filter;
        // The returned id is "filter" plus the filter handle, and removeFilter clears the filter
        // only when given that same id.
        return "filter" + filter;
    }

    @Implementation
    protected static void removeFilter(long context, String id) {
        Engine.Context c = Engine.get(context);
        if (("filter" + c.filter).equals(id)) {
            c.filter = 0;
        }
    }

    @Implementation
    protected String nativeAddWatermark(long context, String path, int x, int y, float anchorX, float anchorY, float rotation, float alpha) {
        Engine.Context c = Engine.get(context);
        String tag = "watermark" + c.watermarks.size();
        c.watermarks.put(tag, path);
        return tag;
    }

    // player

    @Implementation
    protected static long nInitPlayer(long context, boolean deleteConfig, boolean keepAssetAudio) {
        return Engine.put(new Engine.Player(Engine.<Engine.Context>get(context)));
    }

    @Implementation
    protected static void nSetPlayListener(long player, SXTemplatePlayer.PlayStateListener listener) {
        Engine.<Engine.Player>get(player).listener = listener;
    }

    @Implementation
    protected static void nPlayerStep1(long player, int count) {
        Engine.<Engine.Player>get(player).step(count);
    }

    @Implementation
    protected static boolean nPlayerSeek(long player, int frame) {
        Engine.<Engine.Player>get(player).frame = frame;
        return true;
    }

    @Implementation
    protected static void nPlayerCapture(long player, Bitmap bitmap) {
        Engine.<Engine.Player>get(player).draw(bitmap);
    }

    @Implementation
    protected static void nPlayerRecord(long player, String path, boolean needServerChecking) {
        Engine.Player p = Engine.get(player);
        p.recorded = 0;
        p.recordPath = path;
    }

    @Implementation
    protected static void nPlayerStopRecord(long player) throws Exception {
        Engine.<Engine.Player>get(player).stopRecord();
    }

    @Implementation
    protected static void nPlayerRelease(long player) {
        Engine.remove(player);
    }
}
