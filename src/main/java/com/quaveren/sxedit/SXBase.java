package com.quaveren.sxedit;

import java.util.Map;

/**
 * SXBase can set/get/remove string values of fields by key.
 */
public interface SXBase {
    void setField(String key, String value);
    String getField(String key);
    void removeField(String key);
    void clearField();
    Map<String, String> getFields();
}
