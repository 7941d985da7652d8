/*
 * Appends a face model structure after the six image ints that FrPictureParam reads and writes.
 * The base part comes first in both directions, so the model sits at the same place whether the
 * parcel is a request or a reply.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;

import com.hikvision.smarteyes.smartdev.android.Recognition;

/**
 * 图片建模：图像参数；模型填入outData带回调用方。
 * Passed inout: the filled outData comes back through readFromParcel.
 */
public class FrBuildModelParam extends FrPictureParam {
    private Recognition.FACE_MODEL_DATA outData = new Recognition.FACE_MODEL_DATA();

    public FrBuildModelParam(int handleId, int nTypeYUV, int nLen, int nWidth, int nHeight, int nRotation) {
        super(handleId, nTypeYUV, nLen, nWidth, nHeight, nRotation);
    }

    /**
     * The implicit FrPictureParam() call leaves the base fields at zero, and the field initializer
     * then builds an empty outData. The overriding readFromParcel finally overwrites both from the
     * parcel.
     */
    protected FrBuildModelParam(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        outData = Recognition.FACE_MODEL_DATA.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        outData.writeToParcel(dest, flags);
    }

    public static final Creator<FrBuildModelParam> CREATOR = new Creator<FrBuildModelParam>() {
        @Override
        public FrBuildModelParam createFromParcel(Parcel in) {
            return new FrBuildModelParam(in);
        }

        @Override
        public FrBuildModelParam[] newArray(int size) {
            return new FrBuildModelParam[size];
        }
    };

    public Recognition.FACE_MODEL_DATA getOutData() {
        return outData;
    }
}
