package com.evretec.aidl.driveupdate;

import android.os.Parcel;
import android.os.Parcelable;

/** A driver of the terminal: its name, version and whether its last update succeeded. */
public class UpdateInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new UpdateInfoCreator();
    private final String name;
    private final String version;
    private final boolean result;

    public UpdateInfo(String name, String version, boolean result) {
        this.name = name;
        this.version = version;
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(version);
        parcel.writeByte((byte) (result ? 1 : 0));
    }
}
