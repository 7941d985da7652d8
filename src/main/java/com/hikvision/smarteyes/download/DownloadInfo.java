/*
 * Holds the state of one download task: where to fetch from and where to save, the face it belongs
 * to, its place in the list, its progress and its result. index, total and progress have setters
 * but no getters, so this class exposes them only through toString.
 */
package com.hikvision.smarteyes.download;

/**
 * 一个下载任务：地址、保存路径、在列表中的序号和总数、人脸信息、进度和错误码（0 成功）。
 */
public class DownloadInfo {
    private String url;
    private String filePath;
    private String taskId;
    private String faceId;
    private String thirdUuid;
    private int index;
    private int total;
    private int progress;
    /**
     * A new object starts at 0, which already reads as success until a failure code is set.
     */
    private int errorCode;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getThirdUuid() {
        return thirdUuid;
    }

    public void setThirdUuid(String thirdUuid) {
        this.thirdUuid = thirdUuid;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Prints index and total as one pair, so index 3 of total 10 shows as index=3/10;
        // thirdUuid is not printed.
        return "DownloadInfo{url=" + url + ", filePath=" + filePath + ", taskId=" + taskId + ", faceId=" + faceId
                + ", index=" + index + "/" + total + ", progress=" + progress + ", errorCode=" + errorCode + "}";
    }
}
