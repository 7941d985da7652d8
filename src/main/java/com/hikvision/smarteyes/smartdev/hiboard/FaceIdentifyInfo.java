/*
 * One 12-byte match entry inside an identify result. createFormBuf reads dataIdx and modelIdx as
 * 4-byte ints and the similarity as a 4-byte float. The two uuid strings are not in the buffer and
 * are filled only through the setters.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

public class FaceIdentifyInfo {
    /**
     * FaceIdentifyResult uses this as the stride between entries, so it must equal the bytes
     * createFormBuf reads: 4 + 4 + 4.
     */
    public static final int arraySize = 12;
    private int dataIdx;//int	结构ID唯一标记符。
    private int modelIdx;//int 模型ID号。
    private float sim;//float	相似度。

    private String thirdUuid;
    private String faceUuid;

    /**
     * Sets no dataType, because this class is a plain element and not a BaseSmartInfo.
     */
    public static FaceIdentifyInfo createFormBuf(byte[]bytes, int offset) {
        FaceIdentifyInfo smartInfoFaceIdentify = new FaceIdentifyInfo();

        int index = offset;
        smartInfoFaceIdentify.dataIdx = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        smartInfoFaceIdentify.modelIdx = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        smartInfoFaceIdentify.sim = BytesUtils.recvBufToFloat(bytes,index, 4);

        return smartInfoFaceIdentify;
    }

    public String getFaceUuid() {
        return faceUuid;
    }

    public void setFaceUuid(String faceUuid) {
        this.faceUuid = faceUuid;
    }

    public int getDataIdx() {
        return dataIdx;
    }

    public void setDataIdx(int dataIdx) {
        this.dataIdx = dataIdx;
    }

    public int getModelIdx() {
        return modelIdx;
    }

    public void setModelIdx(int modelIdx) {
        this.modelIdx = modelIdx;
    }

    public float getSim() {
        return sim;
    }

    public void setSim(float sim) {
        this.sim = sim;
    }

    public String getThirdUuid() {
        return thirdUuid;
    }

    public void setThirdUuid(String thirdUuid) {
        this.thirdUuid = thirdUuid;
    }

    @Override
    public String toString() {
        return "FaceIdentifyInfo[dataIdx = " + dataIdx
                + ",modelIdx = " + modelIdx + ",sim = " + sim + ",]";
    }
}
