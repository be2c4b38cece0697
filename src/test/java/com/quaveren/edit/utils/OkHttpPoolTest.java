package com.quaveren.edit.utils;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.AppTestCase;
import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.effects.EffectsFragment;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXMediaTrack;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.server.ResourceServer;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void transitionPanelLoadsTheListAndUnzipsAPickedTransition() throws IOException {
        EditActivity activity = editorWithTwoClips();
        SXMediaTrack first = ActionManager.getInstance().getListener().getMainTracks().get(0);
        // What the timeline reports when the transition mark after the first clip is tapped.
        TrackActionManager.getInstance().onClickTransition(first);
        idle(20);
        RecyclerView items = activity.findViewById(R.id.item1_recycler);
        for (int i = 0; i < 100 && items.getChildCount() == 0; i++) {
            idle(100);
        }
        assertEquals("无", ((TextView) items.getChildAt(0).findViewById(R.id.action_name)).getText().toString());
        item(items, "叠化").performClick();
        for (int i = 0; i < 100 && !first.hasTransition(); i++) {
            idle(100);
        }

        File folder = new File(activity.getExternalFilesDir("resource"), "transition/6_1_1");
        assertTrue(new File(folder, "config.json").exists());
        assertFalse(new File(folder.getPath() + ".zip").exists());
        assertEquals(folder.getPath(), first.getTransitionResource().getResourcePath());
    }

    @Test
    public void getDataListAppendsTitlesAndPutsNoneFirstWhenAsked() throws IOException {
        ArrayList<String> titles = new ArrayList<>(Arrays.asList("已有"));
        HashMap<String, List<ActionItem>> map = OkHttpPool.getDataList(9, titles, true, false);
        assertEquals(Arrays.asList("已有", "入场动画", "出场动画", "循环动画"), titles);
        ActionItem none = map.get("入场动画").get(0);
        assertEquals("无", none.actionName);
        assertEquals("", none.srcPath);
        assertEquals("", none.actionType);

        List<ActionItem> effects = OkHttpPool.getDataList(7, new ArrayList<>(), false, false).get("基础特效");
        assertEquals(Arrays.asList("抖动", "闪屏"), Arrays.asList(effects.get(0).actionName, effects.get(1).actionName));
    }

    @Test
    public void anErrorReplyLeavesTheEffectsPanelOpen() throws IOException {
        EditActivity activity = editorWithTwoClips();
        File empty = Files.createTempDirectory("empty-data").toFile();
        ResourceServer.start(empty);
        try {
            ArrayList<String> titles = new ArrayList<>();
            assertThrows(IOException.class, () -> OkHttpPool.getDataList(7, titles, false, false));
            assertTrue(titles.isEmpty());

            item(activity.findViewById(R.id.bottom_menu), "特效").performClick();
            idle(20);
            item(activity.findViewById(R.id.rv_submenu), "添加特效").performClick();
            idle(1000);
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
