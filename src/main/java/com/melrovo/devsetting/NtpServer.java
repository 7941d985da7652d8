/*
 * Parcelable address-and-port pair: writeToParcel writes the address string then the port int, and
 * CREATOR reads them back in the same order into the constructor.
 */
package com.melrovo.devsetting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The NTP server the terminal synchronises its clock with.
 */
public class NtpServer implements Parcelable {
    private final String address;
    private final int port;

    public static final Creator<NtpServer> CREATOR = new Creator<NtpServer>() {
        @Override
        public NtpServer createFromParcel(Parcel source) {
            // Reads follow writeToParcel's order.
            return new NtpServer(source.readString(), source.readInt());
        }

        @Override
        public NtpServer[] newArray(int size) {
            return new NtpServer[size];
        }
    };

    public NtpServer(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts a null address, and readString returns it as null.
        dest.writeString(address);
        dest.writeInt(port);
    }
}
