/*
 * Rebuilds a CashSaleData from a Parcel by reading its values in one fixed sequence: eight
 * strings, an int flag, thirteen strings, a second int flag, then ten strings. newArray supplies
 * the typed array that the Parcelable.Creator contract asks for.
 */
package com.mivanor.wisepad.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

final class DataParcelCreator implements Parcelable.Creator<CashSaleData> {
    @Override
    public CashSaleData createFromParcel(final Parcel parcel) {
        // Each read consumes the next value in the parcel, so this sequence must mirror the order
        // in which the values were written. Moving or dropping a single read shifts every later
        // field onto its neighbour's value.
        final CashSaleData data = new CashSaleData();
        data.amount = parcel.readString();
        data.totalAmount = parcel.readString();
        data.email = parcel.readString();
        data.mobileNumber = parcel.readString();
        data.notes = parcel.readString();
        data.receipt = parcel.readString();
        data.cheque = parcel.readString();
        data.formattedDate = parcel.readString();
        // A flag travels as an int: 0 reads as false, and any other value, such as 1 or -1, reads
        // as true.
        final boolean firstFlag = parcel.readInt() != 0;
        data.isSignatureRequired = firstFlag;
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
        data.extra1 = parcel.readString();
        data.extra2 = parcel.readString();
        data.extra3 = parcel.readString();
        data.extra4 = parcel.readString();
        data.extra5 = parcel.readString();
        data.extra6 = parcel.readString();
        data.extra7 = parcel.readString();
        data.extra8 = parcel.readString();
        data.extra9 = parcel.readString();
        data.extra10 = parcel.readString();
        return data;
    }

    @Override
    public CashSaleData[] newArray(final int size) {
        return new CashSaleData[size];
    }
}
