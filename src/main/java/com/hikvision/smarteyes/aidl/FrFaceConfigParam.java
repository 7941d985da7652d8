/*
 * Wraps one compare configuration structure so it can cross a Binder call; the parcel holds only
 * that structure's own encoding, written and read by its own methods.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.smarteyes.smartdev.android.Recognition;

/**
 * 比对配置：阈值、比对模型和选图方式。
 */
public class FrFaceConfigParam implements Parcelable {
    /**
     * Has no initializer, unlike the result-carrying params: the constructor argument must be
     * non-null, or writeToParcel throws NullPointerException.
     */
    private Recognition.FACE_COMPARE_CONFIG recognition_config;

    public FrFaceConfigParam(Recognition.FACE_COMPARE_CONFIG recognition_config) {
        this.recognition_config = recognition_config;
    }

    /**
     * Delegates the whole read to the structure's CREATOR, so the field layout is defined there.
     */
    protected FrFaceConfigParam(Parcel in) {
        recognition_config = Recognition.FACE_COMPARE_CONFIG.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        recognition_config.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrFaceConfigParam> CREATOR = new Creator<FrFaceConfigParam>() {
        @Override
        public FrFaceConfigParam createFromParcel(Parcel in) {
            return new FrFaceConfigParam(in);
        }

        @Override
        public FrFaceConfigParam[] newArray(int size) {
            return new FrFaceConfigParam[size];
        }
    };

    public Recognition.FACE_COMPARE_CONFIG getRecognition_config() {
        return recognition_config;
    }
}
