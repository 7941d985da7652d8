/*
 * Wraps one handle id so it can cross a Binder call: writeToParcel writes it as a single int, and
 * CREATOR reads it back through the Parcel constructor.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 销毁算法句柄。
 */
public class DestroyHandleParam implements Parcelable {
    private int handleId;

    public DestroyHandleParam(int handleId) {
        this.handleId = handleId;
    }

    protected DestroyHandleParam(Parcel in) {
        handleId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(handleId);
    }

    /**
     * Zero marks that no file descriptors are carried in this object's parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DestroyHandleParam> CREATOR = new Creator<DestroyHandleParam>() {
        @Override
        public DestroyHandleParam createFromParcel(Parcel in) {
            return new DestroyHandleParam(in);
        }

        // Gives Parcel a sized array to fill when an array of these is unmarshalled.
        @Override
        public DestroyHandleParam[] newArray(int size) {
            return new DestroyHandleParam[size];
        }
    };

    public int getHandleId() {
        return handleId;
    }
}
