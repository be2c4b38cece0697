/*
 * Wraps a native sticker track so that track animations can be added, listed and removed through
 * TrackJni. Each call is keyed by the manager handle and track id inherited from Track. Every
 * TrackAnimationEffect this class returns carries the track id as its group name.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerTrack extends Track {

    public StickerTrack(long nativeTrack) {
        super(nativeTrack);
    }

    public TrackAnimationEffect addTrackAnimation(String path) {
        if (mNativeManager > 0 && (!TextUtils.isEmpty(path))) {
            long nativeTrackAnimation = TrackJni.nAddTrackAnimation(mNativeManager,mTrackID,path);
            // A handle of zero or less means the native side created no animation, so null is
            // returned.
            if (nativeTrackAnimation > 0) {
                return new TrackAnimationEffect(nativeTrackAnimation,this.mNativeManager,mTrackID);
            }
        }
        return null;
    }

    public void removeTrackAnimation(String effectGroupName) {
        TrackJni.nRemoveTrackAnimation(mNativeManager,mTrackID,effectGroupName);
    }

    public List<TrackAnimationEffect> getTrackAnimations() {
        long[] arrays = TrackJni.nGetTrackAnimations(mNativeManager, mTrackID);
        // A null or empty native array yields null rather than an empty list, so callers must
        // null-check.
        if (arrays != null && arrays.length > 0) {
            List<TrackAnimationEffect> list = new ArrayList<>(arrays.length);
            for (long array : arrays) {
                list.add(new TrackAnimationEffect(array, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    @Override
    public int type() {
        return 4;
    }
}
