/*
 * Carries one chunk of image bytes plus a length across a Binder call; the length is written
 * first, then the array with Parcel's own length prefix.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分块上传图像：nLen 为整幅图像的长度，byYUV 为本块数据。
 */
public class SendBytesParam implements Parcelable {
    /**
     * Separate from byYUV.length and not checked against it here.
     */
    private int nLen;
    private byte[] byYUV;

    public SendBytesParam(int nLen, byte[] byYUV) {
        this.nLen = nLen;
        this.byYUV = byYUV;
    }

    /**
     * createByteArray sizes the array from the prefix that writeByteArray wrote, so a null array
     * round-trips as null.
     */
    protected SendBytesParam(Parcel in) {
        nLen = in.readInt();
        byYUV = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nLen);
        dest.writeByteArray(byYUV);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SendBytesParam> CREATOR = new Creator<SendBytesParam>() {
        @Override
        public SendBytesParam createFromParcel(Parcel in) {
            return new SendBytesParam(in);
        }

        @Override
        public SendBytesParam[] newArray(int size) {
            return new SendBytesParam[size];
        }
    };

    public int getnLen() {
        return nLen;
    }

    public byte[] getByYUV() {
        return byYUV;
    }
}
