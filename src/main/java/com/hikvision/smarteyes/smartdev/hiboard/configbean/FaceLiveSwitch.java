/*
 * Holds the liveness-check switch and threshold, and packs them into a 12-byte message: type code,
 * the switch as 1 or 0, then the threshold as a 4-byte float.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 人脸活检开关和阈值
 */
public class FaceLiveSwitch extends BaseParam {
    protected static String TAG = FaceLiveSwitch.class.getSimpleName();

    private boolean isOpen = false; // 是否开启
    /**
     * The liveness threshold, sent after the on/off flag. The
     * default is 0.5.
     */
    private float liveThreshold = 0.5f;

    public float getLiveThreshold() {
        return liveThreshold;
    }

    public void setLiveThreshold(float liveThreshold) {
        this.liveThreshold = liveThreshold;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public String toString() {
        return "FaceLiveSwitch{" +
                "isOpen=" + isOpen +
                ", liveThreshold=" + liveThreshold +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // Three 4-byte fields fill the 12 bytes exactly, so adding a field means enlarging this
        // array and advancing indexTemp to match.
        byte[] buff = new byte[12];
        int indexTemp = 0;
        /* 活检参数类型 */
        BytesUtils.intToSendBuffer(buff, DevCons.SET_FACE_LIVE_SWITCH, indexTemp, 4);
        indexTemp += 4;

        /* 活检开关 */
        BytesUtils.intToSendBuffer(buff, isOpen ? 1 : 0, indexTemp, 4);
        // The offset is now 8, where the threshold goes; unlike FaceSimilar's similarity, the
        // value is sent as stored, with no scaling.
        indexTemp += 4;

        /* 活检阈值 */
        BytesUtils.floatToSendBuffer(buff, liveThreshold, indexTemp, 4);

        return buff;
    }

}
