/*
 * Declares the editing operations the UI calls on the timeline engine: adding, copying, splitting,
 * cutting and removing tracks, effects and transitions, playback control, and canvas and
 * background settings. ActionManager holds one implementation built around an SXEditManager.
 * TrackActionManager reaches it through ActionManager.getInstance().getListener() to apply trims
 * made by dragging a track's edges. Many mutators return a boolean or the newly created track or
 * effect, so a caller can check the outcome.
 */
package com.quaveren.edit.manager;

import android.graphics.Matrix;

import com.quaveren.edit.homepage.DraftData;
import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXFilterEffect;
import com.quaveren.sxedit.SXGenericEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXStickerTrack;
import com.quaveren.sxedit.SXTextTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXEffectType;

import java.util.List;

public interface ActionListener {

    SXEditManager getEditManager();

    SXMediaTrack copyMainTrack(SXMediaTrack track);

    SXAudioTrack copyAudioTrack(SXAudioTrack audioTrack);

    double getCurrentTime();

    SXTrack splitTrack(SXTrack track);

    boolean setMainTrackOffset(SXTrack track, double offset);

    boolean setTrackOffset(SXTrack track, double offset);

    SXEffect addEffect(SXTrack track, SXEffectType effectType, String path, SXEffectTimeFollowType followType, double startTime, double duration);

    boolean changeSpeed(SXMediaTrack track, float speed);

    /**
     * TrackActionManager calls this for any track other than an Editor-owned media track, passing
     * the time of the dragged left edge measured from half the screen width; its boolean result is
     * not checked there.
     */
    boolean cutTrackStart(SXTrack track, double duration);

    /**
     * Counterpart of cutTrackStart for the right edge, reached the same way from
     * TrackActionManager.
     */
    boolean cutTrackEnd(SXTrack track, double duration);

    void play();

    void pause();

    void seekTo(double time);

    SXMediaTrack getMainTrack();

    boolean isPlaying();

    void muteVideo(boolean isMute);

    void rotate(SXTrack track);

    void verticalFlip(SXTrack track);

    void horizontalFlip(SXTrack track);

    float getVolume(SXMediaTrack track);

    void setVolume(SXMediaTrack track, float volume);

    SXAudioTrack splitAudio(SXAudioTrack audioTrack);

    void setOpacity(SXTrack track, float opacity);

    float getSpeed(SXMediaTrack track);

    void removeBackground();

    double addTransition(SXMediaTrack track, String path, double duration);

    void removeTransition(String path);

    void removeTrack(SXTrack track);

    boolean removeEffect(SXTrack track, SXEffect effect);

    void applyFilterToAllMediaTrack(SXFilterEffect effect);

    void applyColorAdjustToAllMediaTrack(SXGenericEffect effect);

    /**
     * Overloaded by addMainTrack(List<String>) further down, which takes several paths and returns
     * a list of media tracks.
     */
    SXMediaTrack addMainTrack(String path);

    SXAudioTrack addAudioTrack(String path);

    void removeAudioTrack(String path);

    SXEffect addMainTrackGroupEffect(SXEffectType effectType, String path, SXEffectTimeFollowType followType, double startTime, double duration);

    void removeMainTrackEffect(SXEffect effect);

    void cropTrack(SXMediaTrack track, int canvasW, int canvasH, Matrix matrix);

    SXMediaTrack addPIPTrack(String filePath);

    SXStickerTrack addStickerTrack(String imagePath);

    SXTextTrack addTextTrack(String text);

    SXTrack copyTrack(SXTrack track);

    /**
     * Overloaded with a version that takes an SXEditManager.UpdateListener.
     */
    void updateCurrentFrame();

    /**
     * The background colour can be given as three float channels here or through the int overload
     * below.
     */
    void setBackgroundColor(float r, float g, float b);

    void setBackgroundColor(int color);

    void setBackgroundResource(String sourcePath);

    void addPlayStateListener(SXEditManager.PlayerStateListener listener);

    void removePlayStateListener(SXEditManager.PlayerStateListener listener);

    SXTrack addTrack(int type, String filePath);

    List<SXMediaTrack> getMainTracks();

    List<SXMediaTrack> addMainTrack(List<String> beans);

    SXTrackGroup getMainGroup();

    List<SXTrackGroup> getPIPGroups();

    List<SXTrackGroup> getTextStickerGroups();

    void updateCurrentFrame(SXEditManager.UpdateListener updateListener);

    void updateMainGroup();

    List<SXTrackGroup> getAudioGroups();

    void setIds(DraftData draftData);

    void resetEditSize(int width, int height);

    /**
     * Used in place of cutTrackEnd when the media track's owner type is Editor.
     */
    boolean cutMainTrackEnd(SXMediaTrack track, double duration);

    boolean cutMainTrackStart(SXMediaTrack track, double duration);

    boolean hasTransition(SXMediaTrack track);

    void freeze(SXMediaTrack track);
}
