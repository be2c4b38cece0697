/*
 * Robolectric tests for the camera screen covering photo capture, the refused video recording, the
 * delay timer, the torch, camera switching, output ratio, beauty, filter and template panels, and
 * handing the kept photos to the editor. Private fields such as mSxCamera, mTemplate, mPlayer and
 * mCameraTemplate are read by name through ReflectionHelpers to check engine state that no view
 * shows. Work finishes asynchronously, so helpers either click and then idle, or poll a condition
 * with waitFor. Photos land in the app's external "camera" directory and are read back sorted,
 * which gives stable indexes.
 */
package com.quaveren.edit.camera;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.AppTestCase;
import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.sxvideoengine.SXCamera;
import com.quaveren.sxvideoengine.SXCameraTemplate;
import com.quaveren.sxvideoengine.SXTemplate;
import com.quaveren.sxvideoengine.SXTemplatePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraActivityTest extends AppTestCase {

    /** The camera screen as CreateFragment opens it, with its preview running. */
    private CameraActivity open() {
        // Built with no intent extras. idle(200) gives the preview and the template player time to
        // start before any test inspects them.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle(200);
        return activity;
    }

    private SXCamera camera(CameraActivity activity) {
        // getField looks fields up by name, so renaming them in CameraActivity breaks these tests
        // at run time, not at compile time.
        return ReflectionHelpers.getField(activity, "mSxCamera");
    }

    private SXTemplate template(CameraActivity activity) {
        return ReflectionHelpers.getField(activity, "mTemplate");
    }

    private void click(CameraActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by idle(200) so that posted UI work settles before the next
        // assert.
        idle(200);
    }

    private void waitFor(BooleanSupplier condition) {
        // Polls at most 100 times with idle(100) in between. The final check runs once more after
        // the loop, so a timeout is reported as a failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Row pos of the list, scrolled into view. */
    private View row(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled and idled first.
        list.scrollToPosition(pos);
        idle(100);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private int iconOf(CameraActivity activity, int id) {
        // The shadow drawable reports the resource id it was loaded from, so icon state is
        // compared by drawable resource.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private RecyclerView thumbs(CameraActivity activity) {
        return activity.findViewById(R.id.thumb_recycler);
    }

    /** Taps capture and waits for the photo's thumbnail, the count-th one. */
    private void capture(CameraActivity activity, int count) {
        // count is the expected total, not an increment: the second photo passes 2.
        activity.findViewById(R.id.capture).performClick();
        waitFor(() -> thumbs(activity).getAdapter().getItemCount() == count);
    }

    private File[] cameraFiles(CameraActivity activity) {
        // listFiles gives no order, so the array is sorted. The deletion test then takes index 1
        // as the second photo's file.
        File[] files = activity.getExternalFilesDir("camera").listFiles();
        Arrays.sort(files);
        return files;
    }

    @Test
    public void previewStartsAndAPhotoAddsAThumbnailAndAnImageFile() {
        CameraActivity activity = open();
        // mCamera inside SXCamera is an android.hardware.Camera, so its shadow can report whether
        // the preview runs.
        Camera camera = ReflectionHelpers.getField(camera(activity), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        SXTemplatePlayer player = ReflectionHelpers.getField(activity, "mPlayer");
        assertTrue(player.isPlaying());

        // The mode label starts on the photo mode's text.
        assertEquals("拍照", ((TextView) activity.findViewById(R.id.current)).getText().toString());
        capture(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_next).getVisibility());
        // The file is checked separately from the thumbnail, and the test waits until it both
        // exists and is non-empty.
        waitFor(() -> cameraFiles(activity).length == 1 && cameraFiles(activity)[0].length() > 0);
        assertTrue(cameraFiles(activity)[0].getName().endsWith(".jpg"));
    }

    @Test
    public void recordingIsRefusedByTheLicenceAndAddsNoClip() {
        CameraActivity activity = open();
        // In video mode, capture opens record_view instead of taking a photo. idle(500) passes
        // before record is pressed.
        click(activity, R.id.video);
        assertEquals("视频", ((TextView) activity.findViewById(R.id.current)).getText().toString());
        click(activity, R.id.capture);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_view).getVisibility());
        idle(500);
        click(activity, R.id.record);
        // The engine refuses to record and shows this toast. The screen then returns to its idle
        // state with no thumbnail, next button, record view or file.
        waitFor(() -> ShadowToast.showedToast("license无效"));

        assertEquals(0, thumbs(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.record_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_menu).getVisibility());
        assertEquals(0, cameraFiles(activity).length);
    }

    @Test
    public void delayTimerCountsDownBeforeThePhotoAndCyclesZeroThreeSeven() {
        CameraActivity activity = open();
        // Each press moves the delay along the cycle 3, then 7, then none, as the icon checks
        // show. The first press gives 3.
        click(activity, R.id.camera_yanshi);
        assertEquals(R.drawable.icon_paishe_yanchi_3, iconOf(activity, R.id.camera_yanshi));
        click(activity, R.id.capture);
        TextView timer = activity.findViewById(R.id.tv_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(0, thumbs(activity).getAdapter().getItemCount());
        // After 1000 ms the countdown shows 2, one second below 3. A further 2200 ms runs out the
        // remaining seconds, after which the timer is hidden and the thumbnail appears.
        idle(1000);
        assertEquals("2", timer.getText().toString());
        idle(2200);
        assertEquals(View.GONE, timer.getVisibility());
        waitFor(() -> thumbs(activity).getAdapter().getItemCount() == 1);

        click(activity, R.id.camera_yanshi);
        assertEquals(R.drawable.icon_paishe_yanchi_7, iconOf(activity, R.id.camera_yanshi));
        click(activity, R.id.camera_yanshi);
        assertEquals(R.drawable.icon_paishe_yanchi_wu, iconOf(activity, R.id.camera_yanshi));
        // With the delay off again, capture adds the second thumbnail without a countdown.
        capture(activity, 2);
    }

    @Test
    public void flashLightsTheTorchForTheCapture() {
        CameraActivity activity = open();
        // One press sets the flash to icon a. The torch is lit while the capture runs and is off
        // again once the thumbnail exists.
        click(activity, R.id.camera_flash);
        assertEquals(R.drawable.icon_paishe_shanguang_a, iconOf(activity, R.id.camera_flash));
        activity.findViewById(R.id.capture).performClick();
        assertTrue(camera(activity).isTorchEnable());
        waitFor(() -> thumbs(activity).getAdapter().getItemCount() == 1);
        assertFalse(camera(activity).isTorchEnable());

        click(activity, R.id.camera_flash);
        // A second press moves the flash to icon b.
        assertEquals(R.drawable.icon_paishe_shanguang_b, iconOf(activity, R.id.camera_flash));
    }

    @Test
    public void switchOpensTheOtherCamera() {
        // ShadowCamera needs CameraInfo for ids 0 and 1 so that a front camera exists to switch
        // to. Id 0, the back camera, is opened first.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        CameraActivity activity = open();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The flash is turned on before switching, so the test can check later that switching
        // reset it.
        click(activity, R.id.camera_flash);

        click(activity, R.id.camera_switch);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(SXCamera.SXCameraPosition.kFrontCamera, camera(activity).getPosition());
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(camera(activity), "mCamera")).isPreviewing());
        // The flash button is disabled while the front camera is in use.
        assertFalse(activity.findViewById(R.id.camera_flash).isEnabled());

        click(activity, R.id.camera_switch);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.findViewById(R.id.camera_flash).isEnabled());
        // The flash goes off with its icon on the front camera.
        assertEquals(R.drawable.icon_paishe_shanguang_b, iconOf(activity, R.id.camera_flash));
        // After switching back, capture leaves the torch unlit because the flash was reset.
        activity.findViewById(R.id.capture).performClick();
        assertFalse(camera(activity).isTorchEnable());
    }

    @Test
    public void ratioMenuSetsTheOutputSizeOfThePhotos() {
        CameraActivity activity = open();
        click(activity, R.id.camera_ratio);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ratio_menu).getVisibility());
        // Clicking the menu's own view, not an option, hides it.
        click(activity, R.id.ratio_menu);
        assertEquals(View.GONE, activity.findViewById(R.id.ratio_menu).getVisibility());

        click(activity, R.id.camera_ratio);
        click(activity, R.id.camera_ratio_11);
        assertEquals(View.GONE, activity.findViewById(R.id.ratio_menu).getVisibility());
        assertEquals(R.drawable.icon_paishe_11, iconOf(activity, R.id.camera_ratio));
        // The 1:1 ratio sets a 720 by 720 output, and the photo's thumbnail bitmap has the same
        // size.
        assertEquals(720, template(activity).getOutputWidth());
        assertEquals(720, template(activity).getOutputHeight());

        capture(activity, 1);
        ImageView thumb = row(thumbs(activity), 0).findViewById(R.id.iv);
        assertEquals(720, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        assertEquals(720, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight());
        // The ratio button is disabled once a photo is held.
        assertFalse(activity.findViewById(R.id.camera_ratio).isEnabled());
        // Closing a panel leaves it disabled while a photo is held.
        click(activity, R.id.btn_filter);
        click(activity, R.id.iv_close);
        assertFalse(activity.findViewById(R.id.camera_ratio).isEnabled());
    }

    @Test
    public void beautyItemsReachTheEngineAndReadBack() {
        CameraActivity activity = open();
        click(activity, R.id.btn_beauty);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_container).getVisibility());
        RecyclerView items = activity.findViewById(R.id.recycler);
        SeekBar seekBar = activity.findViewById(R.id.beauty_seek_bar);

        // progress 80 for each item, in the list's order: 磨皮 美白 大眼 瘦脸 嘴巴 鼻长 鼻宽 瘦下巴 下巴长 额头宽
        int[] expected = {80, 80, 30, 70, 30, 30, 30, 70, 30, 30};
        // Rows 1 to 10 are the adjustable items. Row 0 is the reset entry, clicked later.
        for (int i = 1; i <= 10; i++) {
            row(items, i).performClick();
            assertEquals(View.VISIBLE, seekBar.getVisibility());
            seekBar.setProgress(80);
        }
        SXCameraTemplate beauty = activity.getCameraTemplate();
        // Blur and whiten are cast to int before comparing, while the other getters already return
        // int.
        int[] actual = {(int) beauty.getBlurAmount(), (int) beauty.getWhiten(), beauty.getBigEye(), beauty.getSmallFace(),
                beauty.getSmallMouth(), beauty.getNoseStrength(), beauty.getNoseWidth(), beauty.getSmallChin(),
                beauty.getChinStrength(), beauty.getForeHeadStrength()};
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
        assertTrue(beauty.isFaceReshapeEnabled());

        // Row 0 resets the values: blur and whiten go back to 50, and big eye and small face go
        // back to 0.
        row(items, 0).performClick();
        assertEquals(50, (int) beauty.getBlurAmount());
        assertEquals(50, (int) beauty.getWhiten());
        assertEquals(0, beauty.getBigEye());
        assertEquals(0, beauty.getSmallFace());
    }

    @Test
    public void filterPanelDownloadsAndSetsACameraFilterAndNoneRemovesIt() {
        CameraActivity activity = open();
        click(activity, R.id.btn_filter);
        RecyclerView filters = activity.findViewById(R.id.item1_recycler);
        // The filter list fills asynchronously and is expected to reach two entries.
        waitFor(() -> filters.getAdapter().getItemCount() == 2);
        assertEquals("冷调", ((TextView) row(filters, 0).findViewById(R.id.tv_name)).getText().toString());

        row(filters, 0).performClick();
        waitFor(() -> template(activity).getCurrentFilter() != null);
        assertTrue(new File(activity.getExternalFilesDir("resource"), "cameraFilter/15_1_1/config.json").isFile());

        // The iv of the first title row removes the filter, leaving getCurrentFilter() null.
        row(activity.findViewById(R.id.title_recycler), 0).findViewById(R.id.iv).performClick();
        assertNull(template(activity).getCurrentFilter());

        // Closing the panel hides fragment_container and brings back the bottom menu.
        click(activity, R.id.iv_close);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_menu).getVisibility());
    }

    @Test
    public void templatePanelDownloadsAndSetsACameraTemplateAndNoneSetsTheDefault() {
        CameraActivity activity = open();
        click(activity, R.id.btn_magic);
        RecyclerView templates = activity.findViewById(R.id.recycler);
        // Three entries are expected: row 0 is the no-template entry and row 1 is the first
        // downloaded template.
        waitFor(() -> templates.getAdapter().getItemCount() == 3);
        assertEquals("光斑", ((TextView) row(templates, 1).findViewById(R.id.action_text)).getText().toString());
        // The current template is kept so its replacement can be detected by identity.
        SXCameraTemplate before = ReflectionHelpers.getField(template(activity), "mCameraTemplate");

        // Choosing row 1 downloads it under resource/cameraTemplate/16_1_1 and swaps
        // mCameraTemplate once the download is done.
        row(templates, 1).performClick();
        waitFor(() -> ReflectionHelpers.getField(template(activity), "mCameraTemplate") != before);
        SXCameraTemplate chosen = ReflectionHelpers.getField(template(activity), "mCameraTemplate");
        assertTrue(new File(activity.getExternalFilesDir("resource"), "cameraTemplate/16_1_1/config.json").isFile());

        // Row 0 sets the activity's own camera template, the same object the beauty settings use.
        // It is a different object from the chosen template.
        row(templates, 0).performClick();
        SXCameraTemplate none = ReflectionHelpers.getField(template(activity), "mCameraTemplate");
        assertNotSame(chosen, none);
        assertSame(activity.getCameraTemplate(), none);
    }

    @Test
    public void deletedThumbnailIsLeftOutOfThePreviewAndTheEditor() {
        CameraActivity activity = open();
        capture(activity, 1);
        capture(activity, 2);
        waitFor(() -> cameraFiles(activity).length == 2);
        // The second photo's path is the one that should survive the deletion.
        String kept = cameraFiles(activity)[1].getPath();

        // Deleting row 0 removes the first photo's thumbnail.
        row(thumbs(activity), 0).findViewById(R.id.delete).performClick();
        idle(100);
        assertEquals(1, thumbs(activity).getAdapter().getItemCount());

        // btn_next opens a preview list that holds only the remaining photo.
        click(activity, R.id.btn_next);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // next starts EditActivity, and its "resources" list holds only the kept path.
        click(activity, R.id.next);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Arrays.asList(kept), edit.getStringArrayListExtra("resources"));
    }
}
