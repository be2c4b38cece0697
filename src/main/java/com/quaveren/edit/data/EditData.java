/*
 * Keeps the editor's timeline model as one process-wide object: a list mirroring the main-track
 * clips, groups of text/sticker, picture-in-picture and filter items, the current selection and
 * the playhead time. Each edit method first changes the EditManager engine and then brings the
 * cached lists in line with it. It also refreshes the cached in points of clips after the edit
 * point, because the engine shifts them. New text, sticker, PIP and filter items go into the first
 * group with no time overlap, or into a new group. Selecting and seeking drive a clip mode tied to
 * one main track, and an EditListener is told when the total duration changes or clip mode ends.
 */
package com.quaveren.edit.data;

import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.quaveren.edit.widget.SurfaceOverlay;
import com.quaveren.sxedit.SXRenderTrack;
import com.quaveren.sxedit.effect.SXEffect;
import com.quaveren.sxedit.internal.EditManager;
import com.quaveren.sxedit.internal.Effect;
import com.quaveren.sxedit.internal.FilterEffect;
import com.quaveren.sxedit.internal.MainTrackGroup;
import com.quaveren.sxedit.internal.MediaTrack;
import com.quaveren.sxedit.internal.StickerTrack;
import com.quaveren.sxedit.internal.TextTrack;
import com.quaveren.sxedit.internal.Track;
import com.quaveren.sxedit.internal.TrackGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditData {

    private static final String TAG = "EditData";

    /**
     * Kept in timeline order; several methods index into it and assume it is never empty.
     */
    public ArrayList<MainTrack> mainTracks = new ArrayList<>();//主轨道数据
    public ArrayList<TextTrackGroup> textGroups = new ArrayList<>();//字幕/贴纸轨道组数据
    public ArrayList<PIPTrackGroup> pipGroups = new ArrayList<>();//画中画轨道组数据（一组后面可以有很多个轨道）
    public ArrayList<FilterAndAdjustGroup> filterGroups = new ArrayList<>();//滤镜/调节轨道组数据（一组后面可以有多个轨道，但是要保证轨道在时间上不重合）


    public MainTrack currentMainTrack;//当前选中的主轨道数据
    public EditManager editManager;//编辑器类

    public MediaTrack currentPIPTrack;//当前选中的画中画轨道数据
    public TextTrack currentTextTrack;//当前选中的字幕轨道数据
    public StickerTrack currentStickerTrack;//当前选中的贴纸轨道数据
    public FilterAndAdjustEffect currentFilterOrEffect;//当前选中的滤镜或者调节轨道数据

    /**
     * Written by seekTo; most placement and selection logic reads it as the timeline position.
     */
    public double mCurrentTime;//进度条当前的时间点
    private SurfaceOverlay overlay;

    private static final double TEXT_TRACK_DURATION = 3;//加字幕轨道的默认时长
    private static final double FILTER_DURATION = 3;//加滤镜轨道的默认时长

    /**
     * Seeking this much before a clip's out point keeps the playhead inside that clip, because
     * updateCurrentMainTrack uses a strict getOutPoint() > time test: for a clip ending at 5, a
     * seek to 4.99 selects it, while a seek to 5 would select the next clip.
     */
    private static final double TRACK_OUT_POINT_THRESHOLD = 0.01;
    private boolean clipMod = false;//主轨道的裁切模式（选中主轨道后进入）
    public boolean editing = false;//字幕和贴纸轨道编辑模式

    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, and the JVM's
     * class initialization makes that creation happen once.
     */
    private static class Holder {
        private static EditData data = new EditData();
    }

    private EditData() {

    }

    public MainTrack addMainTrack(MediaTrack track) {
        MainTrack mainTrack = new MainTrack(track);
        mainTracks.add(mainTrack);
        return mainTrack;
    }

    public static EditData getInstance() {
        return Holder.data;
    }

    /**
     * Caches an engine MediaTrack's timing values; after any engine change the cache is stale
     * until updateInPoint or updateDuration is called.
     */
    public static class MainTrack {
        public MediaTrack mediaTrack;//素材资源对象
        public double startTime;//素材在轨道上的起始时间
        public double inPoint;//素材的入点
        public double duration;//素材的时长
        public double resourceDuration;//素材的素材时长
        public String transitionId;//素材的转场id
        public FilterEffect filter;

        public MainTrack(MediaTrack track) {
            this.mediaTrack = track;
            this.startTime = track.startTime();
            this.inPoint = track.inPoint();
            this.duration = track.duration();
            this.resourceDuration = track.resourceDuration();
        }

        public void updateInPoint() {
            this.startTime = mediaTrack.startTime();
            this.inPoint = mediaTrack.inPoint();
        }

        public void updateDuration() {
            this.duration = mediaTrack.duration();
        }

        /**
         * Compared directly against mCurrentTime, so inPoint and duration are read here as
         * timeline values.
         */
        public double getOutPoint() {
            return inPoint + duration;
        }

        public String getTransitionId() {
            return transitionId;
        }
    }

    //删除当前在编辑的主轨道
    public void removeCurrentMainTrack() {
        // The last remaining main clip cannot be deleted.
        if (mainTracks.size() <= 1) {
            return;
        }
        editManager.mainGroup().removeTrack(currentMainTrack.mediaTrack.getTrackId());
        int index = mainTracks.indexOf(currentMainTrack);
        // Taken from the left neighbour before removal: deleting the second of [0,5) and [5,8)
        // gives 5, and since it was the last clip 0.01 is subtracted below, so the seek lands at
        // 4.99 inside the new last clip.
        double leftOutPoint;
        if (index == 0) {
            leftOutPoint = 0;
        } else {
            leftOutPoint = mainTracks.get(index - 1).getOutPoint();
        }
        mainTracks.remove(currentMainTrack);
        // The engine has shifted the clips after the gap left, so every cached in point from the
        // removed index onward is reloaded.
        for (int i = index; i < mainTracks.size(); ++i) {
            mainTracks.get(i).updateInPoint();
        }
        if (index == mainTracks.size()) {//删除的是最后一个
            leftOutPoint -= TRACK_OUT_POINT_THRESHOLD;
        }
        editManager.seek((float) leftOutPoint);
        if (mEditListener != null) {
            mEditListener.onMainDurationChanged();
        }
        exitClipMod(true);
    }

    //检查当前的时间点是否在裁切轨道的入点和出点之间
    public void checkClipTimeRange() {
        // Clip mode covers the half-open span [inPoint, outPoint) of the selected clip.
        if (clipMod && (mCurrentTime < currentMainTrack.inPoint || mCurrentTime >= currentMainTrack.getOutPoint())) {
            exitClipMod(true);
        }
    }

    //根据当前时间点更新当前选中的主轨道，超出末尾时选中最后一个
    public void updateCurrentMainTrack() {
        // Picks the first clip ending after the playhead: with out points 5 and 8 and time 5, the
        // second clip is chosen. An empty list would make the fallback get(-1) throw.
        for (MainTrack mainTrack : mainTracks) {
            if (mainTrack.getOutPoint() > mCurrentTime) {
                currentMainTrack = mainTrack;
                return;
            }
        }
        currentMainTrack = mainTracks.get(mainTracks.size() - 1);
    }

    public interface EditListener {
        void onMainDurationChanged();

        void onExitClipMod();
    }

    /**
     * addNewMainTrack, copyCurrentMainTrack, splitCurrentMainTrack, createPIPTrack and the
     * setMainTrack methods call this without a null check, so setEditListener must run first.
     */
    private EditListener mEditListener;

    public void addNewMainTrack(List<String> paths) {
        exitClipMod(true);
        updateCurrentMainTrack();
        MainTrackGroup mainGroup = editManager.mainGroup();
        // New clips are chained from the end of the clip under the playhead and inserted right
        // after it in the list.
        double startTime = currentMainTrack.getOutPoint();
        int startIndex = mainTracks.indexOf(currentMainTrack);
        startIndex += 1;
        for (String path : paths) {
            MediaTrack track = editManager.createMediaTrack(path);
            // Paths that yield no valid track, or that the group refuses, are skipped without
            // stopping the loop.
            if (track != null && track.isValid()) {
                track.fitToEditContext(true, 0);
                if (mainGroup.addTrack(track, startTime)) {
                    MainTrack mainTrack = new MainTrack(track);
                    mainTracks.add(startIndex, mainTrack);
                    startIndex++;
                    startTime = mainTrack.getOutPoint();
                }
            }
        }
        for (int i = startIndex; i < mainTracks.size(); ++i) {//有插入到中间的话主轨道inPoint需要重新赋值
            MainTrack track = mainTracks.get(i);
            track.updateInPoint();
        }
        // Lands at the start of the first inserted clip, which is the end of the clip that was
        // under the playhead.
        seekTo(currentMainTrack.getOutPoint(), false);
        exitClipMod(true);
        mEditListener.onMainDurationChanged();
    }

    public void copyCurrentMainTrack() {
        // The clone goes directly after the original; the loop from index + 1 after the increment
        // skips the clone, which already holds fresh values.
        MediaTrack track = (MediaTrack) editManager.cloneTrack(currentMainTrack.mediaTrack.getTrackId());
        if (track != null && track.isValid()) {
            MainTrackGroup mainGroup = editManager.mainGroup();
            double startTime = currentMainTrack.getOutPoint();
            int index = mainTracks.indexOf(currentMainTrack);
            if (mainGroup.addTrack(track, startTime)) {
                MainTrack mainTrack = new MainTrack(track);
                mainTracks.add(index + 1, mainTrack);
                index++;
                for (int i = index + 1; i < mainTracks.size(); ++i) {//有插入到中间的话主轨道inPoint需要重新赋值
                    MainTrack mainTrack1 = mainTracks.get(i);
                    mainTrack1.updateInPoint();
                }
                // Stays just inside the original clip, so it remains the selected one.
                editManager.seek(currentMainTrack.getOutPoint() - TRACK_OUT_POINT_THRESHOLD);
                mEditListener.onMainDurationChanged();
            }
        }
    }

    public void splitCurrentMainTrack() {
        // The split position is relative to the clip: with an in point of 4 and a playhead of 6,
        // the engine splits 2 seconds in.
        MediaTrack track = (MediaTrack) editManager.mainGroup().splitTrack(currentMainTrack.mediaTrack.getTrackId(), mCurrentTime - currentMainTrack.mediaTrack.inPoint());
        if (track != null) {
            int index = mainTracks.indexOf(currentMainTrack);
            MainTrack mainTrack = new MainTrack(track);
            mainTracks.add(index + 1, mainTrack);
            // The left piece keeps its start but is now shorter, so only its duration is reloaded;
            // clips from index + 2 follow the new right piece.
            currentMainTrack.updateDuration();
            for (int i = index + 2; i < mainTracks.size(); ++i) {//有插入到中间的话主轨道inPoint需要重新赋值
                MainTrack mainTrack1 = mainTracks.get(i);
                mainTrack1.updateInPoint();
            }
            mEditListener.onMainDurationChanged();
        }
    }

    /**
     * Mirrors one engine TrackGroup holding text and sticker tracks, kept sorted by start time
     * with no overlaps.
     */
    public static class TextTrackGroup {
        public TrackGroup group;
        public ArrayList<Track> tracks = new ArrayList<>();
    }

    public static class PIPTrackGroup {
        public TrackGroup group;
        public ArrayList<MediaTrack> tracks = new ArrayList<>();
    }

    /**
     * Groups only the bookkeeping; the filters themselves are all added to the main group in the
     * engine.
     */
    public static class FilterAndAdjustGroup {
        public List<FilterAndAdjustEffect> effects = new ArrayList<>();
    }

    public static class FilterAndAdjustEffect {
        public Effect effect;
        public String effectName;
        public String effectId;
        public SXEffect.SXEffectType type;
    }

    //显示当前字幕轨道的编辑框
    public void setEditing(boolean editing) {
        overlay.showTextFrame((SXRenderTrack) (Object) currentTextTrack);
    }

    //添加字幕轨道
    public void createTextTrack() {
        // Builds the track, places it in a group, records it in the UI list, selects it, then
        // shows its edit frame once the frame is redrawn.
        TextTrack textTrack = editManager.createTextTrack(TEXT_TRACK_DURATION);
        if (textTrack != null && textTrack.isValid()) {
            textTrack.setFontFile("/system/fonts/NotoSansCJK-Regular.ttc");
            textTrack.setFontSize(100);
            textTrack.setContent("输入文字");
            //S1:找到合适的轨道组添加新轨道
            double startTime = mCurrentTime;
            double duration = textTrack.duration();
            TextTrackGroup trackGroup = null;
            for (TextTrackGroup group : textGroups) {
                boolean available = true;
                for (Track track : group.tracks) {
                    // Half-open overlap test: an existing [2,5) blocks a new [4,7), because 2 < 7
                    // and 5 > 4, but not a new start at 5, because 5 > 5 fails. Touching tracks
                    // share a group.
                    if (track.inPoint() < startTime + duration && track.inPoint() + track.duration() > mCurrentTime) {
                        available = false;
                        break;
                    }
                }
                if (available) {
                    trackGroup = group;
                    break;
                }
            }
            if (trackGroup == null) {
                trackGroup = new TextTrackGroup();
                trackGroup.group = editManager.addNewGroup();
                textGroups.add(trackGroup);
            }
            //S2:以当前时间点为左边界，往新轨道组里加轨道
            Size size = editManager.getSize();
            // Centres the text in the edit canvas.
            textTrack.setPosition(new float[]{size.getWidth() / 2.0F, size.getHeight() / 2.0F});
            trackGroup.group.addTrack(textTrack, startTime);
            //S3:在UI上加轨道
            int index = 0;
            // Scans from the end for the last track ending at or before the start and inserts
            // after it, otherwise at 0: with [0,2) and [6,8) and a start at 3, the index is 1.
            for (int i = trackGroup.tracks.size() - 1; i >= 0; --i) {
                Track track = trackGroup.tracks.get(i);
                if (track.inPoint() + track.duration() <= startTime) {
                    index = i + 1;
                    break;
                }
            }
            trackGroup.tracks.add(index, textTrack);
            //S4:选中该轨道
            currentTextTrack = textTrack;
            //S5:让编辑界面上方显示出当前轨道编辑框
            editManager.updateCurrentFrame(new EditManager.UpdateListener() {
                @Override
                public void onUpdateFinish() {
                    editing = true;
                    overlay.showTextFrame((SXRenderTrack) (Object) textTrack);
                }
            });
        }
    }

    //添加贴纸
    public void createStickerTrack(String config) {
        // Uses the same group search and ordered insertion as createTextTrack, but no edit frame
        // is shown and editing is left unchanged.
        StickerTrack stickerTrack = editManager.createStickerTrack(config, 0);
        if (stickerTrack != null && stickerTrack.isValid()) {
            double startTime = mCurrentTime;
            double duration = stickerTrack.duration();
            TextTrackGroup trackGroup = null;
            //S1:找到牵涉到的轨道组
            for (TextTrackGroup group : textGroups) {
                boolean available = true;
                for (Track track : group.tracks) {
                    if (track.inPoint() < startTime + duration && track.inPoint() + track.duration() > mCurrentTime) {
                        available = false;
                        break;
                    }
                }
                if (available) {
                    trackGroup = group;
                    break;
                }
            }
            if (trackGroup == null) {
                trackGroup = new TextTrackGroup();
                trackGroup.group = editManager.addNewGroup();
                textGroups.add(trackGroup);
            }
            //S2:把贴纸轨道加入到轨道组里
            Size size = editManager.getSize();
            stickerTrack.setPosition(new float[]{size.getWidth() / 2.0F, size.getHeight() / 2.0F});
            trackGroup.group.addTrack(stickerTrack, startTime);
            //S3:在UI上加轨道
            int index = 0;
            for (int i = trackGroup.tracks.size() - 1; i >= 0; --i) {
                Track track = trackGroup.tracks.get(i);
                if (track.inPoint() + track.duration() <= startTime) {
                    index = i + 1;
                    break;
                }
            }
            trackGroup.tracks.add(index, stickerTrack);
            //S4:加入成功之后选中该轨道
            currentStickerTrack = stickerTrack;
            //S5:刷新当前画面
            editManager.updateCurrentFrame();
        }
    }

    //添加画中画
    public void createPIPTrack(String videoPath) {
        // Uses the same first-free-group placement as text tracks, in pipGroups, and reports a
        // duration change afterwards.
        MediaTrack pipTrack = editManager.createMediaTrack(videoPath);
        if (pipTrack != null && pipTrack.isValid()) {
            double startTime = mCurrentTime;
            double duration = pipTrack.duration();
            PIPTrackGroup trackGroup = null;
            for (PIPTrackGroup group : pipGroups) {
                boolean available = true;
                for (MediaTrack track : group.tracks) {
                    if (track.inPoint() < startTime + duration && track.inPoint() + track.duration() > mCurrentTime) {
                        available = false;
                        break;
                    }
                }
                if (available) {
                    trackGroup = group;
                    break;
                }
            }
            if (trackGroup == null) {
                trackGroup = new PIPTrackGroup();
                trackGroup.group = editManager.addNewGroup();
                pipGroups.add(trackGroup);
            }
            pipTrack.fitToEditContext(false, 40);
            trackGroup.group.addTrack(pipTrack, startTime);
            int index = 0;
            for (int i = trackGroup.tracks.size() - 1; i >= 0; --i) {
                Track track = trackGroup.tracks.get(i);
                if (track.inPoint() + track.duration() <= startTime) {
                    index = i + 1;
                    break;
                }
            }
            trackGroup.tracks.add(index, pipTrack);
            currentPIPTrack = pipTrack;
            editManager.updateCurrentFrame();
            mEditListener.onMainDurationChanged();
        }
    }

    //给当前选中的主轨道添加视频特效
    public void addVideoEffect(String effectPath) {
        // The effect is attached to the selected clip and starts at the playhead.
        currentMainTrack.mediaTrack.addVideoEffect(effectPath).setStartTime(mCurrentTime);
    }

    /**
     * Must be set before any method that shows a frame, such as enterClipMode, setEditing or
     * createTextTrack.
     */
    public void setOverlay(SurfaceOverlay overlay) {
        this.overlay = overlay;
    }

    public void testSelectMainTrack(int testChooseIndex) {
        // Wraps the index into range for non-negative input before selecting by id.
        testChooseIndex = testChooseIndex % mainTracks.size();
        String trackId = mainTracks.get(testChooseIndex).mediaTrack.getTrackId();
        Log.d(TAG, "testSelectMainTrack: " + testChooseIndex + ", id: " + trackId);
        selectMainTrack(trackId);
    }

    //选中主轨道
    public void selectMainTrack(String trackId) {
        if (!TextUtils.isEmpty(trackId)) {
            MainTrack mainTrack = null;
            for (MainTrack track : mainTracks) {
                if (track.mediaTrack.getTrackId().equals(trackId)) {
                    mainTrack = track;
                    break;
                }
            }
            if (mainTrack != null) {
                if (mainTrack != currentMainTrack) {
                    // If the target does not start after the current clip, the seek goes just
                    // before its end, and enterClipMode then reselects it from that time.
                    // Otherwise it becomes current and the seek goes to its in point.
                    if (currentMainTrack != null && !(mainTrack.inPoint > currentMainTrack.inPoint)) {
                        seekTo(mainTrack.getOutPoint() - TRACK_OUT_POINT_THRESHOLD, false);
                    } else {
                        currentMainTrack = mainTrack;
                        seekTo(mainTrack.inPoint, false);
                    }
                }
                // Runs even when the target is already selected, so clicking again re-enters clip
                // mode.
                enterClipMode();
            }
        }
    }


    public void seekTo(double time) {
        seekTo(time, true);
    }

    //checkRange为true时，时间点超出裁切轨道范围会退出clip
    public void seekTo(double time, boolean checkRange) {
        // checkRange is false for seeks this class makes itself, since those already land inside
        // the intended clip.
        mCurrentTime = time;
        editManager.seek(time);
        if (checkRange) {
            checkClipTimeRange();
        }
    }

    public void enterClipMode() {
        clipMod = true;
        // Selects the clip from the playhead time that was just set, so callers seek first.
        updateCurrentMainTrack();
        overlay.showTrackFrame((SXRenderTrack) (Object) currentMainTrack.mediaTrack);
    }

    //正常退出clip
    public void exitClipMod() {
        exitClipMod(false);
    }

    //退出clip，force为true时通知监听者
    private void exitClipMod(boolean force) {
        // The listener hears only a real exit with force set; the public no-argument form never
        // notifies.
        if (clipMod) {
            clipMod = false;
            if (force && mEditListener != null) {
                mEditListener.onExitClipMod();
            }
        }
    }

    public boolean setMainTrackInPoint(MainTrack track, double updateInPoint) {
        int index = mainTracks.indexOf(track);
        // Returns false without touching the engine if the clip is not in the list or the value is
        // unchanged.
        if (index < 0 || track.inPoint == updateInPoint) {
            return false;
        }
        boolean succeed = editManager.mainGroup().setTrackInPoint(track.mediaTrack.getTrackId(), updateInPoint);
        if (succeed) {
            track.updateInPoint();
            track.updateDuration();
            // Only clips after the edited one shift, so the refresh starts at the next index.
            index++;
            updateMainTracksInPoint(index);
            // Moves the playhead to the clip's new start to show the trimmed edge.
            seekTo(track.inPoint, false);
            mEditListener.onMainDurationChanged();
        }
        return succeed;
    }

    public boolean setMainTrackDuration(MainTrack track, double updateDuration) {
        int index = mainTracks.indexOf(track);
        if (index < 0 || track.duration == updateDuration) {
            return false;
        }
        boolean succeed = editManager.mainGroup().setTrackDuration(track.mediaTrack.getTrackId(), updateDuration);
        if (succeed) {
            track.updateDuration();
            index++;
            updateMainTracksInPoint(index);
            // Moves the playhead just inside the new end so the same clip stays selected.
            seekTo(track.getOutPoint() - TRACK_OUT_POINT_THRESHOLD, false);
            mEditListener.onMainDurationChanged();
        }
        return succeed;
    }

    private void updateMainTracksInPoint(int index) {
        // A negative start is clamped to 0.
        index = Math.max(0, index);
        for (int i = index; i < mainTracks.size(); ++i) {
            MainTrack track = mainTracks.get(i);
            track.updateInPoint();
        }
    }

    public void selectTextOrStickerTrack(Track track) {
        if (track == null) {
            // null hides the text frame; a sticker is selected without any overlay change.
            overlay.showTextFrame(null);
        } else if (track instanceof TextTrack) {
            currentTextTrack = (TextTrack) track;
            overlay.showTextFrame((SXRenderTrack) (Object) track);
        } else {
            currentStickerTrack = (StickerTrack) track;
        }
    }

    public void changeTrackLeftBound(Track track, double leftInPoint) {
        // The end is taken before the move so the right edge stays fixed: moving [2,6) to a left
        // edge of 3 offsets it to 3 and sets its duration to 6 - 3 = 3.
        double outPoint = track.inPoint() + track.duration();
        TrackGroup group = editManager.group(track.getGroupId());
        group.offsetTrack(track.getTrackId(), leftInPoint);
        group.setTrackDuration(track.getTrackId(), outPoint - leftInPoint);
    }

    public void changeTrackRightBound(Track track, double rightOutPoint) {
        TrackGroup group = editManager.group(track.getGroupId());
        // Duration is measured from the track's timeline in point, so the right edge lands on rightOutPoint.
        group.setTrackDuration(track.getTrackId(), rightOutPoint - track.inPoint());
    }

    /**
     * Only the filter case is handled; with isFilter false nothing happens.
     */
    public void applyFilter(String path, String filterName, boolean isFilter) {
        if (isFilter) {
            if (currentFilterOrEffect != null) {//替换当前选中的滤镜
                FilterAndAdjustGroup group = null;
                for (FilterAndAdjustGroup g : filterGroups) {
                    boolean found = false;
                    for (FilterAndAdjustEffect effect : g.effects) {
                        if (effect.effectName.equals(currentFilterOrEffect.effectName)) {
                            found = true;
                            group = g;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                // The new filter inherits the old one's time span, and the same
                // FilterAndAdjustEffect object is updated in place, so its group keeps referencing
                // it.
                double startTime = currentFilterOrEffect.effect.startTime();
                double duration = currentFilterOrEffect.effect.duration();
                editManager.mainGroup().removeFilter(currentFilterOrEffect.effectId);
                FilterEffect filter = editManager.mainGroup().addFilter(path);
                filter.setStartTime(startTime);
                filter.setDuration(duration);
                currentFilterOrEffect.effect = filter;
                currentFilterOrEffect.effectName = filterName;
                currentFilterOrEffect.effectId = filter.getEffectId();
                currentFilterOrEffect.type = filter.type();
            } else {
                // Adds a filter of FILTER_DURATION seconds at the playhead into the first group
                // where it overlaps nothing, creating a group if all clash.
                FilterAndAdjustGroup group = getFilterGroupCanAddTo(mCurrentTime, FILTER_DURATION);
                if (group == null) {
                    group = new FilterAndAdjustGroup();
                    filterGroups.add(group);
                }
                FilterEffect filter = editManager.mainGroup().addFilter(path);
                filter.setStartTime(mCurrentTime);
                filter.setDuration(FILTER_DURATION);
                FilterAndAdjustEffect effect = new FilterAndAdjustEffect();
                effect.effect = filter;
                effect.effectName = filterName;
                effect.effectId = filter.getEffectId();
                effect.type = filter.type();
                currentFilterOrEffect = effect;
                group.effects.add(effect);
            }
        }
    }

    /**
     * An effect blocks a group when [time, time + duration) overlaps its time span; returns null
     * when every group is blocked.
     */
    private FilterAndAdjustGroup getFilterGroupCanAddTo(double time, double duration) {
        for (FilterAndAdjustGroup group : filterGroups) {
            boolean available = true;
            for (FilterAndAdjustEffect effect : group.effects) {
                // A filter covering [2,5) does not block time 5, because 5 < 5 fails.
                if (time < effect.effect.startTime() + effect.effect.duration() && time + duration > effect.effect.startTime()) {
                    available = false;
                    break;
                }
            }
            if (available) {
                return group;
            }
        }
        return null;
    }

    public void setEditListener(EditListener editListener) {
        mEditListener = editListener;
    }
}
