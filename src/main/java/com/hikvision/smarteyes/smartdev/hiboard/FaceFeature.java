/*
 * Decodes an uploaded face feature: a FacePicHeader at the offset, followed by the raw face model
 * bytes, which run to the end of the buffer. The result is tagged with
 * DevCons.FACE_UPLOAD_FEATURE_INFO.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import android.util.Log;

/**
 * 人脸特征值
 */

public class FaceFeature extends BaseSmartInfo {
    private FacePicHeader facePicHeader;
    private byte[] faceModel;

    /*
     * Parses the picture header and the face model from the buffer,
     * starting at the given offset.
     */
    public static FaceFeature createFormBuf(byte[] bytes, int offset) {

        FaceFeature facefeature = new FaceFeature();
        facefeature.dataType = DevCons.FACE_UPLOAD_FEATURE_INFO;

        int index = offset;

        facefeature.facePicHeader = FacePicHeader.createFormBuf(bytes, index);
        index += FacePicHeader.arraySize;
        // The model length is not read from the buffer but taken as everything after the header.
        // For example, a 600-byte buffer at offset 8 leaves 592 minus FacePicHeader.arraySize
        // bytes.
        int faceModelLen = bytes.length - index;
        if (faceModelLen > 0) {
            facefeature.faceModel = new byte[faceModelLen];
            System.arraycopy(bytes, index, facefeature.faceModel, 0, facefeature.faceModel.length);
        } else {
            // With no bytes left, faceModel stays null, so callers of getFaceModel must handle
            // null.
            Log.i(TAG, "createFormBuf: model failed. len is 0.");
        }

        return facefeature;
    }

    public FacePicHeader getFacePicHeader() {
        return facePicHeader;
    }

    public void setFacePicHeader(FacePicHeader facePicHeader) {
        this.facePicHeader = facePicHeader;
    }

    public byte[] getFaceModel() {
        return faceModel;
    }

    public void setFaceModel(byte[] faceModel) {
        this.faceModel = faceModel;
    }

    @Override
    public String toString() {
        return "FaceFeature[("+ super.toString() +
                ")facePicHeader = " + facePicHeader + ",faceModel = "+ faceModel +
                ",]";
    }
}
