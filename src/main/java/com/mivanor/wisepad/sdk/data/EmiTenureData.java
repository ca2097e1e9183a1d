/*
 * Carries a serializable list of EmiTenureRecord objects; the list is null until setTenureList
 * assigns one.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;
import java.util.ArrayList;

public class EmiTenureData extends MSDataStore implements Serializable {

    public ArrayList<EmiTenureRecord> tenureList;

    public ArrayList<EmiTenureRecord> getTenureList() {
        return tenureList;
    }

    public void setTenureList(ArrayList<EmiTenureRecord> tenureList) {
        this.tenureList = tenureList;
    }

}
