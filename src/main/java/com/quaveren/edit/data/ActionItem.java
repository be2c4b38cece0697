/*
 * Describes one menu action: a display name plus either a drawable resource id or a source path,
 * tagged with an actionType string that listeners switch on to decide how to handle a tap.
 */
package com.quaveren.edit.data;

public class ActionItem {
    public String actionName; // 名字
    public int iconResId; // 图片
    public String actionType;
    public String id;
    public String srcPath;

    /**
     * Values for actionType; EffectsFragment treats any value other than text as the download key
     * of an effect package.
     */
    public static final String text = "text";
    public static final String resId = "resId";

    public ActionItem(String actionName, int iconResId, String actionType) {
        this.actionName = actionName;
        this.iconResId = iconResId;
        this.actionType = actionType;
    }

    public ActionItem(String actionName, String srcPath, String actionType) {
        this.actionName = actionName;
        this.srcPath = srcPath;
        this.actionType = actionType;
    }

    /**
     * Icon-only items are tagged resId.
     */
    public ActionItem(String actionName, int iconResId) {
        this.actionName = actionName;
        this.iconResId = iconResId;
        this.actionType = resId;
    }

    /**
     * Text-only items carry a zero icon and the text tag.
     */
    public ActionItem(String actionName) {
        this.actionName = actionName;
        this.iconResId = 0;
        this.actionType = text;
    }
}
