/*
 * Builds one template asset from its JSON entry. It resolves the file under the root's assets
 * folder, tries to decode it as a bitmap, reads its size, and picks a UI model from the ui type
 * and the template's UI major version. For media assets, the duration comes from the chosen model.
 * When the file does not decode as an image, its extension's MIME type decides whether the model
 * is switched to video playback.
 */
package com.quaveren.sxve.ui.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import com.quaveren.sxve.ui.AssetDelegate;
import com.quaveren.sxve.ui.util.Size;
import com.zhihu.matisse.MimeType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetModel {
    public final static int TYPE_MEDIA = 1;
    public final static int TYPE_TEXT = 2;
    public final static int TYPE_TEXT_ANIM = 3;
    private final Bitmap mBitmap;
    public final int type;

    public final Size size;
    public final AssetUi ui;
    public final String assetPath;
    public int mDuration;
    public String newAssetPath;
    public TemplateModel templateModel;

    public AssetModel(String rootPath, JSONObject object,
                      AssetDelegate assetDelegate, TemplateModel templateModel) throws JSONException {
        this.templateModel = templateModel;
        // Example: rootPath "/t" and name "a.png" give "/t/assets/a.png".
        this.assetPath = rootPath + "/" + "assets/" + object.getString("name");
        // Stays null for files BitmapFactory cannot decode, such as videos; the media branch below
        // relies on that null.
        mBitmap = BitmapFactory.decodeFile(assetPath);
        JSONArray sizeArray = object.getJSONArray("size");
        size = new Size(sizeArray.getInt(0), sizeArray.getInt(1));
        JSONObject uiObject = object.getJSONObject("ui");
        type = uiObject.getInt("type");
        // Defaults to 1 when the template has no uiVersion, which selects the version-1 models.
        int major = 1;
        if (templateModel.uiVersion != null) {
            major = templateModel.uiVersion.getMajorVersion();
        }
        if (type == TYPE_TEXT) {
            if (major > 1) {
                // Text models get the whole asset object, while media models below get only the ui
                // sub-object.
                ui = new TextAnimationModel(rootPath, object, mBitmap, assetDelegate, size, this);
            } else {
                ui = new TextUiModel(rootPath, object, mBitmap, assetDelegate, size, this);
            }
        } else if (type == TYPE_MEDIA) {
            if (major > 1) {
                ui = new MediaUiModel2(rootPath, uiObject, mBitmap, assetDelegate, size, this);
                // The cast matches the class constructed on the line above, so it cannot fail.
                mDuration = ((MediaUiModel2) ui).getDuration();
            } else {
                ui = new MediaUiModel1(rootPath, uiObject, mBitmap, assetDelegate, size, this);
                mDuration = ((MediaUiModel1) ui).getDuration();
            }
            // 无法解码为图片时，按扩展名判断是否为视频
            if (mBitmap == null){
                // Example: "/t/assets/clip.mp4" gives "mp4"; a path with no dot leaves the
                // extension empty.
                int lastIndexOf = assetPath.lastIndexOf(".");
                String extension = "";
                if (lastIndexOf >= 0){
                    extension = assetPath.substring(lastIndexOf + 1);
                }
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                // Only a video MIME type changes the model; other undecodable files keep the model
                // as built.
                if (MimeType.isVideo(mimeType)) {
                    ((MediaUiModel)ui).setVideoPath(assetPath, false, 0);
                }
            }
        } else if (type == TYPE_TEXT_ANIM){
            // Type 3 uses the animation model whatever the UI version.
            ui = new TextAnimationModel(rootPath, object, mBitmap, assetDelegate, size, this);
        } else {
            // Unknown types leave ui null and mDuration at 0, so callers must check ui before use.
            ui = null;
        }
    }
}
