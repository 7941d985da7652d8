/*
 * Carries only a handle id in and a compare result out across a Binder call; no image fields are
 * sent. The parcel is one int followed by the result. The Parcel constructor and readFromParcel
 * both read this layout, for the request and for the reply.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.smarteyes.smartdev.android.Recognition;

/**
 * 对上次检测的人脸与底库比对；比对结果填入result带回调用方。
 * Passed inout: the filled result comes back through readFromParcel.
 */
public class FrFaceCompare2Param implements Parcelable {
    private int handleId;
    /**
     * writeToParcel calls into this field without a null check, so it begins as an empty result.
     */
    private Recognition.FACE_COMPARE_RESULT result = new Recognition.FACE_COMPARE_RESULT();

    public FrFaceCompare2Param(int handleId) {
        this.handleId = handleId;
    }

    protected FrFaceCompare2Param(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Not an override: this class does not extend FrPictureParam, and Parcelable itself declares
     * no readFromParcel.
     */
    public void readFromParcel(Parcel in) {
        handleId = in.readInt();
        result = Recognition.FACE_COMPARE_RESULT.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(handleId);
        result.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrFaceCompare2Param> CREATOR = new Creator<FrFaceCompare2Param>() {
        @Override
        public FrFaceCompare2Param createFromParcel(Parcel in) {
            return new FrFaceCompare2Param(in);
        }

        @Override
        public FrFaceCompare2Param[] newArray(int size) {
            return new FrFaceCompare2Param[size];
        }
    };

    public int getHandleId() {
        return handleId;
    }

    public Recognition.FACE_COMPARE_RESULT getResult() {
        return result;
    }
}
