/*
 * Wraps a native resource handle that is created from a resource type plus a package id or path,
 * created from a composite, or adopted from an existing handle. Most getters check that the handle
 * is positive before calling a static native method with it. If the check fails, they return null,
 * 0 or UnknownFile instead. The ownership flag decides whether destroy() deletes the native
 * object. destroy() then zeroes the handle, so later getter calls return those defaults. The field
 * methods forward key/value operations on the same handle to native code.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXFileType;
import com.quaveren.sxedit.types.SXResourceType;
import com.quaveren.sxedit.util.Size;

import java.util.HashMap;
import java.util.Map;

public class SXResource implements SXBase {
    /**
     * Native handle; 0 after destroy(), and getters treat any non-positive value as no resource.
     */
    private long mNativeResource;
    /**
     * True for the two creating constructors, false for an adopted handle; only owned handles are
     * deleted by destroy().
     */
    private boolean mIsCreateByUser = true;

    public SXResource(SXResourceType type, String packageIdOrPath) {
        // The enum's int value, not its Java ordinal, is what native code receives here.
        mNativeResource = nCreate(packageIdOrPath, type.value);
        mIsCreateByUser = true;
    }

    public SXResource(SXComposite composite) {
        mNativeResource = nCreateWithComposite(composite.getNativeEditManager(), composite.getCompositeId());
        mIsCreateByUser = true;
    }

    /**
     * Wraps an existing handle without taking ownership: mIsCreateByUser is set to false, so
     * destroy() will not delete this handle.
     */
    public SXResource(long nativeResource) {
        mNativeResource = nativeResource;
        mIsCreateByUser = false;
    }

    // Native memory is released only through destroy().
    @Override
    protected void finalize() {
    }

    public void destroy() {
        // Zeroing the handle after the delete makes a repeated destroy() a no-op instead of a
        // second nDelete. An adopted handle is left untouched, so its getters keep working.
        if (mNativeResource > 0 && mIsCreateByUser) {
            nDelete(mNativeResource);
            mNativeResource = 0;
        }
    }

    public boolean isValid() {
        if (mNativeResource > 0) {
            return nIsValid(mNativeResource);
        }
        return false;
    }

    public String getResourcePath() {
        if (mNativeResource > 0) {
            return nResourcePath(mNativeResource);
        }
        return null;
    }

    public String getPackageId() {
        if (mNativeResource > 0) {
            return nPackageId(mNativeResource);
        }
        return null;
    }

    public String getDescription() {
        if (mNativeResource > 0) {
            return nDescription(mNativeResource);
        }
        return null;
    }

    public SXResourceType getType() {
        if (mNativeResource > 0) {
            // The native int is used as an index into SXResourceType's declaration order; for
            // example, 2 selects the third constant. A value outside that range throws
            // ArrayIndexOutOfBoundsException.
            return SXResourceType.values()[nResourceType(mNativeResource)];
        }
        return null;
    }

    public Size getSize() {
        if (mNativeResource > 0) {
            int[] raw = nSize(mNativeResource);
            // A null array from native code yields a null Size; otherwise the first two elements
            // become the Size constructor's arguments in that order.
            if (raw != null) {
                return new Size(raw[0], raw[1]);
            }
        }
        return null;
    }

    public double getDuration() {
        if (mNativeResource > 0) {
            return nDuration(mNativeResource);
        }
        return 0;
    }

    public SXFileType getFileType() {
        if (mNativeResource > 0) {
            // Same ordinal mapping as getType(), but a missing handle gives UnknownFile rather
            // than null.
            return SXFileType.values()[nFileType(mNativeResource)];
        }
        return SXFileType.UnknownFile;
    }

    public double getSampleRate() {
        if (mNativeResource > 0) {
            return nSampleRate(mNativeResource);
        }
        return 0;
    }

    public int getChannels() {
        if (mNativeResource > 0) {
            return nChannels(mNativeResource);
        }
        return 0;
    }

    public long getTextureId() {
        if (mNativeResource > 0) {
            return nTextureId(mNativeResource);
        }
        return 0;
    }

    public String getCompositeId() {
        if (mNativeResource > 0) {
            return nCompositeId(mNativeResource);
        }
        return null;
    }

    /**
     * Returns the raw handle even when it is 0, so callers can pass it on or test it themselves.
     */
    public long getNativeResource() {
        return mNativeResource;
    }

    @Override
    public void setField(String key, String value) {
        nSetField(mNativeResource, key, value);
    }

    @Override
    public String getField(String key) {
        return nGetField(mNativeResource, key);
    }

    @Override
    public void removeField(String key) {
        nRemoveField(mNativeResource, key);
    }

    @Override
    public void clearField() {
        nClearFields(mNativeResource);
    }

    @Override
    public Map<String, String> getFields() {
        // Tests != 0 rather than > 0, unlike the getters above.
        if (mNativeResource != 0) {
            HashMap<String, String> map = new HashMap<>();
            // Native code fills this fresh map, so returning null keeps a missing handle distinct
            // from a resource that has no fields.
            nGetFields(mNativeResource, map);
            return map;
        }
        return null;
    }

    /**
     * Every native takes the handle explicitly because they are static.
     */
    static native long nCreate(String packageIdOrPath, int resourceType);

    static native long nCreateWithComposite(long nativeEditManager, String compositeId);

    static native void nDelete(long nativeResource);

    static native boolean nIsValid(long nativeResource);

    static native String nResourcePath(long nativeResource);

    static native String nPackageId(long nativeResource);

    static native String nDescription(long nativeResource);

    static native int nResourceType(long nativeResource);

    static native int[] nSize(long nativeResource);

    static native double nDuration(long nativeResource);

    static native int nFileType(long nativeResource);

    static native String nCompositeId(long nativeResource);

    static native double nSampleRate(long nativeResource);

    static native int nChannels(long nativeResource);

    static native long nTextureId(long nativeResource);

    private static native void nSetField(long nativeResource, String key, String value);

    private static native String nGetField(long nativeResource, String key);

    private static native void nRemoveField(long nativeResource, String key);

    private static native void nClearFields(long nativeResource);

    private static native void nGetFields(long nativeResource, HashMap<String, String> map);
}
