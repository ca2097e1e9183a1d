/*
 * Response object that adds a date, a card type and a ReceiptData to the MSDataStore status
 * fields, all set through setters.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class VoidTransactionResponseData extends MSDataStore implements Serializable {

    private String trxDate = "";
    private String cardType = "";
    private ReceiptData receiptData;

    public VoidTransactionResponseData() {
        // Creates an empty ReceiptData so the field is non-null until setReceiptData replaces it.
        receiptData = new ReceiptData();
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setReceiptData(ReceiptData receiptData) {
        this.receiptData = receiptData;
    }

    public void setTrxDate(String trxDate) {
        this.trxDate = trxDate;
    }

}
