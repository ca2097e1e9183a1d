package com.mivanor.wisepad.sdk.data;

/** Card sale to look up for a void: amount, last 4 digits of the card and the sale date. */
public class SaleRequestData {
    public String amount = "";
    public String totalAmount = "";
    public String lastFourDigits = "";
    public String trxDate = "";
}
