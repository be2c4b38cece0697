package com.quaveren.sxve.ui.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.quaveren.sxve.ui.AssetDelegate;
import com.quaveren.sxve.ui.util.Size;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A replaceable picture or video. The ui object gives the frames it is shown for ("duration");
 * it draws its picture, or a video's first frame, stretched over the asset.
 */
public class MediaUiModel1 extends MediaUiModel {
    private final int mDuration;
    private Bitmap mBitmap;

    public MediaUiModel1(String rootPath, JSONObject ui, Bitmap bitmap, AssetDelegate assetDelegate, Size size, AssetModel assetModel) throws JSONException {
        super(rootPath, ui, assetDelegate, size, assetModel);
        mBitmap = bitmap;
        mDuration = ui.getInt("duration");
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public void setVideoPath(String path, boolean isLoop, float speed) {
        mAssetPath = path;
        mBitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            mBitmap = retriever.getFrameAtTime(0);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestRedraw();
    }

    @Override
    public void setImageAsset(String path) {
        mAssetPath = path;
        mBitmap = BitmapFactory.decodeFile(path);
        requestRedraw();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
    }
}
