/*
 * Holds the face result upload mode and packs it into an 8-byte message: the type code, then the
 * mode after upCovert has translated it into the value sent to the front end.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 人脸结果上传模式
 */
public class FaceUploadMode extends BaseParam {
    protected static String TAG = FaceUploadMode.class.getSimpleName();

    /**
     * Holds the value before conversion; the numbers 0 to 7 have meaning for upCovert.
     */
    private int uploadMode;

    public int getUploadMode() {
        return uploadMode;
    }

    public void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    @Override
    public String toString() {
        return "FaceUploadMode{" +
                "uploadMode=" + uploadMode +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        byte[] buff = new byte[8];
        int indexTemp = 0;

        /* 人脸上传参数类型 */
        BytesUtils.intToSendBuffer(buff, DevCons.SET_VCA_UPLOAD_MODE, indexTemp, 4);
        // The stored mode is not sent as it is; it goes through upCovert and lands at offset 4.
        indexTemp += 4;

        /* 上传模式 */
        BytesUtils.intToSendBuffer(buff, upCovert(uploadMode), indexTemp, 4);

        return buff;
    }

    /**
     * 发送类型转换
     * @param i 上传模式
     * @return 发送给前端的值，未知模式为0
     */
    private int upCovert(int i) {
        // Mapping: 0, 1 and 2 stay the same, 3 becomes 4, 4 becomes 8, 5 becomes 16, 6 becomes 31
        // (1+2+4+8+16) and 7 becomes 3; any other input falls to default and sends 0.
        int t = 0;
        switch (i) {
            case 0:
                t = 0;
                break;
            case 1:
                t = 1;
                break;
            case 2:
                t = 2;
                break;
            case 3:
                t = 4;
                break;
            case 4:
                t = 8;
                break;
            case 5:
                t = 16;
                break;
            case 6:
                t = 31;
                break;
            case 7:
                t = 3;
                break;
            default:break;
        }
        return t;
    }

    /**
     * These constants are values before conversion; passed through upCovert, FACE_VCA_RESULT_ALL
     * (3) is sent as 4, while 1 and 2 go out unchanged.
     */
    public static class FACE_UPLOAD_MODE {
        public static final int FACE_VCA_RESULT_INVALID = 0; ///< 无效
        public static final int FACE_VCA_RESULT_ALL = 3; ///< VCA结果全显示
        public static final int FACE_VCA_RESULT_CHARACTER = 2; ///< VCA结果只显示人物属性信息
        public static final int FACE_VCA_RESULT_POSITION = 1; ///< VCA结果只显示位置信息
    }
}
