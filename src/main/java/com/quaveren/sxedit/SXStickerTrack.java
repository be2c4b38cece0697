package com.quaveren.sxedit;

/**
 * 贴纸轨：可调整呈现方式的 Track，类型为 SX_TRACK_TYPE_STICKER。
 */
public class SXStickerTrack extends SXRenderTrack {

    public SXStickerTrack(long track, long controller, SXTrackOwnerType type) {
        super(track, controller, type);
        mTrackType = SXTrack.SX_TRACK_TYPE_STICKER;
    }
}
