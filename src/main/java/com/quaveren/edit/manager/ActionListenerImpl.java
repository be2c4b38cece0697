/*
 * Wraps an SXEditManager timeline in a layered editing model. The layers are a background group,
 * one outer media track that plays an inner composite holding the main sequence, and capped lists
 * of picture-in-picture, text/sticker and audio groups. Each add operation tries the existing
 * groups of its kind in order and places the track in the first group where it overlaps nothing;
 * it creates a new group only while the cap allows, and a placement that fails deletes the created
 * track. After edits, the main composite's length is recomputed before the overall duration,
 * because the outer track's length feeds the total. The playhead time cached from player callbacks
 * is the default insert and split point, and group ids round-trip through DraftData so a saved
 * draft rebuilds the same structure.
 */
package com.quaveren.edit.manager;

import android.graphics.Matrix;

import com.quaveren.edit.adjust.ColorAdjustmentUtil;
import com.quaveren.edit.audio.AudioThumbManager;
import com.quaveren.edit.homepage.DraftData;
import com.quaveren.sxedit.SXAnimationEffect;
import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXComposite;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXFilterEffect;
import com.quaveren.sxedit.SXGenericEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXRenderTrack;
import com.quaveren.sxedit.SXResource;
import com.quaveren.sxedit.SXStickerTrack;
import com.quaveren.sxedit.SXTextAnimationEffect;
import com.quaveren.sxedit.SXTextTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackAnimationEffect;
import com.quaveren.sxedit.SXTrackGroup;
import com.quaveren.sxedit.SXVideoEffect;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXEffectType;
import com.quaveren.sxedit.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the editing actions and also serves as the edit manager's play state listener,
 * passing each callback on to its own list of listeners.
 */
public class ActionListenerImpl implements ActionListener, SXEditManager.PlayerStateListener {

    /**
     * These four are public and non-final, so they can be changed at run time; the three caps,
     * each starting at 6, limit how many groups of each kind the add methods will create.
     */
    public static double TEXT_TRACK_DURATION = 3.0; // 文字轨道默认长度
    public static int MAX_PIP_GROUP_COUNT = 6;
    public static int MAX_TEXT_STICKER_GROUP_COUNT = 6;
    public static int MAX_AUDIO_TRACK_GROUP_COUNT = 6;

    private SXEditManager editManager;
    private SXTrackGroup bgGroup;
    private SXComposite mainComp;
    private SXTrackGroup mainTrackGroup;
    /**
     * Its duration must stay equal to mainComp's duration, which updateMainTrackDuration enforces
     * after every main-sequence change.
     */
    private SXMediaTrack mainCompTrack; // the main composite track (fit full size)

    /**
     * Order matters: each list is saved to drafts in order, and the list sizes drive the insertion
     * index for new PIP and text/sticker groups.
     */
    private List<SXTrackGroup> pipGroups = new ArrayList<>();
    private List<SXTrackGroup> textStickerGroups = new ArrayList<>();
    private List<SXTrackGroup> audioGroups = new ArrayList<>();

    /**
     * Written only by onPlayFrame; used as the insertion point for new tracks and as the reference
     * point for splits.
     */
    private double currentTime = 0;

    /**
     * Outside observers register here because the constructors set this object as the edit
     * manager's play state listener.
     */
    private List<SXEditManager.PlayerStateListener> listeners = new ArrayList<>();

    /**
     * Builds a fresh project. The background group is created first and the group holding
     * mainCompTrack second, which is why new PIP and text/sticker groups are inserted from index 2
     * onward.
     */
    ActionListenerImpl(SXEditManager editManager) {
        this.editManager = editManager;

        Size canvasSize = editManager.getSize();
        bgGroup = editManager.addNewGroup();

        // add a fake composite as MainTrackGroup so all the texts and pips are place above
        mainComp = editManager.createComposite(canvasSize.getWidth(), canvasSize.getHeight(), 1L);
        // Wrapping the composite as a resource lets it play as an ordinary media track on the
        // outer timeline, starting at 0.
        SXResource src = new SXResource(mainComp);
        mainCompTrack = editManager.createMediaTrackWithResource(src);
        editManager.addNewGroup().addTrack(mainCompTrack, 0);

        // Main media tracks live in this group inside the composite rather than on the outer
        // timeline, so they carry the Composite owner type that trackInMainGroup tests.
        mainTrackGroup = mainComp.addNewGroup();

        editManager.setPlayStateListener(this);
    }

    /**
     * Restores a project from a draft by looking up each saved id and creates no new groups or
     * tracks. The loops keep the saved list order, which the group index arithmetic relies on.
     */
    ActionListenerImpl(SXEditManager editManager, DraftData draftData) {
        this.editManager = editManager;

        bgGroup = editManager.getGroup(draftData.getBgGroupId());
        mainComp = editManager.getComposite(draftData.getMainCompId());
        mainCompTrack = (SXMediaTrack) editManager.getTrack(draftData.getMainCompTrackId());

        mainTrackGroup = mainComp.getGroup(draftData.getMainTrackGroupId());

        for (String groupId : draftData.getAudioGroupIds()) {
            audioGroups.add(editManager.getGroup(groupId));
        }

        for (String groupId : draftData.getTextStickerGroupIds()) {
            textStickerGroups.add(editManager.getGroup(groupId));
        }

        for (String groupId : draftData.getPipGroupIds()) {
            pipGroups.add(editManager.getGroup(groupId));
        }

        editManager.setPlayStateListener(this);
    }

    @Override
    public void setIds(DraftData draftData) {
        // Writes exactly the ids the draft constructor reads back; each id list is built in list
        // order so a reload restores the same ordering.
        draftData.setBgGroupId(bgGroup.getGroupId());
        draftData.setMainCompId(mainComp.getCompositeId());
        draftData.setMainCompTrackId(mainCompTrack.getTrackId());
        draftData.setMainTrackGroupId(mainTrackGroup.getGroupId());

        List<String> audioGroupIds = new ArrayList<>();
        for (SXTrackGroup group : audioGroups) {
            audioGroupIds.add(group.getGroupId());
        }
        draftData.setAudioGroupIds(audioGroupIds);

        List<String> textStickerGroupIds = new ArrayList<>();
        for (SXTrackGroup group : textStickerGroups) {
            textStickerGroupIds.add(group.getGroupId());
        }
        draftData.setTextStickerGroupIds(textStickerGroupIds);

        List<String> pipGroupIds = new ArrayList<>();
        for (SXTrackGroup group : pipGroups) {
            pipGroupIds.add(group.getGroupId());
        }
        draftData.setPipGroupIds(pipGroupIds);
    }


    @Override
    public SXMediaTrack addMainTrack(String mediaPath) {
        // Main tracks are created inside mainComp rather than the edit manager, so the composite
        // owns them.
        SXMediaTrack newTrack = mainComp.createMediaTrack(mediaPath);

        if (newTrack != null && newTrack.isValid()) {
            newTrack.fitToComposite(false, 0);
            // The track is added 0.01 before the playhead, and updateMainTrackDuration then
            // re-arranges the group, which settles the final positions. A null or invalid track is
            // not added, and the method returns null.
            mainTrackGroup.addTrack(newTrack, currentTime - 0.01);

            updateMainTrackDuration();
            updateDuration();
            return newTrack;
        }

        return null;
    }

    /**
     * Sets the outer timeline's length to its content maximum across all groups. It must run after
     * updateMainTrackDuration, because mainCompTrack's length is part of that content.
     */
    private void updateDuration() {
        editManager.setDuration(editManager.getContentMaxTime(false));
    }

    /**
     * Re-arranges the main group, then sizes the composite to its content and the outer track to
     * the composite. For example, main tracks ending at 12 give both mainComp and mainCompTrack a
     * duration of 12.
     */
    private void updateMainTrackDuration() {
        mainTrackGroup.arrangeTracks(true);

        mainComp.setDuration(mainComp.getContentMaxTime(true));
        mainCompTrack.setDuration(mainComp.getDuration());
    }

    /** 批量添加主轨，顺序加入 */
    @Override
    public List<SXMediaTrack> addMainTrack(List<String> outMedias) {
        // Walks the paths from last to first, inserting each at the same playhead time, and
        // prepends each result, so the returned list keeps input order. Paths that fail are
        // dropped, so result indices may not line up with input indices.
        List<SXMediaTrack> result = new ArrayList<>();
        for (int i = outMedias.size()-1; i >= 0; --i) {
            SXMediaTrack moved = addMainTrack(outMedias.get(i));
            if (moved != null) {
                result.add(0, moved);
            }
        }
        return result;
    }


    @Override
    public List<SXTrackGroup> getPIPGroups() {
        // The field itself is returned, so changes made by callers alter the lists this class uses
        // for placement and group indices.
        return pipGroups;
    }

    @Override
    public List<SXTrackGroup> getTextStickerGroups() {
        return textStickerGroups;
    }



    /** type: 0 = picture in picture, 1 = sticker, 2 = text */
    @Override
    public SXTrack addTrack(int type, String path) {
        // Type codes are 0 for a PIP media track from path, 1 for a sticker from path, and 2 for a
        // text track whose content is path; any other type returns null.
        SXTrack newTrack = null;
        if (type == 0) {
            // PIP
            newTrack = addPIPTrack(path);

        } else if (type == 2) {
            newTrack = editManager.createTextTrack(TEXT_TRACK_DURATION);
            if (newTrack != null && newTrack.isValid()) {
                ((SXTextTrack)newTrack).setContent(path);

                // A text track that is created but fits no text/sticker group is deleted again so
                // it does not stay in the edit manager.
                if (addTextOrStickerTrack(newTrack)) {
                    return newTrack;
                } else {
                    editManager.deleteTrack(newTrack.getTrackId());
                }
            }

        } else if (type == 1) {
            newTrack = editManager.createStickerTrack(path, 0);
            // addTextOrStickerTrack returns false for a null or invalid sticker, so the null test
            // below is what keeps deleteTrack from being called without a track.
            if (addTextOrStickerTrack(newTrack)) {
                return newTrack;
            } else if (newTrack != null) {
                editManager.deleteTrack(newTrack.getTrackId());
            }

        }

        return null;
    }

    @Override
    public SXMediaTrack addPIPTrack(String path) {
        // Created on the outer timeline, unlike main tracks, and fitted with 50 where main tracks
        // pass 0; it is placed at the playhead in the first PIP group with room.
        SXMediaTrack newTrack = editManager.createMediaTrack(path);
        if (newTrack != null && newTrack.isValid()) {
            newTrack.fitToComposite(false, 50);
            if (addPIPTrack(newTrack, currentTime)) {
                return newTrack;
            } else {
                // if add failed, delete the track and return null
                editManager.deleteTrack(newTrack.getTrackId());
            }

        }
        return null;
    }

    @Override
    public SXTextTrack addTextTrack(String text) {
        // New text gets the default length and font size 100 and is centred on the canvas; for
        // example, a 1080 by 1920 canvas gives the position (540, 960).
        SXTextTrack track = editManager.createTextTrack(TEXT_TRACK_DURATION);
        if (track != null && track.isValid()) {
            track.setContent(text);
            track.setFontSize(100);
            Size canvasSize = editManager.getSize();
            track.setPosition(new float[]{canvasSize.getWidth()/2.0f, canvasSize.getHeight()/2.0f} );
            if (addTextOrStickerTrack(track)) {
                return track;
            } else {
                editManager.deleteTrack(track.getTrackId());
            }

        }
        return null;
    }

    @Override
    public SXStickerTrack addStickerTrack(String path) {
        // Centred like text; the sticker keeps whatever duration createStickerTrack gave it.
        SXStickerTrack track = editManager.createStickerTrack(path, 0);
        if (track != null && track.isValid()) {
            Size canvasSize = editManager.getSize();
            track.setPosition(new float[]{canvasSize.getWidth()/2.0f, canvasSize.getHeight()/2.0f} );
            if (addTextOrStickerTrack(track)) {
                return track;
            } else {
                editManager.deleteTrack(track.getTrackId());
            }

        }
        return null;

    }

    /** return the tracks in the main track group */
    @Override
    public List<SXMediaTrack> getMainTracks() {
        // Every track in the main group is expected to be an SXMediaTrack, and any other type
        // makes the cast throw ClassCastException. The returned list is new, so getAllMediaTracks
        // can append to it without touching the group.
        List<SXTrack> tracks = mainTrackGroup.getTracks();
        List<SXMediaTrack> casted = new ArrayList<>(tracks.size());
        for (SXTrack track : tracks) {
            casted.add((SXMediaTrack) track);
        }
        return casted;
    }

    @Override
    public void removeTrack(SXTrack track) {
        // Main tracks are owned by mainComp, so they are removed and deleted through it and the
        // composite length is recomputed; any other track is deleted through the edit manager and
        // only the total is updated.
        if (trackInMainGroup(track)) {
            // remove from main group and delete
            mainTrackGroup.removeTrack(track.getTrackId());
            mainComp.deleteTrack(track.getTrackId());

            // update duration
            updateMainGroup();
        } else {
            // remove from its group and delete
            SXTrackGroup group = editManager.getGroup(track.getGroupId());
            group.removeTrack(track.getTrackId());
            editManager.deleteTrack(track.getTrackId());

            // update total time
            updateDuration();
        }

        // update current frame because we may delete some track at the current display time
        updateCurrentFrame();
    }

    /**
     * Treats any composite-owned track as a main track; within this class, only mainComp creates
     * or clones tracks of that kind.
     */
    public boolean trackInMainGroup(SXTrack track) {
        return track.getOwnerType() == SXTrack.SXTrackOwnerType.Composite;
    }

    @Override
    public float getSpeed(SXMediaTrack mediaTrack) {
        return (float) mediaTrack.getSpeed();
    }

    @Override
    public boolean changeSpeed(SXMediaTrack mediaTrack, float speed) {
        if (trackInMainGroup(mediaTrack)) {
            // Main tracks are given the new speed without an overlap test.
            mediaTrack.setSpeed(speed);
        } else {
            // not in main group, check whether the new length would overlap the next track
            SXTrackGroup group = editManager.getGroup(mediaTrack.getGroupId());
            SXTrack nextTrack = group.findNextTrack(mediaTrack.getTrackId());
            if (nextTrack == null ||
                    nextTrack.getDisplayTime() >= (mediaTrack.getDisplayTime() + mediaTrack.getDuration() * mediaTrack.getSpeed()/speed)  ) {
                mediaTrack.setSpeed(speed);

            } else {
                // there is an overlap, return false
                return false;
            }
        }

        return true;
    }


    @Override
    public void horizontalFlip(SXTrack track) {
        SXRenderTrack rtrack = (SXRenderTrack) track;
        // Each call toggles the current flip, so two calls restore the original; the cast requires
        // a render track.
        rtrack.setHorizontalFlip(!rtrack.isHorizontalFlip());
        updateCurrentFrame();
    }

    @Override
    public void verticalFlip(SXTrack track) {
        SXRenderTrack rtrack = (SXRenderTrack) track;
        rtrack.setVerticalFlip(!rtrack.isVerticalFlip());
        updateCurrentFrame();
    }

    @Override
    public void rotate(SXTrack track) {
        SXRenderTrack mediaTrack = (SXRenderTrack) track;
        // Adds 90 on every call with no wrap here, so four calls leave the rotation 360 higher
        // than before.
        mediaTrack.setRotation(mediaTrack.getRotation() + 90);
        updateCurrentFrame();
    }

    @Override
    public void freeze(SXMediaTrack track) {

    }

    @Override
    public void cropTrack(SXMediaTrack track, int width, int height, Matrix transformMatrix) {
    }


    @Override
    public void setOpacity(SXTrack track, float opacity) {
        // Clamps the value to the range 0 to 1 before applying it, so 1.3 becomes 1.0 and -0.2
        // becomes 0.0.
        if (opacity > 1.0f) {
            opacity = 1.0f;
        }

        if (opacity < 0.0f) {
            opacity = 0.0f;
        }

        ((SXRenderTrack) track).setOpacity(opacity);
        updateCurrentFrame();
    }


    @Override
    public void setVolume(SXMediaTrack mediaTrack, float volume) {
        mediaTrack.getAudio().setVolume(volume);
    }

    @Override
    public float getVolume(SXMediaTrack mediaTrack) {
        return mediaTrack.getAudio().getVolume();
    }

    @Override
    public void muteVideo(boolean isMuted) {
        // Covers main and PIP tracks only and skips still images. Unmuting sets the volume to 1,
        // which replaces any earlier custom volume on those tracks.
        List<SXMediaTrack> mediaTracks = getAllMediaTracks();
        for (SXMediaTrack track : mediaTracks) {
            if (!track.isStaticImage()) {
                track.getAudio().setVolume(isMuted ? 0 : 1);
            }
        }
    }

    @Override
    public SXTrack copyTrack(SXTrack track) {
        // The clone keeps the original's display time, so a text or sticker copy with positive
        // length overlaps its source and is placed in a different group. Media clones go through
        // PIP placement; any other type, or a placement that fails, deletes the clone and returns
        // null.
        SXTrack newTrack = editManager.cloneTrack(track.getTrackId());
        if (newTrack == null) {
            return null;
        }

        // 2 = text, 1 = sticker, 0 = picture in picture
        if (newTrack.getType() == SXTrack.SX_TRACK_TYPE_TEXT || newTrack.getType() == SXTrack.SX_TRACK_TYPE_STICKER) {
            if (addTextOrStickerTrack(newTrack, track.getDisplayTime())) {
                return newTrack;
            }

        } else if (newTrack.getType() == SXTrack.SX_TRACK_TYPE_MEDIA) {
            if (addPIPTrack((SXMediaTrack) newTrack, newTrack.getDisplayTime())) {
                return newTrack;
            }
        }

        editManager.deleteTrack(newTrack.getTrackId());
        return null;
    }

    /**
     * 主轨track复制
     * 放到mainTrack的后面
     * add to track.displayTime + track.duration
     */
    @Override
    public SXMediaTrack copyMainTrack(SXMediaTrack track) {
        // The clone is made inside mainComp and added at the original's end, so a track at 2
        // lasting 3 gives a start of 5; if the add fails, the clone is deleted from the composite.
        SXTrack newTrack = mainComp.cloneTrack(track.getTrackId());
        if (newTrack == null) {
            return null;
        }

        double startTime = track.getDisplayTime() + track.getDuration();
        if (mainTrackGroup.addTrack(newTrack, startTime)) {
            updateMainTrackDuration();
            updateDuration();
            return (SXMediaTrack) newTrack;
        } else {
            mainComp.deleteTrack(newTrack.getTrackId());
        }

        return null;
    }

    @Override
    public SXTrack splitTrack(SXTrack track) {
        if (trackInMainGroup(track)) {
            // The split point is relative to the track's own start: a track displayed at 4 with
            // the playhead at 6 is split 2 into its length. The main group and durations are
            // refreshed only when a new track results.
            SXTrack newTrack = mainTrackGroup.splitTrack(track.getTrackId(), currentTime - track.getDisplayTime());
            if (newTrack != null) {
                updateMainGroup();
            }
            return newTrack;
        }

        // generic track
        SXTrackGroup group = editManager.getGroup(track.getGroupId());
        return group.splitTrack(track.getTrackId(), currentTime - track.getDisplayTime());
    }


    @Override
    public boolean setTrackOffset(SXTrack track, double startTime) {
        // Moves the track without any overlap test and always reports success; setMainTrackOffset
        // delegates here.
        track.moveToTime(startTime);
        return true;
    }

    @Override
    public boolean setMainTrackOffset(SXTrack track, double startTime) {
        return setTrackOffset(track, startTime);
    }


    @Override
    public boolean cutTrackStart(SXTrack track, double startTime) {
        // The end is captured before any change so that the track keeps it. A track displayed at 2
        // lasting 6 ends at 8, and cutting at 5 leaves a duration of 3. The offset shifts the
        // in-point by the distance from the track's start time to the cut.
        double end = track.getDisplayTime() + track.getDuration();

        track.setOffsetTime(startTime - track.getStartTime());

        track.setDuration(end - startTime);

        // As at the end: the main group closes the gap left at the start, and the lengths follow.
        if (trackInMainGroup(track)) {
            updateMainTrackDuration();
        }
        updateDuration();
        return true;
    }

    @Override
    public boolean cutMainTrackStart(SXMediaTrack track, double startTime) {
        return cutTrackStart(track, startTime);
    }


    @Override
    public boolean cutTrackEnd(SXTrack track, double startTime) {
        // The cut time is absolute, so a track displayed at 2 and cut at 5 gets a duration of 3.
        track.setDuration(startTime - track.getDisplayTime());

        // if it is on the main group, update the main group first
        if (trackInMainGroup(track)) {
            mainTrackGroup.arrangeTracks(true);
            updateMainTrackDuration();
        }

        // and this will update the player
        updateDuration();
        return true;
    }

    @Override
    public boolean cutMainTrackEnd(SXMediaTrack track, double endTime) {
        return cutTrackEnd(track, endTime);
    }


    @Override
    public SXEffect addEffect(SXTrack track, SXEffectType effectType, String effectID, SXEffectTimeFollowType effectTimeFollowType, double startTime, double duration) {

        // Each case casts the track to the class that supports that effect, so a wrong pairing
        // throws ClassCastException. Each new effect then takes its start, duration and follow
        // type from the arguments, and types without a case return null.
        switch (effectType) {
            case TEXT_ANIMATION: {
                SXTextAnimationEffect effect = ((SXTextTrack) track).addTextAnimation(effectID, 0);
                // handle effectTimeFollowType and duration
                effect.setStartTime(startTime);
                effect.setDuration(duration);
                effect.setEffectFollowType(effectTimeFollowType);
                return effect;

            }

            case FILTER: {
                SXFilterEffect effect = ((SXMediaTrack) track).addFilter(effectID, 3.0, 0);
                effect.setStartTime(startTime);
                effect.setDuration(duration);
                effect.setEffectFollowType(effectTimeFollowType);
                return effect;
            }

            case ANIMATION: {
                SXAnimationEffect effect = ((SXMediaTrack) track).addAnimation(effectID, 3.0, 0);
                effect.setStartTime(startTime);
                effect.setDuration(duration);
                effect.setEffectFollowType(effectTimeFollowType);
                return effect;

            }

            case VIDEO_EFFECT: {
                SXVideoEffect effect = ((SXMediaTrack) track).addVideoEffect(effectID, 3.0, 0);
                effect.setStartTime(startTime);
                effect.setDuration(duration);
                effect.setEffectFollowType(effectTimeFollowType);
                return effect;

            }

            case TRACK_ANIMATION: {
                SXTrackAnimationEffect effect = ((SXStickerTrack) track).addTrackAnimation(effectID, 3.0, 0);
                effect.setStartTime(startTime);
                effect.setDuration(duration);
                effect.setEffectFollowType(effectTimeFollowType);
                return effect;

            }


        }

        return null;
    }

    @Override
    public SXEffect addMainTrackGroupEffect(SXEffectType effectType, String effectID, SXEffectTimeFollowType effectTimeFollowType, double startTime, double duration) {
        // Effects are attached to mainCompTrack, so they apply to the whole composited main
        // sequence rather than to one clip; only FILTER and VIDEO_EFFECT are handled, and the rest
        // return null.
        switch (effectType) {
            case FILTER: {
                SXFilterEffect effect = mainCompTrack.addFilter(effectID, 3.0, 0);
                effect.setStartTime(startTime);
                effect.setDuration(duration);
                effect.setEffectFollowType(effectTimeFollowType);
                return effect;
            }

            case VIDEO_EFFECT: {
                SXVideoEffect effect = mainCompTrack.addVideoEffect(effectID, 3.0, 0);
                effect.setStartTime(startTime);
                effect.setDuration(duration);
                effect.setEffectFollowType(effectTimeFollowType);
                return effect;

            }

        }

        return null;
    }

    @Override
    public double addTransition(SXMediaTrack track, String transitionID, double duration) {
        // Any existing transition is removed first, so the track carries at most one; the main and
        // total lengths are then recomputed.
        if (track.hasTransition()) {
            track.removeTransition();
        }
        track.setTransition(transitionID, duration);

        updateMainTrackDuration();
        updateDuration();
        return 0;
    }

    @Override
    public void removeTransition(String transitionID) {

    }

    @Override
    public void removeMainTrackEffect(SXEffect effect) {
        // Removes the effect by id from mainCompTrack, choosing the removal call by the effect's
        // type; other types are ignored.
        switch (effect.getType()) {
            case FILTER:
                mainCompTrack.removeFilter(effect.getEffectId());
                break;
            case VIDEO_EFFECT:
                mainCompTrack.removeVideoEffect(effect.getEffectId());
                break;
            case GENERIC_EFFECT:
                mainCompTrack.removeGenericEffect(effect.getEffectId());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean removeEffect(SXTrack track, SXEffect effect) {
        return false;
    }

    @Override
    public boolean hasTransition(SXMediaTrack track) {
        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        editManager.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundColor(float red, float green, float blue) {
        editManager.setBackgroundColor(red, green, blue);
    }

    @Override
    public void setBackgroundResource(String bgResource) {
        // The new track is created before the old background is removed, so a null result leaves
        // the current background in place. It is added at 0 and given the outer timeline's current
        // duration.
        SXMediaTrack mediaTrack = editManager.createMediaTrack(bgResource);
        if (mediaTrack == null) {
            return;
        }
        removeBackground();

        mediaTrack.fitToComposite(false, 0);
        bgGroup.addTrack(mediaTrack, 0);

        mediaTrack.setDuration(editManager.getDuration());
    }

    @Override
    public void removeBackground() {
        // The track list is read before clearing so that each former background track can still be
        // deleted from the edit manager by id.
        List<SXTrack> tracks = bgGroup.getTracks();
        bgGroup.clearTracks();
        for (SXTrack trackBg : tracks) {
            editManager.deleteTrack(trackBg.getTrackId());
        }
    }


    @Override
    public void resetEditSize(int width, int height) {
    }

    @Override
    public void seekTo(double time) {
        editManager.seek(time);
    }

    @Override
    public void play() {
        editManager.start();
    }

    @Override
    public boolean isPlaying() {
        return editManager.isPlaying();
    }

    @Override
    public void pause() {
        editManager.pause();
    }

    @Override
    public void updateCurrentFrame() {
        editManager.updateCurrentFrame();
    }

    @Override
    public void updateCurrentFrame(SXEditManager.UpdateListener listener) {
        editManager.updateCurrentFrame(listener);
    }


    @Override
    public void addPlayStateListener(SXEditManager.PlayerStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePlayStateListener(SXEditManager.PlayerStateListener listener) {
        listeners.remove(listener);
    }

    // main tracks followed by the tracks of all picture-in-picture groups
    private List<SXMediaTrack> getAllMediaTracks() {
        // Starts from the new list built by getMainTracks and appends every PIP group's tracks;
        // each PIP track is cast, so a non-media track there would throw.
        List<SXMediaTrack> tracks = getMainTracks();
        List<SXTrackGroup> pips = getPIPGroups();
        for (SXTrackGroup pip : pips) {
            List<SXTrack> sxTracks = pip.getTracks();
            for (SXTrack track : sxTracks) {
                tracks.add((SXMediaTrack) track);
            }
        }
        return tracks;
    }

    @Override
    public void applyFilterToAllMediaTrack(SXFilterEffect filter) {
        // Only each track's first filter is compared. If it differs, it is replaced by a copy at
        // index 0; if it is equal, it is kept; and a track with no filters gets a copy.
        List<SXMediaTrack> mediaTracks = getAllMediaTracks();
        for (SXMediaTrack track : mediaTracks) {
            List<SXFilterEffect> filters = track.getFilters();
            if (filters != null && filters.size() > 0) {
                if (!filters.get(0).equals(filter)) {
                    track.removeFilter(filters.get(0).getEffectId());
                    track.addFilterByCopy(filter, 0);
                }
            } else {
                track.addFilterByCopy(filter,0);
            }
        }
    }

    @Override
    public void applyColorAdjustToAllMediaTrack(SXGenericEffect genericEffect) {
        // Follows the same rule as filters, using the color adjustment effects that
        // ColorAdjustmentUtil finds on each track.
        List<SXMediaTrack> mediaTracks = getAllMediaTracks();
        for (SXMediaTrack track : mediaTracks) {
            List<SXGenericEffect> effects = ColorAdjustmentUtil.getColorAdjustEffects(track);
            if (effects != null && effects.size() > 0) {
                if (!effects.get(0).equals(genericEffect)) {
                    track.removeGenericEffect(effects.get(0).getEffectId());
                    track.addGenericEffectByCopy(genericEffect, 0);
                }
            } else {
                track.addGenericEffectByCopy(genericEffect,0);
            }
        }
    }


    @Override
    public double getCurrentTime() {
        return currentTime;
    }

    @Override
    public SXTrackGroup getMainGroup() {
        return mainTrackGroup;
    }

    @Override
    public SXMediaTrack getMainTrack() {
        return mainCompTrack;
    }

    @Override
    public SXEditManager getEditManager() {
        return editManager;
    }

    // 音频相关
    @Override
    public SXAudioTrack addAudioTrack(String path) {
        // Placed at the playhead; the audio is registered with AudioThumbManager only after a
        // group accepts it, and otherwise it is deleted.
        SXAudioTrack audioTrack = editManager.createAudioTrack(path, 0);
        if (audioTrack == null) {
            return null;
        }

        if (addAudioTrack(audioTrack, currentTime)) {
            AudioThumbManager.getInstance().addAudio(path, audioTrack.getTrackId());
            return audioTrack;
        }

        editManager.deleteTrack(audioTrack.getTrackId());
        return null;
    }

    @Override
    public List<SXTrackGroup> getAudioGroups() {
        return audioGroups;
    }

    @Override
    public void removeAudioTrack(String audioTrackId) {
        editManager.deleteTrack(audioTrackId);
    }

    @Override
    public SXAudioTrack splitAudio(SXAudioTrack audioTrack) {
        if (audioTrack != null) {
            String groupId = audioTrack.getGroupId();
            SXTrackGroup group = editManager.getGroup(groupId);
            // The split point is the playhead minus the track's display time; a null track returns
            // null.
            return (SXAudioTrack) group.splitTrack(audioTrack.getTrackId(), currentTime - audioTrack.getDisplayTime());
        }
        return null;
    }

    @Override
    public SXAudioTrack copyAudioTrack(SXAudioTrack audioTrack) {
        if (audioTrack != null) {
            SXTrack newTrack = editManager.cloneTrack(audioTrack.getTrackId());
            // The clone keeps its source's display time, so the overlap check sends it to a
            // different audio group or to a new one.
            if (addAudioTrack((SXAudioTrack) newTrack, newTrack.getDisplayTime())) {
                return (SXAudioTrack) newTrack;
            }

            editManager.deleteTrack(newTrack.getTrackId());
        }
        return null;
    }


    /** PlayStateListener */
    @Override
    public void onPlayFrame(int frameCount, double playTime) {
        // The playhead is stored before forwarding, so listeners that call back into this object
        // already see the new time.
        currentTime = playTime;
        for (SXEditManager.PlayerStateListener listener : listeners) {
            listener.onPlayFrame(frameCount, playTime);
        }
    }

    @Override
    public void onPlayFinished() {
        for (SXEditManager.PlayerStateListener listener : listeners) {
            listener.onPlayFinished();
        }
    }

    private int getNextPIPGroupIndex() {
        // The offset of 2 skips the background group and the main composite group created first by
        // the fresh constructor; with 2 PIP groups, the next one goes at index 4.
        return pipGroups.size() + 2;
    }

    private int getNextTextStickerGroupIndex() {
        // Text/sticker groups are indexed above all PIP groups, so with 2 PIP groups and 1 text
        // group the next text group goes at index 5.
        return pipGroups.size() + textStickerGroups.size() + 2;
    }

    // 添加音频轨
    private boolean addAudioTrack(SXAudioTrack newTrack, double startTime) {
        // Tries each audio group in order. While fewer than MAX_AUDIO_TRACK_GROUP_COUNT exist, a
        // new group is appended with addNewGroup rather than inserted at a computed index; a null,
        // invalid or over-cap track returns false.
        if (newTrack != null && newTrack.isValid()) {
            for (SXTrackGroup group : audioGroups) {
                if (addTrackWithoutOverlap(newTrack, group, startTime)) {
                    return true;
                }
            }

            if (audioGroups.size() < MAX_AUDIO_TRACK_GROUP_COUNT) {
                SXTrackGroup group = editManager.addNewGroup();
                audioGroups.add(group);

                return group.addTrack(newTrack, startTime);
            }
        }

        return false;
    }

    // 添加画中画轨
    private boolean addPIPTrack(SXMediaTrack newTrack, double startTime) {
        // Uses the same first-fit rule as audio, but new groups are inserted at
        // getNextPIPGroupIndex, and the total duration is updated on success.
        if (newTrack != null && newTrack.isValid()) {
            for (SXTrackGroup group : pipGroups) {
                if (addTrackWithoutOverlap(newTrack, group, startTime)) {
                    updateDuration();
                    return true;
                }
            }

            if (pipGroups.size() < MAX_PIP_GROUP_COUNT) {
                SXTrackGroup group = editManager.addNewGroupAt(getNextPIPGroupIndex());
                if (group != null) {
                    pipGroups.add(group);
                    if (group.addTrack(newTrack, startTime)) {
                        updateDuration();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 添加文字或贴纸轨
    private boolean addTextOrStickerTrack(SXTrack newTrack, double startTime) {
        // Follows the same rule as PIP placement, with groups indexed by
        // getNextTextStickerGroupIndex and capped by MAX_TEXT_STICKER_GROUP_COUNT.
        if (newTrack != null && newTrack.isValid()) {
            for (SXTrackGroup group : textStickerGroups) {
                if (addTrackWithoutOverlap(newTrack, group, startTime)) {
                    updateDuration();
                    return true;
                }
            }

            if (textStickerGroups.size() < MAX_TEXT_STICKER_GROUP_COUNT) {
                SXTrackGroup group = editManager.addNewGroupAt(getNextTextStickerGroupIndex());
                if (group != null) {
                    textStickerGroups.add(group);
                    if (group.addTrack(newTrack, startTime)) {
                        updateDuration();
                        return true;
                    }
                }
            }

        }

        return false;
    }

    private boolean addTextOrStickerTrack(SXTrack newTrack) {
        // Uses the playhead as the start time.
        return addTextOrStickerTrack(newTrack, currentTime);
    }

    // 是否轨道能添加到group里面，不产生重叠。
    private boolean addTrackWithoutOverlap(SXTrack newTrack, SXTrackGroup group, double startTime) {
        // Intervals are half-open, and any single overlap rejects the group. A track displayed at
        // 2 lasting 3 occupies 2 to 5, so a 3-long new track fits at 5 but is rejected at 4.
        List<SXTrack> tracks = group.getTracks();
        for (SXTrack track : tracks) {
            if (!(startTime >= track.getDisplayTime() + track.getDuration() ||
                    startTime + newTrack.getDuration() <= track.getDisplayTime())) {
                return false;
            }
        }

        group.addTrack(newTrack, startTime);
        return true;
    }

    @Override
    public void updateMainGroup() {
        // Recomputes the composite length first and the total second, which is the order
        // updateDuration depends on.
        updateMainTrackDuration();
        updateDuration();
    }



}
