/*
 * Holds the face detection mode and packs it into an 8-byte message: the SET_FACE_MODE type code
 * followed by the mode, one of the FACE_MODE values.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 人脸检测模式
 */
public class FaceMode extends BaseParam {
    protected static String TAG = FaceMode.class.getSimpleName();

    /**
     * Starts at 0, FACE_MODE_INVALID, until set.
     */
    private int faceMode;

    public int getFaceMode() {
        return faceMode;
    }

    public void setFaceMode(int faceMode) {
        this.faceMode = faceMode;
    }

    @Override
    public String toString() {
        return "FaceMode{" +
                "faceMode=" + faceMode +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // The two 4-byte words fill the buffer exactly, with the mode at offset 4.
        byte[] buff = new byte[8];
        int indexTemp = 0;
        /* 人脸检测模式参数类型 */
        BytesUtils.intToSendBuffer(buff, DevCons.SET_FACE_MODE, indexTemp, 4);
        indexTemp += 4;

        /* 检测模式 */
        BytesUtils.intToSendBuffer(buff, faceMode, indexTemp, 4);

        return buff;
    }

    /**
     * Here model is 1 and detect is 2, while FACE_CAP_MODE uses 4 and 1, so the two sets of codes
     * are not interchangeable.
     */
    public static class FACE_MODE {
        public static final int FACE_MODE_INVALID = 0x00; ///< 无效
        public static final int FACE_MODE_MODEL = 0x01; ///< 建模
        public static final int FACE_MODE_DETECT = 0x02; ///< 检测
    }
}
