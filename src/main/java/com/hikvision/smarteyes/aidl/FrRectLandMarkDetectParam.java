package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.smarteyes.smartdev.android.FACE_RECT_KEYLANDMARK_DATA;

/**
 * 人脸检测：图像参数（图像由SendBytes/setPicParcelFileDescriptor送入）；检测结果填入rect_landmark_data带回调用方。
 * Passed inout: the filled rect_landmark_data comes back through readFromParcel.
 */
public class FrRectLandMarkDetectParam implements Parcelable {
    private int handleId;
    private int nTypeYUV;
    private int nLen;
    private int nWidth;
    private int nHeight;
    private int nRotation;
    private FACE_RECT_KEYLANDMARK_DATA rect_landmark_data = new FACE_RECT_KEYLANDMARK_DATA();

    public FrRectLandMarkDetectParam(int handleId, int nTypeYUV, int nLen, int nWidth, int nHeight, int nRotation) {
        this.handleId = handleId;
        this.nTypeYUV = nTypeYUV;
        this.nLen = nLen;
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.nRotation = nRotation;
    }

    protected FrRectLandMarkDetectParam(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        handleId = in.readInt();
        nTypeYUV = in.readInt();
        nLen = in.readInt();
        nWidth = in.readInt();
        nHeight = in.readInt();
        nRotation = in.readInt();
        rect_landmark_data = FACE_RECT_KEYLANDMARK_DATA.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(handleId);
        dest.writeInt(nTypeYUV);
        dest.writeInt(nLen);
        dest.writeInt(nWidth);
        dest.writeInt(nHeight);
        dest.writeInt(nRotation);
        rect_landmark_data.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrRectLandMarkDetectParam> CREATOR = new Creator<FrRectLandMarkDetectParam>() {
        @Override
        public FrRectLandMarkDetectParam createFromParcel(Parcel in) {
            return new FrRectLandMarkDetectParam(in);
        }

        @Override
        public FrRectLandMarkDetectParam[] newArray(int size) {
            return new FrRectLandMarkDetectParam[size];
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

    public FACE_RECT_KEYLANDMARK_DATA getRect_landmark_data() {
        return rect_landmark_data;
    }
}
