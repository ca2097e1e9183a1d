/*
 * Converts between hexadecimal strings and byte arrays. hexToBytes pairs up characters and maps
 * each one through a digit lookup, and bytesToHex writes every byte as two uppercase digits, high
 * nibble first.
 */
package com.mivanor.wisepad.sdk.codec;

public class HexCodec
{
    public static byte[ ] hexToBytes( String hexStr )
    {
        // Upper-casing first lets lowercase digits match the uppercase lookup table.
        hexStr = hexStr.toUpperCase( );
        // The length is halved with integer division, so a trailing odd character is ignored; a
        // null string throws NullPointerException.
        byte[ ] bytes = new byte[ hexStr.length( ) / 2 ];
        char[ ] hexChars = hexStr.toCharArray( );

        for ( int i = 0 ; i < bytes.length ; ++i )
        {
            // For example, "3c" becomes "3C": '3' gives 3 and 'C' gives 12, and (3 << 4) | 12 =
            // 60, which is 0x3C.
            bytes[ i ] = ( (byte) ( charToNibble( hexChars[ ( i * 2 ) ] ) << 4 | charToNibble( hexChars[ ( i * 2 + 1 ) ] ) ) );
        }

        return bytes;
    }

    private static byte charToNibble( char c )
    {
        String digits = "0123456789ABCDEF";

        // Returns the character's position, 0 to 15, in the digit table, or -1 for a character
        // that is not in it.
        return (byte) digits.indexOf( c );
    }

    public static String bytesToHex( byte[ ] bytes )
    {
        // Null input gives null, and an empty array gives an empty string.
        if ( null == bytes )
        {
            return null;
        }

        if ( 0 == bytes.length )
        {
            return "";
        }

        StringBuffer sb = new StringBuffer( bytes.length * 2 );
        int i = 0;

        for ( i = 0 ; i < bytes.length ; ++i )
        {
            // Masking with 0xF0 before the unsigned shift keeps the value between 0 and 15 even
            // for negative bytes; for example, 0xF3 gives 15, written as "F".
            switch (  ( byte ) ( ( bytes[ i ] & 0xF0 ) >>> 4 )  )
            {
                case 10:
                    sb.append( "A" );
                    break;
                case 11:
                    sb.append( "B" );
                    break;
                case 12:
                    sb.append( "C" );
                    break;
                case 13:
                    sb.append( "D" );
                    break;
                case 14:
                    sb.append( "E" );
                    break;
                case 15:
                    sb.append( "F" );
                    break;
                default:
                    // Values 0 to 9 are appended as their decimal text, which is the same as the
                    // hex digit.
                    sb.append( (byte) ( ( bytes[ i ] & 0xF0 ) >>> 4 ) );
            }

            // The low nibble is handled the same way as the high one, so 0xF3 ends with "3".
            switch (  ( byte ) ( bytes[ i ] & 0xF )  )
            {
                case 10:
                    sb.append( "A" );
                    break;
                case 11:
                    sb.append( "B" );
                    break;
                case 12:
                    sb.append( "C" );
                    break;
                case 13:
                    sb.append( "D" );
                    break;
                case 14:
                    sb.append( "E" );
                    break;
                case 15:
                    sb.append( "F" );
                    break;
                default:
                    sb.append( (byte) ( bytes[ i ] & 0xF ) );
            }
        }

        return sb.toString( );
    }
}
