/*
 * Java view of one composite inside a native edit manager, addressed by the manager handle and the
 * composite's id string. The composite's own native handle is not stored. Methods that need it
 * look it up again with nComposite, and getNativeHandle does the same for the inherited field
 * calls. Guarded methods return null, return 0 or do nothing when the manager handle is not
 * positive. Lookups and creations return a new wrapper around the native group or track each time.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.util.PointF;
import com.quaveren.sxedit.util.Size;
import com.quaveren.sxedit.util.TextUtils;

public class SXComposite extends SXBaseImpl {
    private long mNativeManager = 0;
    private String mCompositeId;

    /**
     * Only the id is read from the composite handle; later calls find the handle again from the
     * manager and this id.
     */
    SXComposite(long handleComposite, long nativeHandleOfEditManager) {
        mCompositeId = nCompositeId(handleComposite);
        mNativeManager = nativeHandleOfEditManager;
    }

    public long getNativeEditManager() {
        return mNativeManager;
    }

    public String getCompositeId() {
        return mCompositeId;
    }

    /**
     * The first two entries of the native int array go to Size in that order. A non-positive
     * manager handle or a null array gives null.
     */
    public Size getSize() {
        if (mNativeManager > 0) {
            int[] size = nCompositeSize(mNativeManager, mCompositeId);
            if (size != null) {
                return new Size(size[0], size[1]);
            }
        }
        return null;
    }

    /**
     * Returns 0 for a non-positive manager handle, and callers cannot tell that apart from a real
     * zero.
     */
    public double getFps() {
        if (mNativeManager > 0) {
            return nFps(mNativeManager, mCompositeId);
        }
        return 0;
    }

    public double getDuration() {
        if (mNativeManager > 0) {
            return nDuration(mNativeManager, mCompositeId);
        }
        return 0;
    }

    public void setDuration(double duration) {
        nSetDuration(mNativeManager, mCompositeId, duration);
    }

    public long getFrames() {
        if (mNativeManager > 0) {
            return nFrames(mNativeManager, mCompositeId);
        }
        return 0;
    }

    public double getContentMaxTime(boolean audioConsideredAsContent) {
        if (mNativeManager > 0) {
            return nContentMaxTime(mNativeManager, mCompositeId, audioConsideredAsContent);
        }
        return 0;
    }

    /**
     * Returns null unless both the group and the composite lookups give positive handles. The
     * wrapper receives the composite handle.
     */
    public SXTrackGroup getGroup(String groupId) {
        if (mNativeManager > 0) {
            long group = nGroup(mNativeManager, mCompositeId, groupId);
            long compositeHandle = nComposite(mNativeManager, mCompositeId);
            if (group > 0 && compositeHandle > 0) {
                return new SXTrackGroup(group, compositeHandle, SXTrackGroup.SXGroupOwnType.Composite);
            }
        }
        return null;
    }

    /**
     * Creates the group natively and wraps it as getGroup does. With a non-positive manager handle
     * no native call is made and null is returned.
     */
    public SXTrackGroup addNewGroup() {
        if (mNativeManager > 0) {
            long group = nAddNewGroup(mNativeManager, mCompositeId);
            long compositeHandle = nComposite(mNativeManager, mCompositeId);
            if (group > 0 && compositeHandle > 0) {
                return new SXTrackGroup(group, compositeHandle, SXTrackGroup.SXGroupOwnType.Composite);
            }
        }
        return null;
    }

    /**
     * The index goes to native as given; a non-positive group handle in return yields null.
     */
    public SXTrackGroup addNewGroupAt(int index) {
        if (mNativeManager > 0) {
            long group = nAddGroupAt(mNativeManager, mCompositeId, index);
            long compositeHandle = nComposite(mNativeManager, mCompositeId);
            if (group > 0 && compositeHandle > 0) {
                return new SXTrackGroup(group, compositeHandle, SXTrackGroup.SXGroupOwnType.Composite);
            }
        }
        return null;
    }

    public void deleteGroup(String groupId) {
        if (mNativeManager > 0) {
            nDeleteGroup(mNativeManager, mCompositeId, groupId);
        }
    }

    /**
     * A null native array gives null, while an empty one gives an empty SXTrackGroup array. Each
     * element is wrapped with the manager handle as the second argument.
     */
    public SXTrackGroup[] groups() {
        if (mNativeManager > 0) {
            long[] nativeGroups = nGroups(mNativeManager, mCompositeId);
            if (nativeGroups != null) {
                SXTrackGroup[] groups = new SXTrackGroup[nativeGroups.length];
                for (int i = 0; i < nativeGroups.length; i ++) {
                    groups[i] = new SXTrackGroup(nativeGroups[i], mNativeManager, SXTrackGroup.SXGroupOwnType.Composite);
                }
                return groups;
            }
        }
        return null;
    }

    /**
     * The target index is passed as given; no bounds check is done here.
     */
    public void moveGroupTo(String groupId, int toIndex) {
        if (mNativeManager > 0) {
            nMoveGroupTo(mNativeManager, mCompositeId, groupId, toIndex);
        }
    }

    /**
     * create a new media track from the given path.
     *
     * @param path track's path.
     * @return the new track, or null if it could not be created.
     */
    public SXMediaTrack createMediaTrack(String path) {
        // Paths that TextUtils.isEmpty reports as empty return null without any native call.
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            long track = nCreateMediaTrack(mNativeManager, mCompositeId, path);
            // The composite handle is looked up after the track is created and is given to the
            // media track wrapper.
            long compositeHandle = nComposite(mNativeManager, mCompositeId);
            if (track > 0) {
                return new SXMediaTrack(track, compositeHandle, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * Sticker, text and audio wrappers are built with the manager handle rather than the composite
     * handle.
     */
    public SXStickerTrack createStickerTrack(String path, double duration) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            long sticker = nCreateStickerTrack(mNativeManager, mCompositeId, path, duration);
            if (sticker > 0) {
                return new SXStickerTrack(sticker, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    public SXTextTrack createTextTrack(double duration) {
        if (mNativeManager > 0) {
            long textTrack = nCreateTextTrack(mNativeManager, mCompositeId, duration);
            if (textTrack > 0) {
                return new SXTextTrack(textTrack, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    public SXAudioTrack createAudioTrack(String path, double duration) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            long track = nCreateAudioTrack(mNativeManager, mCompositeId, path, duration);
            if (track > 0) {
                return new SXAudioTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * An empty id makes this a no-op, and nothing reports whether the track existed.
     */
    public void deleteTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            nDeleteTrack(mNativeManager, mCompositeId, trackId);
        }
    }

    /**
     * The native clone returns the copy's handle, and SXTrack.createNewTrack builds the wrapper
     * from it together with the composite handle.
     */
    public SXTrack cloneTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            long cloneTrackID = nCloneTrack(mNativeManager, mCompositeId, trackId);
            long compositeHandle = nComposite(mNativeManager, mCompositeId);
            if (cloneTrackID > 0) {
                return SXTrack.createNewTrack(cloneTrackID, compositeHandle, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * Builds a fresh wrapper on each call, so two lookups of the same id give distinct Java
     * objects.
     */
    public SXTrack getTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            long track = nTrack(mNativeManager, mCompositeId, trackId);
            if (track > 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * hit test the tracks at the given position.
     * @param point  the position
     * @return the hit track, or null.
     */
    public SXTrack hitTest(PointF point) {
        // The point must be non-null because its coordinates are read directly. A non-positive
        // native result means nothing was hit and gives null.
        if (mNativeManager > 0) {
            long track = nHitTest(mNativeManager, mCompositeId, point.x, point.y);
            if (track > 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * same with {@link #hitTest(PointF)}, with an extra native argument.
     * @param point the position
     * @return the hit track, or null.
     */
    public SXTrack hitTest(PointF point, int excludingTrackUUID) {
        if (mNativeManager > 0) {
            // The int is passed through unchanged, and the result is handled as in the
            // single-argument form.
            long track = nHitTest(mNativeManager, mCompositeId, point.x, point.y, excludingTrackUUID);
            if (track > 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    @Override
    long getNativeHandle() {
        return nComposite(mNativeManager, mCompositeId);
    }

    static native long nComposite(long manager, String compositeId);

    static native long nEditManager(long composite);

    static native String nCompositeId(long composite);

    static native int[] nCompositeSize(long manager, String compositeId);

    static native double nFps(long manager, String compositeId);

    static native long nFrames(long manager, String compositeId);

    static native double nContentMaxTime(long manager, String compositeId, boolean audioConsideredAsContent);

    static native long nGroup(long manager, String compositeId, String groupId);

    static native long nAddNewGroup(long manager, String compositeId);

    static native long nAddGroupAt(long manager, String compositeId, int index);

    static native void nDeleteGroup(long manager, String compositeId, String groupId);

    static native long[] nGroups(long manager, String compositeId);

    static native void nMoveGroupTo(long manager, String compositeId, String groupId, int toIndex);

    static native long nCreateMediaTrack(long manager, String compositeId, String path);

    static native long nCreateTextTrack(long manager, String compositeId, double duration);

    static native long nCreateStickerTrack(long manager, String compositeId, String path, double duration);

    static native long nCreateAudioTrack(long manager, String compositeId, String path, double duration);

    static native void nDeleteTrack(long manager, String compositeId, String trackId);

    static native long nCloneTrack(long manager, String compositeId, String trackId);

    static native long nTrack(long manager, String compositeId, String trackId);

    static native long nHitTest(long manager, String compositeId, float x, float y);

    static native long nHitTest(long manager, String compositeId, float x, float y, int excludingLayerIndex);

    static native double nDuration(long manager, String compositeId);

    static native void nSetDuration(long manager, String compositeId, double duration);
}
