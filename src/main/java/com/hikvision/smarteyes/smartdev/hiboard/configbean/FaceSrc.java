/*
 * Holds the smart source selection and its enable flag, and sends them as a 4-byte type code
 * followed by the object's JSON text.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.google.gson.Gson;
import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 人脸源
 */
public class FaceSrc extends BaseParam {
    protected static String TAG = FaceSrc.class.getSimpleName();

    private int smartSrc = 1;
    private boolean enable = true;

    public int getSmartSrc() {
        return smartSrc;
    }

    public void setSmartSrc(int smartSrc) {
        this.smartSrc = smartSrc;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "FaceSrc{" +
                "smartSrc=" + smartSrc +
                ", enable=" + enable +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // Both instance fields are serialized, but not the static TAG; defaults give
        // {"smartSrc":1,"enable":true}, 28 characters, so len is 32.
        String trans = new Gson().toJson(this);
        int len = 4 + trans.length();
        byte[] buff = new byte[len];

        /* 人脸源参数类型 */
        int indexTemp = 0;
        BytesUtils.intToSendBuffer(buff, DevCons.SET_SMART_BOARD_SRC, indexTemp, 4);
        // The JSON starts at offset 4 and runs to the end of the buffer.
        indexTemp += 4;

        /* 人脸源选择  根据该值选择支持智能组件 */
        BytesUtils.stringToSendBuffer(buff, trans, indexTemp);

        return buff;
    }
}
