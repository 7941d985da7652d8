/*
 * Sends the six FrPictureParam image ints followed by a compare result structure, and reads the
 * same layout back. Its parcel format is identical to FrCertCompareParam's, so nothing in the
 * bytes tells the two apart.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;

import com.hikvision.smarteyes.smartdev.android.Recognition;

/**
 * 图片与底库比对：图像参数；比对结果填入result带回调用方。
 * Passed inout: the filled result comes back through readFromParcel.
 */
public class FrFaceCompareParam extends FrPictureParam {
    private Recognition.FACE_COMPARE_RESULT result = new Recognition.FACE_COMPARE_RESULT();

    public FrFaceCompareParam(int handleId, int nTypeYUV, int nLen, int nWidth, int nHeight, int nRotation) {
        super(handleId, nTypeYUV, nLen, nWidth, nHeight, nRotation);
    }

    /**
     * Field initialization runs after the implicit base constructor, so result is first an empty
     * structure and is then replaced when the overriding readFromParcel reads the parcel.
     */
    protected FrFaceCompareParam(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Calls the base read first because writeToParcel writes the base ints first.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        result = Recognition.FACE_COMPARE_RESULT.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        result.writeToParcel(dest, flags);
    }

    public static final Creator<FrFaceCompareParam> CREATOR = new Creator<FrFaceCompareParam>() {
        @Override
        public FrFaceCompareParam createFromParcel(Parcel in) {
            return new FrFaceCompareParam(in);
        }

        @Override
        public FrFaceCompareParam[] newArray(int size) {
            return new FrFaceCompareParam[size];
        }
    };

    public Recognition.FACE_COMPARE_RESULT getResult() {
        return result;
    }
}
