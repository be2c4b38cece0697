/*
 * Sticker track type, built by SXTrack.newTrack for native type 4. It adds the track-animation
 * delegate methods to the common SXTrack operations.
 */
package com.quaveren.sxedit.track;

import com.quaveren.sxedit.effect.SXTrackAnimationEffect;
import com.quaveren.sxedit.track.delegate.SXTrackAnimationDelegate;

import java.util.List;

public class SXStickerTrack extends SXTrack implements SXTrackAnimationDelegate {

    SXStickerTrack(long nativeManager, long nativeTrack) {
        super(nativeManager, nativeTrack);
    }

    double resourceDuration() {
        return 0;
    }

    /**
     * Returns 4, matching the newTrack case that built this object, so toString shows Sticker.
     */
    @Override
    public int type() {
        return SX_TRACK_TYPE_STICKER;
    }

    @Override
    public SXTrackAnimationEffect addTrackAnimation(String filePath) {
        return null;
    }

    @Override
    public List<SXTrackAnimationEffect> getTrackAnimations() {
        return null;
    }

    @Override
    public boolean removeTrackAnimation(String animationID) {
        return false;
    }
}
