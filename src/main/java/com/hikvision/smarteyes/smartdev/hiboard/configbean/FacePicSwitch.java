/*
 * Holds the base-image transfer switch and sends it as a 4-byte type code followed by the object's
 * JSON text.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.google.gson.Gson;
import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 底图传输开关
 */
public class FacePicSwitch extends BaseParam {
    /**
     * Logs from this class appear under the tag FaceSrc.
     */
    protected static String TAG = "FaceSrc";

    private boolean facePicSwitch = false;

    public boolean isFacePicSwitch() {
        return facePicSwitch;
    }

    public void setFacePicSwitch(boolean facePicSwitch) {
        this.facePicSwitch = facePicSwitch;
    }

    @Override
    public String toString() {
        return "FacePicSwitch{" +
                "facePicSwitch=" + facePicSwitch +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // Only the instance field is serialized, since TAG is static; false gives
        // {"facePicSwitch":false}, 23 characters, so len is 27.
        String trans = new Gson().toJson(this);
        int len = 4 + trans.length();
        byte[] buff = new byte[len];

        /* 底图开关参数类型 */
        int indexTemp = 0;
        BytesUtils.intToSendBuffer(buff, DevCons.SET_SMART_BOARD_PIC_SWITCH, indexTemp, 4);
        indexTemp += 4;

        /* 底图开关 */
        BytesUtils.stringToSendBuffer(buff, trans, indexTemp);

        return buff;
    }
}
