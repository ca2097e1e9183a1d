package com.evretec.smartposapi.gmalgorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evretec.command.Transfer;
import com.evretec.utils.StringUtil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import evretec.serial.SecureProcessor;

// GM algorithms, RSA and the GM-SSL tunnel in the secure processor through GMAlgorithm and GMSSL, against the
// stand-in device.
@RunWith(RobolectricTestRunner.class)
public class GmAlgorithmTest {
    @Before
    public void setUp() {
        SecureProcessor.reset();
        Transfer.getInstance().bindService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void computesSmAlgorithmsAndRsaInTheSecureProcessor() throws Exception {
        GMAlgorithm gm = GMAlgorithm.getInstance();
        assertTrue(gm.init());
        assertEquals("GM V2.1.0", gm.getGMVersion().getGmVersion());
        assertEquals(16, gm.getRandom(16).length);

        assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0",
                StringUtil.byte2HexStr(gm.SM3("abc".getBytes())));
        byte[] key = StringUtil.hexStr2Bytes("0123456789ABCDEFFEDCBA9876543210");
        byte[] cipher = gm.SM4((byte) 0, (byte) 0, key, key, null);
        assertEquals("681EDF34D206965E86B3E94F536E4246", StringUtil.byte2HexStr(cipher));
        assertArrayEquals(key, gm.SM4((byte) 1, (byte) 0, cipher, key, null));

        SM2KeyPair sm2 = gm.SM2CreateKeys();
        assertEquals(64, sm2.getPublicKey().length);
        assertEquals(32, sm2.getPrivateKey().length);
        assertArrayEquals(key, gm.SM2((byte) 1, (byte) 0, sm2.getPrivateKey(), gm.SM2((byte) 0, (byte) 0, sm2.getPublicKey(), key)));
        byte[] id = "1234567812345678".getBytes();
        byte[] sm2Signature = gm.SM2Sign(sm2.getPrivateKey(), id, "abc".getBytes(), new byte[32]);
        assertTrue(gm.SM2CheckSign(sm2.getPublicKey(), id, "abc".getBytes(), Arrays.copyOf(sm2Signature, 32),
                Arrays.copyOfRange(sm2Signature, 32, 64)));
        assertTrue(gm.SM2CheckSignPre(sm2.getPublicKey(), gm.SM2GetSignDigest(sm2.getPublicKey(), id, "abc".getBytes()), sm2Signature));
        ECDomainParameters curve = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        signer.init(false, new ParametersWithID(new ECPublicKeyParameters(curve.getCurve().decodePoint(
                StringUtil.hexStr2Bytes("04" + StringUtil.byte2HexStr(sm2.getPublicKey()))), curve), id));
        signer.update("abc".getBytes(), 0, 3);
        assertTrue(signer.verifySignature(sm2Signature));

        RSAKeyPair rsa = gm.createRSAKeyPair(1024);
        byte[] message = new byte[128];
        message[127] = 0x42;
        byte[] signature = gm.RSAPrivateKeyComputationCTR(rsa, message);
        assertArrayEquals(message, gm.RSAPublicKeyComputation(rsa.getPublicKeyExponent(), rsa.getPublicKey(), signature));
    }

    @Test
    public void tunnelsDataThroughGmSsl() throws Exception {
        List<byte[]> sent = new ArrayList<>();
        Queue<Byte> received = new ArrayDeque<>();
        GMSSL ssl = GMSSL.getInstance();
        ssl.setDataTransceiver(new IDataTransceiver() {
            public boolean send(byte[] data) {
                return sent.add(data.clone());
            }

            public int read(byte[] data, int length, long timeOut) {
                for (int i = 0; i < length; i++) {
                    data[i] = received.remove();
                }
                return length;
            }
        });
        assertTrue(ssl.setCaPassword("123456".getBytes()));
        for (int i = 0; i < 16; i++) {
            received.add((byte) i);
        }
        ssl.SSLConnection(ssl.AlgorithmType_ECC_SM4_SM3);
        assertTrue(ssl.isInitSucc);
        assertEquals(16, sent.get(0).length);

        ssl.SSLSend("hello".getBytes());
        byte[] record = sent.get(1);
        assertEquals(2 + 16, record.length);
        for (byte b : record) {
            received.add(b);
        }
        byte[] out = new byte[5];
        assertEquals(GMSSL.GMSSL_RECEIVE_OK, ssl.SSLReceive(out, 5, 30));
        assertEquals("hello", new String(out));
        ssl.SSLDisConnection();
    }
}
