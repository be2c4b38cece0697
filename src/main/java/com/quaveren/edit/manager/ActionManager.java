/*
 * Process-wide holder of the current ActionListener; setEditManager must run before getListener,
 * which returns null until then, and each call replaces the previous listener.
 */
package com.quaveren.edit.manager;

import com.quaveren.edit.homepage.DraftData;
import com.quaveren.sxedit.SXEditManager;

public class ActionManager {

    private ActionListener listener;

    /**
     * The JVM creates the single instance when the holder class is first initialised, on the first
     * getInstance call, with no explicit locking.
     */
    private static class InstanceHolder {
        private static ActionManager instance = new ActionManager();
    }

    private ActionManager() {}

    public void setEditManager(SXEditManager manager) {
        listener = new ActionListenerImpl(manager);
    }

    public void setEditManager(SXEditManager manager, DraftData data) {
        listener = new ActionListenerImpl(manager, data);
    }

    public ActionListener getListener() {
        return listener;
    }

    public static ActionManager getInstance() {
        return InstanceHolder.instance;
    }
}
