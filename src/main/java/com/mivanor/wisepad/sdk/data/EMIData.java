/*
 * Holds one list entry for EMITransactionDetailsResponseData as public String fields that start
 * null and have no accessors.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class EMIData implements Serializable {
    public String emiTenure;
    public String emiRate;
    public String emiAmt;                // EMI Amount
    public String emiBankCode;
    public String cashBackAmt;            // Cash back amount
    public String cashBackRate;
}
