package com.quaveren.edit;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.quaveren.edit.homepage.DraftData;
import com.quaveren.edit.manager.ActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.sxedit.SXFilterEffect;
import com.quaveren.sxedit.SXGenericEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;
import com.quaveren.sxedit.SXVideoEffect;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Effects, filters, adjustments, background and picture-in-picture, reached from the
 * editor's main menu.
 */
public class EffectsFilterTest extends AppTestCase {
    /**
     * Row n of the timeline spans n·ROW to (n+1)·ROW. A tap at ROW/2 lands in the first row, and a
     * tap at 3.5·ROW lands in the fourth.
     */
    private static final int ROW = TrackConfig.TRACK_HEIGHT;
    private final List<ActivityController<EditActivity>> editors = new ArrayList<>();

    @After
    public void closeEditors() {
        // Every editor opened by open() is destroyed here, except ones a test has already removed
        // from the list.
        for (ActivityController<EditActivity> editor : editors) {
            editor.pause().stop().destroy();
        }
    }

    /** The editor as the app opens it, with a 10 s video picked and the playhead at 1 s. */
    private EditActivity openWithVideo() throws Exception {
        EditActivity activity = open(new Intent());
        pick(activity, video("main.mp4", 10000));
        playhead(activity, 1.0);
        return activity;
    }

    private EditActivity open(Intent intent) {
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, intent).setup();
        editors.add(editor);
        return editor.get();
    }

    private void playhead(EditActivity activity, double seconds) {
        // The playhead follows the horizontal scroll. The idle lets the scroll callbacks update
        // the engine's current time before any menu acts on it.
        activity.hsView.scrollTo(TrackUtil.getInstance().getDurationWidth(seconds), 0);
        idle(200);
    }

    private ActionListener engine() {
        return ActionManager.getInstance().getListener();
    }

    /** Clicks the item of a list that shows the given text, scrolling it into view. */
    private void tap(RecyclerView list, String name) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for positions that are not bound, so
            // each item is scrolled into view first.
            list.scrollToPosition(i);
            idle(40);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView text = holder == null ? null : textView(holder.itemView, name);
            if (text != null) {
                (text.hasOnClickListeners() ? text : holder.itemView).performClick();
                idle(100);
                return;
            }
        }
        fail("no item " + name);
    }

    /** Clicks the item at a position of a list of pictures. */
    private void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(40);
        // The position must be bound after the scroll, or this throws. panelAt waits until the
        // list is long enough.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    private TextView textView(View view, String name) {
        // contentEquals is used because getText returns a CharSequence, which need not be a
        // String.
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void mainMenu(EditActivity activity, String name) {
        tap(activity.findViewById(R.id.bottom_menu), name);
    }

    private void subMenu(EditActivity activity, String name) {
        tap(activity.findViewById(R.id.rv_submenu), name);
    }

    /** An item of the panel's list, once the list has come from the resource server. */
    private void panelItem(EditActivity activity, String name) {
        tap(activity.findViewById(R.id.menu_container).findViewById(R.id.item1_recycler), name);
    }

    private void waitFor(BooleanSupplier done) {
        // This gives up after 200 × 50 ms = 10 s of idling and then fails with "timed out".
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void touch(View view, int action, long down, float x, float y) {
        // Every event of one gesture shares the same down time, so the view treats them as a
        // single gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down, held for a while, moved to x1 and lifted. */
    private void drag(View view, float x0, float y, float x1) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, x0, y);
        // 700 ms is past the platform's default 500 ms long-press timeout, so the finger counts as
        // held before it moves.
        idle(700);
        // The move arrives in two steps, halfway and then at x1, rather than as one jump.
        touch(view, MotionEvent.ACTION_MOVE, down, (x0 + x1) / 2, y);
        touch(view, MotionEvent.ACTION_MOVE, down, x1, y);
        touch(view, MotionEvent.ACTION_UP, down, x1, y);
        idle(200);
    }

    private void tapAt(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, x, y);
        touch(view, MotionEvent.ACTION_UP, down, x, y);
        idle(200);
    }

    /** The x of a time on the timeline rows. */
    private float x(double seconds) {
        // In the row view's own coordinates, time 0 sits half a screen width in. Scrolling the
        // playhead does not shift these x values.
        return TrackConfig.SCREEN_WIDTH_HALF + TrackUtil.getInstance().getDurationWidth(seconds);
    }

    /** A finger on the seek bar at the given progress. */
    private void slide(SeekBar bar, int progress) {
        // Progress maps onto the padded track. For example, width 1000, paddings 20 and 20, max
        // 100 and progress 40 give x = 20 + 960 × 0.4 = 404.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long down = SystemClock.uptimeMillis();
        touch(bar, MotionEvent.ACTION_DOWN, down, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, down, x, bar.getHeight() / 2f);
        idle(50);
    }

    @Test
    public void effectIsAddedAtThePlayheadOnItsRowThenReplacedTrimmedAndDeleted() throws Exception {
        EditActivity activity = openWithVideo();
        mainMenu(activity, "特效");
        subMenu(activity, "添加特效");
        panelItem(activity, "抖动");
        waitFor(() -> engine().getMainTrack().getNumVideoEffects() == 1);

        SXVideoEffect effect = engine().getMainTrack().getVideoEffects().get(0);
        assertEquals(engine().getCurrentTime(), effect.getStartTime(), 1e-6);
        // The playhead is set by a whole-pixel scroll, so the start is only near 1 s.
        assertEquals(1.0, effect.getStartTime(), 0.05);
        assertEquals(effect.getEffectId(), TrackActionManager.getInstance().getCurrentSelectEffect().getEffectId());
        assertEquals(ROW, activity.trackGroupView.getEffectTrackInstance().getHeight());

        subMenu(activity, "特效");
        panelItem(activity, "闪屏");
        // Replacing changes the resource of the same effect object rather than adding a second
        // effect.
        waitFor(() -> effect.getResource().getResourcePath().endsWith("7_1_2"));
        assertEquals(1, engine().getMainTrack().getNumVideoEffects());

        float end = x(effect.getStartTime()) + TrackUtil.getInstance().getDurationWidth(effect.getDuration());
        // The finger grabs 3 px past the effect's right end and pulls it left by the width of 1 s,
        // taking the effect from 3 s to 2 s.
        drag(activity.trackGroupView, end + 3, ROW / 2f, end + 3 - TrackUtil.getInstance().getDurationWidth(1));
        assertEquals(2.0, effect.getDuration(), 0.05);

        subMenu(activity, "删除");
        assertEquals(0, engine().getMainTrack().getNumVideoEffects());
        // The effect row collapses to zero height once it holds no effect.
        assertEquals(0, activity.trackGroupView.getEffectTrackInstance().getHeight());
        assertNull(TrackActionManager.getInstance().getCurrentSelectEffect());
    }

    @Test
    public void filterIsAddedSetAndRemovedThenSelectedReplacedAndDeletedOnItsRow() throws Exception {
        EditActivity activity = openWithVideo();
        mainMenu(activity, "滤镜");
        subMenu(activity, "新增滤镜");
        panelItem(activity, "青柠");
        waitFor(() -> engine().getMainTrack().getNumFilters() == 1);
        SXFilterEffect filter = engine().getMainTrack().getFilters().get(0);
        assertEquals(engine().getCurrentTime(), filter.getStartTime(), 1e-6);
        assertEquals(ROW, activity.trackGroupView.getFilterOrAdjustTrackInstance().getHeight());

        SeekBar strength = activity.findViewById(R.id.menu_container).findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_seekbar).getVisibility());
        slide(strength, 40);
        assertTrue(strength.getProgress() > 0 && strength.getProgress() < 100);
        // Filter strength is progress / 100. The slide to 40 only needs to land strictly between
        // the ends.
        assertEquals(strength.getProgress() / 100f, filter.getAlpha(), 1e-6);

        activity.findViewById(R.id.remove_filter).performClick();
        idle(100);
        assertEquals(0, engine().getMainTrack().getNumFilters());

        subMenu(activity, "新增滤镜");
        panelItem(activity, "青柠");
        waitFor(() -> engine().getMainTrack().getNumFilters() == 1);
        // Confirming and then going back clears the selection, so the later tap on the row must
        // select the filter again.
        activity.findViewById(R.id.iv_submit).performClick();
        idle(100);
        activity.findViewById(R.id.iv_submenu_back).performClick();
        idle(100);
        assertNull(TrackActionManager.getInstance().getCurrentSelectEffect());

        SXFilterEffect added = engine().getMainTrack().getFilters().get(0);
        tapAt(activity.trackGroupView, x(added.getStartTime() + 1), ROW / 2f);
        assertEquals(added.getEffectId(), TrackActionManager.getInstance().getCurrentSelectEffect().getEffectId());
        assertEquals("selectFilter", activity.menuCurrent.listId);

        subMenu(activity, "滤镜");
        RecyclerView items = activity.findViewById(R.id.menu_container).findViewById(R.id.item1_recycler);
        waitFor(() -> items.getAdapter().getItemCount() > 0);
        // The replacement filter sits under another category tab, which has to be chosen first.
        tap(activity.findViewById(R.id.menu_container).findViewById(R.id.title_recycler), "风格化");
        panelItem(activity, "黑白");
        waitFor(() -> added.getResource().getResourcePath().endsWith("14_2_2"));
        assertEquals(1, engine().getMainTrack().getNumFilters());

        activity.findViewById(R.id.iv_submit).performClick();
        idle(100);
        subMenu(activity, "删除");
        assertEquals(0, engine().getMainTrack().getNumFilters());
        assertEquals(0, activity.trackGroupView.getFilterOrAdjustTrackInstance().getHeight());
    }

    @Test
    public void adjustmentIsAddedAtThePlayheadSetInEightAttributesResetThenSelectedAndDeleted() throws Exception {
        EditActivity activity = openWithVideo();
        mainMenu(activity, "调节");
        subMenu(activity, "新增调节");
        idle(200);
        assertEquals(1, engine().getMainTrack().getNumGenericEffects());
        SXGenericEffect adjust = engine().getMainTrack().getGenericEffects().get(0);
        assertEquals(engine().getCurrentTime(), adjust.getStartTime(), 1e-6);
        assertEquals(ROW, activity.trackGroupView.getFilterOrAdjustTrackInstance().getHeight());

        SeekBar bar = activity.findViewById(R.id.menu_container).findViewById(R.id.seekBar);
        String[] items = {"亮度", "对比度", "饱和度", "锐化", "高光", "阴影", "曝光度", "色相"};
        SXGenericEffect.ColorAdjustmentAttrs[] attrs = {SXGenericEffect.ColorAdjustmentAttrs.BRIGHTNESS,
                SXGenericEffect.ColorAdjustmentAttrs.CONTRAST, SXGenericEffect.ColorAdjustmentAttrs.SATURATION,
                SXGenericEffect.ColorAdjustmentAttrs.SHARPEN, SXGenericEffect.ColorAdjustmentAttrs.HIGHLIGHT,
                SXGenericEffect.ColorAdjustmentAttrs.SHADOW, SXGenericEffect.ColorAdjustmentAttrs.EXPOSURE,
                SXGenericEffect.ColorAdjustmentAttrs.HUE};
        for (int i = 0; i < items.length; i++) {
            panelItem(activity, items[i]);
            float lower = Float.parseFloat(((TextView) activity.findViewById(R.id.tv_seekbar_start)).getText().toString());
            float upper = Float.parseFloat(((TextView) activity.findViewById(R.id.tv_seekbar_end)).getText().toString());
            // The slide goes three quarters of the way along the bar.
            slide(bar, bar.getMax() * 3 / 4);
            float rate = bar.getProgress() / (float) bar.getMax();
            assertTrue(items[i], rate > 0.5f && rate < 1f);
            // Each attribute is mapped linearly between the range labels shown beside the bar. For
            // example, a range of −1 to 1 at rate 0.75 gives 0.5.
            assertEquals(items[i], lower + (upper - lower) * rate, adjust.getAttributeFloat(attrs[i].name), 1e-4);
        }

        // Reset sets all eight attributes back to 0 and the bar back to its start.
        activity.findViewById(R.id.tv_bottom_right).performClick();
        idle(100);
        for (SXGenericEffect.ColorAdjustmentAttrs attr : attrs) {
            assertEquals(attr.name, 0f, adjust.getAttributeFloat(attr.name), 1e-6);
        }
        assertEquals(0, bar.getProgress());

        activity.findViewById(R.id.iv_submit).performClick();
        idle(100);
        activity.findViewById(R.id.iv_submenu_back).performClick();
        idle(100);
        tapAt(activity.trackGroupView, x(adjust.getStartTime() + 1), ROW / 2f);
        assertEquals("selectAdjust", activity.menuCurrent.listId);
        subMenu(activity, "删除");
        assertEquals(0, engine().getMainTrack().getNumGenericEffects());
        assertEquals(0, activity.trackGroupView.getFilterOrAdjustTrackInstance().getHeight());
    }

    @Test
    public void backgroundTakesAColourThenAPickedPictureOrVideoThenNone() throws Exception {
        EditActivity activity = openWithVideo();
        mainMenu(activity, "背景");
        subMenu(activity, "颜色");
        panelAt(activity, 3);
        int colour = activity.getResources().getColor(R.color.bg_color_3);
        // The engine stores background colour channels as fractions of 255.
        assertEquals(Color.red(colour) / 255f, background(0), 1e-3);
        assertEquals(Color.green(colour) / 255f, background(1), 1e-3);
        assertEquals(Color.blue(colour) / 255f, background(2), 1e-3);

        subMenu(activity, "样式");
        // Style position 1 opens the file picker; whatever is picked becomes the background
        // group's only track.
        panelAt(activity, 1);
        String picture = image("bg.png", 720, 1280);
        pick(activity, picture);
        DraftData ids = new DraftData();
        engine().setIds(ids);
        SXTrackGroup backgroundGroup = engine().getEditManager().getGroup(ids.getBgGroupId());
        assertEquals(1, backgroundGroup.getTracks().size());
        SXTrack track = backgroundGroup.getTracks().get(0);
        assertEquals(picture, ((SXMediaTrack) track).getResource().getResourcePath());
        // A background track spans the whole project.
        assertEquals(engine().getEditManager().getDuration(), track.getDuration(), 1e-6);

        subMenu(activity, "样式");
        panelAt(activity, 1);
        String clip = video("bg.mp4", 2000);
        pick(activity, clip);
        // A second pick replaces the background track instead of adding one.
        assertEquals(1, backgroundGroup.getTracks().size());
        assertEquals(clip, ((SXMediaTrack) backgroundGroup.getTracks().get(0)).getResource().getResourcePath());

        subMenu(activity, "样式");
        // Style position 0 empties the background group.
        panelAt(activity, 0);
        assertEquals(0, backgroundGroup.getTracks().size());
    }

    @Test
    public void pictureInPictureIsAddedOverTheMainTrackMovedTrimmedAndEditedUpToSixLayers() throws Exception {
        EditActivity activity = openWithVideo();
        mainMenu(activity, "画中画");
        subMenu(activity, "新增画中画");
        pick(activity, video("pip.mp4", 4000));
        List<SXTrackGroup> layers = engine().getPIPGroups();
        assertEquals(1, layers.size());
        SXMediaTrack pip = (SXMediaTrack) layers.get(0).getTracks().get(0);
        assertFalse(activity.trackInMainGroup(pip));
        assertEquals(engine().getCurrentTime(), pip.getDisplayTime(), 1e-6);
        assertEquals("selectPip", activity.menuCurrent.listId);

        float end = x(pip.getDisplayTime() + pip.getDuration());
        // The right end is pulled in by 1 s, taking the 4 s clip down to 3 s.
        drag(activity.trackGroupView, end + 3, ROW / 2f, end + 3 - TrackUtil.getInstance().getDurationWidth(1));
        assertEquals(3.0, pip.getDuration(), 0.05);

        double start = pip.getDisplayTime();
        // Dragging from inside the clip moves it 1 s later and leaves its duration unchanged.
        drag(activity.trackGroupView, x(start + 1), ROW / 2f, x(start + 1) + TrackUtil.getInstance().getDurationWidth(1));
        assertEquals(start + 1, pip.getDisplayTime(), 0.05);
        assertEquals(3.0, pip.getDuration(), 0.05);

        tapAt(activity.trackGroupView, x(pip.getDisplayTime() + 1), ROW / 2f);
        assertEquals(pip.getTrackId(), TrackActionManager.getInstance().getCurrentSelectTrack().getTrackId());
        assertEquals("selectPip", activity.menuCurrent.listId);
        // The copy goes on a new layer at the same display time.
        subMenu(activity, "复制");
        assertEquals(2, layers.size());
        assertEquals(pip.getDisplayTime(), layers.get(1).getTracks().get(0).getDisplayTime(), 1e-6);

        // After the copy there are 2 layers, and five more picks would make 7. Only 4 fit under
        // the limit of six, so the last pick is refused with a toast.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.iv_submenu_back).performClick();
            idle(100);
            subMenu(activity, "新增画中画");
            pick(activity, video("pip" + i + ".mp4", 4000));
        }
        assertEquals(6, layers.size());
        assertEquals("超过最大层级限制", ShadowToast.getTextOfLatestToast());
        int tracks = 0;
        for (SXTrackGroup layer : layers) {
            tracks += layer.getTracks().size();
        }
        assertEquals(6, tracks);
    }

    @Test
    public void reopenedDraftKeepsEffectsOnTheirRowsAndDeletesFromTheTappedOne() throws Exception {
        EditActivity activity = openWithVideo();
        mainMenu(activity, "特效");
        String top = null;
        // Every effect is added at the same playhead, so each overlaps the others and takes a new
        // row. The last one added ends up in the fourth row.
        for (int row = 0; row < 4; row++) {
            int count = row + 1;
            subMenu(activity, "添加特效");
            panelItem(activity, "抖动");
            waitFor(() -> engine().getMainTrack().getNumVideoEffects() == count);
            top = TrackActionManager.getInstance().getCurrentSelectEffect().getEffectId();
            activity.findViewById(R.id.iv_submenu_back).performClick();
            idle(100);
        }
        assertEquals(4 * ROW, activity.trackGroupView.getEffectTrackInstance().getHeight());
        double start = engine().getMainTrack().getVideoEffect(top).getStartTime();
        // The first editor is removed before it is destroyed, so closeEditors does not destroy it
        // a second time. The reopen below uses the last stored draft.
        editors.remove(0).pause().stop().destroy();

        List<DraftData> drafts = LitePal.findAll(DraftData.class);
        EditActivity reopened = open(new Intent().putExtra("DraftData", drafts.get(drafts.size() - 1)));
        mainMenu(reopened, "特效");
        assertEquals(4, engine().getMainTrack().getNumVideoEffects());
        assertEquals(4 * ROW, reopened.trackGroupView.getEffectTrackInstance().getHeight());

        // A y of 3.5 rows is the middle of the fourth row, where the last-added effect sits.
        tapAt(reopened.trackGroupView, x(start + 1), 3.5f * ROW);
        assertEquals(top, TrackActionManager.getInstance().getCurrentSelectEffect().getEffectId());
        subMenu(reopened, "删除");
        assertEquals(3, engine().getMainTrack().getNumVideoEffects());
        assertNull(engine().getMainTrack().getVideoEffect(top));
        assertEquals(3 * ROW, reopened.trackGroupView.getEffectTrackInstance().getHeight());
    }

    @Test
    public void aSeventhOverlappingAdjustmentIsRefusedAndNotLeftInTheEngine() throws Exception {
        EditActivity activity = openWithVideo();
        mainMenu(activity, "调节");
        // Six adjustments at the same playhead fill six rows.
        for (int row = 0; row < 6; row++) {
            subMenu(activity, "新增调节");
            assertEquals(row + 1, engine().getMainTrack().getNumGenericEffects());
            activity.findViewById(R.id.iv_submenu_back).performClick();
            idle(100);
        }
        // The toast shadow is cleared so that only a toast from the seventh attempt can match.
        ShadowToast.reset();
        subMenu(activity, "新增调节");
        assertEquals("已经超出最大层级，不能在当前位置添加", ShadowToast.getTextOfLatestToast());
        assertEquals(6, engine().getMainTrack().getNumGenericEffects());
    }

    private void panelAt(EditActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.menu_container).findViewById(R.id.item1_recycler);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        tap(list, position);
    }

    /** A component of the project's background colour, read from the engine's JSON. */
    private float background(int component) {
        // The background colour is the "bg" array inside "base", in red, green, blue order.
        return JsonParser.parseString(engine().getEditManager().toJson()).getAsJsonObject()
                .getAsJsonObject("base").getAsJsonArray("bg").get(component).getAsFloat();
    }
}
