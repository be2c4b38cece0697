/*
 * Abstract base for media-backed UI elements, built on AssetUi, that keeps an asset model and path
 * and leaves duration and video or image loading to subclasses.
 */
package com.quaveren.sxve.ui.model;

import com.quaveren.sxve.ui.AssetDelegate;
import com.quaveren.sxve.ui.util.Size;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaUiModel extends AssetUi {
    protected AssetModel mAssetModel;

    /**
     * The first four arguments go to AssetUi, which can throw JSONException, before the asset
     * model is stored.
     */
    MediaUiModel(String jsonFileIndex, JSONObject jsonObject, AssetDelegate assetDelegate, Size mainCanvasInfo, AssetModel assetModel) throws JSONException {
        super(jsonFileIndex, jsonObject, assetDelegate, mainCanvasInfo);
        mAssetModel = assetModel;
    }

    public abstract int getDuration();

    /**
     * Nothing here assigns this field, so getAssetPath returns null until a subclass sets it.
     */
    protected String mAssetPath;

    public String getAssetPath() {
        return mAssetPath;
    }

    public abstract void setVideoPath(String path,boolean isLoop,float speed);

    public abstract void setImageAsset(String path);

}
