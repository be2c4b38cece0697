/*
 * Drives the editor activity through its audio, text and sticker menus with taps, drags and picker
 * results, then checks the outcome by reading the tracks back from the engine through
 * ActionManager and TrackActionManager. Each test opens an editor with editor(), which answers the
 * first picker with a 10-second video. The editorWith… helpers then add one music, text or sticker
 * track on top. The menu, sub, clickRow, drag, playhead and selectMusic helpers find views by
 * label or position and idle the main looper after each step, so background work and UI updates
 * have landed before assertions run. await polls for results that arrive through downloads, and
 * times on the track rows become pixels through TrackUtil.
 */
package com.quaveren.edit;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaveren.edit.audio.AudioSpeedFragment;
import com.quaveren.edit.audio.FadInOutFragment;
import com.quaveren.edit.audio.MusicRecordFragment;
import com.quaveren.edit.clip.AudioVolumeFragment;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.sticker.AnimaStickerFragment;
import com.quaveren.edit.sticker.StickerFragment;
import com.quaveren.edit.text.AnimaTextFragment;
import com.quaveren.edit.text.TextFragment;
import com.quaveren.edit.text.TextStyleFragment;
import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXStickerTrack;
import com.quaveren.sxedit.SXTextAnimationEffect;
import com.quaveren.sxedit.SXTextTrack;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackAnimationEffect;
import com.quaveren.sxedit.SXTrackGroup;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXTextAlignmentType;
import com.quaveren.sxedit.types.SXTextDirectionType;
import com.quaveren.sxedit.util.Size;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The audio, text and sticker menus and their panels, reached as a user reaches them. */
public class AudioTextStickerTest extends AppTestCase {

    // ---------------------------------------------------------------- audio

    @Test
    public void addMusicFromTheAudioPicker() throws Exception {
        EditActivity a = editor();
        menu(a, "音频");
        sub(a, "添加音乐");
        // The 添加音乐 entry must start an ACTION_PICK on the MediaStore audio collection with request
        // code 9034, the pair that receiveResult answers below.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Intent picker = started.intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, picker.getData());
        assertEquals(9034, started.requestCode);

        // a song of the device's music library, as the picker hands it back
        ContentValues entry = new ContentValues();
        // A real MediaStore row gives the picker result a content Uri whose DATA column names a
        // file; audio() then makes a 4000 ms sound file with that file name.
        entry.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
        entry.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        entry.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        Uri uri = a.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, entry);
        try (Cursor row = a.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            audio(new File(row.getString(0)).getName(), 4000);
        }
        // The picker hands back the row's Uri in the result's data, not a path.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle(100);

        List<SXAudioTrack> audios = audios();
        assertEquals(1, audios.size());
        // 4000 ms of media shows up as 4 seconds of track duration, and the music row gets a
        // height once it holds a track.
        assertEquals(4, audios.get(0).getDuration(), 1e-6);
        assertTrue(a.trackGroupView.getMusicTrack().getHeight() > 0);
    }

    /** A picked entry with no file row adds nothing and leaves the editor running. */
    @Test
    public void anAudioPickWithoutAFileAddsNothing() throws Exception {
        EditActivity a = editor();
        menu(a, "音频");
        sub(a, "添加音乐");
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // Id 999 was never inserted, so a query for this Uri finds no row.
        Uri gone = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 999);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(gone));
        idle(100);
        assertTrue(audios().isEmpty());
    }

    @Test
    public void musicShortcutAddsTheBundledMusic() throws Exception {
        EditActivity a = editor();
        // The bundled music is unpacked in the background after the editor opens; this waits up to
        // 100 rounds of 100 ms idle for it.
        File music = new File(Constants.resourcePath + "/audio/music.mp3");
        for (int i = 0; i < 100 && !music.exists(); i++) {
            idle(100);
        }
        assertTrue(music.exists());

        a.findViewById(R.id.tv_add_music).performClick();
        idle(100);

        // After the shortcut is used, it hides and the track row is shown in its place.
        assertEquals(View.GONE, a.findViewById(R.id.tv_add_music).getVisibility());
        assertEquals(View.VISIBLE, a.trackGroupView.getVisibility());
        assertEquals(1, audios().size());
    }

    @Test
    public void extractTheSoundOfAPickedVideo() throws Exception {
        EditActivity a = editor();
        menu(a, "音频");
        sub(a, "提取音乐");
        // 提取音乐 opens the media picker; pick() answers with a 5000 ms video, whose sound must
        // become a 5-second audio track.
        pick(a, video("talk.mp4", 5000));

        List<SXAudioTrack> audios = audios();
        assertEquals(1, audios.size());
        assertEquals(5, audios.get(0).getDuration(), 1e-6);
    }

    @Test
    public void recordAVoiceClipAfterTheMicrophonePermission() throws Exception {
        // The permission is denied up front, so opening the record panel has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        EditActivity a = editor();
        menu(a, "音频");
        sub(a, "录音");
        MusicRecordFragment panel = (MusicRecordFragment) panel(a);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The test delivers the grant itself by calling onRequestPermissionsResult with the
        // request code the activity used; the panel must still be in place afterwards.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(100);
        assertTrue(panel.isAdded());

        View button = a.findViewById(R.id.ib_record);
        long down = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent here; the second of idle keeps the finger pressed while the
        // recorder runs.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1000);
        // Robolectric's recorder writes nothing: the test is the microphone and fills the panel's recorder's file
        MediaRecorder recorder = ReflectionHelpers.getField(panel, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        String clip = shadowOf(recorder).getOutputPath();
        try (FileOutputStream os = new FileOutputStream(clip)) {
            // The file only has to exist; its length for the engine comes from the 2500 ms
            // metadata registered next.
            os.write(new byte[]{(byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x80, 0, 0x1f, (byte) 0xfc});
        }
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        // Lifting the finger ends the recording: the clip becomes a 2.5-second track and the menu
        // container closes.
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);

        List<SXAudioTrack> audios = audios();
        assertEquals(1, audios.size());
        assertEquals(2.5, audios.get(0).getDuration(), 1e-6);
        assertEquals(View.GONE, a.mMenu_container.getVisibility());
    }

    @Test
    public void volumeOfTheSelectedAudio() throws Exception {
        EditActivity a = editorWithMusic(4000);
        selectMusic(a, 1);
        sub(a, "音量");
        AudioVolumeFragment panel = (AudioVolumeFragment) panel(a);
        SeekBar bar = a.findViewById(R.id.seekBar);
        // The volume bar spans 0..200 and opens at 100, its end label reading 200.
        assertEquals(200, bar.getMax());
        assertEquals(100, bar.getProgress());
        assertEquals("200", ((TextView) a.findViewById(R.id.tv_seekbar_end)).getText().toString());

        // Progress is read as hundredths: 150 submits a volume of 1.5.
        drag(bar, 150);
        a.findViewById(R.id.iv_submit).performClick();
        idle(100);

        assertEquals(1.5f, audios().get(0).getVolume(), 1e-6);
        assertFalse(panel.isAdded());
    }

    @Test
    public void fadeInAndOut() throws Exception {
        EditActivity a = editorWithMusic(8000);
        selectMusic(a, 1);
        sub(a, "淡化");
        // On an 8-second clip the assertions show 0.03 s per step: 50 gives a 1.5 s fade-in and
        // 100 a 3 s fade-out.
        drag(a.findViewById(R.id.seekBarIn), 50);
        drag(a.findViewById(R.id.seekBarOut), 100);
        a.findViewById(R.id.iv_submit).performClick();
        idle(100);

        // Reopening the panel must put both bars back where they were submitted.
        SXAudioTrack music = audios().get(0);
        assertEquals(1.5, music.getFadeInDuration(), 1e-6);
        assertEquals(3, music.getFadeOutDuration(), 1e-6);
        selectMusic(a, 1);
        sub(a, "淡化");
        assertTrue(panel(a) instanceof FadInOutFragment);
        assertEquals(50, ((SeekBar) a.findViewById(R.id.seekBarIn)).getProgress());
        assertEquals(100, ((SeekBar) a.findViewById(R.id.seekBarOut)).getProgress());
    }

    @Test
    public void speedWithAndWithoutPitch() throws Exception {
        EditActivity a = editorWithMusic(7000);
        selectMusic(a, 1);
        sub(a, "变速");
        // The pitch checkbox is only shown for a selected audio track.
        assertEquals(View.VISIBLE, a.findViewById(R.id.checkbox).getVisibility());
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(50);
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        a.findViewById(R.id.iv_submit).performClick();
        idle(100);

        SXAudioTrack music = audios().get(0);
        // Progress 50 with the box ticked gives speed 3.5 and pitch 3.5; the 7 s clip then lasts 7
        // / 3.5 = 2 s.
        assertEquals(3.5f, music.getSpeed(), 1e-6);
        assertEquals(3.5f, music.getPitch(), 1e-6);
        assertEquals(2, music.getDuration(), 1e-6);

        selectMusic(a, 1);
        sub(a, "变速");
        assertTrue(((CheckBox) a.findViewById(R.id.checkbox)).isChecked());
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(30);
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(false);
        a.findViewById(R.id.iv_submit).performClick();
        idle(100);

        // The same track object is updated in place: progress 30 gives speed 1.5, and the cleared
        // box puts pitch back to 1.
        assertEquals(1.5f, music.getSpeed(), 1e-6);
        assertEquals(1f, music.getPitch(), 1e-6);
        assertFalse(panel(a) instanceof AudioSpeedFragment);
    }

    /** The bar opens where the speed is, so an unchanged submit keeps it. */
    @Test
    public void submittingTheSpeedUnchangedKeepsIt() throws Exception {
        EditActivity a = editorWithMusic(4000);
        selectMusic(a, 1);
        sub(a, "变速");
        a.findViewById(R.id.iv_submit).performClick();
        idle(100);

        assertEquals(1f, audios().get(0).getSpeed(), 1e-6);
        assertEquals(4, audios().get(0).getDuration(), 1e-6);
    }

    /** A speed above 100 reopens the bar at its place, so an unchanged submit keeps it. */
    @Test
    public void theTopSpeedIsKeptWhenSubmittedUnchanged() throws Exception {
        EditActivity a = editorWithMusic(11000);
        selectMusic(a, 0.05);
        sub(a, "变速");
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(100);
        a.findViewById(R.id.iv_submit).performClick();
        idle(100);
        assertEquals(110f, audios().get(0).getSpeed(), 1e-6);

        // At 110× the 11 s clip lasts only 0.1 s, so the tap at 0.05 s still lands on it.
        selectMusic(a, 0.05);
        sub(a, "变速");
        a.findViewById(R.id.iv_submit).performClick();
        idle(100);
        assertEquals(110f, audios().get(0).getSpeed(), 1e-6);
    }

    @Test
    public void splitDeleteAndCopyAudio() throws Exception {
        EditActivity a = editorWithMusic(4000);
        selectMusic(a, 1);
        // The split happens at the playhead, so the playhead is moved to 1.5 s into the 4-second
        // track first.
        playhead(a, 1.5);
        sub(a, "分割");
        List<SXAudioTrack> audios = audios();
        assertEquals(2, audios.size());
        // The 0.05 s tolerance covers pixel rounding of the scroll; the right part starts where
        // the left ends, and together they keep the original 4 s.
        assertEquals(1.5, audios.get(0).getDuration(), 0.05);
        assertEquals(audios.get(0).getDuration(), audios.get(1).getDisplayTime(), 1e-6);
        assertEquals(4, audios.get(0).getDuration() + audios.get(1).getDuration(), 1e-6);

        // The copy lands in a second audio group, giving three tracks across two groups.
        sub(a, "复制");
        assertEquals(3, audios().size());
        assertEquals(2, ActionManager.getInstance().getListener().getAudioGroups().size());

        // Deleting removes one track and leaves no audio selected.
        sub(a, "删除");
        assertEquals(2, audios().size());
        assertNull(TrackActionManager.getInstance().getCurrentSelectAudio());
    }

    @Test
    public void trimOnTheMusicRow() throws Exception {
        EditActivity a = editorWithMusic(6000);
        selectMusic(a, 1);
        SXAudioTrack music = audios().get(0);
        // y is the middle of the first track row; on the unscrolled row, time 0 sits at
        // SCREEN_WIDTH_HALF, and the 6 s clip ends width(6) pixels further right.
        int y = TrackConfig.TRACK_HEIGHT / 2;
        int start = TrackConfig.SCREEN_WIDTH_HALF;
        int end = start + width(6);

        // Grabbing 3 px right of the end edge and moving 2 s to the left trims the clip to 4 s.
        drag(a.trackGroupView, end + 3, end + 3 - width(2), y);
        assertEquals(4, music.getDuration(), 0.05);

        // the start handle: the clip starts later and still ends where it did
        drag(a.trackGroupView, start - 3, start - 3 + width(1), y);
        assertEquals(1, music.getDisplayTime(), 0.05);
        assertEquals(3, music.getDuration(), 0.05);
        assertEquals(4, music.getDisplayTime() + music.getDuration(), 0.05);
    }

    /** The menus are kept once per editor; closing the editor must let the next one have its own. */
    @Test
    public void theAudioMenuServesAReopenedEditor() throws Exception {
        menu(editor(), "音频");
        // closeEditor runs pause, stop and destroy on the first editor before the second one is
        // built.
        closeEditor();
        EditActivity second = editor();
        menu(second, "音频");
        sub(second, "录音");

        assertTrue(panel(second) instanceof MusicRecordFragment);
    }

    // ---------------------------------------------------------------- text

    @Test
    public void addTextAndEditItsContent() throws Exception {
        EditActivity a = editor();
        menu(a, "文本");
        // A new text starts with the placeholder 输入文字, is selected, and opens the TextFragment
        // panel.
        sub(a, "新建文本");
        assertTrue(panel(a) instanceof TextFragment);
        SXTextTrack text = (SXTextTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        assertEquals("输入文字", text.getContent());
        assertEquals(1, texts().size());

        EditText input = a.findViewById(R.id.et_input);
        assertEquals("输入文字", input.getText().toString());
        // Typing reaches the track once the looper has run.
        input.setText("你好世界");
        idle(100);
        assertEquals("你好世界", text.getContent());
        // Emptying the field puts the placeholder back into the track instead of leaving it empty.
        input.setText("");
        idle(100);
        assertEquals("输入文字", text.getContent());

        a.findViewById(R.id.iv_submit).performClick();
        idle(100);
        assertEquals(View.GONE, a.mMenu_container.getVisibility());
    }

    /** A text reaching past the end makes the project as long as the text. */
    @Test
    public void textNearTheEndLengthensTheProject() throws Exception {
        EditActivity a = editor();
        // The playhead is at 9 s of the 10-second clip, so a new text starting there ends past 10
        // s.
        playhead(a, 9);
        menu(a, "文本");
        sub(a, "新建文本");
        SXTrack text = TrackActionManager.getInstance().getCurrentSelectTrack();
        // The edit manager is read from the activity's private field.
        SXEditManager manager = ReflectionHelpers.getField(a, "mEditManager");
        assertTrue(text.getDisplayTime() + text.getDuration() > 10);
        assertEquals(text.getDisplayTime() + text.getDuration(), manager.getDuration(), 1e-6);
    }

    @Test
    public void fontFromTheFontList() throws Exception {
        EditActivity a = editorWithText();
        sub(a, "样式");
        RecyclerView fonts = a.findViewById(R.id.rv_1);
        SXTextTrack text = (SXTextTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        // the panel fetches the fonts' download addresses; until they have come, a font falls back to the system's
        Map<String, String> fontList = ReflectionHelpers.getField(await(() -> child(a, TextStyleFragment.class)), "textUrlMap");
        // Waits until 快乐体 is in the panel's address map, so the tap starts a download instead of
        // falling back.
        await(() -> fontList.containsKey("快乐体") ? fontList : null);
        clickRow(fonts, "快乐体");
        // The font names under the icons have room in the row.
        TextView name = fonts.getChildAt(0).findViewById(R.id.tv_text);
        assertTrue(name.getHeight() >= name.getLineHeight());
        // Once the download finishes, the track's font file is a non-empty .ttf named after the
        // font.
        await(() -> text.getFontFile() != null && text.getFontFile().endsWith(".ttf") ? text : null);
        assertTrue(text.getFontFile(), text.getFontFile().endsWith("/快乐体.ttf"));
        assertTrue(new File(text.getFontFile()).length() > 0);

        // The 系统 row puts the default font path back.
        clickRow(fonts, "系统");
        assertEquals(Constants.defaultFontPath, text.getFontFile());
    }

    @Test
    public void textStyleColourStrokeOpacitySpacingAndAlignment() throws Exception {
        EditActivity a = editorWithText();
        sub(a, "样式");
        SXTextTrack text = (SXTextTrack) TrackActionManager.getInstance().getCurrentSelectTrack();

        // rv_2 row 2 sets the style resource folder ts2; row 0 clears it to null.
        clickRow(a.findViewById(R.id.rv_2), 2);
        assertEquals(Constants.resourcePath + "/文字样式/ts2", text.getStyleResource().getResourcePath());
        clickRow(a.findViewById(R.id.rv_2), 0);
        assertNull(text.getStyleResource());

        RecyclerView tabs = a.findViewById(R.id.rv_3);
        clickRow(tabs, "文本");
        // The sixth swatch of rv_4 sets the fill; color() reads it back from the engine's JSON.
        clickRow(a.findViewById(R.id.rv_4), 5);
        assertEquals(0xFF7043, color(text, "fill"));
        // Opacity is progress / 100: 40 gives 0.4.
        drag(a.findViewById(R.id.seekBar), 40);
        assertEquals(0.4f, text.getOpacity(), 1e-6);

        clickRow(tabs, "描边");
        assertEquals("描边粗细度", ((TextView) a.findViewById(R.id.tv_bottom_right)).getText().toString());
        clickRow(a.findViewById(R.id.rv_4), 9);
        assertEquals(0x43A047, color(text, "stroke"));
        drag(a.findViewById(R.id.seekBar), 30);
        // Stroke width is progress / 100 × fontSize / 3: 30 gives 0.3 × fontSize / 3, a tenth of
        // the font size.
        assertEquals(0.3f * text.getFontSize() / 3, text.getStrokeWidth(), 1e-3);

        clickRow(tabs, "字间距");
        drag(a.findViewById(R.id.seekBar_spacing), 20);
        // The spacing bar's progress is used as the tracking value as it is.
        assertEquals(20, text.getTracking());

        clickRow(tabs, "对齐");
        RecyclerView alignments = a.findViewById(R.id.list_text_alignment);
        // 右对齐 also sets the horizontal direction.
        clickRow(alignments, "右对齐");
        assertEquals(SXTextDirectionType.HORIZONTAL, text.getDirection());
        assertEquals(SXTextAlignmentType.RIGHT, text.getAlignment());
    }

    @Test
    public void bubbleOnAndOff() throws Exception {
        EditActivity a = editorWithText();
        sub(a, "气泡");
        SXTextTrack text = (SXTextTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        RecyclerView bubbles = a.findViewById(R.id.rv_item);
        // The bubble list has 19 rows; row 0 removes the bubble and row 3 sets qipao3.
        assertEquals(19, bubbles.getAdapter().getItemCount());

        clickRow(bubbles, 3);
        assertEquals(Constants.resourcePath + "/文字气泡/qipao3", text.getBubbleResource().getResourcePath());
        clickRow(bubbles, 0);
        assertNull(text.getBubbleResource());
    }

    @Test
    public void textAnimationInOutLoopDurationAndRemoval() throws Exception {
        EditActivity a = editorWithText();
        sub(a, "样式");
        // The 动画 tab lives in the style panel's title list and swaps its child fragment.
        clickRow(panel(a).requireView().findViewById(R.id.title_recycler), "动画");
        View view = await(() -> child(a, AnimaTextFragment.class)).getView();
        // The animation panel takes the style panel's place.
        assertNull(child(a, TextStyleFragment.class));
        SXTextTrack text = (SXTextTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        RecyclerView items = view.findViewById(R.id.item1_recycler);
        RecyclerView titles = view.findViewById(R.id.title_recycler);
        // The animation rows arrive by download, so the test waits for the list to fill.
        await(() -> items.getAdapter().getItemCount() > 0 ? items : null);

        // The list opens on the entry tab: row 1 adds one FOLLOW_START effect with a default
        // length of 1.5 s.
        clickRow(items, 1);
        SXTextAnimationEffect in = await(() -> only(text.getTextAnimations(), SXEffectTimeFollowType.FOLLOW_START));
        assertEquals(1.5, in.getDuration(), 1e-6);
        // Dragging the bar to 40 shortens the entry animation to 0.6 s.
        drag(view.findViewById(R.id.seekBar), 40);
        assertEquals(0.6, in.getDuration(), 1e-6);

        // An exit animation sits beside the entry one, so the track holds two effects.
        clickRow(titles, "出场动画");
        clickRow(items, 1);
        await(() -> only(text.getTextAnimations(), SXEffectTimeFollowType.FOLLOW_END));
        assertEquals(2, text.getTextAnimations().size());

        // A loop animation replaces both entry and exit: one effect is left, and it is the loop.
        clickRow(titles, "循环动画");
        clickRow(items, 1);
        SXTextAnimationEffect loop = await(() -> only(text.getTextAnimations(), SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS));
        assertEquals(1, text.getTextAnimations().size());
        assertEquals(loop.getEffectId(), text.getTextAnimations().get(0).getEffectId());

        // Row 0 removes all animations, and the engine then answers null instead of an empty list.
        clickRow(items, 0);
        assertNull(text.getTextAnimations());
    }

    @Test
    public void splitCopyAndDeleteText() throws Exception {
        EditActivity a = editorWithText();
        SXTextTrack text = (SXTextTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        // The split at 1 s leaves the original track with 1 s; the right part is a new track that
        // becomes the selection.
        playhead(a, 1);
        sub(a, "分割");
        assertEquals(2, texts().size());
        assertEquals(1, text.getDuration(), 0.05);
        SXTrack right = TrackActionManager.getInstance().getCurrentSelectTrack();
        assertNotEquals(text.getTrackId(), right.getTrackId());
        assertEquals(text.getDuration(), right.getDisplayTime(), 1e-6);

        // The copy takes the selected right part: new id, same start time and same content.
        sub(a, "复制");
        assertEquals(3, texts().size());
        SXTrack copy = TrackActionManager.getInstance().getCurrentSelectTrack();
        assertNotEquals(right.getTrackId(), copy.getTrackId());
        assertEquals(right.getDisplayTime(), copy.getDisplayTime(), 1e-6);
        assertEquals("输入文字", ((SXTextTrack) copy).getContent());

        // Deleting the copy leaves two texts and clears the selection.
        sub(a, "删除");
        assertEquals(2, texts().size());
        assertNull(TrackActionManager.getInstance().getCurrentSelectTrack());
    }

    // ---------------------------------------------------------------- sticker

    @Test
    public void addAStickerFromTheList() throws Exception {
        EditActivity a = editor();
        // The playhead at 2 s sets where the sticker starts.
        playhead(a, 2);
        menu(a, "贴纸");
        sub(a, "添加贴纸");
        assertTrue(panel(a) instanceof StickerFragment);
        RecyclerView titles = a.findViewById(R.id.title_recycler);
        // More than one title row means the sticker categories have loaded, so 可爱 can be found.
        await(() -> titles.getAdapter().getItemCount() > 1 ? titles : null);
        clickRow(titles, "可爱");
        clickRow(a.findViewById(R.id.item1_recycler), 0);
        List<SXStickerTrack> stickers = await(() -> stickers().isEmpty() ? null : stickers());

        SXStickerTrack sticker = stickers.get(0);
        // A new sticker starts at the playhead, sits at the canvas centre and becomes the selected
        // track.
        assertEquals(2, sticker.getDisplayTime(), 0.05);
        Size canvas = ActionManager.getInstance().getListener().getEditManager().getSize();
        assertEquals(canvas.getWidth() / 2f, sticker.getPosition()[0], 1e-3);
        assertEquals(canvas.getHeight() / 2f, sticker.getPosition()[1], 1e-3);
        assertEquals(sticker.getTrackId(), TrackActionManager.getInstance().getCurrentSelectTrack().getTrackId());
    }

    @Test
    public void stickerAnimationInOutAndLoop() throws Exception {
        EditActivity a = editorWithSticker();
        SXStickerTrack sticker = (SXStickerTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        sub(a, "动画");
        assertTrue(panel(a) instanceof AnimaStickerFragment);
        RecyclerView items = a.findViewById(R.id.item1_recycler);
        RecyclerView titles = a.findViewById(R.id.title_recycler);

        // Entry row 2 points at the se2 folder, which must already be unpacked on disk.
        clickRow(items, 2);
        SXTrackAnimationEffect in = only(sticker.getTrackAnimations(), SXEffectTimeFollowType.FOLLOW_START);
        String folder = in.getResource().getResourcePath();
        assertEquals(Constants.resourcePath + "/轨道动画/入场动画/se2", folder);
        assertTrue(new File(folder).isDirectory());
        // The default entry length is half the sticker's duration; the bar at 50 makes it a
        // quarter.
        assertEquals(sticker.getDuration() / 2, in.getDuration(), 1e-6);
        drag(a.findViewById(R.id.seekBar), 50);
        assertEquals(sticker.getDuration() / 4, in.getDuration(), 1e-6);

        // An exit animation is added next to the entry one.
        clickRow(titles, "出场动画");
        clickRow(items, 1);
        assertNotNull(only(sticker.getTrackAnimations(), SXEffectTimeFollowType.FOLLOW_END));
        assertEquals(2, sticker.getTrackAnimations().size());

        // A loop replaces both; row 3 of the loop tab is sl3, and row 0 then removes everything.
        clickRow(titles, "循环动画");
        clickRow(items, 3);
        assertEquals(1, sticker.getTrackAnimations().size());
        assertEquals(Constants.resourcePath + "/轨道动画/循环动画/sl3",
                only(sticker.getTrackAnimations(), SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS).getResource().getResourcePath());
        clickRow(items, 0);
        assertNull(sticker.getTrackAnimations());
    }

    @Test
    public void mirrorCopyAndDeleteASticker() throws Exception {
        EditActivity a = editorWithSticker();
        SXStickerTrack sticker = (SXStickerTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        // Each 镜像 tap toggles the horizontal flip.
        sub(a, "镜像");
        assertTrue(sticker.isHorizontalFlip());
        sub(a, "镜像");
        assertFalse(sticker.isHorizontalFlip());

        // The copy becomes the selection, so the following delete removes the copy and leaves the
        // original.
        sub(a, "复制");
        assertEquals(2, stickers().size());
        SXTrack copy = TrackActionManager.getInstance().getCurrentSelectTrack();
        assertNotEquals(sticker.getTrackId(), copy.getTrackId());

        sub(a, "删除");
        assertEquals(1, stickers().size());
        assertEquals(sticker.getTrackId(), stickers().get(0).getTrackId());
        assertNull(TrackActionManager.getInstance().getCurrentSelectTrack());
    }

    // ---------------------------------------------------------------- the editor as a user has it

    private ActivityController<EditActivity> editor;

    /** The user leaves the editor; it drops the menus bound to it. */
    private void closeEditor() {
        // Holds the controller from the latest editor(); null once it has been closed.
        if (editor != null) {
            editor.pause().stop().destroy();
            editor = null;
        }
    }

    private EditActivity editor() throws IOException {
        // setup() runs create, start and resume; the activity has by then started a media picker,
        // which pick() answers with a 10-second video.
        editor = Robolectric.buildActivity(EditActivity.class).setup();
        EditActivity a = editor.get();
        pick(a, video("clip.mp4", 10000));
        return a;
    }

    private EditActivity editorWithMusic(long ms) throws IOException {
        EditActivity a = editor();
        menu(a, "音频");
        sub(a, "提取音乐");
        // Goes through 提取音乐 with a sound-only file, giving one audio track of the given length.
        pick(a, audio("music.m4a", ms));
        return a;
    }

    private EditActivity editorWithText() throws IOException {
        EditActivity a = editor();
        menu(a, "文本");
        sub(a, "新建文本");
        // Submitting closes the text panel; callers go on to open text submenu entries with the
        // new text still selected.
        a.findViewById(R.id.iv_submit).performClick();
        idle(100);
        return a;
    }

    private EditActivity editorWithSticker() throws IOException {
        EditActivity a = editor();
        // Waits up to 10 s for the bundled animation folders, sl5 among them, to be unpacked
        // before the sticker is added.
        File assets = new File(Constants.resourcePath + "/轨道动画/循环动画/sl5");
        for (int i = 0; i < 100 && !assets.exists(); i++) {
            idle(100);
        }
        menu(a, "贴纸");
        sub(a, "添加贴纸");
        RecyclerView titles = a.findViewById(R.id.title_recycler);
        await(() -> titles.getAdapter().getItemCount() > 1 ? titles : null);
        clickRow(titles, "可爱");
        clickRow(a.findViewById(R.id.item1_recycler), 1);
        await(() -> stickers().isEmpty() ? null : stickers());
        return a;
    }

    private void menu(EditActivity a, String name) {
        // Taps the bottom menu row whose text matches the label exactly.
        clickRow(a.findViewById(R.id.bottom_menu), name);
    }

    private void sub(EditActivity a, String name) {
        // The submenu's entries change with the menu or with the selected track.
        clickRow(a.findViewById(R.id.rv_submenu), name);
    }

    private static Fragment panel(EditActivity a) {
        // The open panel, or null when no panel is in the menu container.
        return a.getSupportFragmentManager().findFragmentById(R.id.menu_container);
    }

    private static <T extends Fragment> T child(EditActivity a, Class<T> type) {
        Fragment text = panel(a);
        // Needs an open panel; returns the first child fragment of the type, or null while none is
        // attached, which lets await poll it.
        for (Fragment f : text.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** A tap on the music row, the given seconds into the first clip; the audio submenu opens. */
    private void selectMusic(EditActivity a, double seconds) {
        // x is time 0 on the unscrolled row plus the pixel width of the given seconds; DOWN and UP
        // 50 ms apart at one point make a tap.
        View row = a.trackGroupView;
        float x = TrackConfig.SCREEN_WIDTH_HALF + width(seconds);
        float y = TrackConfig.TRACK_HEIGHT / 2f;
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        assertNotNull(TrackActionManager.getInstance().getCurrentSelectAudio());
    }

    /** A finger drag on a view from x0 to x1 at height y. */
    private void drag(View view, float x0, float x1, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Five MOVE events 20 ms apart divide the distance evenly: from 100 to 200 they fall at
        // 120, 140, 160, 180 and 200.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x1, y, 0));
        idle(100);
    }

    /** The user drags the seek bar to the given position. */
    private void drag(SeekBar bar, int progress) {
        // The listener is called with fromUser true, as a finger drag would call it.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle(100);
    }

    /** Scrolls the timeline so the playhead is at the given time. */
    private void playhead(EditActivity a, double seconds) {
        // Scroll pixels match track pixels, so scrolling by width(seconds) should put the playhead
        // at that time within 0.05 s.
        a.hsView.scrollTo(width(seconds), 0);
        idle(200);
        assertEquals(seconds, ActionManager.getInstance().getListener().getCurrentTime(), 0.05);
    }

    private static int width(double seconds) {
        // Seconds to pixels at TrackUtil's current scale.
        return TrackUtil.getInstance().getDurationWidth(seconds);
    }

    private void clickRow(RecyclerView list, String text) {
        // Each position is scrolled into view first, as RecyclerView only binds rows near the
        // screen and returns no holder for the others.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && hasText(row.itemView, text)) {
                clickable(row.itemView).performClick();
                idle(100);
                return;
            }
        }
        // Fails with the label when no bound row has a matching text.
        fail("no row " + text);
    }

    private void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(50);
        // The row must be bound after scrolling, or the holder lookup gives null.
        clickable(list.findViewHolderForAdapterPosition(position).itemView).performClick();
        idle(100);
    }

    private static boolean hasText(View view, String text) {
        // Depth-first over the row's views; contentEquals needs an exact match of the whole text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View clickable(View view) {
        // The row itself wins if it has a listener; otherwise the first listening descendant in
        // depth-first order, or null.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private interface Probe<T> {
        /**
         * Answers null until the awaited thing is ready.
         */
        T get();
    }

    /** Lets downloads finish: idles until the probe answers. */
    private <T> T await(Probe<T> probe) {
        // At most 100 polls with 100 ms of idle between them, about 10 s of looper time.
        for (int i = 0; i < 100; i++) {
            T value = probe.get();
            if (value != null) {
                return value;
            }
            idle(100);
        }
        throw new AssertionError("timed out");
    }

    private static <E extends com.quaveren.sxedit.SXEffect> E only(List<E> effects, SXEffectTimeFollowType follow) {
        E found = null;
        // The engine answers null while a track has no such effect yet, as during a download.
        if (effects == null) {
            // Returning null here lets await keep polling.
            return null;
        }
        for (E e : effects) {
            if (e.getEffectFollowType() == follow) {
                // More than one effect of the same follow type fails the test.
                assertNull(found);
                found = e;
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- read back from the engine

    private static List<SXAudioTrack> audios() {
        List<SXAudioTrack> all = new ArrayList<>();
        // Flattens every audio group; each track in them is expected to be an SXAudioTrack.
        for (SXTrackGroup group : ActionManager.getInstance().getListener().getAudioGroups()) {
            for (SXTrack track : group.getTracks()) {
                all.add((SXAudioTrack) track);
            }
        }
        return all;
    }

    private static List<SXTrack> textsAndStickers(int type) {
        // Text and sticker tracks share groups and are told apart by getType(): texts() asks for
        // type 2, stickers() for type 1.
        List<SXTrack> all = new ArrayList<>();
        for (SXTrackGroup group : ActionManager.getInstance().getListener().getTextStickerGroups()) {
            for (SXTrack track : group.getTracks()) {
                if (track.getType() == type) {
                    all.add(track);
                }
            }
        }
        return all;
    }

    private static List<SXTrack> texts() {
        return textsAndStickers(2);
    }

    private static List<SXStickerTrack> stickers() {
        List<SXStickerTrack> all = new ArrayList<>();
        for (SXTrack track : textsAndStickers(1)) {
            all.add((SXStickerTrack) track);
        }
        return all;
    }

    /** A text colour as the engine holds it (the SDK has no getter), as 0xRRGGBB. */
    private static int color(SXTextTrack text, String which) {
        // Parses the project JSON and finds the track by id among base.tracks.
        JsonObject doc = JsonParser.parseString(ActionManager.getInstance().getListener().getEditManager().toJson()).getAsJsonObject();
        for (JsonElement t : doc.getAsJsonObject("base").getAsJsonArray("tracks")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(text.getTrackId())) {
                JsonArray rgb = t.getAsJsonObject().getAsJsonArray(which);
                int color = 0;
                for (JsonElement c : rgb) {
                    // Each channel runs from 0 to 1 and is packed as one byte, first channel
                    // highest: [1, 0.5, 0] gives 255, 128, 0, that is 0xFF8000.
                    color = color << 8 | Math.round(c.getAsFloat() * 255);
                }
                return color;
            }
        }
        throw new AssertionError("no track " + text.getTrackId());
    }
}
