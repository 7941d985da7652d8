/*
 * Holds the face-modeling switch and the attribute-analysis score threshold, and packs them into a
 * fixed 16-byte message: type code, the switch as 1 or 0, then the score.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 人脸建模参数开关
 */
public class FaceBuildSwitch extends BaseParam {
    protected static String TAG = FaceBuildSwitch.class.getSimpleName();

    private boolean faceBuildSwitch;
    private int faceScore = 20; // VCA_FACE_DETECT_SCORE 输入人脸属性分析分数阈值

    public boolean isFaceBuildSwitch() {
        return faceBuildSwitch;
    }

    public void setFaceBuildSwitch(boolean faceBuildSwitch) {
        this.faceBuildSwitch = faceBuildSwitch;
    }

    public int getFaceScore() {
        return faceScore;
    }

    public void setFaceScore(int faceScore) {
        this.faceScore = faceScore;
    }

    @Override
    public String toString() {
        return "FaceBuildSwitch{" +
                "faceBuildSwitch=" + faceBuildSwitch +
                ", faceScore=" + faceScore +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // Only 9 bytes are written (two 4-byte words and one score byte), so bytes 9 to 15 keep
        // their zero initial value.
        byte[] buff = new byte[16];
        int indexTemp = 0;
        /* 建模参数类型 */
        BytesUtils.intToSendBuffer(buff, DevCons.SET_FACE_BUILD_SWITCH, indexTemp, 4);
        indexTemp += 4;

        /* 建模开关 */
        BytesUtils.intToSendBuffer(buff, faceBuildSwitch ? 1 : 0, indexTemp, 4);
        // The score is written with width 1 at offset 8; the default of 20 fits in that single
        // byte.
        indexTemp += 4;

        /* 输入人脸属性分析分数阈值 */
        BytesUtils.intToSendBuffer(buff, faceScore, indexTemp, 1);

        return buff;
    }

}
