/*
 * Carries one frame and its description for setFrameData: the target type, the frame size, a face
 * sequence number and the YUV bytes.
 */
package com.hikvision.smarteyes.smartdev.android;

/**
 * 帧数据（setFrameData的JSON）：dataType 0 送Solo算法，1 送HiBoard；图像数据由PFD读入。
 */
public class FrameData {
    private int dataType;
    private int dataWidth;
    private int dataHeight;
    private int faceSeq;
    /**
     * The getter and setter pass the array itself rather than a copy, so a change made through
     * either side is seen by the other.
     */
    private byte[] yuvData;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataWidth() {
        return dataWidth;
    }

    public void setDataWidth(int dataWidth) {
        this.dataWidth = dataWidth;
    }

    public int getDataHeight() {
        return dataHeight;
    }

    public void setDataHeight(int dataHeight) {
        this.dataHeight = dataHeight;
    }

    public int getFaceSeq() {
        return faceSeq;
    }

    public void setFaceSeq(int faceSeq) {
        this.faceSeq = faceSeq;
    }

    public byte[] getYuvData() {
        return yuvData;
    }

    public void setYuvData(byte[] yuvData) {
        this.yuvData = yuvData;
    }
}
