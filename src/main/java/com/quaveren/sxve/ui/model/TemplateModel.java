package com.quaveren.sxve.ui.model;

import com.quaveren.sxve.ui.AssetDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/*
 * A template folder holds config.json and, in assets/, each asset's default file. config.json:
 * {
 *   "name": "旅行相册",
 *   "ui_version": "2.0.0",
 *   "size": [720, 1280], "fps": 25, "duration": 125,
 *   "assets": [
 *     {"name": "photo1.jpg", "type": 1, "size": [720, 1280], "ui": {"type": 1, "duration": 50}},
 *     {"name": "photo2.jpg", "type": 1, "size": [720, 1280], "ui": {"type": 1, "duration": 75}},
 *     {"name": "title.png", "type": 6, "size": [600, 160],
 *      "ui": {"type": 2, "default": "我的旅行", "fill": "#FFFFFF", "stroke": "#000000", "width": 2}}
 *   ]
 * }
 * "size", "fps" and "duration" (frames) are the main comp's, read by the engine. Per asset: "name"
 * is its file in assets/, "type" the engine's source type (1 media file, 3 comp, 6 power text),
 * "size" its pixels; "ui" describes the replaceable side: "type" 1 media (with "duration" in
 * frames), 2 text, 3 animated text (text: "default" text, "fill"/"stroke" colours, "width" of the
 * outline, optional "box_text"). "ui_version" (optional, default 1) picks the version-2 models
 * from major version 2 on. Assets without "ui" are not replaceable.
 */
public class TemplateModel {
    public Version uiVersion;
    public final List<AssetModel> assets = new ArrayList<>();

    public TemplateModel(String folder, AssetDelegate assetDelegate) throws FileNotFoundException, JSONException {
        Scanner scanner = new Scanner(new File(folder, "config.json"), "UTF-8");
        JSONObject config = new JSONObject(scanner.useDelimiter("\\A").next());
        scanner.close();
        if (config.has("ui_version")) {
            uiVersion = new Version(config.getString("ui_version"));
        }
        JSONArray array = config.getJSONArray("assets");
        for (int i = 0; i < array.length(); i++) {
            JSONObject asset = array.getJSONObject(i);
            if (asset.has("ui")) {
                assets.add(new AssetModel(folder, asset, assetDelegate, this));
            }
        }
    }

    /**
     * The files of the media assets in their order, as SXTemplate.setReplaceableFilePaths takes
     * them: the file put in, else the template's own.
     */
    public String[] getReplaceableFilePaths() {
        List<String> paths = new ArrayList<>();
        for (AssetModel asset : assets) {
            if (asset.type == AssetModel.TYPE_MEDIA) {
                String path = ((MediaUiModel) asset.ui).getAssetPath();
                paths.add(path != null ? path : asset.assetPath);
            }
        }
        return paths.toArray(new String[0]);
    }
}
