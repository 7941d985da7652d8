/*
 * Packs one face image into the frame sent to the face recognition board. The frame holds a
 * 16-byte lead-in, the 80-byte picture header from FacePicHeader, a start marker, the image bytes
 * padded to a multiple of 4, and an end marker. The constructor derives the header's length,
 * padding and format from the image. createCfgBuff then writes each part at offsets that must
 * match the total that getAllSize computes.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import android.util.Log;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 功 能：人脸图像数据（大图、窄带）
 */
public class FacePicBean {

    protected static String TAG = "FacePicBean";

    private int dataTarget = 4; // 数据目标USER_DATA_DEV_ID_FACE_REC=4
    private int faceId; // 人脸BufferID
    private FacePicHeader facePicHeader;
    private byte[] picData; // 图片数据
    private String facePicPath = null;

    /**
     * picData must not be null; its length sets dataLen and padLen. Example: 1001 bytes gives 1001
     * % 4 = 1, so padLen is 3 and data plus padding takes 1004 bytes.
     */
    public FacePicBean(int faceId, int picWidth, int picHeight, byte[] picData) {
        this.faceId = faceId;
        facePicHeader = new FacePicHeader(faceId);
        facePicHeader.setPicWidth(picWidth);
        facePicHeader.setPicHeight(picHeight);
        this.picData = picData;
        facePicHeader.setDataLen(this.picData.length);
        int padLenLocal = this.picData.length % 4;
        facePicHeader.setPadLen((padLenLocal != 0) ? (4 - padLenLocal) : 0);// 图像数据长度不是4的倍数则需要填充
        facePicHeader.setPicFormat(DevCons.FACE_BUILD_FORMAT);// 图片格式
    }

    public int getDataTarget() {
        return dataTarget;
    }

    public void setDataTarget(int dataTarget) {
        this.dataTarget = dataTarget;
    }

    public int getFaceId() {
        return faceId;
    }

    /**
     * Example with 1001 image bytes: 16 + 80 + 4 + 1001 + 3 + 4 = 1108 bytes.
     */
    public int getAllSize() {
        // 窄带头 + 图片头 + 数据起始标志 + 图像数据 + 填充 + 结束标志
        int allSize = 4 + 4 + 4 + 4 + FacePicHeader.arraySize + 4 + facePicHeader.getDataLen()
                + facePicHeader.getPadLen() + 4;
        return allSize;
    }

    /**
     * A null name is ignored and the header keeps its current name. Longer names are cut to their
     * first 32 characters before they are passed to the header.
     */
    public void setFaceName(String faceName) {
        if (null == faceName) {
            return;
        }
        int len = (faceName.length() <= 32) ? faceName.length()
                : 32;
        facePicHeader.setFaceName(faceName.substring(0, len));
    }


    /**
     * 生成下发给人脸识别板的图片数据：窄带头、图片头、图像数据及结束标志
     *
     * @return 待发送的数据
     */
    public byte[] createCfgBuff() {

        Log.i(TAG, TAG + " createCfgBuff");
        byte[] data = new byte[getAllSize()];
        // 窄带开始
        BytesUtils.intToSendBuffer(data, DevCons.PICTURE_MAGIC, 0, 4);    // 4 窄带数据头
        // Bytes 12 to 15 of the lead-in are never written, so they stay zero.
        BytesUtils.intToSendBuffer(data, 0, 4, 4);      // 4
        BytesUtils.intToSendBuffer(data, dataTarget, 8, 4); // 4 窄带数据子Id（数据发到哪个模块）

        // 图片header
        byte[] tmpBuff = facePicHeader.createCfgBuff();
        System.arraycopy(tmpBuff, 0, data, 4 + 4 + 4 + 4, tmpBuff.length);
        // 数据体开始
        int tmpHeadLen = 4 + 4 + 4 + 4 + FacePicHeader.arraySize;
        BytesUtils.intToSendBuffer(data, DevCons.JPG_PICTURE_START,
                tmpHeadLen, 4);
        // The padding bytes between the image data and the end marker are never written, so they
        // stay zero. Example with 1001 bytes: the start marker is at 96, the image at 100 and the
        // end marker at 100 + 1004 = 1104, which fills the 1108-byte array exactly.
        int dataLenAndPadLen = facePicHeader.getDataLen() + facePicHeader.getPadLen();
        // 图像数据紧跟在数据起始标志之后
        System.arraycopy(picData, 0, data, (tmpHeadLen + 4), picData.length);
        // 数据体结束标志，位于图像数据和填充之后
        BytesUtils.intToSendBuffer(data, DevCons.JPG_PICTURE_END, tmpHeadLen + 4 + dataLenAndPadLen, 4);
        return data;
    }
}
