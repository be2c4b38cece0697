// Stands for libSXVideoEngine, the native template and camera renderer, which can't be had: the engine's state in plain Java for the shadows of the SDK's natives.
package standin.sxvideoengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.quaveren.sxvideoengine.SXTemplatePlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Engine {
    static final String VERSION = "1.0.0";
    private static final AtomicLong NEXT = new AtomicLong();
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();

    static long put(Object object) {
        long handle = NEXT.incrementAndGet();
        HANDLES.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) HANDLES.get(handle);
    }

    static void remove(long handle) {
        HANDLES.remove(handle);
    }

    /**
     * A folder loaded as a config: a template (config.json gives the main comp's size, fps and
     * duration in frames, and the media assets whose files can be replaced), a filter or a camera
     * template. "feature_type" gives the feature bits it uses.
     */
    static class Config {
        final int width, height, fps, frames, featureType;
        final String name;
        String[] files;

        Config(String folder) throws Exception {
            JSONObject json = new JSONObject();
            File file = new File(folder, "config.json");
            if (file.isFile()) {
                try (Scanner scanner = new Scanner(file, "UTF-8")) {
                    json = new JSONObject(scanner.useDelimiter("\\A").next());
                }
            }
            JSONArray size = json.optJSONArray("size");
            width = size != null ? size.optInt(0) : 0;
            height = size != null ? size.optInt(1) : 0;
            fps = json.optInt("fps");
            frames = json.optInt("duration");
            featureType = json.optInt("feature_type");
            name = json.optString("name", new File(folder).getName());
            List<String> media = new ArrayList<>();
            JSONArray assets = json.optJSONArray("assets");
            for (int i = 0; assets != null && i < assets.length(); i++) {
                JSONObject asset = assets.optJSONObject(i);
                JSONObject ui = asset.optJSONObject("ui");
                if (ui != null && ui.optInt("type") == 1) {
                    media.add(folder + "/assets/" + asset.optString("name"));
                }
            }
            files = media.toArray(new String[0]);
        }
    }

    /**
     * A render context: a committed template (config set) or the camera's (camera set). Beauty,
     * face-reshape and other effect values are kept by name.
     */
    static class Context {
        final long config;
        final Object camera;
        final int width, height, fps, frames;
        long cameraTemplate;
        long filter;
        final Map<String, Float> values = new ConcurrentHashMap<>();
        final Map<String, String> watermarks = new ConcurrentHashMap<>();

        Context(long config, Object camera, int width, int height, int fps, int frames) {
            this.config = config;
            this.camera = camera;
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.frames = frames;
        }
    }

    /**
     * Plays a render context frame by frame. The camera gives no pictures here, so its frames
     * are plain grey; a template's frames show its media files in turn over black.
     */
    static class Player {
        final Context context;
        SXTemplatePlayer.PlayStateListener listener;
        int frame;
        String recordPath;
        int recorded;

        Player(Context context) {
            this.context = context;
        }

        void step(int count) {
            if (frame + count >= context.frames) {
                frame = context.frames - 1;
                if (listener != null) listener.onFinish();
                return;
            }
            frame += count;
            if (recordPath != null) recorded += count;
            if (listener != null) listener.onProgressChanged(frame);
        }

        void draw(Bitmap bitmap) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(context.camera != null ? Color.GRAY : Color.BLACK);
            Config config = get(context.config);
            if (config != null && config.files.length > 0) {
                Bitmap picture = BitmapFactory.decodeFile(config.files[frame * config.files.length / context.frames]);
                if (picture != null) {
                    canvas.drawBitmap(picture, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                }
            }
        }

        /**
         * Writes the recorded frames to the MP4 at recordPath. There is no encoder here, so each
         * sample holds the frame as a PNG picture.
         */
        void stopRecord() throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(context.width, context.height, Bitmap.Config.ARGB_8888);
            draw(bitmap);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            MediaMuxer muxer = new MediaMuxer(recordPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, context.width, context.height));
            muxer.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < Math.max(1, recorded); i++) {
                info.set(0, png.size(), i * 1000000L / context.fps, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                muxer.writeSampleData(track, ByteBuffer.wrap(png.toByteArray()), info);
            }
            muxer.stop();
            muxer.release();
            recordPath = null;
        }
    }
}
