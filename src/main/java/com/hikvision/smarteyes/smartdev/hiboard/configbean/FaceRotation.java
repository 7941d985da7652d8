/*
 * Holds the image mirroring setting and sends it as a 4-byte type code followed by the object's
 * JSON text.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.google.gson.Gson;
import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 图片镜像参数
 */
public class FaceRotation extends BaseParam {
    protected static String TAG = FaceRotation.class.getSimpleName();


    private int rotation; // 0-关闭，1-水平镜像，2-垂直镜像，4-水平垂直镜像

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "FaceRotation{" +
                "rotation=" + rotation +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // Gson writes only the instance field, since TAG is static; rotation 0 gives
        // {"rotation":0}, 14 characters, so len is 18.
        String trans = new Gson().toJson(this);
        int len = 4 + trans.length();
        byte[] buff = new byte[len];

        /* 镜像参数类型 */
        int indexTemp = 0;
        BytesUtils.intToSendBuffer(buff, DevCons.SET_SMART_BOARD_PREVIEW_ROTATION, indexTemp, 4);
        // The JSON starts right after the type code, at offset 4, and fills the rest of the
        // buffer.
        indexTemp += 4;

        /* 镜像参数 */
        BytesUtils.stringToSendBuffer(buff, trans, indexTemp);

        return buff;
    }


}
