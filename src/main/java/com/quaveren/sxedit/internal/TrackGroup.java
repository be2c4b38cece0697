/*
 * Wraps a native track group by its group id and the owning manager handle. It forwards track
 * operations to TrackGroupJni, keyed by group id and track id: add, remove, clear, timing edits,
 * split, speed and lookups. Lookups and splits receive native track handles and wrap them through
 * Track.createNewTrack, which returns a StickerTrack, TextTrack or MediaTrack according to the
 * native type code, or null for an unrecognized code. A call is skipped when the manager handle is
 * not positive or the track id is empty, and it then returns false, 0, null or an empty list.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackGroup {
    private String mGroupId;
    long mNativeManager;

    /**
     * Only the group id is taken from the native group handle; the manager handle is supplied
     * separately by the caller.
     */
    TrackGroup(long nativeTrackGroup, long nativeManager) {
        this.mNativeManager = nativeManager;
        mGroupId = TrackGroupJni.nGroupID(nativeTrackGroup);
    }

    public String getGroupId() {
        return mGroupId;
    }

    public boolean addTrack(Track track, double atTime) {
        // The track must also pass isValid(), which asks native code, through the track's own
        // manager, whether its id is still known.
        if (mNativeManager > 0 && track != null && track.isValid()) {
            return TrackGroupJni.nAddTrack(mNativeManager, mGroupId, track.getTrackId(), atTime);
        }
        return false;
    }

    public boolean removeTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            return TrackGroupJni.nRemoveTrack(mNativeManager, mGroupId, trackId);
        }
        return false;
    }

    public void clearTracks() {
        if (mNativeManager > 0) {
            TrackGroupJni.nClearTracks(mNativeManager, mGroupId);
        }
    }

    public boolean setTrackInPoint(String trackId, double inPoint) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            return TrackGroupJni.nSetTrackInPoint(mNativeManager, mGroupId, trackId, inPoint);
        }
        return false;
    }

    public boolean setTrackDuration(String trackId, double duration) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            return TrackGroupJni.nSetTrackDuration(mNativeManager, mGroupId, trackId, duration);
        }
        return false;
    }

    public boolean offsetTrack(String trackId, double offset) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            return TrackGroupJni.nOffsetTrack(mNativeManager, mGroupId, trackId, offset);
        }
        return false;
    }

    public Track findNextTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            long nativeTrack = TrackGroupJni.nFindNextTrack(mNativeManager, mGroupId, trackId);
            // A handle of zero or less means the lookup found nothing, and null is returned.
            if (nativeTrack > 0) {
                return Track.createNewTrack(nativeTrack);
            }
        }
        return null;
    }

    public Track splitTrack(String trackId, double atTime) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            // The handle returned by the split is wrapped the same way as the lookup results; a
            // handle of zero or less yields null.
            long nativeTrack = TrackGroupJni.nSplitTrack(mNativeManager, mGroupId, trackId, atTime);
            if (nativeTrack > 0) {
                return Track.createNewTrack(nativeTrack);
            }
        }
        return null;
    }

    public double setMediaTrackSpeed(String trackId, double speed) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            // Returns the native result, or 0 without any native call when the manager or the
            // track id fails the guard.
            return TrackGroupJni.nSetMediaTrackSpeed(mNativeManager, mGroupId, trackId, speed);
        }
        return 0;
    }

    public double mediaTrackSpeed(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            return TrackGroupJni.nMediaTrackSpeed(mNativeManager, mGroupId, trackId);
        }
        return 0;
    }

    public Track findLastTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            long nativeTrack = TrackGroupJni.nFindLastTrack(mNativeManager, mGroupId, trackId);
            if (nativeTrack > 0) {
                return Track.createNewTrack(nativeTrack);
            }
        }
        return null;
    }

    public Track track(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            long nativeTrack = TrackGroupJni.nTrack(mNativeManager, mGroupId, trackId);
            if (nativeTrack > 0) {
                return Track.createNewTrack(nativeTrack);
            }
        }
        return null;
    }

    public List<Track> tracks() {
        // Unlike the lookups, this method always returns a list; the list is empty when there is
        // no manager or no native array, and handles of zero or less are skipped.
        List<Track> trackList = new ArrayList<>();
        if (mNativeManager > 0) {
            long[] nativeTracks = TrackGroupJni.nTracks(mNativeManager, mGroupId);
            if (nativeTracks != null) {
                for (long nativeTrack : nativeTracks) {
                    if (nativeTrack > 0) {
                        trackList.add(Track.createNewTrack(nativeTrack));
                    }
                }
            }
        }
        return trackList;
    }

    public double duration() {
        if(mNativeManager > 0){
            return TrackGroupJni.nDuration(mNativeManager,mGroupId);
        }
        return 0.0f;
    }

    public boolean isMainTrackGroup() {
        // Returns false for every TrackGroup instance without a native query.
        return false;
    }
}
