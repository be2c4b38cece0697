package com.quaveren.edit.homepage;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.AppTestCase;
import com.quaveren.edit.EditActivity;
import com.quaveren.edit.MainActivity;
import com.quaveren.edit.R;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DraftTest extends AppTestCase {

    /** Runs the editor on the given files and leaves it, which saves its draft. */
    private void editAndLeave(String... paths) {
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class).setup();
        pick(editor.get(), paths);
        editor.pause().stop().destroy();
        // The picker's intent stays in the list of started screens; the tests read the next ones.
        shadowOf(editor.get()).clearNextStartedActivities();
    }

    private DraftData draft(String name) {
        DraftData data = new DraftData("", name, "更新于" + name, "1.00MB", "00:03", "{\"resources\":[]}");
        data.save();
        return data;
    }

    /** MainActivity showing its drafts page. */
    private MainActivity drafts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_draft).performClick();
        idle(100);
        return main;
    }

    private View row(MainActivity main, int position) {
        // The create page's template rows have lists of the same id.
        RecyclerView recycler = main.getSupportFragmentManager().findFragmentByTag("draft").requireView().findViewById(R.id.recycler);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    private String name(MainActivity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.tv_date)).getText().toString();
    }

    private void openMenu(MainActivity main, int position, int action) {
        row(main, position).findViewById(R.id.option).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_menu).getVisibility());
        main.findViewById(action).performClick();
        idle(20);
    }

    @Test
    public void draftsAreListedNewestFirst() {
        draft("旧草稿");
        draft("新草稿");
        MainActivity main = drafts();
        assertEquals(View.GONE, main.findViewById(R.id.draft_tips).getVisibility());
        assertEquals("新草稿", name(main, 0));
        assertEquals("旧草稿", name(main, 1));
        View row = row(main, 0);
        assertEquals("更新于新草稿", ((TextView) row.findViewById(R.id.tv_update)).getText().toString());
        assertEquals("1.00MB", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("00:03", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
    }

    @Test
    public void aDraftMadeInTheEditorReopensThere() throws Exception {
        editAndLeave(image("a.jpg", 720, 1280), video("b.mp4", 4000));
        List<DraftData> saved = LitePal.findAll(DraftData.class);
        assertEquals(1, saved.size());
        assertEquals("00:07", saved.get(0).getDuration());

        MainActivity main = drafts();
        assertEquals("00:07", ((TextView) row(main, 0).findViewById(R.id.tv_duration)).getText().toString());
        row(main, 0).findViewById(R.id.cl_content).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(saved.get(0).getId(), ((DraftData) intent.getSerializableExtra("DraftData")).getId());
    }

    @Test
    public void aDraftWhoseFilesAreGoneShowsResourceLost() throws Exception {
        String video = video("gone.mp4", 2000);
        editAndLeave(video);
        new File(video).delete();

        MainActivity main = drafts();
        row(main, 0).findViewById(R.id.cl_content).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.resource_lost_view).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void renameRefusesAnEmptyNameAndSavesANewOne() {
        draft("草稿");
        MainActivity main = drafts();
        openMenu(main, 0, R.id.rename);
        EditText name = main.findViewById(R.id.et_rename);
        assertEquals("草稿", name.getText().toString());

        name.setText("");
        main.findViewById(R.id.confirm).performClick();
        assertEquals("请输入草稿名称", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rename_view).getVisibility());

        name.setText("旅行");
        main.findViewById(R.id.confirm).performClick();
        idle(20);
        assertEquals(View.GONE, main.findViewById(R.id.rename_view).getVisibility());
        assertEquals("旅行", name(main, 0));
        assertEquals("旅行", LitePal.findAll(DraftData.class).get(0).getName());
    }

    @Test
    public void copyPutsANamedCopyOnTop() {
        draft("草稿");
        MainActivity main = drafts();
        openMenu(main, 0, R.id.copy);
        assertEquals("草稿_copy", name(main, 0));
        assertEquals("草稿", name(main, 1));
        List<DraftData> saved = LitePal.findAll(DraftData.class);
        assertEquals(2, saved.size());
        assertEquals("草稿_copy", saved.get(1).getName());
    }

    @Test
    public void deleteOneAfterConfirming() {
        draft("草稿");
        MainActivity main = drafts();
        openMenu(main, 0, R.id.delete);
        assertEquals(1, LitePal.findAll(DraftData.class).size());
        main.findViewById(R.id.delete_single_confirm).performClick();
        assertEquals(0, LitePal.findAll(DraftData.class).size());
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.draft_tips).getVisibility());
    }

    @Test
    public void editModeDeletesTheTickedDrafts() {
        DraftData kept = draft("一");
        draft("二");
        draft("三");
        MainActivity main = drafts();
        main.findViewById(R.id.tv_draft_edit).performClick();
        idle(20);
        assertEquals(View.VISIBLE, main.findViewById(R.id.delete_bar).getVisibility());
        row(main, 0).findViewById(R.id.check_view).performClick();
        row(main, 1).findViewById(R.id.check_view).performClick();
        main.ivDelete.performClick();
        main.findViewById(R.id.delete_multi_confirm).performClick();
        idle(20);

        List<DraftData> saved = LitePal.findAll(DraftData.class);
        assertEquals(1, saved.size());
        assertEquals(kept.getId(), saved.get(0).getId());
        assertEquals("一", name(main, 0));
    }
}
