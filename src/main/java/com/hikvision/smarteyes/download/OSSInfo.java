/*
 * Holds the one URL through which a stored file is fetched.
 */
package com.hikvision.smarteyes.download;

/**
 * OSS存储的文件位置（JSON "OSSInfo"），下载只用其中的URL。
 */
public class OSSInfo {
    private String URL;

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
