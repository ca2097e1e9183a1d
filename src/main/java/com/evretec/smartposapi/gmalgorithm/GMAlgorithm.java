/*
 * Exposes RSA, SM1 to SM4, SM2 key and signature operations, random numbers, GM firmware download
 * and update, and version queries. Each works by forwarding to the CmdStateSecret or GMUpdater
 * singleton. Most methods pass their arguments straight through. The RSA methods first turn a bit
 * length into a 4-byte field of decimal digit characters, and several methods range-check input
 * and throw SDK_CMD_ERROR_PARAM.
 */
package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.gmalgorithm.CmdStateSecret;
import com.evretec.command.update.GMUpdater;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.utils.StringUtil;

import java.io.InputStream;

public class GMAlgorithm {
	private static GMAlgorithm self;

	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static GMAlgorithm getInstance() {
		if (self == null) {
			self = new GMAlgorithm();
		}
		return self;
	}

	/**
	 * Runs a private-key RSA operation with key type 1, using only the exponent and modulus; all
	 * CRT-related fields are sent as null. A null modulus is rejected before anything is sent.
	 */
	public byte[] RSAPrivateKeyComputation(byte[] exponent, byte[] modulus, byte[] inputMode, byte[] inputDataAssembly)
			throws SDKException {
		if (modulus == null) {
			throw new SDKException(
					SDKException.SDK_CMD_ERROR_PARAM);
		}
		// The modulus bit length is written as decimal digits into a zero-filled 4-byte field. A
		// 128-byte modulus gives "1024", and a 64-byte one gives "512" followed by a 0 byte. A
		// modulus of 1250 bytes or more yields 5 digits, and arraycopy throws
		// IndexOutOfBoundsException.
		String modulus_bit = modulus.length * 8 + "";
		byte[] pBit = new byte[4];
		byte[] modulus_bitHexStr = StringUtil.str2bytesGBK(modulus_bit);
		System.arraycopy(modulus_bitHexStr, 0, pBit, 0, modulus_bitHexStr.length);
		return CmdStateSecret.getInstance().SMRSAPrivateKeyComputation((byte) 1/* privateKeyTypr */,
				exponent, pBit, modulus, null/* privateKeyFactorFirst */, null/* privateKeyFactorSecond */,
				null/* privateKeyIndexFirst */, null/* privateKeyIndexSecond */, null/* privateKeyFactor */, inputMode,
				inputDataAssembly);

	}

	/**
	 * Runs a private-key RSA operation with key type 0, taking the exponents, prime factors and
	 * CRT coefficient from rsaKeyPair. The bit-length field is derived from the private key's byte
	 * length in the same way as above.
	 */
	public byte[] RSAPrivateKeyComputationCTR(RSAKeyPair rsaKeyPair, byte[] reference) throws SDKException {
		if (rsaKeyPair == null || rsaKeyPair.getPrivateKey() == null) {
			throw new SDKException(
					SDKException.SDK_CMD_ERROR_PARAM);
		}
		String modulus_bit = rsaKeyPair.getPrivateKey().length * 8 + "";
		byte[] pBit = new byte[4];
		byte[] modulus_bitHexStr = StringUtil.str2bytesGBK(modulus_bit);
		System.arraycopy(modulus_bitHexStr, 0, pBit, 0, modulus_bitHexStr.length);

		return CmdStateSecret.getInstance().SMRSAPrivateKeyComputation((byte) 0/* privateKeyTypr */,
				rsaKeyPair.getPublicKeyExponent(), pBit, rsaKeyPair.getPrivateKey(),
				rsaKeyPair.getPrivateKeyFactor1(), rsaKeyPair.getPrivateKeyFactor2(),
				rsaKeyPair.getPrivateKeyExponent1(), rsaKeyPair.getPrivateKeyExponent2(), rsaKeyPair.getCRTCoefficient(),
				rsaKeyPair.getPublicKey(), reference);
	}

	/**
	 * Runs a public-key RSA operation, building the bit-length field as in
	 * RSAPrivateKeyComputation. A null modulus throws SDK_CMD_ERROR_PARAM before anything is sent.
	 */
	public byte[] RSAPublicKeyComputation(byte[] pExponent, byte[] pMod, byte[] pData)
			throws SDKException {
		if (pMod == null) {
			throw new SDKException(
					SDKException.SDK_CMD_ERROR_PARAM);
		}
		String modulus_bit = pMod.length * 8 + "";
		byte[] pBit = new byte[4];
		byte[] modulus_bitHexStr = StringUtil.str2bytesGBK(modulus_bit);
		System.arraycopy(modulus_bitHexStr, 0, pBit, 0, modulus_bitHexStr.length);
		return CmdStateSecret.getInstance().SMRSAPublicKeyComputation(pExponent, pBit, pMod, pData);
	}

	public byte[] SM1(byte md, byte mode, byte[] pIV, byte[] data) throws SDKException {
		return CmdStateSecret.getInstance().SM1(md, mode, pIV, data);
	}

	public byte[] SM2(byte md, byte mode, byte[] pIV, byte[] data) throws SDKException {
		return CmdStateSecret.getInstance().SM2(md, mode, pIV, data);
	}

	public boolean SM2CheckSign(byte[] pPrivKey, byte[] ID, byte[] pData, byte[] pR, byte[] pS) throws SDKException {
		return CmdStateSecret.getInstance().SM2CheckSign(pPrivKey, ID, pData, pR, pS);
	}

	public boolean SM2CheckSignPre(byte[] publicKey, byte[] signData, byte[] signPre) throws SDKException {
		return CmdStateSecret.getInstance().SM2CheckSignPre(publicKey, signData, signPre);
	}

	public SM2KeyPair SM2CreateKeys() throws SDKException {
		return CmdStateSecret.getInstance().SM2CreateKeyPair();
	}

	public byte[] SM2GetSignDigest(byte[] PrivateKeyData, byte[] ID, byte[] abstractValue) throws SDKException {
		return CmdStateSecret.getInstance().SM2GetSignAbstract(PrivateKeyData, ID, abstractValue);
	}

	public byte[] SM2Sign(byte[] PrivateKeyData, byte[] signData, byte[] msg, byte[] random) throws SDKException {
		return CmdStateSecret.getInstance().SM2Sign(PrivateKeyData, signData, msg, random);
	}

	public byte[] SM2SignPre(byte[] PrivateKeyData, byte[] signData) throws SDKException {
		return CmdStateSecret.getInstance().SM2SignPre(PrivateKeyData, signData);
	}

	public byte[] SM3(byte[] msg) throws SDKException {
		return CmdStateSecret.getInstance().SM3GetAbstract(msg);
	}

	public byte[] SM4(byte mode, byte mode_flag, byte[] inputData, byte[] key, byte[] IV) throws SDKException {
		// The caller's IV is only used when mode_flag is 1; otherwise an all-zero IV is sent
		if(mode_flag == 1) {
			return CmdStateSecret.getInstance().SM4(mode, mode_flag, inputData, key, IV);
		}else{
			byte[] tempIV = new byte[16];
			return CmdStateSecret.getInstance().SM4(mode, mode_flag, inputData, key, tempIV);
		}
	}

	public byte[] SM4CalculateMAC(byte[] inputData, byte[] key, byte[] IV) throws SDKException {
		return CmdStateSecret.getInstance().SM4CalculateMAC(inputData, key, IV);
	}

	public RSAKeyPair createRSAKeyPair(int modulus_bit) throws SDKException {
		// Accepted lengths are the multiples of 8 from 512 to 9992, since 511 fails the modulo
		// test. For example, 2048 becomes "2048", while 512 becomes "512" plus a trailing 0 byte.
		if (modulus_bit < 511 || modulus_bit > 9999 || (modulus_bit % 8) != 0) {
			throw new SDKException(
					SDKException.SDK_CMD_ERROR_PARAM);
		}
		String modulus_bitInt = modulus_bit + "";
		byte[] pBit = new byte[4];
		byte[] modulus_bitHexStr = StringUtil.str2bytesGBK(modulus_bitInt);
		System.arraycopy(modulus_bitHexStr, 0, pBit, 0, modulus_bitHexStr.length);
		return CmdStateSecret.getInstance().SMCreateRSAKeyPair(pBit);
	}

	public RSAKeyPair createRSAKeyPair1(int modulus_bit) throws SDKException {
		if (modulus_bit < 511 || modulus_bit > 9999 || (modulus_bit % 8) != 0) {
			throw new SDKException(
					SDKException.SDK_CMD_ERROR_PARAM);
		}
		String modulus_bitInt = modulus_bit + "";
		byte[] pBit = new byte[4];
		byte[] modulus_bitHexStr = StringUtil.str2bytesGBK(modulus_bitInt);
		// Applies the same checks as createRSAKeyPair, but a length with fewer than 4 digits is
		// left-padded with ASCII '0' characters instead, so 512 gives "0512".
		byte[] pdBit = {0x30,0x30,0x30,0x30};
		if (modulus_bitHexStr.length < 4){
			int k = 0;
			// m is the pad width, so the digits land at the right end of pdBit; k stays 0
			// throughout.
			int m = 4 - modulus_bitHexStr.length;
			for (int j = 0;j < modulus_bitHexStr.length;j++){
				pdBit[m+j] = modulus_bitHexStr[k+j];
			}
			modulus_bitHexStr = pdBit;
		}
		System.arraycopy(modulus_bitHexStr, 0, pBit, 0, modulus_bitHexStr.length);
		return CmdStateSecret.getInstance().SMCreateRSAKeyPair(pBit);
	}

	public void downloadGM(InputStream in, OnUpdateCallback callback) {
		GMUpdater.getInstance().download(in, callback);
	}

	public GMInfo getGMVersion() throws SDKException {
		return CmdStateSecret.getInstance().getGMVersion();
	}

	public byte[] getRandom(int randomLen) throws SDKException {
		// Only lengths 0 to 255 are accepted, so the value fits in one unsigned byte; 255 is sent
		// as the bit pattern 0xFF.
		if (randomLen < 0 || randomLen > 255) {
			throw new SDKException(
					SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdStateSecret.getInstance().getRandom((byte) randomLen);
	}

	public int gmDownloadMode() throws SDKException {
		return GMUpdater.getInstance().getDownloadMode();
	}

	public boolean init() throws SDKException {
		return CmdStateSecret.getInstance().init();
	}


	public int updateGM() throws SDKException {
		return GMUpdater.getInstance().updateGM();
	}

}
