package com.evretec.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES.
 */
public class EncryptUtil {

    /**
     * Triple DES encryption with a double-length key (K1 K2, used as K1 K2 K1)
     * in ECB mode without padding.
     *
     * @param data data, a multiple of 8 bytes
     * @param key  16-byte key
     * @return the cipher text, null when the key or data are not usable
     */
    public static byte[] TDES_DOUBLE(byte[] data, byte[] key) {
        byte[] fullKey = new byte[24];
        System.arraycopy(key, 0, fullKey, 0, 16);
        System.arraycopy(key, 0, fullKey, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fullKey, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
