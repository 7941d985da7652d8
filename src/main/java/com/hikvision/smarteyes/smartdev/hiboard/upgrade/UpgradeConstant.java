package com.hikvision.smarteyes.smartdev.hiboard.upgrade;

/**
 * 升级相关常量
 */

public class UpgradeConstant {

    /**
     * 升级类型：主程序
     */
    public static final int TYPE_MAIN_APP = 1;
}
