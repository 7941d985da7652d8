/*
 * Carries a handle id and a face index in, and a model structure out, across a Binder call. The
 * Parcel constructor and readFromParcel both read the layout that writeToParcel writes: two ints,
 * then the model. One format therefore serves both the request and the reply.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.smarteyes.smartdev.android.Recognition;

/**
 * 对检测到的第rectIndex个人脸建模；模型填入outData带回调用方。
 * Passed inout: the filled outData comes back through readFromParcel.
 */
public class FrBuildModel2Param implements Parcelable {
    private int handleId;
    private int rectIndex;
    /**
     * Starts as an empty structure because writeToParcel calls into it unconditionally; a null
     * here would throw on the outgoing call.
     */
    private Recognition.FACE_MODEL_DATA outData = new Recognition.FACE_MODEL_DATA();

    public FrBuildModel2Param(int handleId, int rectIndex) {
        this.handleId = handleId;
        this.rectIndex = rectIndex;
    }

    protected FrBuildModel2Param(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Replaces outData with the creator's result rather than filling the existing object, so a
     * model taken earlier from getOutData does not see the reply.
     */
    public void readFromParcel(Parcel in) {
        handleId = in.readInt();
        rectIndex = in.readInt();
        outData = Recognition.FACE_MODEL_DATA.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(handleId);
        dest.writeInt(rectIndex);
        outData.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrBuildModel2Param> CREATOR = new Creator<FrBuildModel2Param>() {
        @Override
        public FrBuildModel2Param createFromParcel(Parcel in) {
            return new FrBuildModel2Param(in);
        }

        @Override
        public FrBuildModel2Param[] newArray(int size) {
            return new FrBuildModel2Param[size];
        }
    };

    public int getHandleId() {
        return handleId;
    }

    public int getRectIndex() {
        return rectIndex;
    }

    public Recognition.FACE_MODEL_DATA getOutData() {
        return outData;
    }
}
