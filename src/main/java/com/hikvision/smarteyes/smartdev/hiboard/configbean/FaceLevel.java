/*
 * Holds the face precision level and packs it into an 8-byte message: the type word 1 followed by
 * the level, one of the FACE_LEVEL values.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 人脸精度
 */
public class FaceLevel extends BaseParam {
    protected static String TAG = FaceLevel.class.getSimpleName();

    /**
     * Starts at 0, which FACE_LEVEL names invalid, until setFaceLevel is called.
     */
    private int faceLevel;

    public int getFaceLevel() {
        return faceLevel;
    }

    public void setFaceLevel(int faceLevel) {
        this.faceLevel = faceLevel;
    }

    @Override
    public String toString() {
        return "FaceLevel{" +
                "faceLevel=" + faceLevel +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // Two 4-byte words fill the buffer exactly: bytes 0 to 3 hold the type and bytes 4 to 7
        // the level.
        byte[] buff = new byte[8];
        int indexTemp = 0;
        /* 精度参数类型 */
        BytesUtils.intToSendBuffer(buff, 1, indexTemp, 4);
        indexTemp += 4;

        /* 精度模式 */
        BytesUtils.intToSendBuffer(buff, faceLevel, indexTemp, 4);

        return buff;
    }

    public static class FACE_LEVEL {
        public static final int FACE_LEVEL_INVALID = 0x00; ///< 无效
        public static final int FACE_LEVEL_HIGH = 0x01; ///< 高
        public static final int FACE_LEVEL_LOW = 0x02; ///< 低
    }
}
