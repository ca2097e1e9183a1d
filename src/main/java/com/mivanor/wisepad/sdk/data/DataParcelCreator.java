package com.mivanor.wisepad.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

final class DataParcelCreator implements Parcelable.Creator<CashSaleData> {
    @Override
    public CashSaleData createFromParcel(final Parcel parcel) {
        final CashSaleData data = new CashSaleData();
        data.firstValue = parcel.readString();
        data.secondValue = parcel.readString();
        data.thirdValue = parcel.readString();
        data.fourthValue = parcel.readString();
        data.fifthValue = parcel.readString();
        data.sixthValue = parcel.readString();
        data.seventhValue = parcel.readString();
        data.eighthValue = parcel.readString();
        final boolean firstFlag = parcel.readInt() != 0;
        data.firstFlag = firstFlag;
        data.ninthValue = parcel.readString();
        data.tenthValue = parcel.readString();
        data.eleventhValue = parcel.readString();
        data.twelfthValue = parcel.readString();
        data.thirteenthValue = parcel.readString();
        data.fourteenthValue = parcel.readString();
        data.fifteenthValue = parcel.readString();
        data.sixteenthValue = parcel.readString();
        data.seventeenthValue = parcel.readString();
        data.eighteenthValue = parcel.readString();
        data.nineteenthValue = parcel.readString();
        data.twentiethValue = parcel.readString();
        data.twentyFirstValue = parcel.readString();
        final boolean secondFlag = parcel.readInt() != 0;
        data.secondFlag = secondFlag;
        data.twentySecondValue = parcel.readString();
        data.twentyThirdValue = parcel.readString();
        data.twentyFourthValue = parcel.readString();
        data.twentyFifthValue = parcel.readString();
        data.twentySixthValue = parcel.readString();
        data.twentySeventhValue = parcel.readString();
        data.twentyEighthValue = parcel.readString();
        data.twentyNinthValue = parcel.readString();
        data.thirtiethValue = parcel.readString();
        data.thirtyFirstValue = parcel.readString();
        return data;
    }

    @Override
    public CashSaleData[] newArray(final int size) {
        return new CashSaleData[size];
    }
}
