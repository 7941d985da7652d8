/*
 * Parcelable result of a transConfig request: writeToParcel writes the code int then the value
 * string, and CREATOR reads them back in that order, so the two methods must change together.
 */
package com.melrovo.devsetting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a transConfig request: code 0 when it was carried out, and the key's value.
 */
public class Response implements Parcelable {
    private final int code;
    private final String value;

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel source) {
            // Reads follow writeToParcel's order.
            return new Response(source.readInt(), source.readString());
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    public Response(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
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
        // The code comes before the value; reading the string first would misread the int and
        // shift the rest of the parcel.
        dest.writeInt(code);
        dest.writeString(value);
    }
}
