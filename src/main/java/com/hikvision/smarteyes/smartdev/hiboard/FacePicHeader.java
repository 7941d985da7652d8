/*
 * Describes a face image as a fixed 80-byte header: a constant marker, face id, data length,
 * padding length, width, height, format, status and a name. createCfgBuff writes this layout and
 * createFormBuf reads it back, so the offsets in the two methods must stay in step. The numeric
 * fields start at -1 until they are set, except format, which starts at 8, and status, which
 * starts at 1.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

public class FacePicHeader {

    /**
     * Fixed header length in bytes. FacePicBean reserves exactly this many bytes for the header
     * and uses this value to find where the start marker goes.
     */
    public static final int arraySize = 80;
    private int faceId = -1;
    /**
     * 图像的真实数据长度
     */
    private int dataLen = -1;
    /**
     * 填充数据长度
     */
    private int padLen = -1;
    /**
     * 图片宽度
     */
    private int picWidth = -1;
    /**
     * 图片高度
     */
    private int picHeight = -1;
    /**
     * 图片格式
     */
    private int picFormat = 8;
    /**
     * 人脸状态
     */
    private int faceStatus = 1;
    /**
     * 人脸名称
     */
    private String faceName = null;

    public FacePicHeader(int faceId) {
        this.faceId = faceId;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public int getPadLen() {
        return padLen;
    }

    public void setPadLen(int padLen) {
        this.padLen = padLen;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public int getPicFormat() {
        return picFormat;
    }

    public void setPicFormat(int picFormat) {
        this.picFormat = picFormat;
    }

    public int getFaceStatus() {
        return faceStatus;
    }

    public void setFaceStatus(int faceStatus) {
        this.faceStatus = faceStatus;
    }

    public String getFaceName() {
        return faceName;
    }

    /**
     * A null name leaves the current name unchanged. Longer names are cut to 32 characters so they
     * fit the name slot.
     */
    public void setFaceName(String faceName) {
        if (null == faceName) {
            return;
        }
        int len = (faceName.length() <= 32)
                ? faceName.length()
                : 32;
        this.faceName = faceName.substring(0, len);
    }

    public byte[] createCfgBuff() {
        // The new array is all zeros, so any byte not written below stays zero. This includes
        // bytes 13 to 15, which follow the one-byte padding length.
        byte[] buff = new byte[arraySize];
        BytesUtils.intToSendBuffer(buff, DevCons.FACE_PICTURE_MAGIC, 0 /** 4 **/, 4);
        BytesUtils.intToSendBuffer(buff, faceId, 4 /** 4 **/, 4);
        BytesUtils.intToSendBuffer(buff, dataLen, 8 /** 8 **/, 4);

        // padLen is written as one byte. That is enough for the range 0 to 3 that FacePicBean
        // computes, and the reader also takes only this one byte.
        BytesUtils.intToSendBuffer(buff, padLen, 12 /** 12 **/, 1);
        BytesUtils.intToSendBuffer(buff, picWidth, 16 /** 16 **/, 4);
        BytesUtils.intToSendBuffer(buff, picHeight, 20 /** 20 **/, 4);
        BytesUtils.intToSendBuffer(buff, picFormat, 24 /** 24 **/, 4);
        BytesUtils.intToSendBuffer(buff, faceStatus, 28 /** 28 **/, 4);

        // The name is written last, starting at byte 32, and createFormBuf reads 32 bytes back
        // from this position. faceName is still null here if setFaceName was never given a value.
        BytesUtils.stringToSendBuffer(buff, faceName, 32 /** 32 **/);
        return buff;
    }

    @Override
    public String toString() {
        return "FacePicHeader[" +
                "FACE_PICTURE_MAGIC = 305419896," +
                "faceId = " + faceId + "," +
                "dataLen = " + dataLen + "," +
                "padLen = " + padLen + "," +
                "picWidth = " + picWidth + "," +
                "picHeight = " + picHeight + "," +
                "picFormat = " + picFormat + "," +
                "faceStatus = " + faceStatus + "," +
                "faceName = " + faceName + "," +
                "]";
    }

    /**
     * Reads the layout createCfgBuff writes, starting at offset. The first 4 bytes are skipped without
     * checking the constant, and nothing past byte 64 of the header is read.
     */
    public static FacePicHeader createFormBuf(byte[] buf, int offset) {
        // The id passed to the constructor here is replaced below by the face id parsed from the
        // buffer.
        FacePicHeader facePicHeader = new FacePicHeader(0);
        offset = offset + 4;
        facePicHeader.setFaceId(BytesUtils.recvBufToInt2(buf, offset, 4));// 人脸编号
        offset = offset + 4;
        facePicHeader.setDataLen(BytesUtils.recvBufToInt2(buf, offset, 4));// 数据图像长度
        offset = offset + 4;
        // Only one byte is read for the padding length, but the offset still moves forward by 4 to
        // stay in line with the writer's layout.
        facePicHeader.setPadLen(BytesUtils.oneByteToInt(buf[offset]));// 图像填充长度
        offset = offset + 4;
        facePicHeader.setPicWidth(BytesUtils.recvBufToInt2(buf, offset, 4));// 图像宽度
        offset = offset + 4;
        facePicHeader.setPicHeight(BytesUtils.recvBufToInt2(buf, offset, 4));// 图像高度
        offset = offset + 4;
        facePicHeader.setPicFormat(BytesUtils.recvBufToInt2(buf, offset, 4));// 图像格式
        offset = offset + 4;
        facePicHeader.setFaceStatus(BytesUtils.recvBufToInt2(buf, offset, 4));// 人脸状态
        offset = offset + 4;
        // The name is assigned directly rather than through setFaceName, so the 32-character cut
        // is not applied; the value is whatever recvBufToString returns for those 32 bytes.
        facePicHeader.faceName = BytesUtils.recvBufToString(buf, offset, 32);// 32个字节
        return facePicHeader;
    }
}
