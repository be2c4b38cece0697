package com.quaveren.sxvideoengine;

public interface DVMediaEncoderListener {
    void onPrepared(SXMediaEncoder encoder);
}
