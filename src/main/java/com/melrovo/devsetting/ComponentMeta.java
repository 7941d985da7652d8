package com.melrovo.devsetting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed component of the terminal (an app package and its version), as the term-config
 * service lists it and takes it for the auto-start list.
 */
public class ComponentMeta implements Parcelable {
    private final String packageName;
    private final String versionName;

    public static final Creator<ComponentMeta> CREATOR = new Creator<ComponentMeta>() {
        @Override
        public ComponentMeta createFromParcel(Parcel source) {
            // Reads follow writeToParcel's order.
            return new ComponentMeta(source.readString(), source.readString());
        }

        @Override
        public ComponentMeta[] newArray(int size) {
            return new ComponentMeta[size];
        }
    };

    public ComponentMeta(String packageName, String versionName) {
        this.packageName = packageName;
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(versionName);
    }
}
