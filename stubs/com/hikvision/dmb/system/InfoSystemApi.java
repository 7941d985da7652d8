package com.hikvision.dmb.system;

import android.os.Build;

/**
 * Stand-in for the device's system information API: the device type and serial number come from
 * the system properties {@code dmb.device.type} and {@code dmb.serial.number}, else from Build.
 */
public class InfoSystemApi {

    public static String getDeviceType() {
        return System.getProperty("dmb.device.type", Build.MODEL);
    }

    public static String getSerialNumber() {
        return System.getProperty("dmb.serial.number", Build.SERIAL);
    }
}
