/*
 * Subclasses override createCfgBuff to build their device message; this base version returns null.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

/**
 * 参数的基类，具体参数需要继承该类
 */
public class BaseParam {
    protected static String TAG = BaseParam.class.getSimpleName();

    public byte[] createCfgBuff() {
        return null;
    }

}
