package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.smarteyes.smartdev.android.Recognition;

/**
 * 人证比对：图像参数；比对结果填入result带回调用方。
 * Passed inout: the filled result comes back through readFromParcel.
 */
public class FrCertCompareParam implements Parcelable {
    private int handleId;
    private int nTypeYUV;
    private int nLen;
    private int nWidth;
    private int nHeight;
    private int nRotation;
    private Recognition.FACE_COMPARE_RESULT result = new Recognition.FACE_COMPARE_RESULT();

    public FrCertCompareParam(int handleId, int nTypeYUV, int nLen, int nWidth, int nHeight, int nRotation) {
        this.handleId = handleId;
        this.nTypeYUV = nTypeYUV;
        this.nLen = nLen;
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.nRotation = nRotation;
    }

    protected FrCertCompareParam(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        handleId = in.readInt();
        nTypeYUV = in.readInt();
        nLen = in.readInt();
        nWidth = in.readInt();
        nHeight = in.readInt();
        nRotation = in.readInt();
        result = Recognition.FACE_COMPARE_RESULT.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(handleId);
        dest.writeInt(nTypeYUV);
        dest.writeInt(nLen);
        dest.writeInt(nWidth);
        dest.writeInt(nHeight);
        dest.writeInt(nRotation);
        result.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrCertCompareParam> CREATOR = new Creator<FrCertCompareParam>() {
        @Override
        public FrCertCompareParam createFromParcel(Parcel in) {
            return new FrCertCompareParam(in);
        }

        @Override
        public FrCertCompareParam[] newArray(int size) {
            return new FrCertCompareParam[size];
        }
    };

    public int getHandleId() {
        return handleId;
    }

    public int getnTypeYUV() {
        return nTypeYUV;
    }

    public int getnLen() {
        return nLen;
    }

    public int getnWidth() {
        return nWidth;
    }

    public int getnHeight() {
        return nHeight;
    }

    public int getnRotation() {
        return nRotation;
    }

    public Recognition.FACE_COMPARE_RESULT getResult() {
        return result;
    }
}
