/*
 * Carries a flag and a top package name between processes as a Parcelable. writeToParcel writes
 * the flag as one byte and then the name. CREATOR and readFromParcel read the same two values in
 * that order and build the object through the null-checking constructor.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public final class TaskInfo implements Parcelable  {

    private boolean isExist = false;
    private String topPackageName = "";

    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {

        @Override
        public TaskInfo createFromParcel(Parcel source) {
            // Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
            boolean isExist = source.readByte() != 0;
            String topPackageName = source.readString();
            return new TaskInfo(isExist, topPackageName);
        }

        @Override
        public TaskInfo[] newArray(int i) {
            return new TaskInfo[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keeps the field defaults: false and an empty name.
     */
    public TaskInfo() {
    }

    public TaskInfo(boolean isExist, String topPackageName) {
        // Because null is rejected here, a parcel holding a null name makes createFromParcel or
        // readFromParcel throw; setTopPackageName does not apply this check.
        if (topPackageName == null) {
            throw new NullPointerException("package name is null");
        }
        this.isExist = isExist;
        this.topPackageName = topPackageName;
    }

    public String getTopPackageName() {
        return topPackageName;
    }

    public boolean getIsExist() {
        return isExist;
    }

    public void setTopPackageName(String topPackageName) {
        this.topPackageName = topPackageName;
    }

    public void setIsExist(boolean isExist) {
        this.isExist = isExist;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.isExist ? 1 : 0));
        dest.writeString(this.topPackageName);
    }

    /**
     * Decodes the same way as CREATOR.createFromParcel, but can be called without going through
     * the Creator.
     */
    public static TaskInfo readFromParcel(Parcel src){
        boolean isExist = src.readByte() != 0;
        String topPackageName = src.readString();
        return new TaskInfo(isExist, topPackageName);
    }
}
