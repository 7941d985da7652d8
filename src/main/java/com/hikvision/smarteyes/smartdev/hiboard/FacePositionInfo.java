/*
 * Parses a face position record: an 8-byte header holding the face count and a timestamp, followed
 * by that many DspPositionInfo records placed one after another. The count is capped at 100. The
 * position array always has 100 slots, and only the first num slots are filled.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

import java.util.Arrays;

/**
 * 功 能：人脸坐标信息
 * 详 细：包括人脸在识别的图像中所处位置的坐标信息
 *
 * @see BaseSmartInfo
 */
public class FacePositionInfo extends BaseSmartInfo {


    private static final int MAX_FACE_VCA_RECT_NUM = 100;

    private int num; // 这里只用于快速提取
    // 每个图片所有的人脸信息
    private DspPositionInfo[] positionInfos;
    private int timeStamp; //时间戳

    public static FacePositionInfo createFormBuf(byte[] buf, int offset) {
        FacePositionInfo faceSmartPositionInfo = new FacePositionInfo();
        faceSmartPositionInfo.dataType = DevCons.FACE_UPLOAD_POSITION;
        // Math.min caps the count at 100 but lets negative values through, and a negative count
        // makes the loop below read nothing. Example: a count of 250 becomes 100.
        faceSmartPositionInfo.setNum(Math.min(BytesUtils.recvBufToInt2(buf, offset, 4), MAX_FACE_VCA_RECT_NUM));
        offset += 4;
        faceSmartPositionInfo.setTimeStamp(BytesUtils.recvBufToInt2(buf, offset, 4));
        offset += 4;

        // Slots from index num onward stay null, so callers must loop up to getNum rather than the
        // array length. toString prints these null slots as well.
        faceSmartPositionInfo.positionInfos = new DspPositionInfo[MAX_FACE_VCA_RECT_NUM];
        for (int i = 0; i < faceSmartPositionInfo.num; i++) {
            faceSmartPositionInfo.positionInfos[i] = DspPositionInfo.createFormBuf(buf, offset);
            // Each record takes DspPositionInfo.arraySize bytes, so record i starts at the
            // original offset + 8 + i times that size.
            offset += DspPositionInfo.arraySize;
        }
        return faceSmartPositionInfo;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public DspPositionInfo[] getPositionInfos() {
        return positionInfos;
    }

    public void setPositionInfos(DspPositionInfo[] positionInfos) {
        this.positionInfos = positionInfos;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "FacePositionInfo{" +
                super.toString() +
                "num=" + num +
                ", timeStamp=" + timeStamp +
                ", positionInfos=" + Arrays.toString(positionInfos) +
                '}';
    }
}
