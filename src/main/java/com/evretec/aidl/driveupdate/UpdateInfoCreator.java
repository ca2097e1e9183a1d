/*
 * Rebuilds UpdateInfo objects from a Parcel: createFromParcel hands off to readUpdateInfo, and
 * newArray hands off to newUpdateInfoArray for a typed UpdateInfo array.
 */
package com.evretec.aidl.driveupdate;

import android.os.Parcel;
import android.os.Parcelable;

final  class UpdateInfoCreator implements Parcelable.Creator {
    UpdateInfoCreator() {
    }

    public UpdateInfo readUpdateInfo(Parcel parcel) {
        // Reads two strings and then one byte, in that order; any nonzero byte counts as true.
        UpdateInfo updateInfo = new UpdateInfo(parcel.readString(), parcel.readString(), (parcel.readByte() != 0));
        return updateInfo;
    }

    public Object createFromParcel(Parcel parcel) {
        return this.readUpdateInfo(parcel);
    }

    public Object[] newArray(int size) {
        return this.newUpdateInfoArray(size);
    }

    public UpdateInfo[] newUpdateInfoArray(int size) {
        return new UpdateInfo[size];
    }
}
