/*
 * Carries five image ints (handle, YUV type, length, width and height) across a Binder call. It is
 * not an FrPictureParam: it has no rotation field, so its parcel is five ints, not six, and the
 * two types cannot read each other's parcels. It has no readFromParcel, so no reply is read into
 * an existing instance.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 证件照建模：图像参数（图像由setCertParcelFileDescriptor送入）。
 */
public class FrCertBuildModelParam implements Parcelable {
    private int handleId;
    private int nTypeYUV;
    private int nLen;
    private int nWidth;
    private int nHeight;

    public FrCertBuildModelParam(int handleId, int nTypeYUV, int nLen, int nWidth, int nHeight) {
        this.handleId = handleId;
        this.nTypeYUV = nTypeYUV;
        this.nLen = nLen;
        this.nWidth = nWidth;
        this.nHeight = nHeight;
    }

    /**
     * Field order here must match writeToParcel exactly; each value is a bare int with no tag, so
     * a mismatch shifts values silently.
     */
    protected FrCertBuildModelParam(Parcel in) {
        handleId = in.readInt();
        nTypeYUV = in.readInt();
        nLen = in.readInt();
        nWidth = in.readInt();
        nHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(handleId);
        dest.writeInt(nTypeYUV);
        dest.writeInt(nLen);
        dest.writeInt(nWidth);
        dest.writeInt(nHeight);
    }

    /**
     * Zero, since only ints travel in this parcel and the image bytes are not part of it.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrCertBuildModelParam> CREATOR = new Creator<FrCertBuildModelParam>() {
        @Override
        public FrCertBuildModelParam createFromParcel(Parcel in) {
            return new FrCertBuildModelParam(in);
        }

        @Override
        public FrCertBuildModelParam[] newArray(int size) {
            return new FrCertBuildModelParam[size];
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
}
