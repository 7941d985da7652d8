/*
 * Mutable holder for one face record: a picture path, two identifiers, a task id and an error
 * code. Each field has its own getter and setter with no checks, so any string may be null and
 * errCode stays 0 until set.
 */
package com.hikvision.smarteyes.db;

public class FaceBuildBean {
    private String picPath;
    private String faceUuid;
    private String thirdUuid;
    private String taskId;
    private int errCode;

    @Override
    public String toString() {
        // Wraps the string fields in single quotes and leaves errCode bare, so a null string
        // prints as 'null'.
        return "FaceBuildBean{" +
                "picPath='" + picPath + '\'' +
                ", faceUuid='" + faceUuid + '\'' +
                ", thirdUuid='" + thirdUuid + '\'' +
                ", taskId='" + taskId + '\'' +
                ", errCode=" + errCode +
                '}';
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getFaceUuid() {
        return faceUuid;
    }

    public void setFaceUuid(String faceUuid) {
        this.faceUuid = faceUuid;
    }

    public String getThirdUuid() {
        return thirdUuid;
    }

    public void setThirdUuid(String thirdUuid) {
        this.thirdUuid = thirdUuid;
    }
}
