/*
 * Robolectric tests that drive EditActivity through its views the way a user would: opening from
 * camera files, a draft or the picker, then playing, seeking, trimming, transforming with
 * gestures, keyframing, choosing a cover, auto-saving, exporting, showing a tutorial video and
 * backing out. Each test builds the activity with open or project and then reads results back
 * through several places: the ActionManager singleton's listener (editor), the selected track in
 * TrackActionManager, the views, and LitePal's DraftData rows. Touches are built by stroke and
 * send as MotionEvent sequences with explicit pointer indices. x turns timeline seconds into
 * pixels, so scroll offsets and tap points match clip times. The controller field holds the
 * activity under test, and closeEditor tears it down after each test unless the test already
 * destroyed it.
 */
package com.quaveren.edit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.quaveren.edit.adapter.ActionAdapter;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.data.KeyFrameBean;
import com.quaveren.edit.homepage.DraftData;
import com.quaveren.edit.keyframe.AddKeyFrameFragment;
import com.quaveren.edit.manager.ActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.Utils;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXRenderTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.types.SXKeyframeType;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Builds on AppTestCase, whose app, idle, pick, video and image members are used throughout
 * without being defined here.
 */
public class EditActivityTest extends AppTestCase {
    /**
     * Reassigned on every call to open, so after a test reopens the editor it points at the newest
     * activity, which is the one closeEditor and the lifecycle calls act on.
     */
    private ActivityController<EditActivity> controller;

    @After
    public void closeEditor() {
        // Null when no activity was built; the isDestroyed check keeps a controller that a test
        // already destroyed from being driven through pause, stop and destroy a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle(100);
    }

    /**
     * setup runs the activity through create, start, post-create, resume and visible before
     * returning it; the new controller replaces the field's old one, so only the latest activity
     * is torn down afterwards.
     */
    private EditActivity open(Intent intent) {
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        idle(100);
        return controller.get();
    }

    /** The editor as the home page opens it, with the files answered in its picker. */
    private EditActivity project(String... paths) {
        // A plain intent without a resources or DraftData extra leaves the editor to ask for
        // files, and pick then answers that request with the given paths.
        EditActivity activity = open(new Intent(app, EditActivity.class));
        pick(activity, paths);
        // The longer wait lets the picked files land on the tracks before a test reads them.
        idle(500);
        return activity;
    }

    /**
     * Read again on each call rather than kept, so after a reopen a test sees whatever listener
     * the singleton holds at that moment.
     */
    private ActionListener editor() {
        return ActionManager.getInstance().getListener();
    }

    /**
     * Index 0 is the first clip in timeline order; in project(picture, video) the picture is clip
     * 0 and the video clip 1.
     */
    private SXMediaTrack clip(int index) {
        return editor().getMainTracks().get(index);
    }

    /**
     * Uses TrackUtil's getDurationWidth; the frame test uses its inverse, getDurationByLength, to
     * turn a 50 dp slot back into seconds.
     */
    private int x(double seconds) {
        return TrackUtil.getInstance().getDurationWidth(seconds);
    }

    /** Scrolls the timeline (the editor is paused) so the playhead is at the given time. */
    private void playhead(EditActivity activity, double seconds) {
        // The scroll offset is x(seconds) with nothing added, while tapTimeline adds
        // SCREEN_WIDTH_HALF to reach the same time inside the track view's own coordinates.
        activity.hsView.scrollTo(x(seconds), 0);
        idle(200);
    }

    /**
     * The cast is unchecked, so the id must belong to a TextView.
     */
    private String text(EditActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the item of the main menu or of the open submenu with this name. */
    private void menu(EditActivity activity, int list, String name) {
        // The adapter must be an ActionAdapter, and its current list is matched by each item's
        // actionName.
        RecyclerView menu = activity.findViewById(list);
        List<ActionItem> items = ((ActionAdapter) menu.getAdapter()).getCurrentList();
        // If the name is not in the list, the search runs past the end and throws
        // IndexOutOfBoundsException rather than failing an assertion.
        int i = 0;
        while (!items.get(i).actionName.equals(name)) i++;
        // Scrolling first makes the RecyclerView lay out and bind a holder for position i, because
        // findViewHolderForAdapterPosition returns null for items that are not laid out.
        menu.scrollToPosition(i);
        idle(100);
        menu.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle(100);
    }

    /** One touch stroke: each step gives every finger's x and y; a second finger goes down after the first. */
    private void stroke(View view, float[]... steps) {
        // Every event shares this down time, and each later event time is down plus a fixed
        // offset: for a three-step one-finger stroke, DOWN is at 0, the MOVEs at 20 and 40 ms, and
        // UP at 70 ms; with two fingers, POINTER_DOWN is at 10 and POINTER_UP at 60.
        long down = SystemClock.uptimeMillis();
        // Each finger takes two floats, so a four-value step means two fingers; only one or two
        // fingers get the pointer down and up events.
        int fingers = steps[0].length / 2;
        float[] last = steps[steps.length - 1];
        // Pointer index 1 moved into the action's index bits, so POINTER_DOWN and POINTER_UP name
        // the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // DOWN carries only the first finger's coordinates, because only one pointer is down at
        // that moment.
        send(view, down, 0, MotionEvent.ACTION_DOWN, steps[0][0], steps[0][1]);
        if (fingers == 2) send(view, down, 10, MotionEvent.ACTION_POINTER_DOWN | second, steps[0]);
        // Each move after the first step carries every finger given in that step.
        for (int i = 1; i < steps.length; i++) send(view, down, 20 * i, MotionEvent.ACTION_MOVE, steps[i]);
        // The second finger lifts at the last step's place before the first finger, so the final
        // UP again has one pointer.
        if (fingers == 2) send(view, down, 20 * steps.length, MotionEvent.ACTION_POINTER_UP | second, last);
        send(view, down, 20 * steps.length + 10, MotionEvent.ACTION_UP, last[0], last[1]);
        idle(200);
    }

    /**
     * Builds one event with n pointers whose ids equal their indices, all fingers with pressure
     * and size 1, and hands it straight to the view's dispatchTouchEvent.
     */
    private void send(View view, long down, long after, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The remaining arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, the touchscreen source and flags 0.
        MotionEvent event = MotionEvent.obtain(down, down + after, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // Returned to MotionEvent's pool once dispatch has returned.
        event.recycle();
    }

    /** Taps the main track at the given time, which selects the clip there. */
    private void tapTimeline(EditActivity activity, double seconds) {
        // The time's pixel offset is counted from SCREEN_WIDTH_HALF; for example, with a 5 s video
        // followed by a picture, 6 s lands on the picture, which is clip 1.
        float x = TrackConfig.SCREEN_WIDTH_HALF + x(seconds);
        float y = activity.videoTrackView.getHeight() / 2f;
        // A one-step stroke is a plain tap: DOWN at 0 and UP 30 ms later at the same point.
        stroke(activity.videoTrackView, new float[]{x, y});
    }

    /**
     * Copied into a TreeMap so keys come out in ascending time order, which the reverse test
     * indexes by position; the copy's key set is fixed at the time of the call.
     */
    private Map<Long, SXRenderTrack.SXKeyframeData> keyframes(SXMediaTrack track, SXKeyframeType type) {
        return new TreeMap<>(track.getKeyframes(type));
    }

    private File exported() {
        // Requires exactly one file in DCIM/Camera under external storage, so each export test
        // expects that folder to hold only its own result.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    /**
     * Runs the main thread's messages one by one until the export view shows the finished file,
     * and returns the highest progress the export view showed on the way.
     */
    private float awaitExport(EditActivity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.squareProcessView);
        View finished = activity.findViewById(R.id.tv_export_finish);
        float highest = 0;
        // Capped at 20000 turns, so an export that never finishes fails the check below instead of
        // hanging. Each turn runs one queued main-thread task, or, when the queue is empty, sleeps
        // 2 ms of real time and moves the shadow clock 2 ms so delayed messages come due.
        for (int i = 0; i < 20000 && finished.getVisibility() != View.VISIBLE; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(2);
                ShadowSystemClock.advanceBy(Duration.ofMillis(2));
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Progress is read after every turn from the view's private mProgress field, so the
            // returned maximum covers every value held between tasks, not only the last.
            highest = Math.max(highest, (float) ReflectionHelpers.getField(progress, "mProgress"));
        }
        // Holds only if the finish view became visible within the turn budget.
        assertEquals(View.VISIBLE, finished.getVisibility());
        idle(100);
        return highest;
    }

    // ------------------------------------------------------------------ 1 open

    @Test
    public void cameraFilesOpenAProjectWithoutThePicker() throws Exception {
        // Two recorded clips of 2 s and 3 s go in through the resources extra.
        ArrayList<String> recorded = new ArrayList<>();
        recorded.add(video("c1.mp4", 2000));
        recorded.add(video("c2.mp4", 3000));
        EditActivity activity = open(new Intent(app, EditActivity.class).putStringArrayListExtra("resources", recorded));

        // With resources given, no activity is started for a result, so no picker opens. Both
        // clips land on the main track and their lengths add up to 5 s, and one draft row is
        // written.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, editor().getMainTracks().size());
        assertEquals(5, editor().getEditManager().getDuration(), 1e-6);
        assertEquals(1, LitePal.findAll(DraftData.class).size());
    }

    @Test
    public void draftReopensWithItsIdsKeyframesAndCover() throws Exception {
        // A 5 s video then a picture; the restored label reads 00:08 below, so the picture counts
        // for 3 s.
        EditActivity first = project(video("b.mp4", 5000), image("a.png", 720, 1280));
        // Selecting the first clip at 1 s and pressing the keyframe button writes one POSITION
        // keyframe, which must survive the reopen.
        tapTimeline(first, 1);
        first.mAddKeyFrameButton.performClick();
        List<String> ids = new ArrayList<>();
        // Track ids are collected before the destroy, because editor() reads the singleton, which
        // the reopen changes.
        for (SXTrack track : editor().getMainTracks()) ids.add(track.getTrackId());
        controller.pause().stop().destroy();
        DraftData draft = LitePal.findAll(DraftData.class).get(0);

        // Reopening with the saved row as the DraftData extra starts no picker and rebuilds the
        // same track ids rather than new ones.
        EditActivity reopened = open(new Intent(app, EditActivity.class).putExtra("DraftData", draft));
        assertNull(shadowOf(reopened).getNextStartedActivityForResult());
        List<String> restored = new ArrayList<>();
        for (SXTrack track : editor().getMainTracks()) restored.add(track.getTrackId());
        assertEquals(ids, restored);
        // The timeline marker and the SX keyframe both come back, the label starts at 00:00 of
        // 00:08, and the cover view has a drawable.
        assertEquals(1, reopened.videoTrackView.getAllKeyFrame().size());
        assertEquals(1, clip(0).getKeyframeSize(SXKeyframeType.POSITION));
        assertEquals("00:00/00:08", text(reopened, R.id.tv_time));
        assertNotNull(((ImageView) reopened.findViewById(R.id.iv_cover)).getDrawable());
    }

    /** Granting storage restores the draft and opens no picker. */
    @Test
    public void grantingStorageRestoresThePassedDraft() throws Exception {
        // A single picture; the 00:03 checked at the end is its length.
        project(image("a.png", 720, 1280));
        controller.pause().stop().destroy();
        DraftData draft = LitePal.findAll(DraftData.class).get(0);
        // With storage denied, the reopened editor must ask for the permission before it restores
        // anything.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The passed draft should wait for the grant, not open the picker.
        EditActivity activity = open(new Intent(app, EditActivity.class).putExtra("DraftData", draft));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // What was started so far is the permission request only, no picker.
        assertEquals(request.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // After the permission request is taken off the queue, nothing else was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the result callback directly with a grant, as the system would after its dialog;
        // the draft then loads without a picker.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(100);

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("00:00/00:03", text(activity, R.id.tv_time));
    }

    // ------------------------------------------------------------------ 2 play, time, seek, fullscreen

    @Test
    public void playShowsTheTimeAndPauseStopsIt() throws Exception {
        // A 5 s video, with the label at 00:00 of 00:05 before play.
        EditActivity activity = project(video("b.mp4", 5000));
        assertEquals("00:00/00:05", text(activity, R.id.tv_time));

        activity.findViewById(R.id.iv_play).performClick();
        // After 1.5 s of play the label shows whole seconds, so 00:01.
        idle(1500);
        assertTrue(editor().isPlaying());
        assertEquals("00:01/00:05", text(activity, R.id.tv_time));

        // Pausing holds the time: another second of waiting still shows 00:01.
        activity.findViewById(R.id.iv_play).performClick();
        idle(1000);
        assertFalse(editor().isPlaying());
        assertEquals("00:01/00:05", text(activity, R.id.tv_time));

        // On to the end: the play button comes back, and the next play starts again at 0.
        activity.findViewById(R.id.iv_play).performClick();
        // Five more seconds run past the 5 s end, so playback stops by itself.
        idle(5000);
        assertFalse(editor().isPlaying());
        // The play button's drawable is compared by the resource id it was created from,
        // icon_kaishi.
        assertEquals(R.drawable.icon_kaishi, shadowOf(((ImageView) activity.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
        assertEquals("00:05/00:05", text(activity, R.id.tv_time));
        activity.findViewById(R.id.iv_play).performClick();
        idle(500);
        assertTrue(editor().isPlaying());
        // Playing from the end restarts at 0, so half a second in, the label still reads 00:00.
        assertEquals("00:00/00:05", text(activity, R.id.tv_time));
    }

    @Test
    public void scrollingThePausedTimelineSeeks() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        // Scrolling to 3.5 s shows 00:03 because the label drops fractions, and the engine time is
        // within 50 ms of 3.5.
        playhead(activity, 3.5);
        assertEquals("00:03/00:05", text(activity, R.id.tv_time));
        assertEquals(3.5, editor().getCurrentTime(), 0.05);
    }

    @Test
    public void fullscreenMovesThePreviewAndBack() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        View surface = activity.findViewById(R.id.surface);
        // The fullscreen button is found as the last child of the bar that holds the keyframe
        // button, not by its own id.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.iv_add_key_frame).getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // The same surface view is moved, not copied: first into fullscreen_container, which
        // becomes visible.
        assertSame(activity.findViewById(R.id.fullscreen_container), surface.getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullscreen_container).getVisibility());

        // A tap on the container puts the surface back into aspectRatioLayout and hides the
        // container.
        activity.findViewById(R.id.fullscreen_container).performClick();
        assertSame(activity.findViewById(R.id.aspectRatioLayout), surface.getParent());
        assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_container).getVisibility());
    }

    // ------------------------------------------------------------------ 3 timeline

    @Test
    public void timelineDrawsEachClipFromItsOwnPictures() throws Exception {
        String picture = image("a.png", 720, 1280), clip = video("b.mp4", 5000);
        // Robolectric's retriever answers only the times asked for: one frame per track height of
        // the timeline.
        Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.MAGENTA);
        // every is the time span of one 50 dp slot in seconds, worked out through TrackUtil's
        // inverse of x.
        double every = TrackUtil.getInstance().getDurationByLength(ScreenUtil.INSTANCE.dp2px(50));
        // Frames are registered at each multiple of every below 5 s, in microseconds (seconds
        // times 1000 times 1000), so every slot of the 5 s video finds the magenta frame at the
        // time it asks for.
        for (int i = 0; i * every < 5; i++) {
            ShadowMediaMetadataRetriever.addFrame(clip, (long) (i * every * 1000.0 * 1000.0), frame);
        }
        // Picture first, so it spans 0 to 3 s and the video spans 3 to 8 s.
        EditActivity activity = project(picture, clip);
        idle(500);

        View view = activity.videoTrackView;
        // The track view is drawn into an offscreen bitmap of its own size so its pixels can be
        // read back.
        Bitmap timeline = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(timeline));
        int y = timeline.getHeight() / 2;
        // At 1.5 s the timeline shows the picture and must match its top-left pixel; at 5.5 s it
        // shows the video's magenta frame.
        assertEquals(BitmapFactory.decodeFile(picture).getPixel(0, 0), timeline.getPixel(TrackConfig.SCREEN_WIDTH_HALF + x(1.5), y));
        assertEquals(Color.MAGENTA, timeline.getPixel(TrackConfig.SCREEN_WIDTH_HALF + x(5.5), y));
    }

    @Test
    public void addButtonPutsMoreClipsOnTheMainTrack() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        // The add button opens the picker again, which is answered with two more pictures.
        activity.findViewById(R.id.iv_add).performClick();
        String picture = image("a.png", 720, 1280);
        pick(activity, picture, image("c.png", 720, 1280));

        // In at the playhead, which is at the start.
        assertEquals(3, editor().getMainTracks().size());
        assertEquals(picture, clip(0).getResource().getResourcePath());
        // The 5 s video plus two 3 s pictures gives 11 s, and the first picked picture comes
        // before the video.
        assertEquals(11, editor().getEditManager().getDuration(), 1e-6);
    }

    @Test
    public void tappingAClipSelectsItAndOpensTheClipMenu() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000), image("a.png", 720, 1280));
        // 6 s falls in the picture after the 5 s video, so clip 1 becomes the selected track.
        tapTimeline(activity, 6);

        assertEquals(clip(1).getTrackId(), TrackActionManager.getInstance().getCurrentSelectTrack().getTrackId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_submenu_container).getVisibility());
        // menuCurrent's listId names which submenu is showing, and the keyframe button appears
        // along with it.
        assertEquals("selectMainTrack", activity.menuCurrent.listId);
        assertEquals(View.VISIBLE, activity.mAddKeyFrameButton.getVisibility());
    }

    @Test
    public void handlesTrimTheHeadAndTheTailOfAClip() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        // The clip must be selected first, since the trim handles belong to the selection.
        tapTimeline(activity, 2);
        float y = activity.videoTrackView.getHeight() / 2f;
        // Time 0, the clip's head, sits at SCREEN_WIDTH_HALF in the view.
        float start = TrackConfig.SCREEN_WIDTH_HALF;

        // Starting just left of the head grabs its handle, and dragging 1 s right trims 1 s off
        // the start: the source offset becomes 1 s and the length 4 s, while the clip still starts
        // at 0 on the timeline.
        stroke(activity.videoTrackView, new float[]{start - 0.01f, y}, new float[]{start + x(0.5), y}, new float[]{start + x(1), y});
        assertEquals(1, clip(0).getOffsetTime(), 0.1);
        assertEquals(4, clip(0).getDuration(), 0.1);
        assertEquals(0, clip(0).getDisplayTime(), 1e-6);

        // The tail handle sits at the head plus the width of the new 4 s length.
        float end = start + x(clip(0).getDuration());
        // Dragging the tail 1 s left leaves 3 s, and with one clip the project's length equals it.
        stroke(activity.videoTrackView, new float[]{end, y}, new float[]{end - x(0.5), y}, new float[]{end - x(1), y});
        assertEquals(3, clip(0).getDuration(), 0.1);
        assertEquals(clip(0).getDuration(), editor().getEditManager().getDuration(), 1e-6);
    }

    @Test
    public void volumeButtonMutesAndRestoresTheOriginalSound() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000), image("a.png", 720, 1280));
        // The first press sets the first clip's audio volume to 0 and relabels tv_mute; the second
        // press sets it back to 1 with the other label.
        activity.findViewById(R.id.ll_volume).performClick();
        assertEquals(0, clip(0).getAudio().getVolume(), 0);
        assertEquals("打开原声", text(activity, R.id.tv_mute));

        activity.findViewById(R.id.ll_volume).performClick();
        assertEquals(1, clip(0).getAudio().getVolume(), 0);
        assertEquals("关闭原声", text(activity, R.id.tv_mute));
    }

    // ------------------------------------------------------------------ 4 preview gestures

    @Test
    public void dragPinchAndRotateTransformTheSelectedClip() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        // Selecting the clip first makes overlay gestures act on it.
        tapTimeline(activity, 1);
        SXMediaTrack track = clip(0);
        float[] position = track.getPosition();
        float scale = track.getScale()[0];
        // Gestures go to the overlay view, around its centre.
        float cx = activity.overlay.getWidth() / 2f, cy = activity.overlay.getHeight() / 2f;

        // A one-finger drag right and down raises both position coordinates.
        stroke(activity.overlay, new float[]{cx, cy}, new float[]{cx + 20, cy + 10}, new float[]{cx + 60, cy + 30});
        assertTrue(track.getPosition()[0] > position[0] && track.getPosition()[1] > position[1]);

        // Two fingers spread from 100 px apart to 300 px, three times the distance; the check asks
        // only for more than 1.5 times the old scale.
        stroke(activity.overlay, new float[]{cx - 50, cy, cx + 50, cy}, new float[]{cx - 70, cy, cx + 70, cy},
                new float[]{cx - 100, cy, cx + 100, cy}, new float[]{cx - 150, cy, cx + 150, cy});
        assertTrue(track.getScale()[0] > scale * 1.5f);

        // Two moves of 10° each: the detector gives the change since the last event.
        stroke(activity.overlay, fingersAt(cx, cy, 0), fingersAt(cx, cy, 10), fingersAt(cx, cy, 20));
        // The two 10 degree turns add up to 20 degrees, and because the clip has no keyframes, the
        // gesture writes none.
        assertEquals(20, track.getRotation(), 0.5);
        assertEquals(0, track.getKeyframeSize(SXKeyframeType.ROTATION));
    }

    @Test
    public void dragMovesTheSelectedText() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        // 文本 in the bottom menu, then 新建文本 in its submenu, creates a text track that becomes the
        // selected one.
        menu(activity, R.id.bottom_menu, "文本");
        menu(activity, R.id.rv_submenu, "新建文本");
        SXRenderTrack text = (SXRenderTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        // Type 2 is what the created text track reports here.
        assertEquals(2, text.getType());
        float[] position = text.getPosition();
        float cx = activity.overlay.getWidth() / 2f, cy = activity.overlay.getHeight() / 2f;

        stroke(activity.overlay, new float[]{cx, cy}, new float[]{cx + 20, cy + 10}, new float[]{cx + 60, cy + 30});
        assertTrue(text.getPosition()[0] > position[0] && text.getPosition()[1] > position[1]);
    }

    @Test
    public void dragMovesTheSelectedPipAndItsKeyframeButtonKeysIt() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        // 画中画, then 新增画中画, opens the picker; the 4 s video answered there becomes a selected track
        // outside the main group.
        menu(activity, R.id.bottom_menu, "画中画");
        menu(activity, R.id.rv_submenu, "新增画中画");
        pick(activity, video("pip.mp4", 4000));
        SXMediaTrack pip = (SXMediaTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        assertFalse(activity.trackInMainGroup(pip));
        float[] position = pip.getPosition(), main = clip(0).getPosition();
        float cx = activity.overlay.getWidth() / 2f, cy = activity.overlay.getHeight() / 2f;

        stroke(activity.overlay, new float[]{cx, cy}, new float[]{cx + 20, cy + 10}, new float[]{cx + 60, cy + 30});
        assertTrue(pip.getPosition()[0] > position[0] && pip.getPosition()[1] > position[1]);
        // Only the picture-in-picture moves; the main clip's position stays equal to what it was.
        assertArrayEquals(main, clip(0).getPosition(), 1e-6f);

        // At 1 s the separate keyframe button for this track is shown, and pressing it keys the
        // picture-in-picture at about 1000 ms, within 30, while the main clip stays without
        // keyframes.
        playhead(activity, 1);
        assertEquals(View.VISIBLE, activity.mAddKeyFrameButtonPip.getVisibility());
        activity.mAddKeyFrameButtonPip.performClick();
        assertEquals(1, pip.getKeyframeSize(SXKeyframeType.POSITION));
        assertEquals(1000, keyframes(pip, SXKeyframeType.POSITION).keySet().iterator().next(), 30);
        assertEquals(0, clip(0).getKeyframeSize(SXKeyframeType.POSITION));
    }

    /**
     * Two fingers 200 px apart, mirrored about the centre: at 0 degrees they are at cx-100 and
     * cx+100 on one row, and at other angles each is offset by 100 times the cosine and sine, so
     * the line between them turns without changing length.
     */
    private float[] fingersAt(float cx, float cy, double degrees) {
        float dx = (float) (100 * Math.cos(Math.toRadians(degrees))), dy = (float) (100 * Math.sin(Math.toRadians(degrees)));
        return new float[]{cx - dx, cy - dy, cx + dx, cy + dy};
    }

    /** The keyframe written by a pinch or a turn holds the value after it. */
    @Test
    public void gestureWritesTheNewValueAsAKeyframeAtThePlayhead() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        // Selects the clip at 0.2 s, keys it at 0 s, then moves to 2 s, where the gestures write a
        // second keyframe.
        tapTimeline(activity, 0.2);
        playhead(activity, 0);
        activity.mAddKeyFrameButton.performClick();
        playhead(activity, 2);
        float cx = activity.overlay.getWidth() / 2f, cy = activity.overlay.getHeight() / 2f;

        stroke(activity.overlay, new float[]{cx - 50, cy, cx + 50, cy}, new float[]{cx - 70, cy, cx + 70, cy},
                new float[]{cx - 100, cy, cx + 100, cy}, new float[]{cx - 150, cy, cx + 150, cy});
        // One turn of 15 degrees after the pinch.
        stroke(activity.overlay, fingersAt(cx, cy, 0), fingersAt(cx, cy, 15));

        SXMediaTrack track = clip(0);
        // The second marker is the one the gestures wrote, and its time lies past 1800 ms, near
        // the 2 s playhead.
        long at = activity.videoTrackView.getAllKeyFrame().get(1).time;
        assertTrue(at > 1800);
        // That keyframe holds the track's current scale and rotation, so the values after both
        // gestures.
        assertEquals(track.getScale()[0], keyframes(track, SXKeyframeType.SCALE).get(at).getVec2Value().x, 1e-4);
        assertEquals(track.getRotation(), keyframes(track, SXKeyframeType.ROTATION).get(at).getFloatValue(), 1e-4);
    }

    // ------------------------------------------------------------------ 5 keyframes

    /** Selects the first clip, adds keyframes at the given times and opens the keyframe panel on the last. */
    private AddKeyFrameFragment keyframesAt(EditActivity activity, double... seconds) {
        // 0.2 s lies inside the first clip, so it is selected before any keyframe is added.
        tapTimeline(activity, 0.2);
        for (double s : seconds) {
            playhead(activity, s);
            activity.mAddKeyFrameButton.performClick();
        }
        List<KeyFrameBean> beans = activity.videoTrackView.getAllKeyFrame();
        // The last marker's rectF centre is tapped in the view's coordinates, which opens the
        // keyframe panel into menu_container.
        KeyFrameBean bean = beans.get(beans.size() - 1);
        stroke(activity.videoTrackView, new float[]{bean.rectF.centerX(), bean.rectF.centerY()});
        idle(100);
        // The cast is unchecked, so the fragment there must be an AddKeyFrameFragment.
        return (AddKeyFrameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container);
    }

    @Test
    public void keyframeIsAddedAtThePlayheadAndDeleted() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        AddKeyFrameFragment panel = keyframesAt(activity, 1, 2);
        SXMediaTrack track = clip(0);
        // One press keys several properties at once: POSITION and OPACITY each get two keyframes,
        // and SCALE and ROTATION are checked the same way below.
        assertEquals(2, track.getKeyframeSize(SXKeyframeType.POSITION));
        assertEquals(2, track.getKeyframeSize(SXKeyframeType.OPACITY));
        // The current keyframe is the last one tapped, the one at 2 s.
        long second = activity.videoTrackView.getCurrentKeyFrame().time;
        assertEquals(2000, second, 30);

        // Delete removes that time from the SX keyframes and its marker from the timeline, leaving
        // the keyframe at 1 s.
        panel.requireView().findViewById(R.id.iv_delete).performClick();
        idle(100);
        assertFalse(keyframes(track, SXKeyframeType.SCALE).containsKey(second));
        assertEquals(1, track.getKeyframeSize(SXKeyframeType.SCALE));
        assertEquals(1, activity.videoTrackView.getAllKeyFrame().size());

        // A new keyframe at 3 s reopens the panel, and its delete-all clears every keyframe and
        // marker left.
        keyframesAt(activity, 3).requireView().findViewById(R.id.iv_delete_all).performClick();
        idle(100);
        assertEquals(0, track.getKeyframeSize(SXKeyframeType.ROTATION));
        assertEquals(0, activity.videoTrackView.getAllKeyFrame().size());
    }

    @Test
    public void reverseMirrorsTheKeyframeTimesOverTheClip() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        AddKeyFrameFragment panel = keyframesAt(activity, 1, 2);
        // Sorted times before the reverse, about 1000 and 2000 ms.
        List<Long> times = new ArrayList<>(keyframes(clip(0), SXKeyframeType.POSITION).keySet());

        panel.requireView().findViewById(R.id.iv_reverse).performClick();
        idle(100);
        List<Long> reversed = new ArrayList<>(keyframes(clip(0), SXKeyframeType.POSITION).keySet());
        // Each time t becomes 5000 - t over the 5 s clip, so the order flips: about 2000 becomes
        // about 3000, the new first, and about 1000 becomes about 4000.
        assertEquals(5000 - times.get(1), (long) reversed.get(0));
        assertEquals(5000 - times.get(0), (long) reversed.get(1));
    }

    /** Switching 硬切 or 缓动 off stays off. */
    @Test
    public void hardCutAndEaseSwitchOnAndOff() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        View panel = keyframesAt(activity, 1).requireView();
        KeyFrameBean bean = activity.videoTrackView.getCurrentKeyFrame();

        // Each press toggles: the marker's actionName changes along with the interpolator written
        // to the SX keyframes, HOLD for 硬切, and LINEAR with 关键帧 when it is turned off.
        panel.findViewById(R.id.iv_hardSwitch).performClick();
        assertEquals("硬切", bean.actionName);
        assertEquals(SXProgressInterpolatorType.HOLD, keyframes(clip(0), SXKeyframeType.POSITION).get(bean.time).getInterpolatorType());
        panel.findViewById(R.id.iv_hardSwitch).performClick();
        assertEquals("关键帧", bean.actionName);
        assertEquals(SXProgressInterpolatorType.LINEAR, keyframes(clip(0), SXKeyframeType.POSITION).get(bean.time).getInterpolatorType());

        // 缓动 works the same way with SINE_IN_OUT, checked on SCALE this time.
        panel.findViewById(R.id.iv_huandong).performClick();
        assertEquals("缓动", bean.actionName);
        assertEquals(SXProgressInterpolatorType.SINE_IN_OUT, keyframes(clip(0), SXKeyframeType.SCALE).get(bean.time).getInterpolatorType());
        panel.findViewById(R.id.iv_huandong).performClick();
        assertEquals("关键帧", bean.actionName);
        assertEquals(SXProgressInterpolatorType.LINEAR, keyframes(clip(0), SXKeyframeType.SCALE).get(bean.time).getInterpolatorType());
    }

    @Test
    public void easePresetSetsOneKeyframeAndApplyAllSetsEvery() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        // The ease panel opens from the keyframe panel of the 2 s keyframe.
        keyframesAt(activity, 1, 2).requireView().findViewById(R.id.iv_quxianhuandong).performClick();
        idle(100);
        Fragment ease = activity.getSupportFragmentManager().findFragmentById(R.id.ease_container);
        RecyclerView presets = ease.requireView().findViewById(R.id.ease_recycler);
        long current = activity.videoTrackView.getCurrentKeyFrame().time;

        // The preset at position 3 sets ELASTIC_IN on the current keyframe only, so exactly one
        // ROTATION keyframe carries it.
        presets.findViewHolderForAdapterPosition(3).itemView.performClick();
        Map<Long, SXRenderTrack.SXKeyframeData> rotation = keyframes(clip(0), SXKeyframeType.ROTATION);
        assertEquals(SXProgressInterpolatorType.ELASTIC_IN, rotation.get(current).getInterpolatorType());
        assertEquals(1, rotation.values().stream().filter(k -> k.getInterpolatorType() == SXProgressInterpolatorType.ELASTIC_IN).count());
        long first = activity.videoTrackView.getAllKeyFrame().get(0).time;
        // Gives the first keyframe a rotation of 30 with LINEAR, so apply-all can be seen to
        // change only the interpolator and keep the value.
        clip(0).addKeyframeData(SXKeyframeType.ROTATION, first, 30f, SXProgressInterpolatorType.LINEAR);

        // Apply-all then sets ELASTIC_IN on every ROTATION keyframe, 弹入 on every marker, and keeps
        // the menu container shown.
        ease.requireView().findViewById(R.id.tv_applyall).performClick();
        idle(100);
        for (SXRenderTrack.SXKeyframeData keyframe : keyframes(clip(0), SXKeyframeType.ROTATION).values()) {
            assertEquals(SXProgressInterpolatorType.ELASTIC_IN, keyframe.getInterpolatorType());
        }
        // The keyframes keep their values.
        assertEquals(30f, keyframes(clip(0), SXKeyframeType.ROTATION).get(first).getFloatValue(), 1e-4);
        assertEquals(0f, keyframes(clip(0), SXKeyframeType.ROTATION).get(current).getFloatValue(), 1e-4);
        for (KeyFrameBean bean : activity.videoTrackView.getAllKeyFrame()) assertEquals("弹入", bean.actionName);
        assertEquals(View.VISIBLE, activity.mMenu_container.getVisibility());
    }

    // ------------------------------------------------------------------ 6 cover

    @Test
    public void videoFrameCoverGoesInFrontOfTheExport() throws Exception {
        EditActivity activity = project(video("b.mp4", 1000));
        // A 1 s video keeps the export short.
        activity.findViewById(R.id.ll_cover).performClick();
        idle(300);
        // The chooser is found by its ChooseCover tag. Saving it unchanged takes a video frame as
        // the cover, renames set_cover to 封面 and hides the cover container.
        Fragment choose = activity.getSupportFragmentManager().findFragmentByTag("ChooseCover");
        choose.requireView().findViewById(R.id.save).performClick();
        idle(100);
        assertEquals("封面", text(activity, R.id.set_cover));
        assertEquals(View.GONE, activity.cover_container.getVisibility());

        // Export is called directly with the arguments 0 and 10, not through the panel.
        activity.export(0, 10);
        awaitExport(activity);
        // Each frame of the file names the media layers it shows: the cover is a second one, in
        // the first frame only.
        String frames = new String(Files.readAllBytes(exported().toPath()), StandardCharsets.ISO_8859_1);
        // Frame entries are joined with no separator and are 0.1 s apart here, and only the first
        // entry carries the extra layer.
        assertTrue(frames, frames.startsWith("0 0.000 0 0" + "1 0.100 0" + "2 0.200 0"));
        // Once the file is done, the cover comes out of the export manager it was put in.
        SXEditManager export = ReflectionHelpers.getField(activity, "mExportManager");
        // The cover's path no longer appears anywhere in the export manager's JSON.
        assertFalse(export.toJson().contains((String) ReflectionHelpers.getField(activity, "mCoverPath")));
    }

    /** Saving the picture tab with no picture keeps the cover and the chooser. */
    @Test
    public void savingThePictureTabWithoutAPictureKeepsTheChooserOpen() throws Exception {
        EditActivity activity = project(video("b.mp4", 1000));
        // The cover path already set when the project opened, kept to compare after the save.
        String cover = ReflectionHelpers.getField(activity, "mCoverPath");
        activity.findViewById(R.id.ll_cover).performClick();
        idle(300);
        View choose = activity.getSupportFragmentManager().findFragmentByTag("ChooseCover").requireView();
        // Switching to the picture tab and saving with nothing picked must not touch the cover.
        choose.findViewById(R.id.image).performClick();
        choose.findViewById(R.id.save).performClick();
        idle(100);
        assertEquals(View.VISIBLE, activity.cover_container.getVisibility());
        assertEquals(cover, ReflectionHelpers.getField(activity, "mCoverPath"));
        // The chooser stays visible, the path is unchanged and its file still exists.
        assertTrue(new File(cover).exists());
    }

    /** The crop screen's re-pick has its own request code. */
    @Test
    public void pickedPictureIsCroppedToTheVideoShapeAndRepickedOnTheCropScreen() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        activity.findViewById(R.id.ll_cover).performClick();
        idle(300);
        View choose = activity.getSupportFragmentManager().findFragmentByTag("ChooseCover").requireView();
        // The picture tab's preview opens the picker, and a 1600 by 900 picture opens the crop
        // screen tagged ClipCover.
        choose.findViewById(R.id.image).performClick();
        choose.findViewById(R.id.iv_preview).performClick();
        pick(activity, image("wide.png", 1600, 900));
        Fragment crop = activity.getSupportFragmentManager().findFragmentByTag("ClipCover");
        assertNotNull(crop);

        // choose_image opens the picker again, and after the new picture the same crop fragment is
        // still the one shown.
        crop.requireView().findViewById(R.id.choose_image).performClick();
        pick(activity, image("square.png", 800, 800));
        assertSame(crop, activity.getSupportFragmentManager().findFragmentByTag("ClipCover"));

        // A tap where the crop screen's 保存 is reaches it, not the cover chooser under it.
        View save = crop.requireView().findViewById(R.id.save);
        int[] at = new int[2];
        save.getLocationInWindow(at);
        // Sent through the decor view at save's window location, so the tap goes through the
        // hierarchy's hit testing rather than a direct click.
        stroke(activity.getWindow().getDecorView(), new float[]{at[0] + save.getWidth() / 2f, at[1] + save.getHeight() / 2f});
        assertEquals(View.GONE, activity.crop_container.getVisibility());
        choose.findViewById(R.id.save).performClick();
        idle(100);
        assertEquals("封面", text(activity, R.id.set_cover));
        // The square picture, cut to the video's 720:1280.
        Drawable cover = ((ImageView) activity.findViewById(R.id.iv_cover)).getDrawable();
        // 800 px high at 720:1280 gives 800 times 720 divided by 1280, which is 450 px wide.
        assertEquals(450, cover.getIntrinsicWidth());
        assertEquals(800, cover.getIntrinsicHeight());
    }

    // ------------------------------------------------------------------ 7 auto-save

    @Test
    public void pausingSavesTheProjectIntoItsDraft() throws Exception {
        // A 3 s picture and a 65 s video make 68 s, shown as 01:08 in the draft.
        String a = image("a.png", 720, 1280), b = video("b.mp4", 65000);
        EditActivity activity = project(a, b);
        tapTimeline(activity, 1);
        activity.mAddKeyFrameButton.performClick();
        // Pausing alone writes the draft; nothing is destroyed.
        controller.pause();

        List<DraftData> drafts = LitePal.findAll(DraftData.class);
        assertEquals(1, drafts.size());
        DraftData draft = drafts.get(0);
        // The size is the two files' getFileSize values summed, with two decimals and MB appended.
        assertEquals(String.format("%.2fMB", Utils.getFileSize(a) + Utils.getFileSize(b)), draft.getSize());
        assertEquals("01:08", draft.getDuration());
        assertTrue(new File(draft.getCoverPath()).length() > 0);
        // The draft holds the edit manager's JSON as it stands, the main group's id, and marker
        // info that includes 关键帧.
        assertEquals(editor().getEditManager().toJson(), draft.getSxJson());
        assertEquals(editor().getMainGroup().getGroupId(), draft.getMainTrackGroupId());
        assertTrue(draft.getVideoTrackKeyFrameInfo().contains("关键帧"));
        // Resumed again before the teardown runs.
        controller.resume();
    }

    // ------------------------------------------------------------------ 8 export

    @Test
    public void exportPanelRendersAtTheChosenRateAndPlaysTheFile() throws Exception {
        EditActivity activity = project(video("b.mp4", 1000));
        // The export button opens the settings panel into crop_container, where the two seek bars
        // choose the resolution and frame rate.
        activity.findViewById(R.id.export).performClick();
        idle(100);
        View panel = activity.getSupportFragmentManager().findFragmentById(R.id.crop_container).requireView();
        ((SeekBar) panel.findViewById(R.id.seekbar_resolution)).setProgress(2);
        ((SeekBar) panel.findViewById(R.id.seekbar_fps)).setProgress(4);
        // Pressing btn_export shows export_view while the render runs.
        panel.findViewById(R.id.btn_export).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.export_view).getVisibility());

        // renderFinished shows tv_export_finish, and its file is there.
        assertEquals(100, awaitExport(activity), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_export_finish).getVisibility());
        File file = exported();
        assertTrue(file.isFile() && file.length() > 0);
        // Each frame of the file names its number and time: 30 frames for the second.
        String frames = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // At 30 frames per second, frame 1 is at 0.033 s and frame 29 at 0.967 s, the last frame
        // inside 1 s.
        assertTrue(frames, frames.startsWith("0 0.000 0" + "1 0.033 0") && frames.endsWith("29 0.967 0"));
        StyledPlayerView player = activity.findViewById(R.id.export_view).findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The export view's player is visible and points at the exported file's path.
        assertEquals(file.getPath(), player.getPlayer().getCurrentMediaItem().playbackProperties.uri.getPath());
    }

    // ------------------------------------------------------------------ 9 tutorial video

    @Test
    public void tutorialVideoPlaysItsUrlAndCloses() throws Exception {
        EditActivity activity = project(video("b.mp4", 5000));
        // The address is built from the quaveren.server system property.
        String url = System.getProperty("quaveren.server") + "/file/1_1_1/demo.mp4";
        // The tutorial opens as a fragment tagged video, whose player is loaded with that exact
        // URL.
        activity.showVideoFragment(url);
        idle(100);
        Fragment video = activity.getSupportFragmentManager().findFragmentByTag("video");
        StyledPlayerView player = video.requireView().findViewById(R.id.player_view);
        // Pausing and stopping the activity clears playWhenReady, and starting and resuming sets
        // it again.
        assertEquals(url, player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        // Leaving the screen pauses the video, and coming back plays it again.
        controller.pause().stop();
        assertFalse(player.getPlayer().getPlayWhenReady());
        controller.start().resume();
        assertTrue(player.getPlayer().getPlayWhenReady());

        video.requireView().findViewById(R.id.btn_close).performClick();
        idle(100);
        // btn_close removes the fragment and hides crop_container.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("video"));
        assertEquals(View.GONE, activity.crop_container.getVisibility());
    }

    // ------------------------------------------------------------------ 10 back

    /** Back releases the export view's player, and only a player that was set. */
    @Test
    public void backClosesTheExportViewThenThePanelThenTheSubmenuThenTheScreen() throws Exception {
        EditActivity activity = project(video("b.mp4", 1000));
        RecyclerView menu = activity.findViewById(R.id.bottom_menu);
        // The second bottom-menu item opens a submenu before the export, so back has a submenu to
        // close later.
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.export(0, 10);
        awaitExport(activity);
        // A one-element array so the listener below can set the flag it shares with the test.
        boolean[] released = new boolean[1];
        StyledPlayerView playerView = activity.findViewById(R.id.export_view).findViewById(R.id.player_view);
        ((SimpleExoPlayer) playerView.getPlayer()).addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerReleased(EventTime eventTime) {
                released[0] = true;
            }
        });
        // The export button reopens the settings panel in crop_container on top of the finished
        // export view.
        activity.findViewById(R.id.export).performClick();
        idle(100);

        // The first back hides the export view and releases its player; the second closes the
        // panel in crop_container and leaves the submenu showing.
        activity.onBackPressed();
        idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.export_view).getVisibility());
        assertTrue(released[0]);
        activity.onBackPressed();
        idle(100);
        assertEquals(View.GONE, activity.crop_container.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_submenu_container).getVisibility());
        // The third back hides the submenu without finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_submenu_container).getVisibility());
        assertFalse(activity.isFinishing());
        // The fourth back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
