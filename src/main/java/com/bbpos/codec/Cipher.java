package com.bbpos.codec;

import javax.crypto.spec.SecretKeySpec;

/** Decrypts the reader's encrypted card data (format 0x60): triple DES, ECB, no padding, under the middleware key. */
final class Cipher {

    static byte[] process(byte[] data, byte[] key) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(new String(CommandParser.cipherSpec) + "CB/NoPadding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
