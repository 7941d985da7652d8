/*
 * Holds one result parsed from the Solo callback: mode, rect id, status, similarity score, the
 * matched face's ids and the face rects to draw. Every field is read and set through plain
 * accessors with no checks.
 */
package com.hikvision.smarteyes.smartdev.android;

import java.util.List;

/**
 * Solo结果（回调JSON）：比对结果、画框数据，建模时status为进度百分比。
 */
public class SoloData {
    private int mode;
    private int rectId;
    private int status;
    /**
     * A float similarity from the comparison; it stays 0 when the JSON has no sim.
     */
    private float sim;
    private String faceId;
    private String thirdUuid;
    /**
     * Null until set. The getter returns the stored list object itself, so a caller that edits it
     * changes this result.
     */
    private List<FACE_RECT_KEYLANDMARK_DATA.RectData> list;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRectId() {
        return rectId;
    }

    public void setRectId(int rectId) {
        this.rectId = rectId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getSim() {
        return sim;
    }

    public void setSim(float sim) {
        this.sim = sim;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getThirdUuid() {
        return thirdUuid;
    }

    public void setThirdUuid(String thirdUuid) {
        this.thirdUuid = thirdUuid;
    }

    public List<FACE_RECT_KEYLANDMARK_DATA.RectData> getList() {
        return list;
    }

    public void setList(List<FACE_RECT_KEYLANDMARK_DATA.RectData> list) {
        this.list = list;
    }
}
