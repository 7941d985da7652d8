/*
 * Each level method logs to logcat first and then, once init has opened the file, writes a
 * timestamped line to it; write is synchronized, so lines from different threads are not mixed,
 * and it flushes after each line.
 */
package com.hikvision.smarteyes.util.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：写到logcat，init之后也写到/sdcard/下的日志文件。
 */
public class DLog {
    private static final String TAG = "DLog";
    private static final String LOG_DIR = "/sdcard/";
    private static Writer writer;

    public static synchronized void init(String fileName) {
        try {
            new java.io.File(LOG_DIR).mkdirs();
            // The file is opened in append mode, so lines from earlier runs are kept; if opening
            // fails, writer keeps its previous value and the error goes only to logcat.
            writer = new FileWriter(LOG_DIR + fileName, true);
        } catch (IOException e) {
            Log.e(TAG, "init: open log file failed " + e.getMessage());
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (writer == null) {
            return;
        }
        try {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            // Flushing every line keeps the file up to date if the process dies, at the cost of
            // one write per message.
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "write: " + e.getMessage());
        }
    }
}
