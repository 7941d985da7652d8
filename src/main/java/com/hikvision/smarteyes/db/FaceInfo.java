/*
 * Holds one face record as plain fields and converts it to and from ContentValues keyed by the
 * column names of FaceDBHelper's table; id stays -1 until the object is filled from a stored row.
 */
package com.hikvision.smarteyes.db;

import android.content.ContentValues;

/**
 * PfdFaceInfo also turns this into JSON through Gson, which uses these field names as keys, so
 * renaming a field changes that format.
 */
public class FaceInfo {
    //保存的图片路径
    private String picPath;
    //保存的模型文件路径
    private String modelPath;
    //人脸uuid
    private String faceUuid;
    //第三方uuid
    private String thirdUuid;
    //建模类型
    private int modelType;
    //建模状态
    private int modelStatus;
    //人脸类别
    private String faceClass;
    //人员归属
    private String faceBelong;
    //创建后数据库内分配的id
    private int id = -1;

    /**
     * 将值转化为ContentValues
     */
    public ContentValues readValue2Cv() {
        // Every column except id is written, so an insert lets SQLite assign id and an update
        // leaves the stored id unchanged.
        ContentValues contentValues = new ContentValues();
        contentValues.put("picPath", picPath);
        contentValues.put("modelPath", modelPath);
        contentValues.put("faceUuid", faceUuid);
        contentValues.put("thirdUuid", thirdUuid);
        contentValues.put("modelType", modelType);
        contentValues.put("modelStatus", modelStatus);
        contentValues.put("faceClass", faceClass);
        contentValues.put("faceBelong", faceBelong);
        return contentValues;
    }

    /**
     * 将ContentValues转化为值
     */
    public FaceInfo readCv2Value(ContentValues contentValues) {
        // Reads the map built by FaceDBHelper.addResultData; a key left out there, such as a NULL
        // column, reads as null here.
        picPath = contentValues.getAsString("picPath");
        modelPath = contentValues.getAsString("modelPath");
        faceUuid = contentValues.getAsString("faceUuid");
        thirdUuid = contentValues.getAsString("thirdUuid");
        faceClass = contentValues.getAsString("faceClass");
        faceBelong = contentValues.getAsString("faceBelong");
        modelType = contentValues.getAsInteger("modelType");
        modelStatus = contentValues.getAsInteger("modelStatus");
        // Taken from the row, which is how callers learn the id the database assigned.
        id = contentValues.getAsInteger("id");
        // Returns this so a new object can be filled and used in one expression.
        return this;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getModelPath() {
        return modelPath;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public String getFaceUuid() {
        return faceUuid;
    }

    public void setFaceUuid(String faceUuid) {
        this.faceUuid = faceUuid;
    }

    public int getId() {
        return id;
    }

    public int getModelStatus() {
        return modelStatus;
    }

    public void setModelStatus(int modelStatus) {
        this.modelStatus = modelStatus;
    }

    public String getFaceClass() {
        return faceClass;
    }

    public void setFaceClass(String faceClass) {
        this.faceClass = faceClass;
    }

    public String getThirdUuid() {
        return thirdUuid;
    }

    public void setThirdUuid(String thirdUuid) {
        this.thirdUuid = thirdUuid;
    }

    @Override
    public String toString() {
        return "FaceInfo{" +
                "picPath='" + picPath + '\'' +
                ", modelPath='" + modelPath + '\'' +
                ", faceUuid='" + faceUuid + '\'' +
                ", thirdUuid='" + thirdUuid + '\'' +
                ", modelType=" + modelType +
                ", modelStatus=" + modelStatus +
                ", faceClass='" + faceClass + '\'' +
                ", faceBelong='" + faceBelong + '\'' +
                ", id=" + id +
                '}';
    }
}
