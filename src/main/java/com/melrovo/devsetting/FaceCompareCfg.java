/*
 * Parcelable carrier of one threshold value: writeToParcel writes the single int and CREATOR reads
 * it back into a new instance, so the two must stay in step.
 */
package com.melrovo.devsetting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Face comparison parameters of the terminal: the similarity threshold (0-100) a match must reach.
 */
public class FaceCompareCfg implements Parcelable {
    private final int threshold;

    public static final Creator<FaceCompareCfg> CREATOR = new Creator<FaceCompareCfg>() {
        @Override
        public FaceCompareCfg createFromParcel(Parcel source) {
            // Reads follow writeToParcel's order.
            return new FaceCompareCfg(source.readInt());
        }

        @Override
        public FaceCompareCfg[] newArray(int size) {
            return new FaceCompareCfg[size];
        }
    };

    public FaceCompareCfg(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here needs a matching read in createFromParcel, in the same order.
        dest.writeInt(threshold);
    }
}
