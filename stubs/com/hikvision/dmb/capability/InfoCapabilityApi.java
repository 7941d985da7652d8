package com.hikvision.dmb.capability;

/**
 * Stand-in for the device's capability API. The device kind comes from the system property
 * {@code smarteyes.device}: "solo" (face algorithm on the Android board) or "hiboard" (separate
 * face board); unset, the device reports neither ("null").
 */
public class InfoCapabilityApi {

    public static String isSupportHisiFace() {
        return answer("hiboard");
    }

    public static String isSupportAndroidFace() {
        return answer("solo");
    }

    private static String answer(String kind) {
        String device = System.getProperty("smarteyes.device");
        if (device == null) {
            return "null";
        }
        return kind.equals(device) ? "1" : "0";
    }
}
