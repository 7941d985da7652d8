/*
 * Data holder for one face picture download: the FPID, taskId and thirdUuid strings plus a
 * StorageInfo kept in PicUrl, each with a getter and setter.
 */
package com.hikvision.smarteyes.download;

public class FacePicDownloadInfo {

    private String FPID;

    /**
     * Despite the name, this field holds a StorageInfo object, not a String.
     */
    private StorageInfo PicUrl;

    private String taskId;

    private String thirdUuid;

    public FacePicDownloadInfo() {

    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getFPID() {
        return FPID;
    }

    public void setFPID(String FPID) {
        this.FPID = FPID;
    }

    public String getThirdUuid() {
        return thirdUuid;
    }

    public void setThirdUuid(String thirdUuid) {
        this.thirdUuid = thirdUuid;
    }

    public StorageInfo getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(StorageInfo picUrl) {
        PicUrl = picUrl;
    }
}
