package com.hikvision.smarteyes.util.hcnet;

import com.sun.jna.Native;

/**
 * Loads the native network SDK (hcnetsdk) once through JNA.
 */
public class HCNetSDKJNAInstance {
    private static HCNetSDKByJNA instance;

    public static synchronized HCNetSDKByJNA getInstance() {
        if (instance == null) {
            instance = Native.load("hcnetsdk", HCNetSDKByJNA.class);
        }
        return instance;
    }
}
