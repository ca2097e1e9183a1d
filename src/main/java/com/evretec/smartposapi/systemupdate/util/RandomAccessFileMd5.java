/*
 * Computes a file's MD5 digest as a 32-character lowercase hex string by reading the file in
 * fixed-size chunks, returning an empty string when the file is null or an error occurs.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileMd5 {
    public static String getFileMd5(java.io.File file)
    {
        RandomAccessFile randomAccessFile = null;
        String value = "";
        java.security.MessageDigest messagedigest = null;
        try
        {
            messagedigest = java.security.MessageDigest.getInstance("MD5");
            if (null == file)
            {
                return value;
            }
            randomAccessFile = new RandomAccessFile(file, "r");
            // 1024*1024*10 = 10,485,760 bytes, so a 25 MiB file is read in three passes of 10, 10
            // and 5 MiB.
            int ln = 1024 * 1024 * 10;
            byte[] buffer = new byte[ln];
            int m = 0;
            while ((m = randomAccessFile.read(buffer)) != -1)
            {
                // Only the m bytes just read are hashed, since the last read usually fills the
                // buffer only partly.
                messagedigest.update(buffer, 0, m);
                android.util.Log.d("---->", m+"");
            }
            // Signum 1 keeps the number non-negative so toString(16) emits no minus sign, but
            // leading zero digits are dropped, which the loop below restores.
            java.math.BigInteger bi = new java.math.BigInteger(1, messagedigest.digest());
            value = bi.toString(16);
            // left-pad the hex digest to 32 characters
            while (value.length() < 32)
            {
                value = "0" + value;
            }
            return value;
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (java.io.FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != randomAccessFile)
            {
                try
                {
                    randomAccessFile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a caught exception, so the empty string is returned.
        return value;
    }
}
