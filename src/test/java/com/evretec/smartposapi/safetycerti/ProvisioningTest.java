package com.evretec.smartposapi.safetycerti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evretec.command.Transfer;
import com.evretec.smartposapi.serialnumber.SerialNumberOperation;
import com.evretec.smartposapi.serialnumber.TerminalSerialNumberInfo;
import com.evretec.smartposapi.terminal.OperationResult;
import com.evretec.smartposapi.terminal.PbpvKeyPair;
import com.evretec.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import evretec.serial.SecureProcessor;

// Safety certification key pairs and the terminal serial number, provisioned into the stand-in secure processor.
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {
    private static final byte[] INDEX = {0x01};

    @Before
    public void setUp() {
        SecureProcessor.reset();
        Transfer.getInstance().bindService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsKeyPairsAndRunsPrivateKeyOperations() throws Exception {
        SafetyCertification certification = SafetyCertification.getInstance();
        assertTrue(certification.createKeyPair(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, 1024, INDEX));
        PbpvKeyPair pair = certification.getKeyPair(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, INDEX);
        assertEquals(1024, pair.getPublicKeyModelLength());
        assertEquals(1024, certification.getPrivateKeyModelLength(INDEX));
        RSAPrivateCrtKeySpec key = certification.getRsaPrivateCrtKey(INDEX);
        assertEquals(new BigInteger(1, pair.getPublicKey()), key.getModulus());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPrivateCrtKey own = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        byte[] second = {0x02};
        assertEquals(0, certification.loadRsaPrivateCrtKey(second, new RSAPrivateCrtKeySpec(own.getModulus(),
                own.getPublicExponent(), own.getPrivateExponent(), own.getPrimeP(), own.getPrimeQ(),
                own.getPrimeExponentP(), own.getPrimeExponentQ(), own.getCrtCoefficient())));
        OperationResult signed = certification.privateKeyOperation(SafetyCertification.ALGORITHM_IDENTIFIER_RSA,
                SafetyCertification.CALCULATIONMODE_CRT, second, new byte[] {0x42});
        assertEquals(0, signed.getStatus());
        assertEquals(BigInteger.valueOf(0x42),
                new BigInteger(1, signed.getData()).modPow(own.getPublicExponent(), own.getModulus()));

        assertArrayEquals(new byte[] {0x31}, certification.certificateAccess(SafetyCertification.ACCESSMODE_SET,
                new byte[] {0x7F, 0x01}, new byte[] {0x31}).getData());
        assertTrue(certification.deletePrivateKey(second));
        assertEquals(1, certification.privateKeyOperation(SafetyCertification.ALGORITHM_IDENTIFIER_RSA,
                SafetyCertification.CALCULATIONMODE_CRT, second, new byte[] {0x42}).getStatus());
    }

    @Test
    public void provisionsAndCertifiesTheTerminalSerialNumber() throws Exception {
        SerialNumberOperation sn = SerialNumberOperation.getInstance();
        byte[] dek = StringUtil.hexStr2Bytes("11223344556677888877665544332211");
        assertFalse(sn.isEncryptKeyExist());
        assertFalse(sn.loadEnctyptSnKey(SerialNumberOperation.ALGORITHM_IDENTIFIES_DES, (byte) 1,
                new byte[] {0, 0, 0, 0}, new byte[] {16}, dek));
        assertTrue(sn.loadEnctyptSnKey(SerialNumberOperation.ALGORITHM_IDENTIFIES_DES, (byte) 1,
                des(dek, new byte[8]), new byte[] {16}, dek));
        assertTrue(sn.isEncryptKeyExist());
        assertTrue(sn.loadVnAndTerminalType((byte) 1, "X990SN0001".getBytes(), "X990".getBytes()));

        TerminalSerialNumberInfo info = sn.queryTerminalSn(SerialNumberOperation.ALGORITHM_IDENTIFIES_DES, (byte) 1);
        assertEquals("X990SN0001", info.getSN());
        assertEquals("X990", info.getTerminalModel());
        assertFalse(sn.externalCertification((byte) 0, (byte) 1, new byte[8]));
        assertTrue(sn.externalCertification((byte) 0, (byte) 1, des(dek, info.getRandom())));

        byte[] random = {1, 2, 3, 4, 5, 6};
        byte[] clear = new byte[16];
        System.arraycopy("X990SN0001".getBytes(), 0, clear, 0, 10);
        System.arraycopy(random, 0, clear, 10, 6);
        assertArrayEquals(des(dek, clear), sn.getEncryptedSn((byte) 0, (byte) 1, random));
    }

    private static byte[] des(byte[] key, byte[] data) throws Exception {
        byte[] full = new byte[24];
        System.arraycopy(key, 0, full, 0, 16);
        System.arraycopy(key, 0, full, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(full, "DESede"));
        return cipher.doFinal(data);
    }
}
