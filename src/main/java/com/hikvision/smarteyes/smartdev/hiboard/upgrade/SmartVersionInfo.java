/*
 * Holds the version strings of a device's firmware layers, filled either by parsing a raw reply
 * buffer in createFromBuf or by Gson from the JSON record that UpgradeMgr saves. Only the app,
 * DSP, BSP and camera fields come from the buffer; callers set the SDK version and sdkPw.
 */
package com.hikvision.smarteyes.smartdev.hiboard.upgrade;

import com.hikvision.smarteyes.util.BytesUtils;

/**
 * @describe 设备固件版本信息
 */
public class SmartVersionInfo {

    /**
     * App层版本信息
     */
    private String appVersion;

    /**
     * Dsp层版本信息
     */
    private String dspVersion;

    /**
     * Bsp层版本信息
     */
    private String bspVersion;

    /**
     * Camear版本信息
     */
    private String camVersion;

    /**
     * Sdk版本信息
     */
    private String sdkVersion;

    /**
     * 协议解析
     * @param buffer                            对应信息的协议
     * @param offset                            偏移量
     * @return                                  解析后的数据
     */
    public static SmartVersionInfo createFromBuf(byte[] buffer, int offset){
        // Every field is a 64-byte string at a fixed offset: app at offset, DSP at offset+320
        // (64+256), BSP at offset+688 (320+64+48+256) and camera at offset+1008 (688+64+256).
        SmartVersionInfo info = new SmartVersionInfo();
        // 各版本字段之间有未解析的保留区
        info.setAppVersion(BytesUtils.recvBufToString(buffer, offset, 64));
        info.setDspVersion(BytesUtils.recvBufToString(buffer, offset + 64 + 256, 64));
        info.setBspVersion(BytesUtils.recvBufToString(buffer, offset + 64 + 256 + 64 + 48 + 256, 64));
        // The camera field is read only when the buffer is strictly longer than offset+1008. With
        // offset 0, a 1008-byte reply therefore leaves camVersion null.
        if(buffer.length > offset + 64 + 256 + 64 + 48 + 256 + 64 + 256){
            info.setCamVersion(BytesUtils.recvBufToString(buffer,
                    offset + 64 + 256 + 64 + 48 + 256 + 64 + 256, 64));
        }
        return info;
    }

    /**
     * SDK开发包加密key
     */
    private String sdkPw;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDspVersion() {
        return dspVersion;
    }

    public void setDspVersion(String dspVersion) {
        this.dspVersion = dspVersion;
    }

    public String getBspVersion() {
        return bspVersion;
    }

    public void setBspVersion(String bspVersion) {
        this.bspVersion = bspVersion;
    }

    public String getCamVersion() {
        return camVersion;
    }

    public void setCamVersion(String camVersion) {
        this.camVersion = camVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkPw() {
        return sdkPw;
    }

    public void setSdkPw(String sdkPw) {
        this.sdkPw = sdkPw;
    }

    @Override
    public String toString() {
        // Leaves out camVersion, sdkVersion and sdkPw, so logging an instance shows only three
        // versions.
        return "SmartVersionInfo[" +
                "appVersion = " + appVersion +
                ",dspVersion = " + dspVersion +
                ",bspVersion = " + bspVersion +
                "," +
                "]";
    }
}
