/*
 * Acts as the hub of the multitrack timeline: it fans each view-update call out to the registered
 * TrackViewListener views and each selection event out to the TrackActionListener observers. It
 * also remembers which track, effect or audio track is currently selected. Selecting one kind of
 * item first asks the views to cancel any selection of the other kinds, then notifies the
 * observers. cutTrackOrEffect turns the pixel edges of a dragged TrackBean into times and applies
 * the trim, either through ActionManager's listener or by setting times on the effect or audio
 * track directly. getInstance creates the shared instance lazily and destroy drops it.
 */
package com.quaveren.edit.multitrack;

import android.util.Log;

import com.quaveren.edit.data.TrackBean;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.utils.Logger;
import com.quaveren.edit.widget.TrackGroupView;
import com.quaveren.edit.widget.VideoTrackView;
import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.util.ArrayList;
import java.util.List;

public class TrackActionManager implements TrackViewListener, TrackActionListener {
    /**
     * Set on the first getInstance call and cleared by destroy; the next getInstance then builds a
     * new manager with empty lists and no selection.
     */
    private static TrackActionManager instance;
    /**
     * Views that receive every update broadcast; putTrackView skips a view already present by
     * equals, so each view is notified once per call.
     */
    private List<TrackViewListener> trackViewList;
    /**
     * Observers of selection and movement events, kept free of duplicates in the same way as the
     * views.
     */
    private List<TrackActionListener> trackActionListenerList;

    /**
     * These three fields are set by their select callbacks and nulled by their unselect callbacks,
     * and they are read to decide which other selections to cancel.
     */
    private SXTrack mCurrentSelectTrack;
    private SXAudioTrack mCurrentSelectAudio;
    private SXEffect mCurrentSelectEffect;

    public TrackActionManager() {
        trackViewList = new ArrayList<>();
        trackActionListenerList = new ArrayList<>();
    }

    public static TrackActionManager getInstance() {
        if(instance == null){
            instance = new TrackActionManager();
        }
        return instance;
    }

    /**
     * The old instance keeps its lists and selection; only later getInstance calls see a new one.
     */
    public static void destroy() {
        instance = null;
    }

    public void putTrackView(TrackViewListener view) {
        if (!trackViewList.contains(view)) {
            trackViewList.add(view);
        }
    }

    public void removeTrackView(TrackViewListener trackViewListener) {
        trackViewList.remove(trackViewListener);
    }

    public void putTrackActionListener(TrackActionListener listener) {
        if (!trackActionListenerList.contains(listener)) {
            trackActionListenerList.add(listener);
        }
    }

    public void removeTrackActionListener(TrackActionListener listener) {
        trackActionListenerList.remove(listener);
    }

    public SXTrack getCurrentSelectTrack() {
        return mCurrentSelectTrack;
    }

    public SXEffect getCurrentSelectEffect() {
        return mCurrentSelectEffect;
    }

    public SXAudioTrack getCurrentSelectAudio() {
        return mCurrentSelectAudio;
    }

    /**
     * Returns nothing. For each registered VideoTrackView it finds the main track at the
     * main-track scroll offset plus half the screen width and selects it without seeking. Example:
     * a scroll of 300 px on a 1080 px screen gives position 840. A null result is still passed to
     * onTrackSelect, which stores null.
     */
    public void getCursorSelectMainTrack() {
        for (TrackViewListener trackViewListener : trackViewList) {
            if (trackViewListener instanceof VideoTrackView) {
                SXTrack sxTrack = ((VideoTrackView) trackViewListener).getCursorSelectMainTrack(
                        TrackUtil.getInstance().getMainTrackScrollX() + TrackConfig.SCREEN_WIDTH_HALF
                );
                TrackActionManager.getInstance().onTrackSelect(sxTrack, false);
            }
        }
    }

    /**
     * This and the following TrackViewListener overrides forward the call unchanged to every
     * registered view, in registration order.
     */
    @Override
    public void updateMaxDuration(double duration, boolean isEnd) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.updateMaxDuration(duration, isEnd);
        }
    }

    @Override
    public void updateScaleSize(float size) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.updateScaleSize(size);
        }
    }

    @Override
    public void cancelSelectTrackByClick() {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.cancelSelectTrackByClick();
        }
    }

    @Override
    public void cancelSelectEffectByClick() {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.cancelSelectEffectByClick();
        }
    }

    @Override
    public void cancelSelectAudioByClick() {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.cancelSelectAudioByClick();
        }
    }

    @Override
    public void updateTrack(SXTrack sxTrack) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.updateTrack(sxTrack);
        }
    }

    @Override
    public void updateMainTrack(SXMediaTrack mainTrack) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.updateMainTrack(mainTrack);
        }
    }

    @Override
    public void updateEffect(SXEffect sxEffect) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.updateEffect(sxEffect);
        }
    }

    @Override
    public void updateTrackDuration(SXTrack sxTrack) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.updateTrackDuration(sxTrack);
        }
    }

    @Override
    public void updateMainTrackDuration(SXMediaTrack mainTrack) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.updateMainTrackDuration(mainTrack);
        }
    }

    @Override
    public void updateEffectDuration(SXEffect sxEffect) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.updateEffectDuration(sxEffect);
        }
    }

    @Override
    public void removeTrack(SXTrack sxTrack) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.removeTrack(sxTrack);
        }
    }

    @Override
    public void removeMainTrack(SXMediaTrack mainTrack) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.removeMainTrack(mainTrack);
        }
    }

    @Override
    public void removeEffect(SXEffect sxEffect) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.removeEffect(sxEffect);
        }
    }

    @Override
    public void addTrack(SXTrack sxTrack) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.addTrack(sxTrack);
        }
    }

    @Override
    public void addMainTrack(List<SXMediaTrack> mainTrack) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.addMainTrack(mainTrack);
        }
    }

    @Override
    public void addEffect(SXEffect sxEffect) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.addEffect(sxEffect);
        }
    }

    @Override
    public void addTrackGroup(List<SXTrackGroup> trackGroup, int group) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.addTrackGroup(trackGroup, group);
        }
    }

    @Override
    public void addEffectList(List<SXEffect> effect, int group) {
        for (TrackViewListener trackViewListener : trackViewList) {
            trackViewListener.addEffectList(effect, group);
        }
    }

    @Override
    public void onProgressChanged(double progress) {
        for (TrackViewListener listener : trackViewList) {
            listener.onProgressChanged(progress);
        }
    }

    /**
     * Only the first registered TrackGroupView decides; other view types are never asked, and with
     * no TrackGroupView the answer is false.
     */
    @Override
    public boolean canBeAddEffect(SXEffect effect) {
        for (TrackViewListener trackViewListener : trackViewList) {
            if (trackViewListener instanceof TrackGroupView) {
                return trackViewListener.canBeAddEffect(effect);
            }
        }

        return false;
    }

    /**
     * The audio is stored before the cancellations, so observers see it as the current selection.
     */
    @Override
    public void onAudioSelect(SXAudioTrack sxAudioTrack, boolean needSeek) {
        mCurrentSelectAudio = sxAudioTrack;
        // The effect cancel depends on the new audio being non-null, not on an effect being
        // selected; passing null clears the stored audio without cancelling the effect.
        if(mCurrentSelectAudio != null) {
            cancelSelectEffectByClick();
        }
        if(mCurrentSelectTrack != null){
            cancelSelectTrackByClick();
        }
        for (TrackActionListener listener : trackActionListenerList) {
            listener.onAudioSelect(sxAudioTrack, needSeek);
        }
    }

    /**
     * Clears the stored audio whatever track is passed, without comparing it to the current one.
     */
    @Override
    public void onAudioUnSelect(SXAudioTrack sxAudioTrack) {
        mCurrentSelectAudio = null;
        for (TrackActionListener listener : trackActionListenerList) {
            listener.onAudioUnSelect(sxAudioTrack);
        }
    }

    @Override
    public void onMovingUp() {
        for (TrackActionListener listener : trackActionListenerList) {
            listener.onMovingUp();
        }
    }

    @Override
    public void onMovingDown() {
        for (TrackActionListener listener : trackActionListenerList) {
            listener.onMovingDown();
        }
    }

    @Override
    public void onTouchScroll() {
        for (TrackActionListener listener : trackActionListenerList) {
            listener.onTouchScroll();
        }
    }

    /**
     * The track is stored first, so if a view answers the cancellation by calling onEffectUnSelect
     * or onAudioUnSelect, only those fields are nulled and the new track stays selected.
     */
    @Override
    public void onTrackSelect(SXTrack sxTrack, boolean needSeek) {
        mCurrentSelectTrack = sxTrack;
        if(mCurrentSelectEffect != null){
            cancelSelectEffectByClick();
        }
        if(mCurrentSelectAudio != null){
            cancelSelectAudioByClick();
        }
        for (TrackActionListener listener : trackActionListenerList) {
            listener.onTrackSelect(sxTrack, needSeek);
        }
    }

    /**
     * Same order as onTrackSelect: the effect is stored, then any selected track and audio are
     * cancelled through the views, then the observers are notified.
     */
    @Override
    public void onEffectSelect(SXEffect sxEffect, boolean needSeek) {
        mCurrentSelectEffect = sxEffect;
        if(mCurrentSelectTrack != null){
            cancelSelectTrackByClick();
        }
        if(mCurrentSelectAudio != null){
            cancelSelectAudioByClick();
        }
        for (TrackActionListener listener : trackActionListenerList) {
            listener.onEffectSelect(sxEffect, needSeek);
        }
    }

    /**
     * Nulls the stored effect without checking that the argument is the selected one.
     */
    @Override
    public void onEffectUnSelect(SXEffect sxEffect) {
        mCurrentSelectEffect = null;
        for (TrackActionListener listener : trackActionListenerList) {
            listener.onEffectUnSelect(sxEffect);
        }
    }

    /**
     * Nulls the stored track without checking that the argument is the selected one.
     */
    @Override
    public void onTrackUnSelect(SXTrack sxTrack) {
        mCurrentSelectTrack = null;
        for (TrackActionListener listener : trackActionListenerList) {
            listener.onTrackUnSelect(sxTrack);
        }
    }

    @Override
    public void onClickTransition(SXTrack currentFormedTrack) {
        for (TrackActionListener listener : trackActionListenerList) {
            listener.onClickTransition(currentFormedTrack);
        }
    }

    @Override
    public void setAudioGroup(List<SXTrackGroup> group) {
        for (TrackViewListener listener : trackViewList) {
            listener.setAudioGroup(group);
        }
    }

    /**
     * Applies the trim after a drag of the bean's left handle (touchPoint 1) or right handle
     * (touchPoint 2). Each pixel edge is made relative by subtracting half the screen width, then
     * TrackUtil converts it to a time. Example: mStartX 740 on a 1080 px screen passes 200 px. The
     * bean is checked for a track first, then an effect, then audio, so a bean holding both a
     * track and an effect trims only the track.
     */
    public void cutTrackOrEffect(TrackBean trackItem, int touchPoint) {
        // Logs the bean's own touchPoint field, which can differ from the parameter used below.
        Log.d("TAG", "cutTrack: start=" + (double) trackItem.mStartX + ", end=" + (double) trackItem.mEndX + ", duration=" + trackItem.duration + ",touchPoint=" + trackItem.touchPoint);
        if (trackItem.track != null) {
            if (trackItem.track instanceof SXMediaTrack) {
                SXMediaTrack mainTrack = (SXMediaTrack) trackItem.track;
                // Only Editor-owned media tracks take the main-track trim path; any other
                // touchPoint is logged and ignored here.
                if (mainTrack.getOwnerType() == SXTrack.SXTrackOwnerType.Editor) {
                    if (touchPoint == 1) {
                        double time = TrackUtil.getInstance().getDurationByLength(trackItem.mStartX - TrackConfig.SCREEN_WIDTH_HALF);
                        ActionManager.getInstance().getListener().cutMainTrackStart(mainTrack, time);
                    } else if (touchPoint == 2) {
                        double time = TrackUtil.getInstance().getDurationByLength(trackItem.mEndX - TrackConfig.SCREEN_WIDTH_HALF);
                        ActionManager.getInstance().getListener().cutMainTrackEnd(mainTrack, time);
                    } else {
                        Logger.d("onTrackSeek touchPoint=0");
                    }
                } else {
                    // The static type SXMediaTrack resolves to the SXTrack overload, which trims
                    // through cutTrackStart or cutTrackEnd.
                    cutTrackOrEffect(trackItem, mainTrack, touchPoint);
                }

            } else {
                cutTrackOrEffect(trackItem, trackItem.track, touchPoint);
            }
        } else if (trackItem.effect != null) {
            // Resolves to the SXEffect overload, which sets the times on the effect directly
            // instead of going through ActionListener.
            cutTrackOrEffect(trackItem, trackItem.effect, touchPoint);
        } else if (trackItem.audioItem != null){
            cutAudio(trackItem, trackItem.audioItem, touchPoint);
        }
    }

    /**
     * The left handle passes the left-edge time and the right handle passes the right-edge time;
     * any other touchPoint does nothing.
     */
    private void cutTrackOrEffect(TrackBean trackItem, SXTrack track, int touchPoint) {
        if (touchPoint == 1) {
            double time = TrackUtil.getInstance().getDurationByLength(trackItem.mStartX - TrackConfig.SCREEN_WIDTH_HALF);
            ActionManager.getInstance().getListener().cutTrackStart(track, time);
        } else if (touchPoint == 2) {
            double time = TrackUtil.getInstance().getDurationByLength(trackItem.mEndX - TrackConfig.SCREEN_WIDTH_HALF);
            ActionManager.getInstance().getListener().cutTrackEnd(track, time);
        }
    }

    /**
     * A left drag sets the start from the left edge and recomputes the duration from the bean's
     * width, so the right edge keeps its time; a right drag changes only the duration. Example:
     * mStartX 640 and mEndX 940 on a 1080 px screen give a start from 100 px and a duration from
     * 300 px.
     */
    private void cutTrackOrEffect(TrackBean trackItem, SXEffect effect, int touchPoint) {
        if (touchPoint == 1) {
            effect.setStartTime(TrackUtil.getInstance().getDurationByLength(trackItem.mStartX - TrackConfig.SCREEN_WIDTH_HALF));
            effect.setDuration(TrackUtil.getInstance().getDurationByLength(trackItem.mEndX - trackItem.mStartX));
        } else if (touchPoint == 2) {
            effect.setDuration(TrackUtil.getInstance().getDurationByLength(trackItem.mEndX - trackItem.mStartX));
        }
    }

    /**
     * The offset is the left-edge time minus the track's current start time, cast to float.
     * Example: a left-edge time of 5.0 and a start time of 2.0 give 3.0. The duration comes from
     * the pixel width, as it does for effects.
     */
    private void cutAudio(TrackBean trackBean, SXAudioTrack track, int touchPoint) {
        if (touchPoint == 1) {
            track.setOffsetTime((float) TrackUtil.getInstance().getDurationByLength(trackBean.mStartX - TrackConfig.SCREEN_WIDTH_HALF) - track.getStartTime());
            track.setDuration((float) TrackUtil.getInstance().getDurationByLength(trackBean.mEndX - trackBean.mStartX));
        } else if (touchPoint == 2) {
            track.setDuration((float)TrackUtil.getInstance().getDurationByLength(trackBean.mEndX - trackBean.mStartX));
        }
    }

    @Override
    public void hideDetailFragment() {
        for (TrackActionListener listener : trackActionListenerList) {
            listener.hideDetailFragment();
        }
    }

    @Override
    public void updateTrackAnimation() {
        for (TrackViewListener listener : trackViewList) {
            listener.updateTrackAnimation();
        }
    }

    @Override
    public void showTrackAnimationMask(boolean b) {
        for (TrackViewListener listener : trackViewList) {
            listener.showTrackAnimationMask(b);
        }
    }

    /**
     * Only TrackGroupView listeners receive the audio thumbnail samples; other views are skipped.
     */
    @Override
    public void onAudioThumbChanged(String path, int[] heightSamples) {
        for (TrackViewListener listener : trackViewList) {
            if(listener instanceof TrackGroupView){
                listener.onAudioThumbChanged(path, heightSamples);
            }
        }
    }

    @Override
    public void onTrackTextChanged(String oldText, String newText) {
        for (TrackViewListener listener : trackViewList) {
            listener.onTrackTextChanged(oldText, newText);
        }
    }

    /**
     * Always false; the manager itself never reports a click.
     */
    @Override
    public boolean isClicked() {
        return false;
    }
}
