/*
 * Holds one saved editing draft. It carries display fields (cover path, name, update time, size
 * and duration, all strings), a JSON string, key-frame, filter and effect info strings, and ids of
 * groups, a composition and tracks. Extending LitePalSupport lets LitePal store it as a table row,
 * and Serializable lets it travel in an Intent or Bundle. The class only stores values; nothing
 * here parses or checks them.
 */
package com.quaveren.edit.homepage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class DraftData extends LitePalSupport implements Serializable {
    /**
     * LitePal fills this with the row id when the record is saved; it is 0 on a new instance.
     */
    private int id;
    private String coverPath;
    private String name;
    private String updateTime;
    private String size;
    private String duration;
    private String sxJson;

    private String pipTrackKeyFrameInfo;
    private String videoTrackKeyFrameInfo;
    private String filterOrAdjustInfo;
    private String effectInfo;
    /**
     * The three id lists start empty rather than null. Setters store the caller's list itself and
     * getters return the stored list, so edits made through either reference are shared.
     */
    private List<String> pipGroupIds = new ArrayList<>();
    private List<String> textStickerGroupIds = new ArrayList<>();
    private List<String> audioGroupIds = new ArrayList<>();
    private String bgGroupId;
    private String mainCompId;
    private String mainCompTrackId;
    private String mainTrackGroupId;



    public DraftData() {
    }

    /**
     * Sets only the six display fields. The info strings and single ids stay null, the lists stay
     * empty, and id stays 0 until the record is saved.
     */
    public DraftData(String _coverPath, String _name, String _updateTime, String _size, String _duration, String _sxJson) {
        this.coverPath = _coverPath;
        this.name = _name;
        this.updateTime = _updateTime;
        this.size = _size;
        this.duration = _duration;
        this.sxJson = _sxJson;
    }


    /**
     * UI flags, both false by default; nothing in this class reads them.
     */
    private boolean showCheckView = false;
    private boolean checked = false;


    public String getPipTrackKeyFrameInfo() {
        return pipTrackKeyFrameInfo;
    }

    public void setPipTrackKeyFrameInfo(String pipTrackKeyFrameInfo) {
        this.pipTrackKeyFrameInfo = pipTrackKeyFrameInfo;
    }

    public String getVideoTrackKeyFrameInfo() {
        return videoTrackKeyFrameInfo;
    }

    public void setVideoTrackKeyFrameInfo(String videoTrackKeyFrameInfo) {
        this.videoTrackKeyFrameInfo = videoTrackKeyFrameInfo;
    }

    public String getFilterOrAdjustInfo() {
        return filterOrAdjustInfo;
    }

    public void setFilterOrAdjustInfo(String filterOrAdjustInfo) {
        this.filterOrAdjustInfo = filterOrAdjustInfo;
    }

    public String getEffectInfo() {
        return effectInfo;
    }

    public void setEffectInfo(String effectInfo) {
        this.effectInfo = effectInfo;
    }

    public List<String> getPipGroupIds() {
        return pipGroupIds;
    }

    /**
     * Passing null here makes getPipGroupIds return null instead of the empty default; the other
     * list setters behave the same way.
     */
    public void setPipGroupIds(List<String> pipGroupIds) {
        this.pipGroupIds = pipGroupIds;
    }

    public List<String> getTextStickerGroupIds() {
        return textStickerGroupIds;
    }

    public void setTextStickerGroupIds(List<String> textStickerGroupIds) {
        this.textStickerGroupIds = textStickerGroupIds;
    }

    public List<String> getAudioGroupIds() {
        return audioGroupIds;
    }

    public void setAudioGroupIds(List<String> audioGroupIds) {
        this.audioGroupIds = audioGroupIds;
    }

    public String getBgGroupId() {
        return bgGroupId;
    }

    public void setBgGroupId(String bgGroupId) {
        this.bgGroupId = bgGroupId;
    }

    public String getMainCompId() {
        return mainCompId;
    }

    public void setMainCompId(String mainCompId) {
        this.mainCompId = mainCompId;
    }

    public String getMainCompTrackId() {
        return mainCompTrackId;
    }

    public void setMainCompTrackId(String mainCompTrackId) {
        this.mainCompTrackId = mainCompTrackId;
    }

    public String getMainTrackGroupId() {
        return mainTrackGroupId;
    }

    public void setMainTrackGroupId(String mainTrackGroupId) {
        this.mainTrackGroupId = mainTrackGroupId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSxJson() {
        return sxJson;
    }

    public void setSxJson(String sxJson) {
        this.sxJson = sxJson;
    }

    public boolean getShowCheckView() {
        return showCheckView;
    }

    public void setShowCheckView(boolean showCheckView) {
        this.showCheckView = showCheckView;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
