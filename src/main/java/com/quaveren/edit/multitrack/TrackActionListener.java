/*
 * Callbacks that TrackActionManager relays to every registered listener when timeline items are
 * selected, deselected, scrolled or moved. The two audio callbacks have empty default bodies, so
 * an implementer may ignore audio selection; every other method must be implemented.
 */
package com.quaveren.edit.multitrack;

import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXTrack;

public interface TrackActionListener {

    default void onAudioSelect(SXAudioTrack selectAudio, boolean needSeek){}

    default void onAudioUnSelect(SXAudioTrack selectAudio) {}

    void onMovingUp();

    void onMovingDown();

    void onTouchScroll();

    void onTrackSelect(SXTrack currentSelectedTrack,  boolean needSeek);

    void onEffectSelect(SXEffect currentSelectedEffect, boolean needSeek);

    void onEffectUnSelect(SXEffect selectedEffect);

    void onTrackUnSelect(SXTrack selectedTrack);

    void onClickTransition(SXTrack currentFormedTrack);

    void hideDetailFragment();
}
