/*
 * Media track type in the public track API, built by SXTrack.newTrack when native code reports
 * type 2. It declares the filter, animation, video effect and color adjust delegate methods. The
 * blend mode it reports lives only in a Java field written through setBlendMode. Position,
 * transform, timing and mask calls come from SXTrack, which reaches native state through the
 * manager value and the track id.
 */
package com.quaveren.sxedit.track;

import android.graphics.Matrix;

import com.quaveren.sxedit.effect.SXAnimationEffect;
import com.quaveren.sxedit.effect.SXColorAdjustEffect;
import com.quaveren.sxedit.effect.SXFilterEffect;
import com.quaveren.sxedit.effect.SXVideoEffect;
import com.quaveren.sxedit.track.delegate.SXAnimationDelegate;
import com.quaveren.sxedit.track.delegate.SXColorEffectDelegate;
import com.quaveren.sxedit.track.delegate.SXFilterDelegate;
import com.quaveren.sxedit.track.delegate.SXVideoEffectDelegate;

import java.util.List;

/**
 * 媒体轨道
 */
public class SXMediaTrack extends SXTrack implements SXFilterDelegate, SXAnimationDelegate
        , SXVideoEffectDelegate, SXColorEffectDelegate {

    /**
     * Starts as null, so getBlendMode returns null until setBlendMode runs. This class never
     * passes the value to native code.
     */
    private SXBlendMode mBlendMode;

    /**
     * Package-private, so instances come only from this package, normally from SXTrack.newTrack
     * after it has checked the native type.
     */
    SXMediaTrack(long nativeManager, long nativeTrack) {
        super(nativeManager, nativeTrack);
    }

    /**
     * 获取轨道使用的混合模式
     */
    public SXBlendMode getBlendMode() {
        return mBlendMode;
    }

    /**
     * 设置轨道使用的混合模式
     */
    public void setBlendMode(SXBlendMode blendMode) {
        this.mBlendMode = blendMode;
    }

    /**
     * 是否是静态图
     */
    public boolean isStaticImage() {
        return false;
    }

    /**
     * 获取音量
     */
    public float getVolume() {
        return 0;
    }

    /**
     * 设置音量
     */
    public void setVolume(float pan) {

    }

    /**
     * 按指定尺寸裁剪媒体资源
     */
    public void cropMediaWithSize(int zoomWidth,
                                  int zomHeight,
                                  Matrix matrix) {

    }

    /**
     * 获取轨道资源时长
     */
    public double resourceDuration() {
        return 0;
    }

    /**
     * 获取资源文件路径
     */
    public String getFilePath() {
        return "";
    }

    /**
     * Returns 2, the same constant newTrack switches on, so the object built and the type it
     * reports agree. toString prints this type as Media.
     */
    @Override
    public int type() {
        return SX_TRACK_TYPE_MEDIA;
    }

    @Override
    public SXFilterEffect addFilter(String filterFile) {
        return null;
    }

    @Override
    public SXFilterEffect addFilterByCopy(SXFilterEffect filter) {
        return null;
    }

    @Override
    public boolean removeFilter(String filterID) {
        return false;
    }

    @Override
    public List<SXFilterEffect> getFilters() {
        return null;
    }

    @Override
    public List<SXAnimationEffect> getAnimations() {
        return null;
    }

    @Override
    public SXAnimationEffect addAnimation(String filePath) {
        return null;
    }

    @Override
    public SXAnimationEffect addAnimationByCopy(SXAnimationEffect animation) {
        return null;
    }

    @Override
    public boolean removeAnimation(String animationID) {
        return false;
    }

    @Override
    public SXVideoEffect addVideoEffect(String filePath) {
        return null;
    }

    @Override
    public SXVideoEffect addVideoEffectByCopy(SXVideoEffect effect) {
        return null;
    }

    @Override
    public boolean removeVideoEffect(String effectID) {
        return false;
    }

    @Override
    public List<SXVideoEffect> getVideoEffects() {
        return null;
    }

    @Override
    public SXColorAdjustEffect addColorAdjust() {
        return null;
    }

    @Override
    public SXColorAdjustEffect addColorAdjustByCopy(SXColorAdjustEffect effect) {
        return null;
    }

    @Override
    public boolean removeColorAdjust(String effectID) {
        return false;
    }

    @Override
    public List<SXColorAdjustEffect> getColorAdjusts() {
        return null;
    }
}
