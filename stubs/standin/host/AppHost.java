// Stand-in for the Android device that hosts the app: under Robolectric it starts the local resource
// server replacement, launches MainActivity as the launcher would and saves a PNG of its screen under
// target/. It is the start command (README), not a test: run it with -Dtest=AppHost.
package standin.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quaveren.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.ResourceServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        ResourceServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main looper runs about 1 s (50 × 20 ms); on a device it keeps running.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("user.dir"), "target/MainActivity.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("MainActivity screen: " + out);
    }
}
