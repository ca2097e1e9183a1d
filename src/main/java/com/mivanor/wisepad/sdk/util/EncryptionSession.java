package com.mivanor.wisepad.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class EncryptionSession {
    byte[] readBuffer = new byte[8];
    byte[] writeBuffer = new byte[512];
    c.a.a.b.c_2 encryptor;
    c.a.a.b.c_2 decryptor;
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
            bytes = buffer.toString().getBytes("UTF-8");
        } catch (Exception e) {
        }

        return bytes;
    }

    public EncryptionSession(byte[] keyBytes) {
        this.key = new byte[keyBytes.length];
        System.arraycopy(keyBytes, 0, this.key, 0, keyBytes.length);
        this.initCiphers();
    }

    private void initCiphers() {
        this.encryptor = new c.a.a.b.c_2(new c.a.a.a.b_2());
        this.encryptor.a(true, new c.a.a.c.a_2(this.key));
        this.decryptor = new c.a.a.b.c_2(new c.a.a.a.b_2());
        this.decryptor.a(false, new c.a.a.c.a_2(this.key));
    }

    public byte[] encrypt(byte[] data) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException, c.a.a.f, IllegalStateException, c.a.a.g {
        ByteArrayInputStream input = null;
        ByteArrayOutputStream output = null;
        byte[] result = null;

        try {
            input = new ByteArrayInputStream(data);
            output = new ByteArrayOutputStream();

            while(true) {
                int length = input.read(this.readBuffer);
                if (length < 0) {
                    length = this.encryptor.a(this.writeBuffer, 0);
                    output.write(this.writeBuffer, 0, length);
                    result = output.toByteArray();
                    output.flush();
                    break;
                }

                length = this.encryptor.a(this.readBuffer, 0, length, this.writeBuffer, 0);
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

    public byte[] decrypt(byte[] data) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException, c.a.a.f, IllegalStateException, c.a.a.g {
        ByteArrayInputStream input = null;
        ByteArrayOutputStream output = null;
        byte[] result = null;

        try {
            input = new ByteArrayInputStream(data);
            output = new ByteArrayOutputStream();

            while(true) {
                int length = input.read(this.readBuffer);
                if (length < 0) {
                    length = this.decryptor.a(this.writeBuffer, 0);
                    output.write(this.writeBuffer, 0, length);
                    result = output.toByteArray();
                    output.flush();
                    break;
                }

                length = this.decryptor.a(this.readBuffer, 0, length, this.writeBuffer, 0);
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
