/*
 * Robolectric tests that drive EditActivity through its clip menus as a user would. They check the
 * results on the selected SXMediaTrack, in the panel views and in the engine's project JSON. Each
 * test begins with edit, which builds the activity and picks media, and every helper that reads
 * activity relies on that call. menu taps submenu items by their shown name, panel and panelView
 * read the fragment a container holds, and drag acts as a user moving a SeekBar. Lists and
 * downloads arrive later than the tap that starts them, so tests poll with waitFor, and
 * closeEditor destroys the activity after each test.
 */
package com.quaveren.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaveren.edit.adapter.ActionAdapter;
import com.quaveren.edit.adjust.AdjustFragment;
import com.quaveren.edit.clip.AnimaFragment;
import com.quaveren.edit.clip.BlendFragment;
import com.quaveren.edit.clip.ChangeSpeedFragment;
import com.quaveren.edit.clip.CropFragment;
import com.quaveren.edit.clip.CurveSpeedFragment;
import com.quaveren.edit.clip.CurveSpeedMenuFragment;
import com.quaveren.edit.clip.MaskFragment;
import com.quaveren.edit.clip.OpacityFragment;
import com.quaveren.edit.clip.PIPLevelFragment;
import com.quaveren.edit.clip.VolumeFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.effects.TrackEffectsFragment;
import com.quaveren.edit.filter.MediaFilterFragment;
import com.quaveren.edit.manager.ActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.transition.TransitionFragment;
import com.quaveren.edit.widget.CurveSpeedView;
import com.quaveren.edit.widget.SurfaceOverlay;
import com.quaveren.sxedit.SXAnimationEffect;
import com.quaveren.sxedit.SXGenericEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.types.SXBlendMode;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clip menu and its panels on a selected main or picture-in-picture clip, and the
 * transition panel.
 */
public class ClipMenuTest extends AppTestCase {
    /**
     * Set by edit and kept so that closeEditor can take the activity through pause, stop and
     * destroy.
     */
    private ActivityController<EditActivity> controller;
    private EditActivity activity;

    /** The menus and the track manager are shared instances that the editor clears when it closes. */
    @After
    public void closeEditor() {
        // Null when a test failed before it called edit.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void edit(String... paths) {
        // setup takes the activity through create, start and resume, so its views exist before
        // pick runs.
        controller = Robolectric.buildActivity(EditActivity.class).setup();
        activity = controller.get();
        pick(activity, paths);
    }

    private void waitFor(BooleanSupplier done) {
        // Checks up to 100 times with idle(100) between checks, then fails the test if the
        // condition still does not hold; a condition that is already true returns at once.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    private View item(RecyclerView list, int position) {
        // A RecyclerView only has holders for bound positions, so the list is scrolled first;
        // otherwise findViewHolderForAdapterPosition returns null for an item off screen.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickItem(RecyclerView list, int position) {
        item(list, position).performClick();
        idle(100);
    }

    /** Taps the item of the open submenu with this name. */
    private void menu(String name) {
        RecyclerView list = activity.findViewById(R.id.rv_submenu);
        // The submenu may fill in after the tap that opened it, so the name is awaited and its
        // position looked up again afterwards.
        waitFor(() -> position(list, name) >= 0);
        clickItem(list, position(list, name));
    }

    private int position(RecyclerView list, String name) {
        return menuNames(list).indexOf(name);
    }

    private List<String> menuNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Names come from the adapter's data rather than from views, so items off screen count
        // too.
        for (ActionItem item : ((ActionAdapter) list.getAdapter()).getCurrentList()) names.add(item.actionName);
        return names;
    }

    /** The main menu's 剪辑 selects the main clip under the playhead. */
    private SXMediaTrack selectMainClip() {
        clickItem(activity.findViewById(R.id.bottom_menu), 0);
        // listId names the open submenu; this fails if position 0 of the bottom menu stops being
        // the clip item.
        assertEquals("selectMainTrack", activity.menuCurrent.listId);
        return selected();
    }

    /** 画中画 → 新增画中画 and the picker; the new clip comes selected. */
    private SXMediaTrack addPip(String path) {
        clickItem(activity.findViewById(R.id.bottom_menu), 3);
        menu("新增画中画");
        // pick answers the picker that 新增画中画 opened; the activity then selects the new clip and
        // shows the pip submenu.
        pick(activity, path);
        assertEquals("selectPip", activity.menuCurrent.listId);
        return selected();
    }

    private SXMediaTrack selected() {
        return (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
    }

    private void playheadAt(double seconds) {
        // getDurationWidth turns seconds into timeline pixels, and scrolling hsView by that width
        // puts the playhead at that time.
        activity.hsView.scrollTo(TrackUtil.getInstance().getDurationWidth(seconds), 0);
        idle(100);
    }

    /** A drag of the bar by the user to this progress. */
    private void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress on its own reports fromUser as false, which a panel that reacts only to user
        // drags would ignore, so the listener is called again with true.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle(100);
    }

    private <T extends Fragment> T panel(int container, Class<T> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(container);
        // Fails the test when the container holds another panel or none.
        assertTrue(type.isInstance(fragment));
        return type.cast(fragment);
    }

    private <V extends View> V panelView(int container, int id) {
        // Unlike panel, this checks no type and throws when the container is empty.
        return activity.getSupportFragmentManager().findFragmentById(container).getView().findViewById(id);
    }

    private List<SXMediaTrack> mainClips() {
        return ActionManager.getInstance().getListener().getMainTracks();
    }

    private String resource(String folder, String zipName) {
        // Where a downloaded resource is expected once unpacked; tests compare it with the path
        // the engine records on the clip.
        return activity.getExternalFilesDir("resource").getAbsolutePath() + "/" + folder + "/" + zipName;
    }

    /** The track as the engine writes it into the project JSON. */
    private JsonObject engineTrack(SXTrack track) {
        // The whole project is serialized and searched, so the checks read what the engine itself
        // stores rather than the Java objects.
        return find(JsonParser.parseString(ActionManager.getInstance().getListener().getEditManager().toJson()), track.getTrackId());
    }

    private JsonObject find(JsonElement element, String id) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                JsonObject found = find(e, id);
                if (found != null) return found;
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // A match needs both the track's id and a dur key, so other objects that merely repeat
            // the id are passed over; the search is depth first and stops at the first match.
            if (object.has("id") && id.equals(object.get("id").getAsString()) && object.has("dur")) return object;
            for (String key : object.keySet()) {
                JsonObject found = find(object.get(key), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** How many pixels the view draws over what lies below it. */
    private int drawnPixels(View view) {
        // The view is drawn on a new transparent bitmap, so only pixels the view paints itself
        // have alpha above zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) count++;
            }
        }
        return count;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and no meta state is set; calls with DOWN,
        // MOVE and UP in turn make one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // ------------------------------------------------------------------ 1 split, copy, delete

    @Test
    public void splitCopyAndDeleteTheSelectedMainClip() throws Exception {
        edit(video("a.mp4", 6000));
        SXMediaTrack clip = selectMainClip();
        menu("删除");
        // With one main clip, 删除 is refused with a toast and the count stays at 1.
        assertEquals("最后一个不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mainClips().size());

        // 复制 adds a copy of the 6 s clip right after it, so the copy starts at 6 s.
        menu("复制");
        assertEquals(2, mainClips().size());
        assertEquals(6, mainClips().get(1).getDisplayTime(), 1e-3);
        assertEquals(6, mainClips().get(1).getDuration(), 1e-3);

        playheadAt(2);
        // Split at 2 s into the first clip: the clips become 2 s, 4 s and the 6 s copy.
        menu("分割");
        assertEquals(3, mainClips().size());
        assertEquals(2, mainClips().get(0).getDuration(), 1e-3);
        assertEquals(4, mainClips().get(1).getDuration(), 1e-3);

        // 删除 removes the selected clip, which is the 2 s part, so the 4 s part moves to start at 0
        // and two clips remain.
        menu("删除");
        assertEquals(2, mainClips().size());
        assertFalse(mainClips().contains(clip));
        assertEquals(0, mainClips().get(0).getDisplayTime(), 1e-3);
        assertEquals(4, mainClips().get(0).getDuration(), 1e-3);
    }

    // ------------------------------------------------------------------ 2 edit submenu

    @Test
    public void editSubmenuMirrorsRotatesAndSetsOpacity() throws Exception {
        edit(image("a.png", 720, 1280));
        SXMediaTrack clip = selectMainClip();
        List<String> items = menuNames(activity.findViewById(R.id.rv_submenu));
        // A picture clip's menu has no speed, volume, blend or layer items; blend and layer show
        // up for pip clips in the tests below.
        assertFalse(items.contains("变速") || items.contains("音量") || items.contains("混合模式") || items.contains("层级"));
        menu("编辑");
        menu("镜像");
        assertTrue(clip.isHorizontalFlip());
        menu("旋转");
        // One tap of 旋转 turns the clip by 90 degrees.
        assertEquals(90, clip.getRotation(), 1e-3);

        menu("不透明");
        panel(R.id.menu_container, OpacityFragment.class);
        SeekBar bar = panelView(R.id.menu_container, R.id.seekBar);
        // The bar starts at 100 for full opacity, and progress 40 gives 0.4, so opacity is
        // progress / 100.
        assertEquals(100, bar.getProgress());
        drag(bar, 40);
        assertEquals(0.4f, clip.getOpacity(), 1e-3);
        click(R.id.iv_submit);
        assertEquals(View.GONE, activity.mMenu_container.getVisibility());
    }

    @Test
    public void cropOfAPictureTakesRatioAndAngleAndSetsTheCropData() throws Exception {
        edit(image("a.png", 720, 1280));
        SXMediaTrack clip = selectMainClip();
        menu("编辑");
        menu("剪裁");
        panel(R.id.crop_container, CropFragment.class);
        assertEquals(View.VISIBLE, activity.crop_container.getVisibility());
        assertEquals(View.GONE, panelView(R.id.crop_container, R.id.cl_progress).getVisibility());
        TextView free = panelView(R.id.crop_container, R.id.tv_free);
        TextView square = panelView(R.id.crop_container, R.id.tv_11);
        // The selected ratio's label takes this red, and tv_free holds it when the panel opens.
        int red = activity.getResources().getColor(R.color.text_selected_red);
        assertEquals(red, free.getCurrentTextColor());

        panelView(R.id.crop_container, R.id.ll_11).performClick();
        assertEquals(red, square.getCurrentTextColor());
        assertNotEquals(red, free.getCurrentTextColor());
        View angle = panelView(R.id.crop_container, R.id.customSeekBar);
        // A drag from the centre to 70% of the width turns the angle wheel, which makes crop[3]
        // non-zero below.
        touch(angle, MotionEvent.ACTION_DOWN, angle.getWidth() / 2f, angle.getHeight() / 2f);
        touch(angle, MotionEvent.ACTION_MOVE, angle.getWidth() * 0.7f, angle.getHeight() / 2f);
        touch(angle, MotionEvent.ACTION_UP, angle.getWidth() * 0.7f, angle.getHeight() / 2f);
        panelView(R.id.crop_container, R.id.iv_submit).performClick();
        idle(100);

        JsonArray crop = engineTrack(clip).getAsJsonArray("crop");
        // The engine stores the crop as 11 numbers; for this 720x1280 picture the first two are
        // its width and height.
        assertEquals(11, crop.size());
        assertEquals(720, crop.get(0).getAsInt());
        assertEquals(1280, crop.get(1).getAsInt());
        assertNotEquals(0, crop.get(3).getAsFloat(), 1e-4);
        assertEquals(View.GONE, activity.crop_container.getVisibility());
    }

    /** 4:3 and 3:4 give frames of their own shape inside the view. */
    @Test
    public void cropFrameTakesTheChosenRatioInsideTheView() throws Exception {
        edit(image("wide.png", 1280, 720));
        selectMainClip();
        menu("编辑");
        menu("剪裁");
        View cropView = panelView(R.id.crop_container, R.id.cropView);
        // Triples of ratio button, width and height: 4:3 expects width / height 1.333, and 3:4
        // expects 0.75.
        int[] ratios = {R.id.ll_43, 4, 3, R.id.ll_34, 3, 4};
        for (int i = 0; i < ratios.length; i += 3) {
            panelView(R.id.crop_container, ratios[i]).performClick();
            // rectWidth and rectHeight are read by reflection; the frame must also fit inside the
            // view.
            float width = ReflectionHelpers.getField(cropView, "rectWidth");
            float height = ReflectionHelpers.getField(cropView, "rectHeight");
            assertEquals(ratios[i + 1] / (float) ratios[i + 2], width / height, 1e-3);
            assertTrue(width <= cropView.getWidth() && height <= cropView.getHeight());
        }
    }

    @Test
    public void cropOfAVideoShowsAFrameWithTheTimeBar() throws Exception {
        edit(video("a.mp4", 6000));
        SXMediaTrack clip = selectMainClip();
        menu("编辑");
        menu("剪裁");
        // Only a video gets the time bar; its end label reads 6 for the 6000 ms clip.
        assertEquals(View.VISIBLE, panelView(R.id.crop_container, R.id.cl_progress).getVisibility());
        assertEquals("6", ((TextView) panelView(R.id.crop_container, R.id.tv_seekbar_end)).getText().toString());
        idle(500);
        panelView(R.id.crop_container, R.id.iv_submit).performClick();
        idle(100);

        JsonArray crop = engineTrack(clip).getAsJsonArray("crop");
        // For this video the first two crop values are 72 and 128, and 72 / 128 = 0.5625 is the
        // same 9:16 shape as in the picture case.
        assertEquals(72, crop.get(0).getAsInt());
        assertEquals(128, crop.get(1).getAsInt());
    }

    // ------------------------------------------------------------------ 3 speed

    @Test
    public void constantSpeedReadsAndChangesTheClipSpeed() throws Exception {
        edit(video("a.mp4", 6000));
        SXMediaTrack clip = selectMainClip();
        menu("变速");
        menu("常规变速");
        panel(R.id.menu_container, ChangeSpeedFragment.class);
        SeekBar bar = panelView(R.id.menu_container, R.id.seekBar);
        View scale = panelView(R.id.menu_container, R.id.change_speed_view);
        // mSpeed on the scale view starts at 1 for an untouched clip.
        assertEquals(1f, (float) ReflectionHelpers.getField(scale, "mSpeed"), 1e-3);

        // Progress 190 maps to speed 2, so after submit the 6 s clip lasts 6 / 2 = 3 s.
        drag(bar, 190);
        assertEquals(2f, (float) ReflectionHelpers.getField(scale, "mSpeed"), 1e-3);
        click(R.id.iv_submit);
        assertEquals(2, clip.getSpeed(), 1e-3);
        assertEquals(3, mainClips().get(0).getDuration(), 1e-3);
        assertEquals(View.GONE, activity.mMenu_container.getVisibility());
    }

    @Test
    public void constantSpeedOfAPipClipIsRefusedWhenItWouldReachTheNextClip() throws Exception {
        edit(video("a.mp4", 10000));
        // A 4 s pip at 5 s goes in first, then one at 0 s that joins the same group, which leaves
        // the second one 1 s of room before the later clip.
        playheadAt(5);
        SXMediaTrack later = addPip(video("b.mp4", 4000));
        playheadAt(0);
        SXMediaTrack pip = addPip(video("c.mp4", 4000));
        assertEquals(pip.getGroupId(), later.getGroupId());

        menu("变速");
        menu("常规变速");
        // Progress 40 slows the clip so that its 4 s would run past the later clip's start at 5 s,
        // so submit is refused and the speed stays 1.
        drag(panelView(R.id.menu_container, R.id.seekBar), 40);
        click(R.id.iv_submit);
        assertEquals("变速后会与后面的片段重叠", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pip.getSpeed(), 1e-3);

        // Speed 2 shortens it to 2 s, which fits, so this submit goes through.
        drag(panelView(R.id.menu_container, R.id.seekBar), 190);
        click(R.id.iv_submit);
        assertEquals(2, pip.getDuration(), 1e-3);
    }

    @Test
    public void curveSpeedPresetAndItsEditor() throws Exception {
        edit(video("a.mp4", 6000));
        SXMediaTrack clip = selectMainClip();
        menu("变速");
        menu("曲线变速");
        panel(R.id.menu_container, CurveSpeedMenuFragment.class);
        RecyclerView presets = panelView(R.id.menu_container, R.id.recycler);
        // The first tap applies preset 2, which moves the clip's length away from 6 s, and the
        // activity records the preset's name.
        clickItem(presets, 2);
        double preset = clip.getDuration();
        assertNotEquals(6, preset, 1e-3);
        assertEquals("蒙太奇", activity.getCurveSpeedName());

        // A second tap on the preset already in use opens its editor instead of applying it again.
        clickItem(presets, 2);
        panel(R.id.ease_container, CurveSpeedFragment.class);
        assertEquals(View.VISIBLE, activity.mEase_container.getVisibility());
        assertEquals("蒙太奇", ((TextView) panelView(R.id.ease_container, R.id.tv_title)).getText().toString());
        idle(100);
        // The third point, a fast one, dragged down to the slowest speed: the clip gets longer.
        CurveSpeedView curve = panelView(R.id.ease_container, R.id.curve_speed_view);
        CurveSpeedView.ControlPoint point = curve.getPoints().get(2);
        touch(curve, MotionEvent.ACTION_DOWN, point.getX(), point.getY());
        touch(curve, MotionEvent.ACTION_MOVE, point.getX(), curve.getFrame().bottom);
        touch(curve, MotionEvent.ACTION_UP, point.getX(), curve.getFrame().bottom);
        idle(100);
        // A slower point makes the clip longer; the label shows the new length with two decimals,
        // for example 7.25s.
        assertTrue(clip.getDuration() > preset + 0.5);
        assertEquals(String.format("%.2fs", clip.getDuration()), ((TextView) panelView(R.id.ease_container, R.id.tv_dest_duration)).getText().toString());

        // tv_bottom_left puts the preset curve back and restores the exact length it gave.
        panelView(R.id.ease_container, R.id.tv_bottom_left).performClick();
        assertEquals(preset, clip.getDuration(), 1e-6);
        panelView(R.id.ease_container, R.id.iv_submit_edit).performClick();
        idle(100);
        assertEquals(View.GONE, activity.mEase_container.getVisibility());

        // Opened again, the new editor's play listener takes the place of the old one's.
        List<?> listeners = ReflectionHelpers.getField(ActionManager.getInstance().getListener(), "listeners");
        int count = listeners.size();
        clickItem(presets, 2);
        idle(100);
        assertEquals(View.VISIBLE, activity.mEase_container.getVisibility());
        assertEquals(count, listeners.size());
    }

    @Test
    public void freezeFrameInsertsAStillOfThePlayheadFrame() throws Exception {
        edit(video("a.mp4", 6000));
        selectMainClip();
        // Freezing at 2 s splits the clip there and puts a still between the parts: 2 s, the
        // still, then 4 s. The still's image is written under the app's dingge folder.
        playheadAt(2);
        menu("变速");
        menu("定格");

        List<SXMediaTrack> clips = mainClips();
        assertEquals(3, clips.size());
        assertEquals(2, clips.get(0).getDuration(), 1e-3);
        assertTrue(clips.get(1).isStaticImage());
        assertTrue(clips.get(1).getResource().getResourcePath().startsWith(activity.getExternalFilesDir("dingge").getPath()));
        assertEquals(4, clips.get(2).getDuration(), 1e-3);
    }

    // ------------------------------------------------------------------ 4 volume

    @Test
    public void clipVolumeGoesUpToTwice() throws Exception {
        edit(video("a.mp4", 6000));
        SXMediaTrack clip = selectMainClip();
        menu("音量");
        panel(R.id.menu_container, VolumeFragment.class);
        SeekBar bar = panelView(R.id.menu_container, R.id.seekBar);
        // Max 200 with progress 100 at the start means volume is progress / 100, up to 2; progress
        // 150 gives 1.5.
        assertEquals(200, bar.getMax());
        assertEquals(100, bar.getProgress());
        drag(bar, 150);
        assertEquals(1.5f, clip.getAudio().getVolume(), 1e-3);
        click(R.id.iv_submit);
        assertEquals(View.GONE, activity.mMenu_container.getVisibility());
    }

    // ------------------------------------------------------------------ 5 filter, effect, adjust

    @Test
    public void clipFilterIsDownloadedAppliedAndAppliedToAll() throws Exception {
        // A second clip gives apply-to-all something to change.
        edit(video("a.mp4", 6000), image("b.png", 720, 1280));
        SXMediaTrack clip = selectMainClip();
        menu("滤镜");
        panel(R.id.menu_container, MediaFilterFragment.class);
        RecyclerView items = panelView(R.id.menu_container, R.id.item1_recycler);
        // The filter list is fetched after the panel opens, so the test waits for its first item.
        waitFor(() -> items.getAdapter().getItemCount() > 0);
        clickItem(items, 0);
        // The tap downloads and unpacks the item before the filter is set, so that is awaited as
        // well.
        waitFor(() -> clip.getFilters().size() == 1);
        assertEquals(resource("filter", "14_1_1"), clip.getFilters().get(0).getResource().getResourcePath());
        assertEquals(SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS, clip.getFilters().get(0).getEffectFollowType());

        click(R.id.tv_applyall);
        assertEquals(resource("filter", "14_1_1"), mainClips().get(1).getFilters().get(0).getResource().getResourcePath());
    }

    @Test
    public void clipEffectIsDownloadedAndFollowsTheClip() throws Exception {
        edit(video("a.mp4", 6000));
        SXMediaTrack clip = selectMainClip();
        menu("特效");
        panel(R.id.menu_container, TrackEffectsFragment.class);
        RecyclerView items = panelView(R.id.menu_container, R.id.item1_recycler);
        waitFor(() -> items.getAdapter().getItemCount() > 0);
        clickItem(items, 0);
        waitFor(() -> clip.getVideoEffects().size() == 1);
        assertEquals(resource("effects", "7_1_1"), clip.getVideoEffects().get(0).getResource().getResourcePath());
        assertEquals(SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS, clip.getVideoEffects().get(0).getEffectFollowType());
        // Unlike the filter panel, choosing an effect closes the menu container at once.
        assertEquals(View.GONE, activity.mMenu_container.getVisibility());
    }

    @Test
    public void clipAdjustSetsAnAttributeAndAppliesToAll() throws Exception {
        edit(video("a.mp4", 6000), image("b.png", 720, 1280));
        SXMediaTrack clip = selectMainClip();
        menu("调节");
        panel(R.id.menu_container, AdjustFragment.class);
        // Opening 调节 has already put an adjustment effect at index 0 of the clip's generic
        // effects, spanning the whole clip.
        SXGenericEffect adjust = clip.getGenericEffects().get(0);
        assertEquals(SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS, adjust.getEffectFollowType());
        SeekBar bar = panelView(R.id.menu_container, R.id.seekBar);
        // The bar at its maximum moves brightness away from 0.
        drag(bar, bar.getMax());
        float brightness = adjust.getAttributeFloat(SXGenericEffect.ColorAdjustmentAttrs.BRIGHTNESS.name);
        assertNotEquals(0, brightness, 1e-3);

        click(R.id.apply_all);
        // apply_all gives the second clip its own adjustment with the same brightness.
        SXGenericEffect copy = mainClips().get(1).getGenericEffects().get(0);
        assertEquals(brightness, copy.getAttributeFloat(SXGenericEffect.ColorAdjustmentAttrs.BRIGHTNESS.name), 1e-3);
    }

    // ------------------------------------------------------------------ 6 animation

    /** Opens 动画 → the named category's panel and waits for its list ("无" and the items). */
    private RecyclerView animationPanel(String category) {
        menu("动画");
        // listId becomes Anim once the animation submenu shows, and its three categories come in
        // this order.
        waitFor(() -> "Anim".equals(activity.menuCurrent.listId));
        assertEquals(Arrays.asList("入场动画", "出场动画", "循环动画"), menuNames(activity.findViewById(R.id.rv_submenu)));
        menu(category);
        panel(R.id.menu_container, AnimaFragment.class);
        RecyclerView items = panelView(R.id.menu_container, R.id.item1_recycler);
        // The list always starts with 无, so more than one item means the downloaded entries have
        // arrived.
        waitFor(() -> items.getAdapter().getItemCount() > 1);
        return items;
    }

    private int animations(SXMediaTrack clip) {
        // getAnimations may be null before any animation is added, which counts here as 0.
        return clip.getAnimations() == null ? 0 : clip.getAnimations().size();
    }

    private RectF animationMask() {
        View timeline = activity.videoTrackView;
        // The timeline is drawn once before mAnimationMaskRect is read, so the field reflects the
        // current animation.
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        return ReflectionHelpers.getField(timeline, "mAnimationMaskRect");
    }

    @Test
    public void inAnimationIsAppliedWithItsDurationBarAndRemovedByNone() throws Exception {
        edit(video("a.mp4", 4000));
        SXMediaTrack clip = selectMainClip();
        RecyclerView items = animationPanel("入场动画");
        // 无 plus two downloaded in-animations.
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("无", ((TextView) item(items, 0).findViewById(R.id.action_name)).getText().toString());

        clickItem(items, 1);
        waitFor(() -> animations(clip) == 1);
        SXAnimationEffect in = clip.getAnimations().get(0);
        assertEquals(resource("VideoAnim", "8_1_1"), in.getResource().getResourcePath());
        assertEquals(SXEffectTimeFollowType.FOLLOW_START, in.getEffectFollowType());
        // A new in-animation is tied to the clip's start and lasts 2 s of this 4 s clip.
        assertEquals(2, in.getDuration(), 1e-3);

        SeekBar bar = panelView(R.id.menu_container, R.id.seekBar);
        assertEquals(View.VISIBLE, panelView(R.id.menu_container, R.id.group_seekbar).getVisibility());
        // Progress 50 gives 1 s, the label shows 1.0s, and the timeline mask is 1 s of timeline
        // wide, to within a pixel.
        drag(bar, 50);
        assertEquals(1, in.getDuration(), 1e-3);
        assertEquals("1.0s", ((TextView) panelView(R.id.menu_container, R.id.tv_seekbar_num)).getText().toString());
        assertEquals(TrackUtil.getInstance().getDurationWidth(1), animationMask().width(), 1);

        clickItem(items, 0);
        assertEquals(0, animations(clip));
    }

    @Test
    public void loopAnimationSpansTheWholeClipAndTakesThePlaceOfAnOutAnimation() throws Exception {
        edit(video("a.mp4", 4000));
        SXMediaTrack clip = selectMainClip();
        // An out-animation is tied to the clip's end.
        clickItem(animationPanel("出场动画"), 1);
        waitFor(() -> animations(clip) == 1);
        assertEquals(resource("VideoAnim", "8_2_1"), clip.getAnimations().get(0).getResource().getResourcePath());
        assertEquals(SXEffectTimeFollowType.FOLLOW_END, clip.getAnimations().get(0).getEffectFollowType());
        click(R.id.iv_submit);

        // Back leaves the category's panel for the 动画 categories so that 循环动画 can be opened.
        activity.findViewById(R.id.iv_submenu_back).performClick();
        idle(100);
        clickItem(animationPanel("循环动画"), 1);
        // Only one animation stays: the loop animation takes the out-animation's place, so the
        // wait checks both the count and the follow type.
        waitFor(() -> animations(clip) == 1 && clip.getAnimations().get(0).getEffectFollowType() == SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS);
        SXAnimationEffect loop = clip.getAnimations().get(0);
        assertEquals(resource("VideoAnim", "8_3_1"), loop.getResource().getResourcePath());

        // Progress 100 makes one cycle last the clip's full 4 s.
        drag(panelView(R.id.menu_container, R.id.seekBar), 100);
        assertEquals(4, loop.getDurationOfOneCycle(), 1e-3);
    }

    // ------------------------------------------------------------------ 7 mask

    @Test
    public void maskShapesAreSetInvertedAndDrawnOverThePreview() throws Exception {
        edit(image("a.png", 720, 1280));
        SXMediaTrack clip = selectMainClip();
        menu("蒙版");
        panel(R.id.menu_container, MaskFragment.class);
        SurfaceOverlay overlay = activity.overlay;
        RecyclerView shapes = panelView(R.id.menu_container, R.id.item1_recycler);

        // Shape 1 is a circle whose bounds span 0.8 of the 720 px width, 576 px, and the overlay
        // now paints over the preview.
        clickItem(shapes, 1);
        RectF circle = new RectF();
        clip.getMaskShape().getPath().computeBounds(circle, true);
        assertEquals(720 * 0.8f, circle.width(), 1);
        assertTrue(drawnPixels(overlay) > 0);

        // rectangle 576 x 345.6, hexagon of side 288, star of outer radius 324
        float[] heights = {345.6f, 498.8f, 586.1f};
        // Heights follow from the sizes above: 576 * 0.6 = 345.6 for the rectangle, 288 * √3 =
        // 498.8 for the hexagon, and 324 * (1 + cos 36°) = 586.1 for the star.
        for (int shape = 2; shape <= 4; shape++) {
            clickItem(shapes, shape);
            RectF bounds = new RectF();
            clip.getMaskShape().getPath().computeBounds(bounds, true);
            assertEquals(heights[shape - 2], bounds.height(), 1);
        }
        click(R.id.tv_bottom_right);
        // tv_bottom_right inverts the mask.
        assertTrue(clip.isInverseMaskShape());

        clickItem(shapes, 0);
        // Shape 0 removes the mask, and the overlay paints nothing.
        assertNull(clip.getMaskShape());
        assertEquals(0, drawnPixels(overlay));
    }

    // ------------------------------------------------------------------ 8, 9 blend and layer, for PIP

    @Test
    public void blendModeOfAPipClipIsShownAndSet() throws Exception {
        edit(video("a.mp4", 6000));
        SXMediaTrack pip = addPip(image("p.png", 300, 300));
        menu("混合模式");
        panel(R.id.menu_container, BlendFragment.class);
        RecyclerView modes = panelView(R.id.menu_container, R.id.recycler);
        // One item per SXBlendMode value in ordinal order, so a mode's ordinal is its position in
        // the list.
        assertEquals(SXBlendMode.values().length, modes.getAdapter().getItemCount());
        clickItem(modes, SXBlendMode.SCREEN.ordinal());
        assertEquals(SXBlendMode.SCREEN, pip.getBlendMode());
        click(R.id.iv_submit);

        menu("混合模式");
        modes = panelView(R.id.menu_container, R.id.recycler);
        // When reopened, the panel marks the clip's current mode with a thumbnail background and
        // leaves the others, such as position 0, without one.
        assertNotNull(item(modes, SXBlendMode.SCREEN.ordinal()).findViewById(R.id.iv_thumb).getBackground());
        assertNull(item(modes, 0).findViewById(R.id.iv_thumb).getBackground());
    }

    @Test
    public void layerMovesThePipClipUnderTheOther() throws Exception {
        edit(video("a.mp4", 6000));
        SXMediaTrack below = addPip(image("p.png", 300, 300));
        // Back leaves the first pip's submenu so that the next addPip starts from the main menu;
        // the two pips then sit in two groups.
        activity.findViewById(R.id.iv_submenu_back).performClick();
        idle(100);
        SXMediaTrack above = addPip(image("q.png", 300, 300));
        ActionListener project = ActionManager.getInstance().getListener();
        assertEquals(2, project.getPIPGroups().size());

        menu("层级");
        panel(R.id.menu_container, PIPLevelFragment.class);
        // With two groups, level 2 is selected for the newer pip and no third level shows; btn_1
        // puts it in group 0 and the first pip in group 1, and no group is added or lost.
        assertTrue(panelView(R.id.menu_container, R.id.btn_2).isSelected());
        assertEquals(View.GONE, panelView(R.id.menu_container, R.id.btn_3).getVisibility());
        click(R.id.btn_1);
        assertTrue(project.getPIPGroups().get(0).getTracks().contains(above));
        assertTrue(project.getPIPGroups().get(1).getTracks().contains(below));
        assertEquals(2, project.getPIPGroups().size());
    }

    // ------------------------------------------------------------------ 10 transition

    private RecyclerView transitionPanel(SXTrack clip) {
        // Opens the transition panel for the given clip directly, with no tap on the timeline.
        activity.onClickTransition(clip);
        idle(100);
        panel(R.id.menu_container, TransitionFragment.class);
        RecyclerView items = panelView(R.id.menu_container, R.id.item1_recycler);
        // 无 plus two downloaded transitions.
        waitFor(() -> items.getAdapter().getItemCount() == 3);
        return items;
    }

    @Test
    public void transitionIsAppliedWithItsDurationAndRemovedByNone() throws Exception {
        edit(image("a.png", 720, 1280), video("b.mp4", 5000));
        SXMediaTrack clip = mainClips().get(0);
        RecyclerView items = transitionPanel(clip);
        clickItem(items, 1);
        // The transition is set only once its zip is downloaded and unpacked, so it is awaited.
        waitFor(clip::hasTransition);
        assertEquals(resource("transition", "6_1_1"), clip.getTransitionResource().getResourcePath());
        // The transition list's download: the zip is unpacked and gone.
        assertTrue(new File(resource("transition", "6_1_1"), "config.json").exists());
        assertFalse(new File(resource("transition", "6_1_1") + ".zip").exists());
        // The default length is 1.5 s; the picture lasts 3 s and the transition overlaps the
        // clips, so the second clip starts at 3 - 1.5 = 1.5 s.
        assertEquals(1.5, clip.getTransitionDuration(), 1e-3);
        assertEquals(1.5, mainClips().get(1).getDisplayTime(), 1e-3);

        drag(panelView(R.id.menu_container, R.id.seekBar), 20);
        // Progress 20 gives 0.6 s, and the label shows it with one decimal.
        assertEquals(0.6, clip.getTransitionDuration(), 1e-3);
        assertEquals("0.6s", ((TextView) panelView(R.id.menu_container, R.id.tv_duration)).getText().toString());

        clickItem(items, 0);
        assertFalse(clip.hasTransition());
        // Without a transition, the second clip starts right after the 3 s picture.
        assertEquals(3, mainClips().get(1).getDisplayTime(), 1e-3);
    }

    @Test
    public void applyToAllPutsTheChosenTransitionOnEveryClip() throws Exception {
        edit(video("a.mp4", 6000), video("b.mp4", 6000), video("c.mp4", 1000));
        SXMediaTrack clip = mainClips().get(0);
        // Item 2 is the second transition, with a folder of its own.
        clickItem(transitionPanel(clip), 2);
        waitFor(clip::hasTransition);
        click(R.id.tv_applyall);
        assertEquals(resource("transition", "6_1_2"), mainClips().get(0).getTransitionResource().getResourcePath());
        assertEquals(resource("transition", "6_1_2"), mainClips().get(1).getTransitionResource().getResourcePath());
        // Each clip gets half of its own bound, and the last clip none.
        assertEquals(3, mainClips().get(0).getTransitionDuration(), 1e-3);
        // 3 = 6 / 2 where two 6 s clips meet, and 0.5 = 1 / 2 where a 6 s clip meets the 1 s clip.
        assertEquals(0.5, mainClips().get(1).getTransitionDuration(), 1e-3);
        assertFalse(mainClips().get(2).hasTransition());
        // Applying to all also closes the menu container.
        assertEquals(View.GONE, activity.mMenu_container.getVisibility());
    }

    /** Notes §6.7: after 无, apply to all must not put back the transition chosen before. */
    @Test
    public void applyToAllAfterNoneLeavesNoTransition() throws Exception {
        edit(image("a.png", 720, 1280), video("b.mp4", 5000), image("c.png", 720, 1280));
        SXMediaTrack clip = mainClips().get(0);
        RecyclerView items = transitionPanel(clip);
        clickItem(items, 1);
        waitFor(clip::hasTransition);
        // The chosen transition is cleared with 无 before apply to all is tapped.
        clickItem(items, 0);
        click(R.id.tv_applyall);
        // Every main clip, the first one included, must be left without a transition.
        for (SXMediaTrack each : mainClips()) {
            assertFalse(each.hasTransition());
        }
    }
}
