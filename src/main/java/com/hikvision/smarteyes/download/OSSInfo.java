package com.hikvision.smarteyes.download;

/**
 * OSS存储的文件位置（JSON "OSSInfo"：bucketName, objectKey, URL）。
 */
public class OSSInfo {
    private String bucketName;
    private String objectKey;
    private String URL;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
