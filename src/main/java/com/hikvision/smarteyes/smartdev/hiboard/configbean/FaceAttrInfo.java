/*
 * Holds the face-attribute switch and flush time, and packs them for the device as a 4-byte type
 * code followed by the object's JSON text.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.google.gson.Gson;
import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * Description: 面部属性参数
 */
public class FaceAttrInfo extends BaseParam {
    protected static String TAG = FaceAttrInfo.class.getSimpleName();

    private boolean enable = true;
    private int flushTime = 5;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getFlushTime() {
        return flushTime;
    }

    public void setFlushTime(int flushTime) {
        this.flushTime = flushTime;
    }

    @Override
    public String toString() {
        return "FaceAttrInfo{" +
                "enable=" + enable +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // Gson serializes instance fields only, so the static TAG is left out; with defaults the
        // text has 29 characters ({"enable":true,"flushTime":5}), making a 33-byte buffer.
        String json = new Gson().toJson(this);
        byte[] buff = new byte[json.length() + 4];
        int indexTemp = 0;
        BytesUtils.intToSendBuffer(buff, DevCons.SET_FACE_ATTR_DECT_SWITCH, indexTemp, 4);
        // The JSON fills the rest of the buffer, starting right after the type code at offset 4.
        indexTemp += 4;

        BytesUtils.stringToSendBuffer(buff, json, indexTemp);
        return buff;
    }
}
