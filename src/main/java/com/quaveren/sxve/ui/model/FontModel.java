/*
 * Describes a font by name and by either a file path or a ready Typeface. A Typeface given by path
 * is loaded from the file on the first getTypeface call and then cached.
 */
package com.quaveren.sxve.ui.model;

import android.graphics.Typeface;

public class FontModel {
    public String path;
    public String name;
    private Typeface typeface;

    public FontModel(String name, String path) {
        this.path = path;
        this.name = name;
    }

    public FontModel(String path) {
        this.path = path;
        // Example: "/f/Roboto.ttf" gives the name "Roboto".
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        int dotIndex = fileName.lastIndexOf('.');
        this.name = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
    }

    public FontModel(String name, Typeface typeface){
        this.name = name;
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        // Instances built with a Typeface skip this branch, so their null path is never read.
        if (typeface == null) {
            typeface = Typeface.createFromFile(path);
        }
        return typeface;
    }
}
