package com.evretec.aidl.logger;

import android.os.Parcel;
import android.os.Parcelable;

final class LogConfigCreator implements Parcelable.Creator<LogConfig> {
    @Override
    public LogConfig createFromParcel(Parcel parcel) {
        return new LogConfig(parcel);
    }

    @Override
    public LogConfig[] newArray(int size) {
        return new LogConfig[size];
    }
}
