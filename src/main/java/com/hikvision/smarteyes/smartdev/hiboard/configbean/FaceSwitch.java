/*
 * Holds three on/off switches for face information, face quality and identification results, and
 * packs them into a 16-byte message: the type code followed by each switch as a 4-byte 1 or 0.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 人脸信息开关
 */
public class FaceSwitch extends BaseParam {

    protected static String TAG = FaceSwitch.class.getSimpleName();

    /**
     * All three flags default to on, so a fresh instance sends 1 in every flag slot.
     */
    private boolean faceEnable = true;
    private boolean qualityEnable = true;
    private boolean identifyEnable = true;

    public boolean isQualityEnable() {
        return qualityEnable;
    }

    public void setQualityEnable(boolean qualityEnable) {
        this.qualityEnable = qualityEnable;
    }

    public boolean isIdentifyEnable() {
        return identifyEnable;
    }

    public void setIdentifyEnable(boolean identifyEnable) {
        this.identifyEnable = identifyEnable;
    }

    public boolean isFaceEnable() {
        return faceEnable;
    }

    public void setFaceEnable(boolean faceEnable) {
        this.faceEnable = faceEnable;
    }

    @Override
    public String toString() {
        return "FaceSwitch{" +
                "faceEnable=" + faceEnable +
                ", qualityEnable=" + qualityEnable +
                ", identifyEnable=" + identifyEnable +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // Four 4-byte words fill the 16 bytes: the type at offset 0, faceEnable at 4,
        // qualityEnable at 8 and identifyEnable at 12.
        byte[] buff = new byte[16];
        int indexTemp = 0;

        /* 人脸信息开关参数类型 */
        BytesUtils.intToSendBuffer(buff, DevCons.SET_FACE_FUNC_SWITCH, indexTemp, 4);
        indexTemp += 4;

        /* 人脸信息开关 */
        BytesUtils.intToSendBuffer(buff, faceEnable ? 1 : 0, indexTemp, 4);
        indexTemp += 4;

        /* 人脸质量开关 */
        BytesUtils.intToSendBuffer(buff, qualityEnable ? 1 : 0, indexTemp, 4);
        indexTemp += 4;

        /* 人脸识别结果开关 */
        BytesUtils.intToSendBuffer(buff, identifyEnable ? 1 : 0, indexTemp, 4);

        return buff;
    }


}
