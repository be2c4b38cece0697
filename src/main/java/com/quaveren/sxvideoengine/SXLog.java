/*
 * Routes engine logging through `Timber`. `showInLogcat` plants a single `DebugTree` the first
 * time it is called. `saveToLocal` plants a `DiskTree` for a folder and replaces any earlier one.
 * Both methods synchronize on the class.
 */
package com.quaveren.sxvideoengine;

import android.text.TextUtils;

import com.quaveren.sxvideoengine.log.DebugTree;
import com.quaveren.sxvideoengine.log.DiskTree;
import com.quaveren.sxvideoengine.log.Timber;

public class SXLog {

    private static String sDiskFolder;
    private static DebugTree sDebugTree;
    private static DiskTree sDiskTree;

    public synchronized static void showInLogcat() {
        if (sDebugTree == null) {
            sDebugTree = new DebugTree();
            Timber.plant(sDebugTree);
        }
    }

    public synchronized static void saveToLocal(String diskFolder) {
        // An empty folder, or the folder already in use, is ignored so the same tree is not
        // planted twice.
        if (TextUtils.isEmpty(diskFolder) || diskFolder.equals(sDiskFolder)) {
            return;
        }
        if (sDiskTree != null) {
            // The old disk tree is removed so logs go only to the newest folder.
            Timber.uproot(sDiskTree);
        }
        sDiskTree = new DiskTree(diskFolder);
        sDiskFolder = diskFolder;
        Timber.plant(sDiskTree);
    }
}
