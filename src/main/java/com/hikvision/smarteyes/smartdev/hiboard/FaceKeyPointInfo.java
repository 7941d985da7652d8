/*
 * Decodes one face key-point record from the board into five landmark points plus an index, a face
 * buffer id and a timestamp. createFormBuf builds each instance: it stamps the key-point data
 * type, reads three 4-byte integers and then ten 4-byte floats in a fixed order, and moves a local
 * offset forward by 4 after each field. The record spans 52 bytes from the start offset. The
 * getters return the same PointF objects the parser filled, so changes made through them change
 * this object.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import android.graphics.PointF;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 功 能：人脸识别关键点信息
 *
 * @see BaseSmartInfo
 */
public class FaceKeyPointInfo extends BaseSmartInfo {

    private static final int MAX_FACE_VCA_RECT_NUM = 100;

    private int dataIdx; // 序号,小板送上来时候是序号
    private int faceId; // 人脸bufferID
    private int timeStamp; // 时间戳
    private PointF leftEye; // 左眼
    private PointF rightEye; // 右眼
    private PointF noseTip; // 鼻子
    private PointF leftMouth; // 左嘴角
    private PointF rightMouth; // 右嘴角

    /**
     * The offset must point at the record start, with at least 52 bytes left in buf. The offset
     * parameter is a local copy, so the caller's position does not move and must be advanced by 52
     * separately to reach any later data. Example: with offset 100, dataIdx is read at 100, faceId
     * at 104, timeStamp at 108 and the first float at 112.
     */
    public static FaceKeyPointInfo createFormBuf(byte[] buf, int offset) {
        FaceKeyPointInfo faceKeyPointInfo = new FaceKeyPointInfo();
        // dataType is a field inherited from BaseSmartInfo; each BaseSmartInfo parser in this
        // package sets it to its own DevCons upload constant.
        faceKeyPointInfo.dataType = DevCons.FACE_UPLOAD_KEY_POINT;

        faceKeyPointInfo.setDataIdx(BytesUtils.recvBufToInt2(buf, offset, 4));
        offset += 4;
        faceKeyPointInfo.setFaceId(BytesUtils.recvBufToInt2(buf, offset, 4));
        offset += 4;
        faceKeyPointInfo.setTimeStamp(BytesUtils.recvBufToInt2(buf, offset, 4));
        offset += 4;

        // The points start as null, so they must be created here before x and y are assigned
        // below; otherwise the getters would return null.
        faceKeyPointInfo.setLeftEye(new PointF());
        faceKeyPointInfo.setRightEye(new PointF());
        faceKeyPointInfo.setNoseTip(new PointF());
        faceKeyPointInfo.setLeftMouth(new PointF());
        faceKeyPointInfo.setRightMouth(new PointF());
        // Each point is read as x then y, in the order left eye, right eye, nose tip, left mouth
        // corner, right mouth corner. Changing the order of these reads would swap landmarks and
        // raise no error.
        faceKeyPointInfo.getLeftEye().x = BytesUtils.recvBufToFloat(buf, offset, 4);
        offset += 4;
        faceKeyPointInfo.getLeftEye().y = BytesUtils.recvBufToFloat(buf, offset, 4);
        offset += 4;
        faceKeyPointInfo.getRightEye().x = BytesUtils.recvBufToFloat(buf, offset, 4);
        offset += 4;
        faceKeyPointInfo.getRightEye().y = BytesUtils.recvBufToFloat(buf, offset, 4);
        offset += 4;
        faceKeyPointInfo.getNoseTip().x = BytesUtils.recvBufToFloat(buf, offset, 4);
        offset += 4;
        faceKeyPointInfo.getNoseTip().y = BytesUtils.recvBufToFloat(buf, offset, 4);
        offset += 4;
        faceKeyPointInfo.getLeftMouth().x = BytesUtils.recvBufToFloat(buf, offset, 4);
        offset += 4;
        faceKeyPointInfo.getLeftMouth().y = BytesUtils.recvBufToFloat(buf, offset, 4);
        offset += 4;
        faceKeyPointInfo.getRightMouth().x = BytesUtils.recvBufToFloat(buf, offset, 4);
        offset += 4;
        // This last float ends 52 bytes after the original start. No increment follows because the
        // local offset is not used again.
        faceKeyPointInfo.getRightMouth().y = BytesUtils.recvBufToFloat(buf, offset, 4);
        return faceKeyPointInfo;
    }

    public int getDataIdx() {
        return dataIdx;
    }

    public void setDataIdx(int dataIdx) {
        this.dataIdx = dataIdx;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public PointF getLeftEye() {
        return leftEye;
    }

    public void setLeftEye(PointF leftEye) {
        this.leftEye = leftEye;
    }

    public PointF getRightEye() {
        return rightEye;
    }

    public void setRightEye(PointF rightEye) {
        this.rightEye = rightEye;
    }

    public PointF getNoseTip() {
        return noseTip;
    }

    public void setNoseTip(PointF noseTip) {
        this.noseTip = noseTip;
    }

    public PointF getLeftMouth() {
        return leftMouth;
    }

    public void setLeftMouth(PointF leftMouth) {
        this.leftMouth = leftMouth;
    }

    public PointF getRightMouth() {
        return rightMouth;
    }

    public void setRightMouth(PointF rightMouth) {
        this.rightMouth = rightMouth;
    }

    @Override
    public String toString() {
        return "FaceKeyPointInfo{" +
                super.toString() +
                "dataIdx=" + dataIdx +
                ", faceId=" + faceId +
                ", timeStamp=" + timeStamp +
                ", leftEye=" + leftEye +
                ", rightEye=" + rightEye +
                ", noseTip=" + noseTip +
                ", leftMouth=" + leftMouth +
                ", rightMouth=" + rightMouth +
                '}';
    }
}
