/*
 * Holds the face working mode for the board and turns it into an 8-byte set-mode command through
 * createCfgBuff; the nested FACE_MODE constants list the values this class defines.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.configbean.BaseParam;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 功 能：人脸识别模式
 */
public class FaceMode extends BaseParam {

    protected static String TAG = "FaceMode";

    /**
     * Starts at 0, which equals FACE_MODE_INVALID, until setFaceMode is called.
     */
    private int faceMode; // 指定人脸工作模式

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
        // Bytes 0 to 3 hold the SET_FACE_MODE command code and bytes 4 to 7 hold the mode value;
        // BytesUtils writes each as a 4-byte integer.
        byte[] data = new byte[8];

        BytesUtils.intToSendBuffer(data, DevCons.SET_FACE_MODE, 0, 4);
        BytesUtils.intToSendBuffer(data, faceMode, 4, 4);
        return data;

    }

    public static class FACE_MODE{
        public static final int FACE_MODE_INVALID = 0;  // invalid face mode
        public static final int FACE_MODE_MODEL = 1;    // model face mode, 模型识别模式
        public static final int FACE_MODE_DETECT = 2;   // detect face mode, 人脸检测模式
    }

}
