/*
 * Wraps the PIN pad's DUKPT commands: loading, checking and deleting keys, computing MACs,
 * encrypting data and PIN blocks, and reading encrypted magnetic track data. Each operation sends
 * one command through the shared CmdPed or CmdMagcard singleton. The MAC, data, PIN and track
 * operations then read back the device's current KSN and return it hex-encoded beside their
 * result. Several inputs and outputs travel as hex strings converted by StringUtil.
 */
package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.command.ped.CmdPed;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.ped.MACResult;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.UnsupportedEncodingException;

public class Dukpt {
	private static Dukpt self;

	/**
	 * Lazily creates the shared instance on the first call, then returns the same object on every
	 * later call.
	 */
	public static Dukpt getInstance() {
		if (self == null) {
			self = new Dukpt();
		}
		return self;
	}

	/**
	 * Pairs a hex ciphertext with the hex KSN read right after encryption. Because it is an inner
	 * class, each instance is tied to a Dukpt instance.
	 */
	public class EncryptDataResult {
		private String ciphertext;
		private String KSN;

		public EncryptDataResult(String ciphertext, String kSN) {
			this.ciphertext = ciphertext;
			KSN = kSN;
		}

		public String getCiphertext() {
			return ciphertext;
		}

		public String getKSN() {
			return KSN;
		}

		@Override
		public String toString() {
			return "EncryptDataResult [ciphertext=" + ciphertext + ", KSN=" + KSN + "]";
		}
	}

	/**
	 * Converts the hex KSN to bytes and asks the PIN pad for a MAC using DUKPT key type 3 and
	 * input mode 1. The returned result is then stamped with the KSN read back from the device.
	 */
	public MACResult calculateMAC(byte mode, byte dukptKeyPos, String ksn, byte[] inData, byte macLen, byte macAlgorithm,
			boolean whetherSdKsn) throws SDKException, PINPADException {
		byte macInDataMode = 0;
		// When whetherSdKsn is false, 0x80 is added to the algorithm byte, so 0x01 becomes 0x81.
		// When it is true, the byte is sent unchanged.
		if (!whetherSdKsn) {
			macInDataMode = (byte) (macAlgorithm + (byte) 0x80);
		} else {
			macInDataMode = macAlgorithm;
		}
		MACResult macResult = CmdPed.getInstance().calculateMAC(mode, (byte) 1/* inputMode */, dukptKeyPos,
				(byte) 3/* keyType */, StringUtil.hexStr2Bytes(ksn), inData, macLen, null/* lrc */, macInDataMode);
		// The KSN is read after the MAC command, so it is the device's KSN as it stands after that
		// command.
		macResult.setKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));
		return macResult;
	}

	public void delDukptKey(byte dukptKeyPos) throws SDKException, PINPADException {
		CmdPed.getInstance().delDukptKey(dukptKeyPos);
	}

	public EncryptDataResult encryptData(byte dukptKeyPos, byte mode, byte macAlgorithm, String encryData,
			byte[] regionEncrypt) throws SDKException, PINPADException {
		// Maps mode to the device's encryption-mode byte: 2 gives 0x11, 3 gives 0x21, and any
		// other value, including 1, keeps 0x01. The raw mode is also passed through as its own
		// argument.
		byte encryptMode = (byte) 0x01;
		if (mode == (byte) 2) {
			encryptMode = (byte) 0x11;
		} else if (mode == (byte) 3) {
			encryptMode = (byte) 0x21;
		}

		byte[] ciphertext = CmdPed.getInstance().encryptByWKey((byte) 0x01, dukptKeyPos, encryptMode, macAlgorithm,
				mode, StringUtil.hexStr2Bytes(encryData), regionEncrypt, null);
		EncryptDataResult edr = new EncryptDataResult(StringUtil.byte2HexStr(ciphertext),
				StringUtil.byte2HexStr(getCurrentukptKsn()));
		return edr;
	}

	public PinResult encryptPinblockCbc(int dukptKeyPos, String cardNum, byte[] pinXORFlag, byte bypassPinFlag)
			throws SDKException, PINPADException {
		// When pinXORFlag is given, its bytes are XORed over the leading bytes of the decoded card
		// number before the PIN is encrypted. When it is null, cardNum goes to the device
		// unchanged.
		if (pinXORFlag != null) {
			byte[] byteCardNum = StringUtil.hexStringToByte(cardNum);

			// The mask length must be a multiple of 8 and no longer than the decoded card number.
			// For example, an 8-byte mask with a 16-hex-digit cardNum (8 bytes) passes, while a
			// 6-byte mask throws SDK_CMD_ERROR_PARAM. An empty mask passes and changes no bytes.
			if ((pinXORFlag.length % 8) != 0 || pinXORFlag.length > byteCardNum.length) {
				throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
			}

			else {
				for (int i = 0; i < pinXORFlag.length; i++) {
					byteCardNum[i] = (byte) (byteCardNum[i] ^ pinXORFlag[i]);
				}
				cardNum = StringUtil.byte2HexStr(byteCardNum);
			}
		}

		// This device call is identical to the one in encryptPinblockEcb; only the optional
		// masking above differs. Only the first element of the returned array is kept.
		String[] pinResultArray = CmdPed.getInstance().encryptPIN((byte) dukptKeyPos, (byte) 0x01/* 模式1 */,
				(byte) 0x02/* type = 0x2:ANSI x9.8 */, null, cardNum, null, bypassPinFlag);
		PinResult pinResult = new PinResult(pinResultArray[0], StringUtil.byte2HexStr(getCurrentukptKsn()));

		return pinResult;
	}

	public PinResult encryptPinblockEcb(int dukptKeyPos, String cardNum, byte bypassPinFlag)
			throws SDKException, PINPADException {
		String[] pinResultArray = CmdPed.getInstance().encryptPIN((byte) dukptKeyPos, (byte) 0x01/* 模式1 */,
				(byte) 0x02/* type = 0x2:ANSI x9.8 */, null, cardNum, null, bypassPinFlag);
		PinResult pinResult = new PinResult(pinResultArray[0], StringUtil.byte2HexStr(getCurrentukptKsn()));
		return pinResult;
	}

	public byte[] getCurrentukptKsn() throws SDKException, PINPADException {
		return CmdPed.getInstance().getCurrentukptKsn();
	}

	public boolean isDukptKeyExist(byte dukptKeyPos) throws SDKException, PINPADException {
		return CmdPed.getInstance().isDukptKeyExist(dukptKeyPos);
	}
 
	public byte[] loadDukptKey(byte dukptKeyIndex, byte dukptKeyLen, byte ksnRange, byte[] ksn, byte[] key, byte[] kcv)
			throws SDKException, PINPADException {
		return CmdPed.getInstance().loadDukptKey(dukptKeyIndex, dukptKeyLen, ksnRange, ksn, key, kcv);
	}

	public boolean loadDukptKeyAndKsn(byte dukptKeyId, byte dukptKeyLen, byte ksnRange, byte[] ksn, byte[] keyValue,
			byte[] kcv) throws SDKException, PINPADException {
		// The KSN must be exactly 10 bytes, otherwise SDK_CMD_ERROR_PARAM is thrown. The bytes
		// returned by the load are discarded, so true means only that no exception was raised.
		if (ksn == null || ksn.length != 10) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		} else {
			CmdPed.getInstance().loadDukptKey(dukptKeyId, dukptKeyLen, ksnRange, ksn, keyValue, kcv);
			return true;
		}

	}

	public CardInfo readTrackDataWithEncrypted(byte timeout, byte[] getTrackData, byte dukptKeyPos,
			byte macAlgorithm, byte track3EncryptionMode, byte[] track23AddVersatile, boolean dukptFlag)
			throws SDKException, PINPADException {
		// Reads the tracks through the magnetic-card command with fixed byte-string arguments in
		// two positions. It then re-encodes the encrypted track 2 and attaches the current KSN.
		CardInfo cardInfo = CmdMagcard.getInstance().readTrackDataWithEncrypted((byte) 1, timeout, getTrackData,
				dukptKeyPos, macAlgorithm, "12345678".getBytes(), "123456789012".getBytes(), track3EncryptionMode,
				track23AddVersatile, dukptFlag);
		try {
			// The encrypted track 2 is held as a String. Because ISO-8859-1 maps each char to
			// exactly one byte, this recovers the raw bytes and hex-encodes them.
			cardInfo.setEncryptedTk2(StringUtil.byte2HexStr(cardInfo.getEncryptedTk2()
					.getBytes("ISO-8859-1")));

		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support ISO-8859-1; if this branch were reached, the field
			// would keep its unconverted value.
			e.printStackTrace();
		}
		cardInfo.setDupktKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));
		return cardInfo;
	}

}
