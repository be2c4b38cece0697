/*
 * Fixed paths for the bundled assets, the app's edit working directory and a system font.
 */
package com.quaveren.edit;

import java.io.File;

public class Constants {
    public static final String assetsPath = "file:///android_asset/assets";


    /**
     * Resolved once when the class loads, so the application instance must already exist by then.
     */
    public static final String rootPath = Myapplication
            .getInstance().getExternalFilesDir("") + "/edit";
    public static final String resourcePath = rootPath + File.separator + "assets";
    public static final String defaultFontPath = "/system/fonts/NotoSansCJK-Regular.ttc";
}
