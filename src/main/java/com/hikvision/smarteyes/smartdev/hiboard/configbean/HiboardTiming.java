/*
 * Holds the time zone and local time text used to set the board clock, and packs them into a
 * 52-byte message: the type code, the zone string in a 16-byte slot, then the time string in a
 * 32-byte slot. The time can be set directly as text, or from epoch milliseconds, which
 * setMillisTime formats with rtcTimeFormat. getCurrentTimeZone reads the device zone name for
 * callers; createCfgBuff sends whatever timeZone holds.
 */
package com.hikvision.smarteyes.smartdev.hiboard.configbean;

import android.util.Log;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.BytesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 硬件盒的对时参数
 * 格式：
 * String timeZone = "GMT+08:00";
 * String time = "2018-04-23 13:48:50";
 */

public class HiboardTiming extends BaseParam{
    protected static String TAG = HiboardTiming.class.getSimpleName();

    // GMT+08:00 时区
    private String timeZone = "GMT+08:00";

    //2017-06-21 20:17:55
    private String time = "";

    public static final String rtcTimeFormat = "yyyy-MM-dd HH:mm:ss";

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        // Null or empty input is ignored, so the zone never becomes empty and keeps its previous
        // or default value.
        if (timeZone == null || timeZone.isEmpty()) {
            return;
        }

        this.timeZone = timeZone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMillisTime(long millis) {
        Date date = new Date();
        date.setTime(millis);
        // SimpleDateFormat formats in the JVM default time zone, so the text follows the device's
        // zone, which may differ from the timeZone field.
        SimpleDateFormat format = new SimpleDateFormat(rtcTimeFormat);
        this.time = format.format(date);
    }

    /**
     * 获取当前时区
     */
    public static String getCurrentTimeZone(){
        TimeZone tz = TimeZone.getDefault();
        // The false argument requests the standard-time name, ignoring daylight saving.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    @Override
    public byte[] createCfgBuff() {
        Log.i(TAG, TAG + " createCfgBuff");
        // 4 bytes of type, then a 16-byte zone slot and a 32-byte time slot, 52 bytes in all.
        byte[] buff = new byte[4 + 16 + 32]; //timeZone[16];time[32];

        int indexTemp = 0;

        /* HbTimingParam 类型 */
        BytesUtils.intToSendBuffer(buff, DevCons.SET_SMART_BOARD_TIME, indexTemp, 4);
        indexTemp += 4;

        /* HbTimingParam timeZone */
        BytesUtils.stringToSendBuffer(buff, timeZone, indexTemp);
        // The zone slot is a fixed 16 bytes, so the time always starts at offset 20 whatever the
        // length of the zone string, and the time text gets the last 32 bytes.
        indexTemp += 16;

        /* HbTimingParam time */
        BytesUtils.stringToSendBuffer(buff, time, indexTemp);

        return buff;
    }

    @Override
    public String toString() {
        return "HiboardTiming{" +
                "timeZone=" + timeZone +
                ", time='" + time + '\'' +
                '}';
    }
}
