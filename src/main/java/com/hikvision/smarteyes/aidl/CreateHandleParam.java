/*
 * Carries two ints across a Binder call: a caller fills them through the public constructor,
 * writeToParcel flattens them, and CREATOR rebuilds an instance on the receiving side through the
 * Parcel constructor.
 */
package com.hikvision.smarteyes.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建算法句柄：句柄号和线程数。
 */
public class CreateHandleParam implements Parcelable {
    private int hanleId;
    private int threadNum;

    public CreateHandleParam(int hanleId, int threadNum) {
        this.hanleId = hanleId;
        this.threadNum = threadNum;
    }

    /**
     * Reads in the same order writeToParcel writes, hanleId then threadNum; changing one order
     * without the other silently swaps the two values.
     */
    protected CreateHandleParam(Parcel in) {
        hanleId = in.readInt();
        threadNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hanleId);
        dest.writeInt(threadNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; unmarshalling looks up this static field by name.
     */
    public static final Creator<CreateHandleParam> CREATOR = new Creator<CreateHandleParam>() {
        @Override
        public CreateHandleParam createFromParcel(Parcel in) {
            return new CreateHandleParam(in);
        }

        @Override
        public CreateHandleParam[] newArray(int size) {
            return new CreateHandleParam[size];
        }
    };

    public int getHanleId() {
        return hanleId;
    }

    public int getThreadNum() {
        return threadNum;
    }
}
