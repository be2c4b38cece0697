package com.quaveren.sxedit.util;

/**
 * 纯 Java 的字符串判断，与 android.text.TextUtils.isEmpty 相同。
 */
public class TextUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
