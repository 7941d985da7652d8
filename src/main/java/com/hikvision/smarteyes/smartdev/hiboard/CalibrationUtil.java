/*
 * Reads and writes single keys of the calibration properties file, creating the file empty when it
 * is missing. Each call reloads the whole file, so a value written with setProperties is seen by
 * the next getProperties.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 校准文本读取类
 */
public class CalibrationUtil {

    private static String filePath = "/secret/hikparam/calibration.properties";


    /**
     * Returns null when the key is absent, or when opening or loading failed, since failures are
     * only printed. CalibrationThread treats null as a signal to use its default.
     */
    public static String getProperties(String key) {
        init();
        Properties prop = new Properties();
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(filePath);
            prop.load(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return prop.getProperty(key);
    }

    /**
     * 设置属性键值
     */
    public static void setProperties(String key, String value) {
        // Loads all entries first and then rewrites the whole file with the one key changed. If
        // the load throws, the output stream is never opened and the file is left as it was. store
        // also writes an empty comment line and a date comment.
        init();
        Properties prop = new Properties();
        try {
            try (FileInputStream inStream = new FileInputStream(filePath)) {
                prop.load(inStream);
            }

            try (FileOutputStream outputFile = new FileOutputStream(
                    filePath)) {
                prop.setProperty(key, value);
                prop.store(outputFile, "");
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure to create the file is only printed. The callers' next FileInputStream then throws
     * FileNotFoundException, which they also catch and print.
     */
    private static void init() {
        File calibrationFile = new File(filePath);
        if (!calibrationFile.exists()) {
            try {
                calibrationFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
