/*
 * Plain holder for a stored file's source: a srcType string, an OSSInfo object and a
 * cloudStorageURL string, each with a getter and setter.
 */
package com.hikvision.smarteyes.download;

public class StorageInfo {

    String srcType;

    /**
     * The field has the same name as its type; in expressions a bare OSSInfo here refers to the
     * field.
     */
    OSSInfo OSSInfo;

    String cloudStorageURL;

    public StorageInfo() {

    }

    public String getSrcType() {
        return srcType;
    }

    public void setSrcType(String srcType) {
        this.srcType = srcType;
    }

    public OSSInfo getOSSInfo() {
        return OSSInfo;
    }

    public void setOSSInfo(OSSInfo OSSInfo) {
        this.OSSInfo = OSSInfo;
    }

    public String getCloudStorageURL() {
        return cloudStorageURL;
    }

    public void setCloudStorageURL(String cloudStorageURL) {
        this.cloudStorageURL = cloudStorageURL;
    }
}
