package com.hikvision.dmb.network;

/**
 * Stand-in for the device's network API: the address the device reports comes from the system
 * property {@code dmb.network.ip} (default 127.0.0.1).
 */
public class InfonNetworkApi {

    public static String getOptimalIp() {
        return System.getProperty("dmb.network.ip", "127.0.0.1");
    }
}
