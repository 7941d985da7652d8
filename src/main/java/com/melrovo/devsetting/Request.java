package com.melrovo.devsetting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A configuration request handed through transConfig: the value of key is set when value is not
 * null, and read back in either case.
 */
public class Request implements Parcelable {
    private final String key;
    private final String value;

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            // Reads follow writeToParcel's order.
            return new Request(source.readString(), source.readString());
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    public Request(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
