/*
 * Holds face identification settings and packs them into a 16-byte message of four 4-byte fields:
 * type code, identify mode, maximum number of matches, and similarity as a float. The similarity
 * is kept as a percentage here and scaled to a fraction only when the buffer is built.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 人脸相似度
 */
public class FaceSimilar extends BaseParam {
    protected static String TAG = FaceSimilar.class.getSimpleName();

    /**
     * Default 3 is FACE_IDENTIFY_MODE_FRONT_SIM.
     */
    private int faceIdentifyMode = 3;
    private int maxIdenNum = 10;
    /**
     * Percentage: the default 90.0 is sent as 0.9.
     */
    private float sim = 90.0f;

    public int getFaceIdentifyMode() {
        return faceIdentifyMode;
    }

    public void setFaceIdentifyMode(int faceIdentifyMode) {
        this.faceIdentifyMode = faceIdentifyMode;
    }

    public int getMaxIdenNum() {
        return maxIdenNum;
    }

    public void setMaxIdenNum(int maxIdenNum) {
        this.maxIdenNum = maxIdenNum;
    }

    public float getSim() {
        return sim;
    }

    public void setSim(float sim) {
        this.sim = sim;
    }

    @Override
    public String toString() {
        return "FaceSimilar{" +
                "faceIdentifyMode=" + faceIdentifyMode +
                ", maxIdenNum=" + maxIdenNum +
                ", sim=" + sim +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        byte[] buff = new byte[16];
        int indexTemp = 0;
        /* 人脸相似度参数类型 */
        BytesUtils.intToSendBuffer(buff, DevCons.SET_FACE_SIMILAR, indexTemp, 4);
        indexTemp += 4;

        /* 人脸识别模式 */
        BytesUtils.intToSendBuffer(buff, faceIdentifyMode, indexTemp, 4);
        indexTemp += 4;

        /* 最大识别人数 */
        BytesUtils.intToSendBuffer(buff, maxIdenNum, indexTemp, 4);
        // The similarity goes at offset 12 as a float after dividing by 100; for example, 85.5
        // becomes 0.855.
        indexTemp += 4;

        /* 相似度 */
        BytesUtils.floatToSendBuffer(buff, sim / 100.0f, indexTemp, 4);

        return buff;
    }

    static class FACE_IDENTIFY_MODE {
        final static int FACE_IDENTIFY_MODE_INVALID = 0; ///< 无效
        final static int FACE_IDENTIFY_MODE_THRESHOLD = 1; ///< 接阈值方式进行识别
        final static int FACE_IDENTIFY_MODE_MAX_SIM = 2; ///< 按最大相似度方式进行识别
        final static int FACE_IDENTIFY_MODE_FRONT_SIM = 3; ///< 按最前相似度方式进行识别
    }
}
