/*
 * Robolectric tests that drive the home screen and follow its cards and buttons to the screens
 * they launch. Each test builds MainActivity through its full lifecycle and clicks a view. The
 * started helper then takes the launched intent, and the target activity is built from that
 * intent, so it receives the same extras a real launch would carry. Template rows load
 * asynchronously, so that test polls until both category rows exist before checking them.
 */
package com.quaveren.edit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaveren.edit.camera.CameraActivity;
import com.quaveren.edit.homepage.CreateFragment;
import com.quaveren.edit.homepage.DraftData;
import com.quaveren.edit.homepage.DraftFragment;
import com.quaveren.edit.homepage.HomePageRecyclerItem;
import com.quaveren.edit.homepage.SettingActivity;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.standardtemplate.TemplatePreviewActivity;
import com.quaveren.edit.utils.OkHttpPool;
import com.zhihu.matisse.SelectionCreator;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsCreateAndDraftPages() {
        // setup() runs create, start, resume and visible, so the fragments are attached.
        // CreateFragment must be visible, while DraftFragment only has to be present in the
        // manager.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertTrue(fragments.stream().anyMatch(f -> f instanceof CreateFragment && f.isVisible()));
        assertTrue(fragments.stream().anyMatch(f -> f instanceof DraftFragment));
    }

    /** The intent the last click started, checked to be for the given screen. */
    private Intent started(Activity activity, Class<?> screen) {
        // The shadow hands out each started intent once, so each click's intent can be read by
        // only one call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void createPicksFilesIntoANewProjectWithItsDraft() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cv_edit).performClick();
        // Building the editor from the captured intent passes on whatever extras the edit card put
        // on it.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, started(main, EditActivity.class)).setup().get();
        // Up to nine files; the first file's picture becomes the cover.
        assertEquals(9, SelectionCreator.current.maxSelectable);
        // image and video come from AppTestCase. Picking two files gives the main group two
        // tracks, one per file.
        pick(edit, image("a.jpg", 720, 1280), video("b.mp4", 4000));

        assertEquals(2, ActionManager.getInstance().getListener().getMainGroup().getTracks().size());
        assertNotNull(((ImageView) edit.findViewById(R.id.iv_cover)).getDrawable());
        // LitePal reads the database: exactly one draft row is created for the new project, and
        // its name must be non-empty.
        List<DraftData> drafts = LitePal.findAll(DraftData.class);
        assertEquals(1, drafts.size());
        assertTrue(drafts.get(0).getName().length() > 0);
    }

    @Test
    public void cancellingTheFirstPickClosesTheEditor() {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        // The editor asks for its first pick as soon as it starts, even with no intent extras.
        // Answering that request with RESULT_CANCELED and null data has to finish the editor.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void cameraCardOpensTheCamera() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cv_paishe).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started(main, CameraActivity.class)).setup().get();
        assertFalse(camera.isFinishing());
    }

    @Test
    public void templateRowsLoadAndOpenPreviewAndTemplatePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup container = main.findViewById(R.id.container);
        // Polls for at most 100 rounds of idle(100), stopping as soon as two rows are present. The
        // assert that follows fails if the rows never arrive.
        for (int i = 0; i < 100 && container.getChildCount() < 2; i++) {
            idle(100);
        }
        assertEquals(2, container.getChildCount());
        // Row order follows the loaded category order, so each row is matched by its position.
        assertEquals("动感卡点", ((TextView) container.getChildAt(0).findViewById(R.id.tvCategory)).getText().toString());
        assertEquals("时尚潮流", ((TextView) container.getChildAt(1).findViewById(R.id.tvCategory)).getText().toString());
        // The progress layout is hidden once the rows have loaded.
        assertEquals(View.GONE, main.findViewById(R.id.progress_layout).getVisibility());

        RecyclerView row = ((HomePageRecyclerItem) container.getChildAt(0)).findViewById(R.id.recycler);
        // Clicking the first item of the first row starts the preview screen, carrying a
        // Serializable OkHttpPool.ListData under "DEMO_VIDEO".
        row.getChildAt(0).performClick();
        Intent preview = started(main, TemplatePreviewActivity.class);
        assertEquals("动感相册", ((OkHttpPool.ListData) preview.getSerializableExtra("DEMO_VIDEO")).name);

        // The template page's pager has one page per category, in the same order as the rows, so
        // page 1's title equals row 1's category.
        main.findViewById(R.id.template_edit).performClick();
        idle(100);
        ViewPager pager = main.findViewById(R.id.template_pager);
        assertEquals(View.VISIBLE, main.findViewById(R.id.template_page).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("时尚潮流", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void settingOpensAndBackClosesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The draft tab is selected before btn_setting is pressed.
        main.findViewById(R.id.tab_draft).performClick();
        main.findViewById(R.id.btn_setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();
        // The back button finishes SettingActivity.
        setting.findViewById(R.id.back).performClick();
        assertTrue(setting.isFinishing());
    }
}
