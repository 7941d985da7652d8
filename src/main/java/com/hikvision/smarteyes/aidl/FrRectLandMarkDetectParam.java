/*
 * Sends the six FrPictureParam image ints and a landmark detection structure, and reads the same
 * layout back. The class holds no image bytes itself; only the ints describing the image go into
 * its parcel.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;

import com.hikvision.smarteyes.smartdev.android.FACE_RECT_KEYLANDMARK_DATA;

/**
 * 人脸检测：图像参数（图像由SendBytes/setPicParcelFileDescriptor送入）；检测结果填入rect_landmark_data带回调用方。
 * Passed inout: the filled rect_landmark_data comes back through readFromParcel.
 */
public class FrRectLandMarkDetectParam extends FrPictureParam {
    /**
     * Starts as an empty structure because writeToParcel flattens it unconditionally on the
     * outgoing call.
     */
    private FACE_RECT_KEYLANDMARK_DATA rect_landmark_data = new FACE_RECT_KEYLANDMARK_DATA();

    public FrRectLandMarkDetectParam(int handleId, int nTypeYUV, int nLen, int nWidth, int nHeight, int nRotation) {
        super(handleId, nTypeYUV, nLen, nWidth, nHeight, nRotation);
    }

    protected FrRectLandMarkDetectParam(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Replaces the field with the creator's result, so callers should call
        // getRect_landmark_data after the call rather than keep a reference from before it.
        rect_landmark_data = FACE_RECT_KEYLANDMARK_DATA.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        rect_landmark_data.writeToParcel(dest, flags);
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

    public FACE_RECT_KEYLANDMARK_DATA getRect_landmark_data() {
        return rect_landmark_data;
    }
}
