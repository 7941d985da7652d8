/*
 * Holds the six image ints shared by the detect, model and compare requests, and fixes their order
 * in the parcel. Subclasses call super first in both writeToParcel and readFromParcel and then add
 * their own result, so the base ints always lead. Being abstract, it has no CREATOR; each concrete
 * subclass supplies its own.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 算法调用的图像参数（句柄、YUV类型、长度、宽高、旋转角度），检测、建模、比对共用；
 * 子类在其后读写各自带回调用方的结果。
 */
public abstract class FrPictureParam implements Parcelable {
    private int handleId;
    private int nTypeYUV;
    private int nLen;
    private int nWidth;
    private int nHeight;
    private int nRotation;

    protected FrPictureParam(int handleId, int nTypeYUV, int nLen, int nWidth, int nHeight, int nRotation) {
        this.handleId = handleId;
        this.nTypeYUV = nTypeYUV;
        this.nLen = nLen;
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.nRotation = nRotation;
    }

    /**
     * Leaves every field at zero for the subclass Parcel constructors, which then fill them
     * through readFromParcel.
     */
    protected FrPictureParam() {
    }

    /**
     * Subclasses override this and must call it before reading their own part, to match the order
     * of writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        handleId = in.readInt();
        nTypeYUV = in.readInt();
        nLen = in.readInt();
        nWidth = in.readInt();
        nHeight = in.readInt();
        nRotation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(handleId);
        dest.writeInt(nTypeYUV);
        dest.writeInt(nLen);
        dest.writeInt(nWidth);
        dest.writeInt(nHeight);
        dest.writeInt(nRotation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
}
