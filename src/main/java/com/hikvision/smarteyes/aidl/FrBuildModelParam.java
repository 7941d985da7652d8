package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.smarteyes.smartdev.android.Recognition;

/**
 * 图片建模：图像参数；模型填入outData带回调用方。
 * Passed inout: the filled outData comes back through readFromParcel.
 */
public class FrBuildModelParam implements Parcelable {
    private int handleId;
    private int nTypeYUV;
    private int nLen;
    private int nWidth;
    private int nHeight;
    private int nRotation;
    private Recognition.FACE_MODEL_DATA outData = new Recognition.FACE_MODEL_DATA();

    public FrBuildModelParam(int handleId, int nTypeYUV, int nLen, int nWidth, int nHeight, int nRotation) {
        this.handleId = handleId;
        this.nTypeYUV = nTypeYUV;
        this.nLen = nLen;
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.nRotation = nRotation;
    }

    protected FrBuildModelParam(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        handleId = in.readInt();
        nTypeYUV = in.readInt();
        nLen = in.readInt();
        nWidth = in.readInt();
        nHeight = in.readInt();
        nRotation = in.readInt();
        outData = Recognition.FACE_MODEL_DATA.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(handleId);
        dest.writeInt(nTypeYUV);
        dest.writeInt(nLen);
        dest.writeInt(nWidth);
        dest.writeInt(nHeight);
        dest.writeInt(nRotation);
        outData.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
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

    public Recognition.FACE_MODEL_DATA getOutData() {
        return outData;
    }
}
