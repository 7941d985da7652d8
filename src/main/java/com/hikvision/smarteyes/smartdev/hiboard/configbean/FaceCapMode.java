/*
 * Holds the face-capture switch, the capture mode and the value sent in the last slot, and packs
 * them into a 16-byte message of four 4-byte words: type code, switch as 1 or 0, capMode, then
 * hostTime. convTemp translates mode numbers between this layer and the front end in either
 * direction. FACE_CAP_MODE lists the mode codes, each a power of two.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

/**
 * 抓拍模式
 */
public class FaceCapMode extends BaseParam{
    protected static String TAG = FaceCapMode.class.getSimpleName();

    private boolean bCapture = true;
    /**
     * Default 1 is FACE_CAP_DETECT.
     */
    private int capMode = 1;
    private int hostTime = 1;

    public int getCapMode() {
        return capMode;
    }

    public int getHostTime() {
        return hostTime;
    }

    public void setCapMode(int capMode) {
        this.capMode = capMode;
    }

    public void setHostTime(int hostTime) {
        this.hostTime = hostTime;
    }

    public boolean isbCapture() {
        return bCapture;
    }

    public void setbCapture(boolean bCapture) {
        this.bCapture = bCapture;
    }

    @Override
    public String toString() {
        return "FaceCapMode{" +
                "bCapture=" + bCapture +
                ", capMode=" + capMode +
                ", hostTime=" + hostTime +
                '}';
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // Four 4-byte words fill the 16 bytes exactly, at offsets 0, 4, 8 and 12.
        byte[] buff = new byte[16];
        int indexTemp = 0;
        /* 抓拍参数类型 */
        BytesUtils.intToSendBuffer(buff, DevCons.SET_FACE_CAP_MODE, indexTemp, 4);
        indexTemp += 4;

        /* 抓拍开关 */
        BytesUtils.intToSendBuffer(buff, bCapture ? 1 : 0, indexTemp, 4);
        indexTemp += 4;

        /* 菜单组件面部抓拍模式取值范围：
         1 –检测（检测抓拍图）
         2 –识别（合成图和抓拍图）
         4– 建模（实际对应检测抓拍图）
         8 –图片导入（实际很抓拍无关）*/
        BytesUtils.intToSendBuffer(buff, capMode, indexTemp, 4);
        indexTemp += 4;

        /* SDK重试前端取值范围 3:建模 4:检测 8:识别 */
        BytesUtils.intToSendBuffer(buff, hostTime, indexTemp, 4);

        return buff;
    }

    /**
     * 检测和建模模式进行类型变换
     * @param flag true：本层到前端  false：前端到本层
     * @param type 变换类型
     * @return 转换后的类型
     */
    public int convTemp(boolean flag, int type) {
        // With flag true, 3 becomes FACE_CAP_MODEL (4) and 4 becomes FACE_CAP_SOURCE (8); with
        // flag false the mapping runs back, 4 to 3 and 8 to 4. Any other value passes through
        // unchanged, so convTemp(false, convTemp(true, 3)) returns 3.
        if (flag) {
            if (type == 3) {
                type = FACE_CAP_MODE.FACE_CAP_MODEL;
            } else if (type == FACE_CAP_MODE.FACE_CAP_MODEL) {
                type = FACE_CAP_MODE.FACE_CAP_SOURCE;
            }
        } else {
            if (type == FACE_CAP_MODE.FACE_CAP_MODEL) {
                type = 3;
            } else if (type == FACE_CAP_MODE.FACE_CAP_SOURCE) {
                type = FACE_CAP_MODE.FACE_CAP_MODEL;
            }
        }
        return type;
    }

    public static class FACE_CAP_MODE {
        public static final int FACE_CAP_INVALID = 0x00;///< 无效
        public static final int FACE_CAP_DETECT = 0x01;///< 检测抓拍模式
        public static final int FACE_CAP_RECOGNIZE = 0x02;///< 识别抓拍模式，包括检测
        public static final int FACE_CAP_MODEL = 0x04;///< 建模抓拍模式，包括检测
        public static final int FACE_CAP_SOURCE = 0x08;///< 图片导入模式
    }
}
