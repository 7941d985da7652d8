/*
 * Maps the ISAPI FaceLib request body onto fields through fastjson annotations, so a parsed
 * request gives the task id, the operation and where the list file is.
 */
package com.hikvision.smarteyes.download;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * ISAPI人脸库请求（JSON "FaceLib"）：taskID, operateType（publishData/deleteData/deleteAll）,
 * FaceFile（列表文件的位置）。
 */
public class IsapiFaceLib {
    /**
     * Parsing accepts either taskID or taskId; writing always uses taskID.
     */
    @JSONField(name = "taskID", alternateNames = {"taskId"})
    private String taskId;
    private String operateType;
    /**
     * Bound to the capitalised key FaceFile rather than the field name.
     */
    @JSONField(name = "FaceFile")
    private StorageInfo faceFile;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public StorageInfo getFaceFile() {
        return faceFile;
    }

    public void setFaceFile(StorageInfo faceFile) {
        this.faceFile = faceFile;
    }
}
