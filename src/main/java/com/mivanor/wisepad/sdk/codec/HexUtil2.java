/*
 * Converts between hexadecimal strings and byte arrays. hexToBytes trims its input, requires an
 * even length and returns null on any character that is not a hex digit.
 */
package com.mivanor.wisepad.sdk.codec;

import android.annotation.SuppressLint;

@SuppressLint({ "DefaultLocale" })
public class HexUtil2
{
    public static String bytesToHex( byte[ ] b )
    {
        if ( b == null )
        {
            return null;
        }

        if ( b.length == 0 )
        {
            return "";
        }

        StringBuffer out = new StringBuffer( b.length );

        for ( int i = 0 ; i < b.length ; ++i )
        {
            // Masking with 0xFF maps negative bytes to 0 to 255, so toHexString gives at most two
            // digits and never a sign-extended prefix.
            String tmp = Integer.toHexString( b[ i ] & 0xFF );

            // toHexString drops the leading zero, so values below 16 get a '0' pad; for example,
            // 0x0A gives "a", which becomes "0A".
            if ( tmp.length( ) < 2 )
            {
                out.append( 0 );
            }

            out.append( tmp.toUpperCase( ) );
        }

        return out.toString( );
    }

    public static byte[ ] hexToBytes( String hex )
    {
        String hexStr = hex.toUpperCase( ).trim( );
        // An odd length returns null; no character is dropped.
        if ( hexStr.length( ) % 2 != 0 )
        {
            return null;
        }

        byte[ ] b = new byte[ hexStr.length( ) / 2 ];

        for ( int i = 0 ; i < hexStr.length( ) ; ++i )
        {
            int jt1 = hexStr.charAt( i );

            // 48 to 57 are '0' to '9'; 65 to 70 are 'A' to 'F', and subtracting 55 maps them to 10
            // to 15.
            if ( 48 <= jt1 && jt1 <= 57 )
            {
                jt1 -= 48;
            }
            else
            {
                if ( 65 <= jt1 && jt1 <= 70 )
                {
                    jt1 -= 55;
                }
                else
                {
                    return null;
                }
            }

            jt1 *= 16;
            // Advancing the index here makes each pass consume two characters; the loop's own ++i
            // then moves on to the next pair.
            i++;

            int jt2 = hexStr.charAt( i );

            if ( 48 <= jt2 && jt2 <= 57 )
            {
                jt2 -= 48;
            }
            else
            {
                if ( 65 <= jt2 && jt2 <= 70 )
                {
                    jt2 -= 55;
                }
                else
                {
                    return null;
                }
            }

            // After the inner increment i is odd, so i / 2 is the pair's byte index; for example,
            // i = 3 writes b[1].
            b[ ( i / 2 ) ] = (byte) ( jt1 + jt2 );
        }

        return b;
    }
}
