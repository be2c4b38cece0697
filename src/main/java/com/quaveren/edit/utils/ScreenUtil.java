package com.quaveren.edit.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen metrics. dp2px uses the system metrics, so it also works in static initialisers before
 * any Activity exists.
 */
public class ScreenUtil {
    public static final ScreenUtil INSTANCE = new ScreenUtil();

    private ScreenUtil() {
    }

    public int dp2px(float dp) {
        // The 0.5 rounds to nearest. 3 dp at density 1.5 is 4.5, which gives 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public int getScreenWidth(Context context) {
        // Uses the context's resources, so it follows that context's configuration.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
