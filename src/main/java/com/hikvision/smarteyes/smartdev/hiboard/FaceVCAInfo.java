/*
 * Parses a face analysis record that carries face rectangles and one attribute block. A 16-byte
 * header gives the face count, two presence flags and a timestamp. The attributes are read from a
 * fixed distance past the header, and the position records are read directly after the header.
 * Both parts are parsed whatever the flags say, but toString prints each part only when its flag
 * is set.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 功 能：人脸信息
 * 详 细：包括人脸坐标信息和人脸属性信息
 *
 * @see BaseSmartInfo
 */
public class FaceVCAInfo extends BaseSmartInfo {

    private static final int MAX_FACE_VCA_RECT_NUM = 100;

    private int num; // 这里告诉应用层人脸个数
    private boolean bPosition; // 是否包含人脸坐标信息 0/1
    private boolean bAttr; // 是否包含人脸属性信息 0/1
    // 每个图片所有的人脸信息
    private DspPositionInfo[] positionInfos;
    private FaceAttributes attributes; // 这里只会有一个
    private int timeStamp; //时间戳

    public static FaceVCAInfo createFormBuf(byte[] buf, int offset) {
        FaceVCAInfo faceVCAInfo = new FaceVCAInfo();
        faceVCAInfo.dataType = DevCons.FACE_UPLOAD_VCA_INFO;
        // The count is capped at 100. Negative values pass through unchanged and make the position
        // loop read nothing.
        faceVCAInfo.num = Math.min(BytesUtils.recvBufToInt2(buf, offset, 4), MAX_FACE_VCA_RECT_NUM);
        offset += 4;
        // Only the exact value 1 counts as true; 0 or any other value gives false.
        faceVCAInfo.bPosition = BytesUtils.recvBufToInt2(buf, offset, 4) == 1;
        offset += 4;
        faceVCAInfo.bAttr = BytesUtils.recvBufToInt2(buf, offset, 4) == 1;
        offset += 4;
        faceVCAInfo.timeStamp = BytesUtils.recvBufToInt2(buf, offset, 4);
        offset += 4;
        // 人脸属性位于全部坐标信息之后
        faceVCAInfo.attributes = FaceAttributes.createFormBuf(buf, offset + 2400);
        // All 100 slots are created, but only indexes below num are filled; the rest stay null.
        faceVCAInfo.positionInfos = new DspPositionInfo[MAX_FACE_VCA_RECT_NUM];
        for (int i = 0; i < faceVCAInfo.num; i++) {
            faceVCAInfo.positionInfos[i] = DspPositionInfo.createFormBuf(buf, offset);
            offset += DspPositionInfo.arraySize;
        }
        return faceVCAInfo;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isbPosition() {
        return bPosition;
    }

    public void setbPosition(boolean bPosition) {
        this.bPosition = bPosition;
    }

    public boolean isbAttr() {
        return bAttr;
    }

    public void setbAttr(boolean bAttr) {
        this.bAttr = bAttr;
    }

    public DspPositionInfo[] getPositionInfos() {
        return positionInfos;
    }

    public void setPositionInfos(DspPositionInfo[] positionInfos) {
        this.positionInfos = positionInfos;
    }

    public FaceAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(FaceAttributes attributes) {
        this.attributes = attributes;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder(1024);
        // The loop stops at num, not at the array length, so the null slots are never printed.
        if (bPosition) {
            for (int k = 0; k < num; k++) {
                info.append(positionInfos[k]);
            }
        }
        if (bAttr) {
            info.append(attributes);
        }
        return "FaceVCAInfo[(" + super.toString() + ")" +
                "num = " + num + "," +
                "bPosition = " + bPosition + "," +
                "bAttr = " + bAttr + "," +
                "timeStamp = " + timeStamp + "," +
                "info = " + info.toString() + "," +
                "]";
    }
}
