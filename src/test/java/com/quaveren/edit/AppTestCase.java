package com.quaveren.edit;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zhihu.matisse.Matisse;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.ResourceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on Robolectric with the local resource server and media files made on the device's
 * storage, as a user would have them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    /**
     * Started only while this field is still null, so later tests reuse the same server.
     */
    private static String server;

    protected Application app;
    /** The activities the test left open, with how far they got: 3 resumed, 2 started, 1 created. */
    private final Map<Activity, Integer> open = new LinkedHashMap<>();

    @Before
    public void setUpDevice() throws IOException {
        if (server == null) {
            server = ResourceServer.start();
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        // Records how far each activity got, so closeActivities unwinds each one exactly that far;
        // destroyed activities drop out.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, android.os.Bundle b) { open.put(a, 1); }
            public void onActivityStarted(Activity a) { open.put(a, 2); }
            public void onActivityResumed(Activity a) { open.put(a, 3); }
            public void onActivityPaused(Activity a) { open.put(a, 2); }
            public void onActivityStopped(Activity a) { open.put(a, 1); }
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
            public void onActivityDestroyed(Activity a) { open.remove(a); }
        });
    }

    /** Closes what the test left open, so the app's shared managers don't carry it into the next test. */
    @After
    public void closeActivities() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Iterates over a copy because callActivityOnDestroy fires onActivityDestroyed, which
        // removes the entry from open.
        for (Map.Entry<Activity, Integer> e : new ArrayList<>(open.entrySet())) {
            // Unwinds in lifecycle order: pause only if resumed, stop if at least started, destroy
            // always.
            if (e.getValue() == 3) instrumentation.callActivityOnPause(e.getKey());
            if (e.getValue() >= 2) instrumentation.callActivityOnStop(e.getKey());
            instrumentation.callActivityOnDestroy(e.getKey());
        }
    }

    /** A picture of the given size on the device's storage. */
    protected String image(String name, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The colour depends on the name's length: "a.jpg" gives red 40 + (5 * 20 % 200) = 140.
        bitmap.eraseColor(Color.rgb(40 + name.length() * 20 % 200, 120, 200));
        try (FileOutputStream os = new FileOutputStream(file)) {
            // Any name not ending in .png is written as JPEG at quality 90.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file.getPath();
    }

    /** A video file of the given length, as the platform's media retriever describes it. */
    protected String video(String name, long durationMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            // Only a short header is written; duration, size and frames all come from the shadow
            // retriever below.
            os.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        // Adds frames at -1 µs and 0 µs, then every 100 ms through the end; 10000 ms gives 102
        // frames.
        for (long t = -1; t <= durationMs * 1000; t += t < 0 ? 1 : 100_000) {
            ShadowMediaMetadataRetriever.addFrame(path, t, frame);
        }
        // Robolectric's getFrameAtTime() without a time asks for 1 µs.
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        return path;
    }

    /** A sound file (no picture) of the given length, as the platform's media retriever describes it. */
    protected String audio(String name, long durationMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            // No frames are added, so the retriever reports sound only.
            os.write(new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return path;
    }

    /** Answers the picker that the activity opened last with the given files. */
    protected void pick(Activity activity, String... paths) {
        // Takes the next started-for-result intent, so this answers only a picker that hasn't been
        // answered yet.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Arrays.asList(paths))));
        // Gives the app 100 ms of looper time to handle the picked files.
        idle(100);
    }

    /** Lets the main looper run for the given time, giving background threads time as well. */
    protected void idle(long ms) {
        // Runs in steps of 20 ms of looper time, each after 5 ms of real sleep; idle(100) is five
        // steps and about 25 ms of real time.
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }
}
