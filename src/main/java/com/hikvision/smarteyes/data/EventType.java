/*
 * Holds two int constants, 1 and 2, that tell toast event kinds apart.
 */
package com.hikvision.smarteyes.data;

public class EventType {
    public static final int EventType_Toast_Interval = 1;
    public static final int EventType_Toast = 2;
}
