package com.evretec.aidl.logger;

import android.os.Parcel;
import android.os.Parcelable;

final class CollectorConfigCreator implements Parcelable.Creator<CollectorConfig> {
    @Override
    public CollectorConfig createFromParcel(Parcel parcel) {
        return new CollectorConfig(parcel);
    }

    @Override
    public CollectorConfig[] newArray(int size) {
        return new CollectorConfig[size];
    }
}
