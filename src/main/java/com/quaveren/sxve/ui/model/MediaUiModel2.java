package com.quaveren.sxve.ui.model;

import android.graphics.Bitmap;

import com.quaveren.sxve.ui.AssetDelegate;
import com.quaveren.sxve.ui.util.Size;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media asset of ui version 2, which keeps the media fields of version 1.
 */
public class MediaUiModel2 extends MediaUiModel1 {

    public MediaUiModel2(String rootPath, JSONObject ui, Bitmap bitmap, AssetDelegate assetDelegate, Size size, AssetModel assetModel) throws JSONException {
        super(rootPath, ui, bitmap, assetDelegate, size, assetModel);
    }
}
