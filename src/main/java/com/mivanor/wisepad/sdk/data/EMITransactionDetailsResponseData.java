/*
 * Pairs a result string with a list of EMIData entries; the list starts empty and the string
 * starts null.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;
import java.util.ArrayList;

public class EMITransactionDetailsResponseData extends MSDataStore implements Serializable {
    private String emiTxtResultData;
    private ArrayList<EMIData> emiTxtArrayListData = new ArrayList<>();

    /**
     * Returns the live list, so entries added through it are stored in this object.
     */
    public ArrayList<EMIData> getEmiTxtArrayListData() {
        return emiTxtArrayListData;
    }

    /**
     * Replaces the whole list; passing null makes the getter return null.
     */
    public void setEmiTxtArrayListData(ArrayList<EMIData> emiTxtArrayListData) {
        this.emiTxtArrayListData = emiTxtArrayListData;
    }

    public void setEmiTxtResultData(String emiTxtResultData) {
        this.emiTxtResultData = emiTxtResultData;
    }

}
