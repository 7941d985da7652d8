/*
 * Decodes a face identification result: a count and a timeStamp, then a block of up to 30
 * FaceIdentifyInfo entries, then a trailing faceId. The entry block has a fixed size of 30 × 12
 * bytes whatever num is, so faceId always sits at offset + 368. The result is tagged with
 * DevCons.FACE_UPLOAD_IDENTIFY_INFO.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

public class FaceIdentifyResult extends BaseSmartInfo {
    private static final int MAX_FACE_IDENTIFT_NUM = 30;

    private int num;//int	人脸个数。
    private int timeStamp;//int	时间戳。
    private FaceIdentifyInfo[] infos;
    private int faceId;//人脸ID

    public static FaceIdentifyResult createFormBuf(byte[] bytes, int offset) {

        FaceIdentifyResult facedentify = new FaceIdentifyResult();
        facedentify.dataType = DevCons.FACE_UPLOAD_IDENTIFY_INFO;

        int index = offset;
        facedentify.num = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        facedentify.timeStamp = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;

        // Always 30 slots, of which only the first num are filled and the rest stay null. num must
        // lie within 0..30, since a larger count would index past the array; a negative count
        // fills nothing.
        facedentify.infos = new FaceIdentifyInfo[MAX_FACE_IDENTIFT_NUM];
        for (int i = 0; i < facedentify.num; i++) {
            facedentify.infos[i] = FaceIdentifyInfo.createFormBuf(bytes, index);
            index += FaceIdentifyInfo.arraySize;
        }
        // the face id follows the fixed-size block of identify infos
        if(bytes.length > offset + 8 + FaceIdentifyInfo.arraySize * MAX_FACE_IDENTIFT_NUM){
            // Read only when the buffer reaches beyond offset + 368. For example, at offset 0 a
            // buffer of exactly 368 bytes leaves faceId at 0.
            facedentify.faceId = BytesUtils.recvBufToInt2(bytes, offset + 8 + FaceIdentifyInfo.arraySize * MAX_FACE_IDENTIFT_NUM, 4);
        }

        return facedentify;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public FaceIdentifyInfo[] getInfos() {
        return infos;
    }

    public void setInfos(FaceIdentifyInfo[] infos) {
        this.infos = infos;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        // Stops at num, so the null slots after it are never printed.
        for (int i = 0 ; i < num ; i++){
            sb.append(infos[i]);
        }
        return "FaceIdentifyResult[("+ super.toString() +
                ")num = " + num + ",faceId = "+ faceId +",infos = " + sb.toString() +
                ",]";    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }
}
