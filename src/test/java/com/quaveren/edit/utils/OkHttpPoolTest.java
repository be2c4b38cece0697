package com.quaveren.edit.utils;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.AppTestCase;
import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.effects.EffectsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.ResourceServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class OkHttpPoolTest extends AppTestCase {

    private EditActivity editorWithTwoClips() throws IOException {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        pick(activity, image("a.jpg", 720, 1280), video("b.mp4", 4000));
        return activity;
    }

    private View item(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.action_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** A zip cut off in its second entry unzips to nothing, not to a folder that looks finished. */
    @Test
    public void aTruncatedZipLeavesNoFolder() throws IOException {
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "t.zip");
        byte[] noise = new byte[100_000];
        new Random(1).nextBytes(noise);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("t/config.json"));
            out.write("{}".getBytes());
            out.putNextEntry(new ZipEntry("t/video.mp4"));
            out.write(noise);
        }
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            file.setLength(file.length() / 2);
        }
        assertFalse(OkHttpPool.unZipFile(zip, dir.getPath(), true));
        assertArrayEquals(new String[0], dir.list());
    }

    @Test
    public void anErrorReplyLeavesTheEffectsPanelOpen() throws IOException {
        EditActivity activity = editorWithTwoClips();
        File empty = Files.createTempDirectory("empty-data").toFile();
        ResourceServer.stop();
        ResourceServer.start(empty);
        try {
            ArrayList<String> titles = new ArrayList<>();
            assertThrows(IOException.class, () -> OkHttpPool.getDataList(7, titles, false, false));
            assertTrue(titles.isEmpty());

            // The panel asks for its list on the app's network threads: wait until that request has come back.
            ThreadPoolExecutor network = (ThreadPoolExecutor) AppExecutors.getInstance().networkIO();
            long done = network.getCompletedTaskCount();
            item(activity.findViewById(R.id.bottom_menu), "特效").performClick();
            idle(20);
            item(activity.findViewById(R.id.rv_submenu), "添加特效").performClick();
            for (int i = 0; i < 50 && (network.getCompletedTaskCount() == done || network.getActiveCount() > 0); i++) {
                idle(100);
            }
            assertTrue(network.getCompletedTaskCount() > done && network.getActiveCount() == 0);
            idle(100);
            Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.menu_container);
            assertTrue(panel instanceof EffectsFragment && panel.isVisible());
            assertFalse(activity.isFinishing());
        } finally {
            // The server's data folder is shared by every instance: serve the project's data again.
            ResourceServer.stop();
            ResourceServer.start();
        }
    }
}
