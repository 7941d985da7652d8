/*
 * Holds the face-quality settings and packs them into a 12-byte message: type code at offset 0,
 * mark at offset 4, then eysDistRst at offset 8. mark selects whether unclear images are filtered.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 人脸质量
 */
public class FaceQuality extends BaseParam {
    protected static String TAG = FaceQuality.class.getSimpleName();

    /**
     * Sent as a full 4-byte word in the last slot.
     */
    private int eysDistRst;
    private int mark; // 0–关闭过滤不清晰图片   3–过滤不清晰图片

    public int getEysDistRst() {
        return eysDistRst;
    }

    public void setEysDistRst(int eysDistRst) {
        this.eysDistRst = eysDistRst;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    @Override
    public String toString() {
        return "FaceQuality{" +
                "eysDistRst=" + eysDistRst +
                ", mark=" + mark +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, "createCfgBuff FaceQuality = " + toString());
        // Three 4-byte slots make 12 bytes, even though the mark slot carries only one written
        // byte.
        byte[] buff = new byte[12];

        int indexTemp = 0;
        /* 人脸质量类型 */
        BytesUtils.intToSendBuffer(buff, DevCons.SET_FACE_QUALITY, indexTemp, 4);
        indexTemp += 4;

        /* 模糊度，写入1字节，占4字节位置 */
        BytesUtils.intToSendBuffer(buff, mark, indexTemp, 1);
        // mark takes a single byte at offset 4, but the offset still moves by 4, so bytes 5 to 7
        // stay zero and eysDistRst lands at offset 8.
        indexTemp += 4;

        /* 清晰度 */
        BytesUtils.intToSendBuffer(buff, eysDistRst, indexTemp, 4);

        return buff;
    }

    static class FACE_SHD_TYPE {//人脸阴影类型
        final static int FACE_SHD_INFALID = 0x00; ///< 无效
        final static int FACE_SHD_NONE = 0x01; ///< 无阴影
        final static int FACE_SHD_SS_QZ = 0x02; ///< 少许阴影
        final static int FACE_SHD_GD_QZ = 0x03; ///< 浓重阴影
        final static int FACE_SHD_SERIOUS = 0x04; ///< 严重阴影
    }

}
