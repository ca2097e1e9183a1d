package com.evretec.utils.cipher;

import com.evretec.utils.StringUtil;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 block cipher (GB/T 32907) over Bouncy Castle.
 */
public class SM4Utils {

    private static final int BLOCK_SIZE = 16;

    /**
     * SM4 encryption in ECB mode without padding.
     *
     * @param plainHex data as hex, a multiple of 16 bytes
     * @param keyHex   16-byte key as hex
     * @return the cipher text, null when the key or data are not usable
     */
    public static byte[] encryptDataEcb(String plainHex, String keyHex) {
        byte[] data = StringUtil.hexStr2Bytes(plainHex);
        byte[] key = StringUtil.hexStr2Bytes(keyHex);
        if (key.length != BLOCK_SIZE || data.length % BLOCK_SIZE != 0) {
            return null;
        }
        SM4Engine engine = new SM4Engine();
        engine.init(true, new KeyParameter(key));
        byte[] out = new byte[data.length];
        for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
            engine.processBlock(data, offset, out, offset);
        }
        return out;
    }
}
