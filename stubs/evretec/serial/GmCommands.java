/*
 * Stand-in of the secure processor's GM (Chinese national) cryptography module, group 2A and its version 1D 1A,
 * of its serial-number provisioning, group 2D, and of its safety-certification key store, F1 08..0F (not a part
 * of this program). SM2 key pairs, SM3, SM4 (ECB or
 * CBC, and its CBC MAC), RSA key pairs and RSA public / private (CRT) operations and random bytes are computed with
 * BouncyCastle and the JDK. SM1 has no public definition, so its command (02) is unknown ("01").
 * SM2 (BouncyCastle's, keys as 2A 03 gives them: public x || y, private d): 04 encrypts with the public key or
 * decrypts with the private one (first byte 0 / 1; C1 || C2 || C3), 05 signs an ID and message with the private
 * key (r || s; its fourth field, a random, is not used: k is drawn here), 06 signs a digest, 07 verifies a public
 * key, ID, message, r and s, 08 a public key, digest and r || s (status 01: no match), 09 gives the signature
 * digest SM3(Z || message) of a public key, ID and message.
 * Serial numbers: a DEK (DES for algorithm 0, SM4 for 1) with its check value, the terminal's SN and model, a
 * random issued by each query; the encrypted SN is the DEK's ECB encryption of SN || random (zero padded), and the
 * external certification expects the random of the last query under the DEK. Status byte first: 00 done,
 * 01 refused (no key, wrong check value or certificate), 05 parameter error.
 * Safety certification: RSA (algorithm 2) key pairs by key index, made here or loaded, their public and private
 * parts, private-key operations (raw RSA) and certificate parameters set and read by code; a missing key gets
 * status 01 (F2 for the modulus length).
 * GM-SSL (group 2B): the device runs the tunnel and asks the host, by events it sends unasked (2B 03 init result,
 * 05 record to send, 07 data received, 09 bytes to send, 10 number of bytes to receive, as 4 ASCII digits), to
 * carry its bytes. The handshake sends a 16-byte random and takes the peer's 16-byte random; the session key is the
 * SM3 of both (first 16 bytes), and records are a 2-byte length and the SM4-CBC cipher (zero IV, PKCS#7 padding).
 */
package evretec.serial;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;

public class GmCommands {
    private static final byte[] OK = {0x00};
    private static final byte[] REFUSED = {0x01};
    private static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
    private final String version = "GM V2.1.0";
    private final byte[] gmSerial = PedCommands.hexBytes("4753000000000001");

    private byte[] dek;
    private int dekAlgorithm;
    private byte[] serialNumber = "00000000".getBytes(StandardCharsets.US_ASCII);
    private byte[] terminalType = new byte[0];
    private byte[] lastRandom;
    private final java.util.Map<String, RSAPrivateCrtKey> certKeys = new java.util.HashMap<>();
    private final java.util.Map<String, byte[]> certParams = new java.util.HashMap<>();
    private final java.util.Map<Integer, byte[]> sslMessages = new java.util.HashMap<>();
    private final SecureProcessor device;
    private byte[] sslRandom;
    private byte[] sessionKey;
    private Integer recordLength;

    public GmCommands(SecureProcessor device) {
        this.device = device;
        on(device, 0x2B, 0x01, params -> {
            sslMessages.put(params[0] & 0xFF, TerminalCommands.llvarData(params, 1));
            return OK;
        });
        on(device, 0x2B, 0x02, params -> {
            sslRandom = PedCommands.random(16);
            recordLength = null;
            events(0x09, TerminalCommands.llvar(sslRandom), 0x0A, "0016".getBytes(StandardCharsets.US_ASCII));
            return OK;
        });
        on(device, 0x2B, 0x04, params -> {
            byte[] data = TerminalCommands.llvarData(params, 0);
            int pad = 16 - data.length % 16;
            byte[] padded = Arrays.copyOf(data, data.length + pad);
            Arrays.fill(padded, data.length, padded.length, (byte) pad);
            byte[] cipher = sm4(sessionKey, padded, true, new byte[16]);
            events(0x05, TerminalCommands.llvar(PedCommands.concat(new byte[] {(byte) (cipher.length >> 8), (byte) cipher.length}, cipher)));
            return OK;
        });
        on(device, 0x2B, 0x05, params -> {
            recordLength = null;
            events(0x0A, "0002".getBytes(StandardCharsets.US_ASCII));
            return OK;
        });
        on(device, 0x2B, 0x08, params -> {
            sessionKey = null;
            return OK;
        });
        on(device, 0x2B, 0x0A, params -> {
            byte[] data = TerminalCommands.llvarData(params, 0);
            if (sessionKey == null) {
                SM3Digest sm3 = new SM3Digest();
                sm3.update(sslRandom, 0, 16);
                sm3.update(data, 0, data.length);
                byte[] digest = new byte[32];
                sm3.doFinal(digest, 0);
                sessionKey = Arrays.copyOf(digest, 16);
                events(0x03, data.length == 16 ? OK : REFUSED);
            } else if (recordLength == null) {
                recordLength = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
                events(0x0A, String.format("%04d", recordLength).getBytes(StandardCharsets.US_ASCII));
            } else {
                recordLength = null;
                byte[] clear = sm4(sessionKey, data, false, new byte[16]);
                events(0x07, TerminalCommands.llvar(Arrays.copyOf(clear, clear.length - clear[clear.length - 1])));
            }
            return null;
        });
        device.register(0x2A, 0x01, params -> null);
        on(device, 0x2A, 0x03, params -> sm2KeyPair());
        on(device, 0x2A, 0x04, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            boolean encrypt = in.u8() == 0;
            in.u8();
            byte[] key = in.llvar();
            byte[] data = in.llvar();
            SM2Engine engine = new SM2Engine();
            engine.init(encrypt, encrypt ? new ParametersWithRandom(sm2Public(key), new SecureRandom()) : sm2Private(key));
            return result(engine.processBlock(data, 0, data.length));
        });
        on(device, 0x2A, 0x05, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            ECPrivateKeyParameters key = sm2Private(in.llvar());
            byte[] publicKey = Arrays.copyOfRange(SM2.getG().multiply(key.getD()).getEncoded(false), 1, 65);
            return PedCommands.concat(OK, sm2Signer(true, key, sm2Digest(publicKey, in.llvar(), in.llvar())).generateSignature());
        });
        on(device, 0x2A, 0x06, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            return PedCommands.concat(OK, sm2Signer(true, sm2Private(in.llvar()), in.llvar()).generateSignature());
        });
        on(device, 0x2A, 0x07, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            byte[] publicKey = in.llvar();
            SM2Signer signer = sm2Signer(false, sm2Public(publicKey), sm2Digest(publicKey, in.llvar(), in.llvar()));
            return signer.verifySignature(PedCommands.concat(in.llvar(), in.llvar())) ? OK : REFUSED;
        });
        on(device, 0x2A, 0x08, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            return sm2Signer(false, sm2Public(in.llvar()), in.llvar()).verifySignature(in.llvar()) ? OK : REFUSED;
        });
        on(device, 0x2A, 0x09, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            return result(sm2Digest(in.llvar(), in.llvar(), in.llvar()));
        });
        on(device, 0x2A, 0x0A, params -> {
            SM3Digest sm3 = new SM3Digest();
            byte[] data = TerminalCommands.llvarData(params, 0);
            sm3.update(data, 0, data.length);
            byte[] digest = new byte[32];
            sm3.doFinal(digest, 0);
            return result(digest);
        });
        on(device, 0x2A, 0x0B, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            boolean encrypt = in.u8() == 0;
            boolean cbc = in.u8() == 1;
            byte[] data = in.llvar();
            byte[] key = in.llvar();
            return result(sm4(key, data, encrypt, cbc ? in.llvar() : null));
        });
        on(device, 0x2A, 0x0C, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            byte[] data = in.llvar();
            byte[] key = in.llvar();
            byte[] cipher = sm4(key, Arrays.copyOf(data, (data.length + 15) / 16 * 16), true, in.llvar());
            return result(Arrays.copyOfRange(cipher, cipher.length - 16, cipher.length));
        });
        on(device, 0x2A, 0x0D, GmCommands::rsaKeyPair);
        on(device, 0x2A, 0x0E, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            BigInteger e = new BigInteger(1, in.fixed(3));
            in.fixed(4);
            BigInteger n = new BigInteger(1, in.llvar());
            return result(BigIntegers.asUnsignedByteArray(n.bitLength() / 8, new BigInteger(1, in.llvar()).modPow(e, n)));
        });
        on(device, 0x2A, 0x0F, GmCommands::rsaPrivate);
        on(device, 0x2A, 0x10, params -> result(PedCommands.random(params[0] & 0xFF)));
        on(device, 0x1D, 0x1A, params -> PedCommands.concat(OK, PedCommands.concat(
                TerminalCommands.llvar(version.getBytes(StandardCharsets.US_ASCII)), TerminalCommands.llvar(gmSerial))));

        on(device, 0x2D, 0x01, params -> {
            lastRandom = PedCommands.random(8);
            return PedCommands.concat(OK, PedCommands.concat(TerminalCommands.llvar(serialNumber),
                    PedCommands.concat(TerminalCommands.llvar(terminalType), TerminalCommands.llvar(lastRandom))));
        });
        on(device, 0x2D, 0x02, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            in.u8();
            in.u8();
            byte[] signData = in.llvar();
            return dek != null && lastRandom != null && Arrays.equals(signData, dekEncrypt(lastRandom)) ? OK : REFUSED;
        });
        on(device, 0x2D, 0x03, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            int algorithm = in.u8();
            in.u8();
            byte[] checkValue = in.llvar();
            in.llvar();
            byte[] key = in.llvar();
            byte[] kcv = algorithm == 0 ? PedCommands.des(key, new byte[8], true, null) : sm4(key, new byte[16], true, null);
            if (checkValue.length == 0 || !Arrays.equals(checkValue, Arrays.copyOf(kcv, checkValue.length))) {
                return REFUSED;
            }
            dek = key;
            dekAlgorithm = algorithm;
            return OK;
        });
        on(device, 0x2D, 0x04, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            in.u8();
            in.u8();
            byte[] random = in.llvar();
            return dek == null ? REFUSED
                    : PedCommands.concat(OK, TerminalCommands.llvar(dekEncrypt(PedCommands.concat(serialNumber, random))));
        });
        on(device, 0x2D, 0x05, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            in.u8();
            serialNumber = in.llvar();
            terminalType = in.llvar();
            return dek == null ? REFUSED : OK;
        });
        on(device, 0x2D, 0x06, params -> dek == null ? REFUSED : OK);

        on(device, 0xF1, 0x08, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            int algorithm = in.u8();
            int bits = (in.u8() << 8) | in.u8();
            if (algorithm != 2) {
                return new byte[] {0x05};
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            certKeys.put(TerminalCommands.hex(in.llvar()), (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate());
            return OK;
        });
        on(device, 0xF1, 0x09, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            in.u8();
            in.u8();
            RSAPrivateCrtKey key = certKeys.get(TerminalCommands.hex(in.llvar()));
            if (key == null) {
                return new byte[] {0x01, 0, 0, 0};
            }
            BigInteger m = new BigInteger(1, in.llvar()).modPow(key.getPrivateExponent(), key.getModulus());
            return result(BigIntegers.asUnsignedByteArray((key.getModulus().bitLength() + 7) / 8, m));
        });
        on(device, 0xF1, 0x0A, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            boolean set = in.u8() == 0;
            String code = TerminalCommands.hex(in.llvar());
            if (set) {
                certParams.put(code, in.llvar());
            }
            byte[] value = certParams.get(code);
            return value == null ? new byte[] {0x01, 0, 0} : result(value);
        });
        device.register(0xF1, 0x0B, params -> {
            RSAPrivateCrtKey key = certKeys.get(TerminalCommands.hex(TerminalCommands.llvarData(params, 0)));
            return key == null ? new byte[] {(byte) 0xF2}
                    : result(String.valueOf(key.getModulus().bitLength()).getBytes(StandardCharsets.US_ASCII));
        });
        on(device, 0xF1, 0x0C, params -> {
            RSAPrivateCrtKey key = certKeys.get(TerminalCommands.hex(TerminalCommands.llvarData(params, 1)));
            if (key == null) {
                return new byte[] {0x01, 0, 0, 0};
            }
            return PedCommands.concat(OK, PedCommands.concat(BigIntegers.asUnsignedByteArray(3, key.getPublicExponent()),
                    PedCommands.concat(TerminalCommands.llvar(String.valueOf(key.getModulus().bitLength())
                            .getBytes(StandardCharsets.US_ASCII)), TerminalCommands.llvar(BigIntegers.asUnsignedByteArray(key.getModulus())))));
        });
        device.register(0xF1, 0x0D, params -> {
            if (certKeys.remove(TerminalCommands.hex(TerminalCommands.llvarData(params, 0))) == null) {
                throw new SecureProcessor.Refusal("02");
            }
            return null;
        });
        on(device, 0xF1, 0x0E, params -> {
            RSAPrivateCrtKey key = certKeys.get(TerminalCommands.hex(TerminalCommands.llvarData(params, 1)));
            if (key == null) {
                return new byte[] {0x01, 0, 0, 0};
            }
            byte[] out = OK;
            for (BigInteger part : new BigInteger[] {key.getPrivateExponent(), BigInteger.ZERO, key.getModulus(),
                    key.getPublicExponent(), key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(),
                    key.getPrimeExponentQ(), key.getCrtCoefficient()}) {
                out = PedCommands.concat(out, TerminalCommands.llvar(BigIntegers.asUnsignedByteArray(part)));
            }
            return out;
        });
        on(device, 0xF1, 0x0F, params -> {
            PedCommands.Reader in = new PedCommands.Reader(params);
            if (in.u8() != 2) {
                return new byte[] {0x05};
            }
            String index = TerminalCommands.hex(in.llvar());
            BigInteger d = new BigInteger(1, in.llvar());
            in.llvar();
            BigInteger[] parts = new BigInteger[7];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = new BigInteger(1, in.llvar());
            }
            certKeys.put(index, (RSAPrivateCrtKey) java.security.KeyFactory.getInstance("RSA").generatePrivate(
                    new java.security.spec.RSAPrivateCrtKeySpec(parts[0], parts[1], d, parts[2], parts[3], parts[4],
                            parts[5], parts[6])));
            return OK;
        });
    }

    private interface Op {
        byte[] run(byte[] params) throws GeneralSecurityException, CryptoException;
    }

    private static void on(SecureProcessor device, int cmd1, int cmd2, Op op) {
        device.register(cmd1, cmd2, params -> {
            try {
                return op.run(params);
            } catch (GeneralSecurityException | CryptoException | RuntimeException e) {
                return new byte[] {0x05};
            }
        });
    }

    /** Sends events (code, data, ...) once the answer to the command running is out. */
    private void events(Object... events) {
        new Thread(() -> {
            for (int i = 0; i < events.length; i += 2) {
                device.answer((byte) 0, (byte) 0x2B, (byte) (int) (Integer) events[i], "00", (byte[]) events[i + 1]);
            }
        }).start();
    }

    public String getSerialNumber() {
        return new String(serialNumber, StandardCharsets.US_ASCII);
    }

    private byte[] dekEncrypt(byte[] data) throws GeneralSecurityException {
        int block = dekAlgorithm == 0 ? 8 : 16;
        byte[] padded = Arrays.copyOf(data, (data.length + block - 1) / block * block);
        return dekAlgorithm == 0 ? PedCommands.des(dek, padded, true, null) : sm4(dek, padded, true, null);
    }

    private static ECPublicKeyParameters sm2Public(byte[] xy) {
        return new ECPublicKeyParameters(SM2.getCurve().decodePoint(PedCommands.concat(new byte[] {0x04}, xy)), SM2);
    }

    private static ECPrivateKeyParameters sm2Private(byte[] d) {
        return new ECPrivateKeyParameters(new BigInteger(1, d), SM2);
    }

    /** The signature digest e = SM3(Z || message), Z = SM3(ID bits (2 bytes) || ID || a || b || xG || yG || x || y). */
    private static byte[] sm2Digest(byte[] publicKey, byte[] id, byte[] message) {
        SM3Digest sm3 = new SM3Digest();
        sm3.update(new byte[] {(byte) (id.length * 8 >> 8), (byte) (id.length * 8)}, 0, 2);
        for (byte[] part : new byte[][] {id, SM2.getCurve().getA().getEncoded(), SM2.getCurve().getB().getEncoded(),
                SM2.getG().getAffineXCoord().getEncoded(), SM2.getG().getAffineYCoord().getEncoded(), publicKey}) {
            sm3.update(part, 0, part.length);
        }
        byte[] digest = new byte[32];
        sm3.doFinal(digest, 0);
        sm3.update(digest, 0, 32);
        sm3.update(message, 0, message.length);
        sm3.doFinal(digest, 0);
        return digest;
    }

    /** BouncyCastle's SM2 signer (r || s) over a digest e made before. */
    private static SM2Signer sm2Signer(boolean sign, ECKeyParameters key, byte[] e) {
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE) {
            @Override
            protected BigInteger calculateE(BigInteger n, byte[] message) {
                return new BigInteger(1, e);
            }
        };
        signer.init(sign, key);
        return signer;
    }

    private static byte[] sm2KeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(SM2, new java.security.SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        byte[] point = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
        byte[] d = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD());
        return PedCommands.concat(OK, PedCommands.concat(Arrays.copyOfRange(point, 1, 65), d));
    }

    /** [bits, 4 ASCII digits]: [00, public exponent (3), LL n, LL d, LL p, LL q, LL dp, LL dq, LL qinv]. */
    private static byte[] rsaKeyPair(byte[] params) throws GeneralSecurityException {
        int bits = Integer.parseInt(new String(params, StandardCharsets.US_ASCII).replaceAll("[^0-9]", ""));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits);
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        byte[] out = PedCommands.concat(OK, BigIntegers.asUnsignedByteArray(3, key.getPublicExponent()));
        for (BigInteger part : new BigInteger[] {key.getModulus(), key.getPrivateExponent(), key.getPrimeP(),
                key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient()}) {
            out = PedCommands.concat(out, TerminalCommands.llvar(BigIntegers.asUnsignedByteArray(part)));
        }
        return out;
    }

    /** [mode, e (3), bits (4), LL d, LL p, LL q, LL dp, LL dq, LL qinv, LL n, LL data]: data^d mod n (CRT). */
    private static byte[] rsaPrivate(byte[] params) {
        PedCommands.Reader in = new PedCommands.Reader(params);
        in.u8();
        in.fixed(7);
        in.llvar();
        BigInteger p = new BigInteger(1, in.llvar());
        BigInteger q = new BigInteger(1, in.llvar());
        BigInteger dp = new BigInteger(1, in.llvar());
        BigInteger dq = new BigInteger(1, in.llvar());
        BigInteger qinv = new BigInteger(1, in.llvar());
        BigInteger n = new BigInteger(1, in.llvar());
        BigInteger c = new BigInteger(1, in.llvar());
        BigInteger m1 = c.modPow(dp, p);
        BigInteger m2 = c.modPow(dq, q);
        BigInteger m = m2.add(q.multiply(qinv.multiply(m1.subtract(m2)).mod(p)));
        return result(BigIntegers.asUnsignedByteArray(n.bitLength() / 8, m));
    }

    private static byte[] sm4(byte[] key, byte[] data, boolean encrypt, byte[] iv) {
        org.bouncycastle.crypto.BufferedBlockCipher cipher = new org.bouncycastle.crypto.DefaultBufferedBlockCipher(iv == null ? new SM4Engine() : CBCBlockCipher.newInstance(new SM4Engine()));
        cipher.init(encrypt, iv == null ? new KeyParameter(key) : new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[data.length];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            cipher.doFinal(out, length);
        } catch (org.bouncycastle.crypto.InvalidCipherTextException e) {
            throw new IllegalArgumentException(e);
        }
        return out;
    }

    private static byte[] result(byte[] data) {
        return PedCommands.concat(OK, TerminalCommands.llvar(data));
    }
}
