/*
 * Implements the SXBase key-value field calls by forwarding each one to a native function keyed by
 * the handle a subclass supplies. A zero handle turns the setters into no-ops and makes both
 * readers return null.
 */
package com.quaveren.sxedit;

import java.util.HashMap;
import java.util.Map;

abstract class SXBaseImpl implements SXBase {
    /**
     * Called twice per operation, once for the zero check and once for the call itself.
     */
    abstract long getNativeHandle();

    @Override
    public void setField(String key, String value) {
        if (getNativeHandle() != 0) {
            nSetField(getNativeHandle(), key, value);
        }
    }

    @Override
    public String getField(String key) {
        if (getNativeHandle() != 0) {
            return nGetField(getNativeHandle(), key);
        }
        return null;
    }

    @Override
    public void removeField(String key) {
        if (getNativeHandle() != 0) {
            nRemoveField(getNativeHandle(), key);
        }
    }

    @Override
    public void clearField() {
        if (getNativeHandle() != 0) {
            nClearFields(getNativeHandle());
        }
    }

    @Override
    public Map<String, String> getFields() {
        if (getNativeHandle() != 0) {
            HashMap<String, String> map = new HashMap<>();
            // The native side fills a fresh map, so each call returns a new object.
            nGetFields(getNativeHandle(), map);
            return map;
        }
        return null;
    }

    protected native static void nSetField(long handle, String key, String value);
    protected native static String nGetField(long handle, String key);
    protected native static void nRemoveField(long handle, String key);
    protected native static void nClearFields(long handle);
    protected native static void nGetFields(long handle, HashMap<String, String> result);
}
