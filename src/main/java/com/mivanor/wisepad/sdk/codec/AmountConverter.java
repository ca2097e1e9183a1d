/*
 * Turns a decimal amount string into a whole number of hundredths, rounded to the nearest unit.
 */
package com.mivanor.wisepad.sdk.codec;

import com.evretec.utils.StringUtil;

public class AmountConverter
{
    public static long toCents( String amount )
    {
        long i = 0L;

        // Input that StringUtil treats as empty gives 0 and is not parsed.
        if ( StringUtil.isEmpty( amount ) )
        {
            return i;
        }

        Double d = Double.parseDouble( amount );
        // For example, "10.5" gives 1050; text that is not a number throws NumberFormatException
        // from parseDouble.
        i = Math.round( d * 100.0 );
        return i;
    }
}
