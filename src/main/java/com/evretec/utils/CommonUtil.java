package com.evretec.utils;

import java.util.Locale;

/**
 * Amount helpers for the EMV transaction logs.
 */
public class CommonUtil {

    /**
     * Turns an EMV amount field (n12, in minor units, e.g. 9F02 "000000001234")
     * into a readable amount with two decimals ("12.34").
     *
     * @return the amount; null or "" when the field is missing or empty
     */
    public static String unformatAmount(String amount) {
        if (amount == null || amount.length() == 0) {
            return amount;
        }
        long value = Long.parseLong(amount.trim());
        return String.format(Locale.US, "%d.%02d", value / 100, value % 100);
    }
}
