/*
 * Holds read-only information about one asset of a template's main composition, with constants for
 * its source type and replace type codes. There are no setters, so values stay fixed once an
 * instance exists.
 */
package com.quaveren.sxvideoengine;

/**
 * 主工程中的资源信息
 * 其中组、音乐、动画组件等视为资源
 */
public class SXTemplateAsset {
    /**
     * Source type codes returned by getAssetType; 0 marks an invalid asset for isValid.
     */
    public static final int SX_SOURCE_TYPE_UNKNOWN_SOURCE = 0;
    public static final int SX_SOURCE_TYPE_AV_FILE = 1;
    public static final int SX_SOURCE_TYPE_GL_TEXTURE = 2;
    public static final int SX_SOURCE_TYPE_RENDER_COMP = 3;
    public static final int SX_SOURCE_TYPE_SOLID_COLOR = 4;
    public static final int SX_SOURCE_TYPE_CUSTOM_VIDEO_PROVIDER = 5;
    public static final int SX_SOURCE_TYPE_POWER_TEXT = 6;

    /**
     * Replace type codes returned by getReplaceType, with 0 for none.
     */
    public static final int SX_REPLACE_TYPE_NONE = 0;
    // 媒体文件
    public static final int SX_REPLACE_TYPE_MEDIA_FILE = 1;
    // 文字
    public static final int SX_REPLACE_TYPE_TEXT = 2;
    // 高级文字
    public static final int SX_REPLACE_TYPE_POWER_TEXT = 3;

    private String mKey;
    private String mUIKey;
    private int mType;
    private int mWidth;
    private int mHeight;

    private String mName;
    private boolean mReplaceable;
    private int mReplaceType;            // replace type
    private String mAsstJson;           // asset json

    private SXTemplateAsset() {
    }

    /**
     * 资源类型不是未知类型时有效
     */
    public boolean isValid() {
        return this.mType != SX_SOURCE_TYPE_UNKNOWN_SOURCE;
    }

    /**
     * 资源key，该key为json中的key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * 资源UIkey，该key为json中embedded的key
     */
    public String getUIKey() {
        return mUIKey;
    }

    /**
     * 资源类型，资源的source类型，资源类型可能会相同，代表着同一个文件可能会出现在不同的组件中
     */
    public int getAssetType() {
        return mType;
    }

    /**
     * 资源名称，对于没有名称的资源，该名称为空， <br>
     * 对于{@link #SX_SOURCE_TYPE_AV_FILE}和{@link #SX_SOURCE_TYPE_SOLID_COLOR}类型的资源，该方法将返回其素材的路径或颜色值
     */
    public String getAssetName() {
        // mName is exposed only for file and solid color sources, where it holds a path or color
        // value; other types get an empty string.
        if (this.mType == SX_SOURCE_TYPE_AV_FILE || this.mType == SX_SOURCE_TYPE_SOLID_COLOR) {
            return this.mName;
        } else {
            return "";
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getAsstJson() {
        return mAsstJson;
    }

    public boolean isReplaceable() {
        return mReplaceable;
    }

    public int getReplaceType() {
        return mReplaceType;
    }
}
