/*
 * Asks the EMV level-2 kernel for TLV data by putting the requested tag under DF35, encoding that
 * map as TLV and returning the kernel's reply bytes.
 */
package com.mivanor.wisepad.sdk.codec;

import android.content.Context;

import com.mivanor.wisepad.sdk.util.FileLogger;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.utils.TlvUtil;

import java.util.HashMap;
import java.util.Map;

public class EmvTlvReader
{
    public static byte[ ] getTlvData( Context context , String inputString  , String tag )
    {
        try
        {
            Map<String,String> data = new HashMap<>(  );
            data.put( "DF35" , tag );
            return EmvL2.getInstance(context, inputString).getTLVData(TlvUtil.mapToTlv(data));
        }
        catch(Exception e)
        {
            // Any failure is logged and printed, and the method then returns null, so callers must
            // check for null.
            FileLogger.log( "com.mivanor.wisepad.sdk" , e , true , true );
            e.printStackTrace( );
            return null;
        }
    }
}
