/*
 * Wraps one track group held by a native editing manager and forwards each group operation to a
 * static native method. The group is not addressed by a stored pointer: every call passes the
 * manager handle, the owner type's integer value and the group ID string, all set in the
 * constructor. Each public method first requires mNativeManager to be positive; otherwise it does
 * nothing or returns false, null, an empty list or 0.0. Tracks coming back from native lookups are
 * wrapped by SXTrack.createNewTrack with the same manager and an owner type derived from the
 * group's.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SXTrackGroup extends SXBaseImpl {
    /**
     * Read once from the native group in the constructor, then used as the group's key in every
     * native call.
     */
    private String mGroupId;
    /**
     * Handle of the native manager; zero or below turns each guarded method into a no-op with a
     * default result.
     */
    long mNativeManager;
    private SXGroupOwnType mOwnType;
    /**
     * Only value crosses into native code, as the ownType argument, so changing a code changes
     * what native code receives.
     */
    protected enum SXGroupOwnType {
        UnKnown(0),
        Editor(1),
        Composite(2);
        public final int value;
        SXGroupOwnType(int value) { this.value = value; }
    }

    public String getGroupId() {
        return mGroupId;
    }
    /**
     * Requires a non-null track that reports itself valid; only its ID, and the time as the offset
     * argument, reach native code.
     */
    public boolean addTrack(SXTrack track, double time) {
        if (mNativeManager > 0 && track != null && track.isValid()) {
            return nAddTrack(mNativeManager, mOwnType.value, mGroupId, track.getTrackId(), time);
        }
        return false;
    }
    public boolean removeTrack(String trackId) {
        // An ID for which TextUtils.isEmpty is true returns false without a native call.
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            return nRemoveTrack(mNativeManager, mOwnType.value, mGroupId, trackId);
        }
        return false;
    }
    public void clearTracks() {
        if (mNativeManager > 0) {
            nClearTracks(mNativeManager, mOwnType.value, mGroupId);
        }
    }
    public SXTrack splitTrack(String trackId, double time) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            long nativeTrack = nSplitTrack(mNativeManager, mOwnType.value, mGroupId, trackId, time);
            // A non-positive handle means no track came back, so the method falls through to null.
            if (nativeTrack > 0) {
                // Only Editor is tested, so both Composite and UnKnown groups yield
                // Composite-owned tracks.
                SXTrack.SXTrackOwnerType ownType = (mOwnType == SXGroupOwnType.Editor ? SXTrack.SXTrackOwnerType.Editor : SXTrack.SXTrackOwnerType.Composite);
                return SXTrack.createNewTrack(nativeTrack, mNativeManager, ownType);
            }
        }
        return null;
    }

    public SXTrack findPreviousTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            long nativeTrack = nFindPreviousTrack(mNativeManager, mOwnType.value, mGroupId, trackId);
            if (nativeTrack > 0) {
                SXTrack.SXTrackOwnerType ownType = (mOwnType == SXGroupOwnType.Editor ? SXTrack.SXTrackOwnerType.Editor : SXTrack.SXTrackOwnerType.Composite);
                return SXTrack.createNewTrack(nativeTrack, mNativeManager, ownType);
            }
        }
        return null;
    }

    public SXTrack findNextTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            long nativeTrack = nFindNextTrack(mNativeManager, mOwnType.value, mGroupId, trackId);
            if (nativeTrack > 0) {
                SXTrack.SXTrackOwnerType ownType = (mOwnType == SXGroupOwnType.Editor ? SXTrack.SXTrackOwnerType.Editor : SXTrack.SXTrackOwnerType.Composite);
                return SXTrack.createNewTrack(nativeTrack, mNativeManager, ownType);
            }
        }
        return null;
    }

    public SXTrack getTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            long nativeTrack = nTrack(mNativeManager, mOwnType.value, mGroupId, trackId);
            if (nativeTrack > 0) {
                SXTrack.SXTrackOwnerType ownType = (mOwnType == SXGroupOwnType.Editor ? SXTrack.SXTrackOwnerType.Editor : SXTrack.SXTrackOwnerType.Composite);
                return SXTrack.createNewTrack(nativeTrack, mNativeManager, ownType);
            }
        }
        return null;
    }
    /**
     * Never returns null: the list stays empty when the manager is absent or the native array is
     * null, and the owner mapping matches the single-track lookups.
     */
    public List<SXTrack> getTracks() {
        ArrayList<SXTrack> list = new ArrayList<>();
        SXTrack.SXTrackOwnerType ownType = (mOwnType == SXGroupOwnType.Editor ? SXTrack.SXTrackOwnerType.Editor : SXTrack.SXTrackOwnerType.Composite);
        if (mNativeManager > 0) {
            long[] ptrs = nTracks(mNativeManager, mOwnType.value, mGroupId);
            if (ptrs != null) {
                for (long ptr : ptrs) {
                    SXTrack track = SXTrack.createNewTrack(ptr, mNativeManager, ownType);
                    list.add(track);
                }
            }
        }
        return list;
    }

    public double getDuration(boolean containWholeProcess) {
        if (mNativeManager > 0) {
            return nDuration(mNativeManager, mOwnType.value, mGroupId, containWholeProcess);
        }
        // The float literal widens to a double 0.0.
        return 0.0f;
    }

    public void arrangeTracks(boolean justify) {
        if (mNativeManager > 0) {
            nArrangeTracks(mNativeManager, mOwnType.value, mGroupId, justify);
        }
    }

    static native String nGroupID(long nativeGroup);
    static native boolean nAddTrack(long nativeComposite, int ownType, String groupId, String trackId, double offset);
    static native boolean nRemoveTrack(long nativeComposite, int ownType, String groupId, String trackId);
    static native void nClearTracks(long nativeComposite, int ownType, String groupId);
    static native long nSplitTrack(long nativeComposite, int ownType, String groupId, String trackId, double time);
    static native long nFindPreviousTrack(long nativeComposite, int ownType, String groupId, String trackId);
    static native long nFindNextTrack(long nativeComposite, int ownType, String groupId, String trackId);
    static native long nTrack(long nativeComposite, int ownType, String groupId, String trackId);
    static native long[] nTracks(long nativeComposite, int ownType, String groupId);
    static native double nDuration(long nativeComposite, int ownType, String groupId, boolean containWholeProcess);
    static native void nArrangeTracks(long nativeComposite, int ownType, String groupId, boolean justify);
    static native long nGetNativeGroup(long nativeComposite, int ownType, String groupId);

    /**
     * Unlike the public methods, this does not check mNativeManager, and it asks native code for
     * the group pointer on each call instead of caching one.
     */
    @Override
    long getNativeHandle() {
        return nGetNativeGroup(mNativeManager, mOwnType.value, mGroupId);
    }

    /**
     * nativeGroup serves only to read the ID and is not kept; type must be non-null, since the
     * native calls read type.value.
     */
    SXTrackGroup(long nativeGroup, long nativeManager, SXGroupOwnType type) {
        mNativeManager = nativeManager;
        mGroupId = nGroupID(nativeGroup);
        mOwnType = type;
    }
}
