/*
 * Decodes an anti-spoofing result for one face from a 16-byte record. It reads dataIdx, faceId, a
 * liveness flag and timeStamp, each a 4-byte int, in that order from the given offset. The result
 * is tagged with DevCons.FACE_UPLOAD_DEFEND_FAKE_INFO as its dataType.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 防伪数据
 */

public class FaceDefendFake extends BaseSmartInfo {
    private int dataIdx;//int	结构唯一标记。

    private int faceId;// int 人脸ID唯一标记。

    private boolean bTrue;//bool true为真人，false为假人。

    private int timeStamp;//int	时间戳。

    /*
     * Parses the anti-spoofing result from the buffer, starting at the given offset.
     */
    public static FaceDefendFake createFormBuf(byte[] bytes, int offset) {

        FaceDefendFake defendFake = new FaceDefendFake();
        defendFake.dataType = DevCons.FACE_UPLOAD_DEFEND_FAKE_INFO;

        int index = offset;

        defendFake.dataIdx = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        defendFake.faceId = BytesUtils.recvBufToInt2(bytes, index, 4);
        index += 4;
        // Only a raw value of exactly 1 counts as a real person; 0, 2 or any other value gives
        // false.
        defendFake.bTrue = BytesUtils.recvBufToInt2(bytes, index, 4) == 1? true:false;
        index += 4;
        defendFake.timeStamp = BytesUtils.recvBufToInt2(bytes, index, 4);

        return defendFake;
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

    public boolean isbTrue() {
        return bTrue;
    }

    public void setbTrue(boolean bTrue) {
        this.bTrue = bTrue;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString()
    {
        // Prepends the base class text; timeStamp is not printed.
        return "FaceDefendFake[("+ super.toString() +
                ")dataIdx = " + dataIdx + ",faceId = "+ faceId +",bTrue = " + bTrue +
                ",]";
    }
}
