/*
 * Parses one DSP face position record from a byte buffer: a face id, a DspRectF rectangle and a
 * temperature. The setters let a caller build or adjust a record by hand. faceTemperature stays -1
 * unless it is parsed or set.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * DSP回调对象
 */
public class DspPositionInfo {
    public static final int arraySize = 24;

    private int faceId; // 人脸ID
    private DspRectF rectF; // 人脸位置
    private float faceTemperature = -1; // 体温

    @Override
    public String toString() {
        return "DspPositionInfo{" +
                "faceId=" + faceId +
                ", rectF=" + rectF +
                ", faceTemperature=" + faceTemperature +
                '}';
    }

    /**
     * Reads from the given offset onward, so a record can sit inside a larger buffer. faceId takes
     * 4 bytes, the rectangle the next DspRectF.arraySize bytes, and the temperature the 4 bytes
     * after that. For example, offset 24 reads faceId from bytes 24 to 27 and the rectangle from
     * byte 28. The caller's offset is not advanced.
     */
    public static DspPositionInfo createFormBuf(byte[] buf, int offset) {
        DspPositionInfo ret = new DspPositionInfo();

        ret.faceId = BytesUtils.recvBufToInt2(buf, offset, 4);
        offset += 4;

        ret.rectF = DspRectF.createFormBuf(buf, offset);
        offset += DspRectF.arraySize;

        ret.faceTemperature = BytesUtils.recvBufToFloat(buf, offset, 4); // 体温

        return ret;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public DspRectF getRectF() {
        return rectF;
    }

    public void setRectF(DspRectF rectF) {
        this.rectF = rectF;
    }

    public void setFaceTemperature(float faceTemperature) {
        this.faceTemperature = faceTemperature;
    }
}
