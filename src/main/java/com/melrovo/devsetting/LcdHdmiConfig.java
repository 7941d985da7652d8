/*
 * Parcelable pair of width and height: writeToParcel writes width then height, and CREATOR reads
 * two ints in that order into the constructor, so changing either order would swap the dimensions.
 */
package com.melrovo.devsetting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The output resolution of the LCD/HDMI display.
 */
public class LcdHdmiConfig implements Parcelable {
    private final int width;
    private final int height;

    public static final Creator<LcdHdmiConfig> CREATOR = new Creator<LcdHdmiConfig>() {
        @Override
        public LcdHdmiConfig createFromParcel(Parcel source) {
            // Reads follow writeToParcel's order.
            return new LcdHdmiConfig(source.readInt(), source.readInt());
        }

        @Override
        public LcdHdmiConfig[] newArray(int size) {
            return new LcdHdmiConfig[size];
        }
    };

    public LcdHdmiConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Width goes first, so for 1920x1080 the parcel holds 1920 then 1080.
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
