package com.hikvision.smarteyes.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The current time in ISO 8601 with the zone offset, such as 2020-05-06T10:20:30+08:00.
     */
    public static String getIOS8601Time() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date());
    }
}
