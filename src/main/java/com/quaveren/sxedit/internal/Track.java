/*
 * Base wrapper for a native editing track. The constructor reads the track id and the owning
 * manager handle from a native track pointer and keeps only those two values, so every later
 * getter and setter is a TrackJni call keyed by manager and id. createNewTrack reads the native
 * type code and builds the matching subclass; TrackGroup uses it to wrap the handles it receives.
 * Most methods skip the native call when the manager handle is not positive and return a default
 * such as null, 0, false or an opacity of 1.
 */
package com.quaveren.sxedit.internal;

import com.quaveren.sxedit.SXShape;

import java.io.Serializable;

public abstract class Track implements Serializable {
    /**
     * Native identifier of this track: the only per-track key passed to TrackJni, and the basis of
     * equals and hashCode.
     */
    protected String mTrackID;
    /**
     * Handle of the native edit manager that owns the track; a value of zero or less disables most
     * calls on this wrapper.
     */
    protected long mNativeManager;
    // 缓存 getMaskShape 返回的 shape
    private SXShape mShape;

    /**
     * Both values are read once, at construction, from the native track pointer, and the pointer
     * itself is not kept.
     */
    Track(long nativeTrack) {
        this.mTrackID = TrackJni.nTrackId(nativeTrack);
        this.mNativeManager = TrackJni.nEditManagerFromTrack(nativeTrack);
    }

    /**
     * Codes 4 and 8 match StickerTrack.type() and TextTrack.type(). Code 2 builds a MediaTrack,
     * and any other code, such as 1, yields null.
     */
    static Track createNewTrack(long nativeTrack) {
        final int i = TrackJni.nType(nativeTrack);
        switch (i) {
            case 4:
                return new StickerTrack(nativeTrack);
            case 8:
                return new TextTrack(nativeTrack);
            case 2:
                return new MediaTrack(nativeTrack);
        }
        return null;
    }

    /**
     * Without a manager the track is reported invalid; otherwise native code decides validity by
     * id.
     */
    public boolean isValid() {
        if (mNativeManager > 0) {
            return TrackJni.nIsValid(mNativeManager, mTrackID);
        }
        return false;
    }

    public abstract int type();

    public String getTrackId() {
        return mTrackID;
    }

    public String getGroupId() {
        if (mNativeManager > 0) {
            return TrackJni.nGroup(mNativeManager, mTrackID);
        }
        return null;
    }

    public float[] transform() {
        if (mNativeManager > 0) {
            return TrackJni.nTransform(mNativeManager, mTrackID);
        }
        return null;
    }

    public void setTransform(float[] transform) {
        if (mNativeManager > 0) {
            TrackJni.nSetTransform(mNativeManager, mTrackID, transform);
        }
    }

    public float[] position() {
        if (mNativeManager > 0) {
            return TrackJni.nPosition(mNativeManager, mTrackID);
        }
        return null;
    }

    public void setPosition(float[] position) {
        if (mNativeManager > 0) {
            TrackJni.nSetPosition(mNativeManager, mTrackID, position);
        }
    }

    public void setOpacity(float opacity) {
        if (mNativeManager > 0) {
            TrackJni.nSetOpacity(mNativeManager, mTrackID, opacity);
        }
    }

    /**
     * Falls back to full opacity, 1.0, when there is no manager.
     */
    public float opacity() {
        if (mNativeManager > 0) {
            return TrackJni.nOpacity(mNativeManager, mTrackID);
        }
        return 1.0f;
    }

    public void setVerticalFlip(boolean flip) {
        if (mNativeManager > 0) {
            TrackJni.nSetVerticalFlip(mNativeManager, mTrackID, flip);
        }
    }

    public boolean verticalFlip() {
        if (mNativeManager > 0) {
            return TrackJni.nVerticalFlip(mNativeManager, mTrackID);
        }
        return false;
    }

    public void setHorizontalFlip(boolean flip) {
        if (mNativeManager > 0) {
            TrackJni.nSetHorizontalFlip(mNativeManager, mTrackID, flip);
        }
    }

    public boolean horizontalFlip() {
        if (mNativeManager > 0) {
            return TrackJni.nHorizontalFlip(mNativeManager, mTrackID);
        }
        return false;
    }

    public void fitToEditContext(boolean isFit, int rotation) {
        if (mNativeManager > 0) {
            TrackJni.nFitToEditContext(mNativeManager, mTrackID, isFit, rotation);
        }
    }

    public int[] getTrackSize() {
        if (mNativeManager > 0) {
            return TrackJni.nGetTrackSize(mNativeManager, mTrackID);
        }
        return null;
    }

    /**
     * Start time, duration and in-point all read as 0 when there is no manager.
     */
    public double startTime() {
        if (mNativeManager > 0) {
            return TrackJni.nStartTime(mNativeManager, mTrackID);
        }
        return 0;
    }

    public double duration() {
        if (mNativeManager > 0) {
            return TrackJni.nDuration(mNativeManager, mTrackID);
        }
        return 0;
    }

    public double inPoint() {
        if (mNativeManager > 0) {
            return TrackJni.nInPoint(mNativeManager, mTrackID);
        }
        return 0;
    }

    public void setMaskShape(Shape[] shapes) {

    }

    public void setMaskShape(SXShape shape) {
        // A null shape is passed to native code as handle 0 rather than being dereferenced.
        if (mNativeManager > 0) {
            if (shape != null) {
                TrackJni.nSetMaskShape(mNativeManager, mTrackID, shape.mNativeShape);
            } else {
                TrackJni.nSetMaskShape(mNativeManager, mTrackID, 0);
            }
        }
    }

    public boolean isInverseMaskShape() {
        if (mNativeManager > 0) {
            return TrackJni.nIsInverseMaskShape(mNativeManager, mTrackID);
        }
        return false;
    }

    public void setInverseMaskShape(boolean inverse) {
        if (mNativeManager > 0) {
            TrackJni.nSetInverseMaskShape(mNativeManager, mTrackID, inverse);
        }
    }

    /**
     * Equality is by track id only, so two wrappers for the same native track are equal; a null id
     * is never equal. hashCode is derived from the track id alongside it.
     */
    public boolean equals(Object obj) {
        if (mTrackID == null) {
            return false;

        }
        // The subclass type is not compared, so a TextTrack and a StickerTrack with the same id
        // are equal.
        if (obj instanceof Track) {
            return this.mTrackID.equals(((Track) obj).mTrackID);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return mTrackID == null ? 0 : mTrackID.hashCode();
    }

    public void setRotation(float degree) {
        if (mNativeManager > 0) {
            TrackJni.nSetRotation(mNativeManager, mTrackID, degree);
        }
    }

    public float rotation() {
        if (mNativeManager > 0) {
            return TrackJni.nRotation(mNativeManager, mTrackID);
        }
        return 0;
    }

    public void setScale(float x, float y) {
        if (mNativeManager > 0) {
            TrackJni.nSetScale(mNativeManager, mTrackID, x, y);
        }
    }

    public float[] scale() {
        if (mNativeManager > 0) {
            return TrackJni.nScale(mNativeManager, mTrackID);
        }
        return null;
    }

    /**
     * Reuses the cached SXShape while the native handle is unchanged, so repeated calls return the
     * same object. A different handle replaces the cached shape, and handle 0 returns null but
     * leaves the cache as it is.
     */
    public SXShape getMaskShape() {
        long nativeShape = TrackJni.nGetMaskShape(mNativeManager, mTrackID);
        if (nativeShape != 0) {
            if (mShape == null || mShape.mNativeShape != nativeShape) {
                mShape = new SXShape(nativeShape);
            }
            return mShape;
        }
        return null;
    }

    public void updateShape() {
        TrackJni.nUpdateShape(mNativeManager, mTrackID);
    }

    @Override
    public String toString() {
        String strType = null;
        // Maps type codes to labels; a code not listed leaves strType null, which the builder
        // prints as "null".
        switch (type()) {
            case 1:
                strType = "Main";
                break;
            case 2:
                strType = "Media";
                break;
            case 4:
                strType = "Sticker";
                break;
            case 8:
                strType = "Text";
                break;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("Track[");
        builder.append("type=");
        builder.append(strType);
        builder.append(", ");

        builder.append("id=");
        builder.append(mTrackID);

        builder.append("]");
        return builder.toString();
    }
}
