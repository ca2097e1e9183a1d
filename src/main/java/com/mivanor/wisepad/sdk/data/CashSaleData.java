package com.mivanor.wisepad.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Input of a cash or bank (cheque) sale; extra1..extra10 go to the gateway as they are. */
public class CashSaleData implements Parcelable {

    public static final Parcelable.Creator<CashSaleData> CREATOR = new DataParcelCreator();

    public String amount = "";
    public String totalAmount = "";
    public String email = "";
    public String mobileNumber = "";
    public String notes = "";
    public String receipt = "";
    public String cheque = "";
    public String formattedDate = "";
    public boolean isSignatureRequired = false;
    public String ninthValue = "";
    public String tenthValue = "";
    public String eleventhValue = "";
    public String twelfthValue = "";
    public String thirteenthValue = "";
    public String fourteenthValue = "";
    public String fifteenthValue = "";
    public String sixteenthValue = "";
    public String seventeenthValue = "";
    public String eighteenthValue = "";
    public String nineteenthValue = "";
    public String twentiethValue = "";
    public String twentyFirstValue = "";
    public boolean secondFlag = false;
    public String extra1 = "";
    public String extra2 = "";
    public String extra3 = "";
    public String extra4 = "";
    public String extra5 = "";
    public String extra6 = "";
    public String extra7 = "";
    public String extra8 = "";
    public String extra9 = "";
    public String extra10 = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(amount);
        parcel.writeString(totalAmount);
        parcel.writeString(email);
        parcel.writeString(mobileNumber);
        parcel.writeString(notes);
        parcel.writeString(receipt);
        parcel.writeString(cheque);
        parcel.writeString(formattedDate);
        parcel.writeInt(isSignatureRequired ? 1 : 0);
        parcel.writeString(ninthValue);
        parcel.writeString(tenthValue);
        parcel.writeString(eleventhValue);
        parcel.writeString(twelfthValue);
        parcel.writeString(thirteenthValue);
        parcel.writeString(fourteenthValue);
        parcel.writeString(fifteenthValue);
        parcel.writeString(sixteenthValue);
        parcel.writeString(seventeenthValue);
        parcel.writeString(eighteenthValue);
        parcel.writeString(nineteenthValue);
        parcel.writeString(twentiethValue);
        parcel.writeString(twentyFirstValue);
        parcel.writeInt(secondFlag ? 1 : 0);
        parcel.writeString(extra1);
        parcel.writeString(extra2);
        parcel.writeString(extra3);
        parcel.writeString(extra4);
        parcel.writeString(extra5);
        parcel.writeString(extra6);
        parcel.writeString(extra7);
        parcel.writeString(extra8);
        parcel.writeString(extra9);
        parcel.writeString(extra10);
    }
}
