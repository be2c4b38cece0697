/*
 * Thin helpers that show a short toast with a message, either at the default position or centred.
 */
package com.quaveren.edit.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same toast, shown in the middle of the screen.
     */
    public static void showToastAtCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Zero offsets put the toast exactly in the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
