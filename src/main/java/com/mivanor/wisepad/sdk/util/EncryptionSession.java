/*
 * Encrypts and decrypts byte arrays with Triple DES through Bouncy Castle's
 * PaddedBufferedBlockCipher, which here runs the block engine directly (no chaining mode) with its
 * default PKCS7 padding. The constructor copies the key and builds one encrypting and one
 * decrypting cipher. encrypt and decrypt feed the input in 8-byte reads to processBytes, append
 * each output, and finish with doFinal, which also resets the cipher so the session can be reused.
 * Both methods share the readBuffer and writeBuffer fields, so one session must not run calls on
 * several threads at once.
 */
package com.mivanor.wisepad.sdk.util;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class EncryptionSession {
    /**
     * Eight bytes is the DESede block size, so each processBytes call receives at most one block.
     */
    byte[] readBuffer = new byte[8];
    /**
     * A single call here emits at most two blocks (16 bytes), so 512 bytes leaves ample room.
     */
    byte[] writeBuffer = new byte[512];
    PaddedBufferedBlockCipher encryptor;
    PaddedBufferedBlockCipher decryptor;
    byte[] key = null;
    int offset = 0;

    // Builds a 24-byte key of printable characters.
    public static byte[] generateKey() {
        SecureRandom random = new SecureRandom();
        StringBuffer buffer = new StringBuffer();
        int count = 0;

        do {
            int next;
            while(true) {
                // nextInt(126) returns 0 to 125 and values up to 32 are redrawn, so each character
                // is in the range 33 to 125.
                next = random.nextInt(126);
                if (next > 32) {
                    break;
                }
            }

            buffer.append((char)next);
            ++count;
        } while(count < 24);

        byte[] bytes = null;

        try {
            // Every character is below 128, so UTF-8 gives one byte per character and exactly 24
            // bytes, a three-key DESede key.
            bytes = buffer.toString().getBytes("UTF-8");
        } catch (Exception e) {
        }

        return bytes;
    }

    public EncryptionSession(byte[] keyBytes) {
        // The key is copied, so later changes to the caller's array do not affect this session.
        this.key = new byte[keyBytes.length];
        System.arraycopy(keyBytes, 0, this.key, 0, keyBytes.length);
        this.initCiphers();
    }

    private void initCiphers() {
        this.encryptor = new PaddedBufferedBlockCipher(new DESedeEngine());
        // DESedeEngine rejects keys that are not 16 or 24 bytes long, so a bad key fails here in
        // the constructor.
        this.encryptor.init(true, new KeyParameter(this.key));
        this.decryptor = new PaddedBufferedBlockCipher(new DESedeEngine());
        this.decryptor.init(false, new KeyParameter(this.key));
    }

    public byte[] encrypt(byte[] data) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException, DataLengthException, IllegalStateException, InvalidCipherTextException {
        ByteArrayInputStream input = null;
        ByteArrayOutputStream output = null;
        byte[] result = null;

        try {
            input = new ByteArrayInputStream(data);
            output = new ByteArrayOutputStream();

            while(true) {
                // read returns up to 8 bytes and -1 at the end; a 20-byte input to encrypt yields
                // 16 bytes from processBytes and 8 from doFinal, 24 in all, and empty input yields
                // one 8-byte padding block.
                int length = input.read(this.readBuffer);
                if (length < 0) {
                    // doFinal encrypts the buffered final block with padding and resets the cipher
                    // for the next call.
                    length = this.encryptor.doFinal(this.writeBuffer, 0);
                    output.write(this.writeBuffer, 0, length);
                    result = output.toByteArray();
                    output.flush();
                    break;
                }

                length = this.encryptor.processBytes(this.readBuffer, 0, length, this.writeBuffer, 0);
                output.write(this.writeBuffer, 0, length);
            }
        } catch (IOException e) {
            result = null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                ;
            }

        }

        return result;
    }

    public byte[] decrypt(byte[] data) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException, DataLengthException, IllegalStateException, InvalidCipherTextException {
        ByteArrayInputStream input = null;
        ByteArrayOutputStream output = null;
        byte[] result = null;

        try {
            input = new ByteArrayInputStream(data);
            output = new ByteArrayOutputStream();

            while(true) {
                int length = input.read(this.readBuffer);
                if (length < 0) {
                    // On decryption doFinal removes the padding and throws if the input is not a
                    // whole number of 8-byte blocks or the padding is invalid.
                    length = this.decryptor.doFinal(this.writeBuffer, 0);
                    output.write(this.writeBuffer, 0, length);
                    result = output.toByteArray();
                    output.flush();
                    break;
                }

                length = this.decryptor.processBytes(this.readBuffer, 0, length, this.writeBuffer, 0);
                output.write(this.writeBuffer, 0, length);
            }
        } catch (IOException e) {
            result = null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                ;
            }

        }

        return result;
    }
}
