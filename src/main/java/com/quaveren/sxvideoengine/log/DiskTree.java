/*
 * Writes every message from the SDK's logger to a file, so the log survives the process. The
 * constructor creates the folder and fixes the file. Each call then opens sxvideo.log in append
 * mode, writes one timestamped line, and closes it again.
 */
package com.quaveren.sxvideoengine.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each message, with its time and priority, to sxvideo.log in the given folder.
 */
public class DiskTree extends Timber.Tree {
    /**
     * Indexed by Android log priority: VERBOSE 2 gives 'V', DEBUG 3 'D', WARN 5 'W', ASSERT 7 'A';
     * indices 0 and 1 are fillers.
     */
    private static final String LEVELS = "??VDIWEA";
    private final File mFile;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public DiskTree(String folder) {
        new File(folder).mkdirs();
        mFile = new File(folder, "sxvideo.log");
    }

    @Override
    protected synchronized void log(int priority, String message) {
        // The writer is opened per message in append mode, so earlier lines are kept; synchronized
        // stops concurrent lines from interleaving and serialises use of the shared
        // SimpleDateFormat. On an IOException the trace is printed and the message is dropped.
        try (FileWriter writer = new FileWriter(mFile, true)) {
            writer.write(mFormat.format(new Date()) + " " + LEVELS.charAt(priority) + " " + message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
