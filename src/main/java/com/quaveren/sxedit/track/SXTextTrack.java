/*
 * Text track type, built by SXTrack.newTrack for native type 8. Content, stroke width, font size,
 * tracking, font file, stroke style, direction and alignment are held in Java fields. Each getter
 * and setter pair reads and writes its field directly, with no native call in between. Nested
 * enums list the choices for text type, stroke order, flow direction, alignment and font cache
 * mode. Transform, timing and mask handling come from SXTrack.
 */
package com.quaveren.sxedit.track;

import com.quaveren.sxedit.effect.SXTextAnimationEffect;
import com.quaveren.sxedit.internal.TextAnimationEffect;
import com.quaveren.sxedit.track.delegate.SXTextAnimationDelegate;

import java.util.List;

/**
 * 文本轨
 */
public class SXTextTrack extends SXTrack implements SXTextAnimationDelegate {

    /**
     * Until a setter runs, the object fields read as null and the numeric fields as 0, so a fresh
     * track's getters return those defaults.
     */
    private String content;
    private float strokeWith;
    private float fontSize;
    private int tracking;
    private String fontFile;
    private SXStrokeStyle strokeStyle;
    private SXTextDirectionType direction;
    private SXTextAlignmentType alignment;

    public enum SXTextType {
        Line,
        Box
    }

    /**
     * 文本描边样式
     */
    public enum SXStrokeStyle {
        StrokeOverFill,
        FillOverStroke
    }

    /**
     * 文本流向
     */
    public enum SXTextDirectionType {
        Horizontal,  //水平流向
        Vertical     //垂直流向
    }

    /**
     * 文本对齐方式
     */
    public enum SXTextAlignmentType {
        Left,  //左对齐
        Right, //右对齐
        Center //居中对齐
    }

    /**
     * 文本缓存方式
     */
    public enum SXFontCacheMode {
        Immediately,  //立即创建
        Cache         //缓存
    }

    SXTextTrack(long nativeManager, long nativeTrack) {
        super(nativeManager, nativeTrack);
    }

    /**
     * 获取文本内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置文本内容
     */
    public void setContent(String content) {
        // Stored exactly as given: null and empty strings are accepted without any check.
        this.content = content;
    }

    /**
     * 获取描边粗细
     */
    public float getStrokeWith() {
        return strokeWith;
    }

    /**
     * 设置描边粗细，比如2.4f
     */
    public void setStrokeWith(float strokeWith) {
        // No range check: any float, including a negative one, is stored as passed and replaces
        // the previous value.
        this.strokeWith = strokeWith;
    }

    /**
     * 获取字体大小
     */
    public float getFontSize() {
        return fontSize;
    }

    /**
     * 设置字体大小
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * 获取字符间距
     */
    public int getTracking() {
        return tracking;
    }

    /**
     * 设置字符间距
     */
    public void setTracking(int tracking) {
        this.tracking = tracking;
    }

    /**
     * 获取字体文件
     */
    public String getFontFile() {
        return fontFile;
    }

    /**
     * 设置字体资源文件
     */
    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    /**
     * 获取描边样式
     */
    public SXStrokeStyle getStrokeStyle() {
        return strokeStyle;
    }

    /**
     * 设置描边样式
     */
    public void setStrokeStyle(SXStrokeStyle strokeStyle) {
        this.strokeStyle = strokeStyle;
    }

    /**
     * 获取流向
     */
    public SXTextDirectionType getDirection() {
        return direction;
    }

    /**
     * 设置流向
     */
    public void setDirection(SXTextDirectionType direction) {
        // Null is accepted, after which getDirection returns null. setAlignment and setStrokeStyle
        // behave the same way.
        this.direction = direction;
    }

    /**
     * 获取对齐方式
     */
    public SXTextAlignmentType getAlignment() {
        return alignment;
    }

    /**
     * 设置对齐方式
     */
    public void setAlignment(SXTextAlignmentType alignment) {
        this.alignment = alignment;
    }

    public void resetTextStyle() {

    }

    /**
     * 设置描边颜色
     */
    public void setStrokeColor(float red, float green, float blue) {

    }

    /**
     * 设置填充颜色
     */
    public void setFillColor(float red, float green, float blue) {

    }

    public int setBubble(String filePath) {

        return 0;
    }

    public String bubbleResourcePath() {
        return "";
    }

    public String styleResourcePath() {
        return "";
    }

    public void removeBubble() {

    }

    public int setTextStyle(String filePath) {
        return 0;
    }

    /**
     * Returns 8, matching the newTrack case that built this object, so toString shows Text.
     */
    @Override
    public int type() {
        return SX_TRACK_TYPE_TEXT;
    }

    @Override
    public SXTextAnimationEffect addTextAnimation(String filePath) {
        return null;
    }

    @Override
    public boolean removeTextAnimation(String animationID) {
        return true;
    }

    @Override
    public List<TextAnimationEffect> getTextAnimations() {
        return null;
    }
}
