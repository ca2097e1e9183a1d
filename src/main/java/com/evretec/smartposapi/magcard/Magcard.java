/*
 * Wraps the card-reader commands of CmdMagcard behind one shared instance. Each search resets the
 * terminal through TerminalManager, sends a search for the requested card types with a timeout,
 * then decodes the reply: its first byte is the card kind and its second a sub-code. read joins a
 * plaintext track read and an encrypted one into a single CardInfo. The open, close, reset and
 * swipe-status calls catch SDKException and print it; the read and search calls let it propagate.
 */
package com.evretec.smartposapi.magcard;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.StringUtil;

public class Magcard {
	
	/**
	 * Card types are bit flags: magnetic 1, IC 2, contactless 4, and the combined types are their
	 * sums, e.g. NON_CONTACT_AND_IC_CARD 6 = 4 | 2 and all three 7 = 1 | 2 | 4.
	 */
	public static final byte MAGNETIC_CARD = 1;
	public static final byte IC_CARD = 2;
	public static final byte MAGNETIC_AND_IC_CARD = 3;
	public static final byte NON_CONTACT_CARD = 4;
	public static final byte NON_CONTACT_AND_MAGNETIC_CARD = 5;
	public static final byte NON_CONTACT_AND_IC_CARD = 6;
	public static final byte NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 7;
	
	/**
	 * Return codes of search(byte, int); -1 covers a failed, short or unrecognised reply.
	 */
	public static final int SEARCH_RESULT_FAILED = -1;
	public static final int SEARCH_RESULT_READ_CARD_SUCCESS = 1;
	public static final int SEARCH_RESULT_IC_CARD_INSERTED = 2;
	public static final int DONE_BUT_NOT_SWIPE_CARD = 18 ; //完成但是没有刷卡 
	public static final int SEARCH_RESULT_SERCH_NON_CONTACT = 4;//寻非接卡
	public static final int SEARCH_RESULT_FIND_NON_CONTAC_M1_CARD = 8;//找到非接M1卡
	public static final int ALREADY_SWIPE=0;//刷卡状态已经刷过
	//卡道
	/**
	 * 读轨道一数据
	 */
	public static final byte READ_TRACK_1_DATA = 1;
	/**
	 * 读轨道二数据
	 */
	public static final byte READ_TRACK_2_DATA = 2;
	/**
	 * 读轨道一、二数据
	 */
	public static final byte READ_TRACK_1_2_DATA = 3;
	/**
	 * 读轨道三数据
	 */
	public static final byte READ_TRACK_3_DATA = 4;
	/**
	 * 读轨道一、三数据
	 */
	public static final byte READ_TRACK_1_3_DATA = 5;
	/**
	 * 读轨道二、三数据
	 */
	public static final byte READ_TRACK_2_3_DATA = 6;
	/**
	 * 读轨道一、二、三数据
	 */
	public static final byte READ_TRACK_1_2_3_DATA = 7;
	//数据加密算法
	/***
	 * ECB算法
	 */
	public static final byte ENCRYPTION_ALGORITHM_ECB = 0X01;
	/***
	 * SUNYARD加密算法
	 */
	public static final byte ENCRYPTION_ALGORITHM_WELBERA = 0X03;
	/***
	 * BOX加密算法
	 */
	public static final byte ENCRYPTION_ALGORITHM_BOX = 0x07;
	//模式
	/***
	 * 模式ECB
	 */
	public static final byte ALGORITHM_MODE_ECB = 0x00;
	/***
	 * 模式CBC
	 */
	public static final byte ALGORITHM_MODE_CBC = 0x01;
	/***
	 * Mk_Sk密钥加密模式
	 */
	public static final byte  KEY_MODE_MK_SK = (byte) 0xFF;
	/***
	 * DUKPT加密模式
	 */
	public static final byte KEY_MODE_DUKPT = (byte) 0X01;
	/***
	 * 固定值
	 */
	public static final byte KEY_MODE_FIXED = (byte) 0X02;
	
	/**
	 * Created on the first getInstance call and reused afterwards; the private constructor keeps
	 * other classes from making their own.
	 */
	private static Magcard instance = null;

	public static Magcard getInstance() {
		if (instance == null) {
			instance = new Magcard();
		}

		return instance;
	}

	private Magcard() {
	}
	
	/**
	 *关闭刷卡器 
	 */
	public void Mag_Close() {
		try {
			CmdMagcard.getInstance().colsedMagCardReader();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 *开启刷卡器
	 */
	public void Mag_Open() {
		try {
			CmdMagcard.getInstance().openMagCardReader();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 *复位刷卡器（关闭刷卡器）
	 */
	public void Mag_Reset() {
		try {
			CmdMagcard.getInstance().colsedMagCardReader();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 *获取刷卡器状态
	 *@return 0 已刷卡 -1 失败
	 */
	public int Mag_Swiped() {
		try {
			// Passes on the command layer's swipe status as it is, where 0 matches ALREADY_SWIPE;
			// the -1 below is reached only after an SDKException is caught and printed.
			return CmdMagcard.getInstance().getSwipingCardStatus();
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 读卡数据（加密数据加上明文卡道数据）
	 * @param keyMode
	 * @return 卡数据
	 * @throws SDKException
	 */
	public CardInfo read(byte keyMode) throws SDKException {
		// A fixed ten-byte array is passed as the encryptKey argument, along with zero-filled ksn
		// and random-number buffers of 8 and 12 bytes.
		byte[] data = { 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0,
				0, 0 };
        byte[] ksn = new byte[8];
        byte[] randomNumber = new byte[12];
		// The plaintext read runs first, without LRC checking, then the encrypted read of all
		// three tracks with master key 0xFF and ECB.
		CardInfo cardInfo = CmdMagcard.getInstance().readTrackUnEncrypt(false);
		CardInfo encryptedInfo = CmdMagcard.getInstance().readTrackDataWithEncrypted((byte)0xFF
				,READ_TRACK_1_2_3_DATA,data,ENCRYPTION_ALGORITHM_ECB, keyMode, ksn, randomNumber,(byte)0, null, false);
		// Only the three plaintext tracks are copied over, so the card number and the other fields
		// come from the encrypted read.
		encryptedInfo.setTk1(cardInfo.getTk1());
		encryptedInfo.setTk2(cardInfo.getTk2());
		encryptedInfo.setTk3(cardInfo.getTk3());
		return encryptedInfo;
	}

	/**
	 *非接卡寻卡
	 *@param timeout 超时时间 
	 *@return M1卡序列号，失败返回null
	 *@throws SDKException
	 */
	public String readM1Card(int timeout) throws SDKException {
		// Resets the terminal, then searches only for contactless cards within the given timeout.
		TerminalManager.getInstance().reset();
		byte[] resp = CmdMagcard.getInstance().searchCard(
				NON_CONTACT_CARD, timeout);
		// A null reply, or one with fewer than two bytes, yields null before either code byte is
		// read.
		if (resp == null || resp.length <= 1) {
			return null;
		}
		byte respCode = resp[0];
		byte searchRespCode = resp[1];
		// Only a contactless reply (0x04) with sub-code 0x44 is accepted; a reply starting 0x04,
		// 0x14, for example, returns null.
		if (respCode != 0x04) { // 0x04 - 非接卡
			return null;
		}
		if (searchRespCode != 0x44) { // 0x44 - M1(Mifare_One)，
			return null;
		}

		// Bytes 2 and 3 hold the serial-number length, so at least four bytes must be present
		// before they are decoded.
		if (resp.length < 4) {
			return null;
		}
		// 获取序列号长度
		int numberLen = LengthUtil.llvar2Len(resp[2], resp[3]);
		
		System.out.println("numberLen : " + numberLen);
		byte[] snBuf = new byte[numberLen];
		// The serial number starts at offset 4 and is returned as a hex string of numberLen bytes.
		System.arraycopy(resp, 4, snBuf, 0, numberLen);

		String serialNo = StringUtil.byte2HexStr(snBuf); // 序列号

		return serialNo;
	}

	/**
	 * 读取加密卡道数据
	 */
	public CardInfo readTrackDataWithEncrypted(byte masterKeyId, byte trackNumber,
			byte[] encryptKey, byte algorithm, byte keyMode, byte[] dupktKSN,
			byte[] clearRandomNumber, byte desType, byte[] randomNumber,
			boolean isAutoSearch) throws SDKException {
		return CmdMagcard.getInstance().readTrackDataWithEncrypted(masterKeyId,trackNumber, encryptKey, algorithm, keyMode, dupktKSN, clearRandomNumber, desType, randomNumber, isAutoSearch);
	}

	/**
	 *
	 *获取明文卡道数据
	 *@return 明文卡道数据
	 *@throws SDKException
	 */
	public CardInfo readUnEncryptTrack() throws SDKException {
		return CmdMagcard.getInstance().readTrackUnEncrypt(false);
	}

	/**
	 *寻磁卡
	 *@param timeout 超时时间 
	 *@return 1 磁卡 2 IC卡 4 非接卡 8 M1卡 -1 其它
	 *@throws SDKException
	 */
	public int search(int timeout) throws SDKException {
		return search(MAGNETIC_CARD, timeout);
	}

	/**
	 *寻卡
	 *@param cardType 卡类型
	 *@param timeout 超时时间 
	 *@return null 读取卡失败,其它 读取卡成功
	 *@throws SDKException
	 */
	public SearchResult searchCard(byte cardType, int timeout)
			throws SDKException {
		// Unlike search, this keeps the raw sub-code in a SearchResult rather than mapping it to a
		// constant; null means there was no usable reply.
		TerminalManager.getInstance().reset();

		byte[] resp = CmdMagcard.getInstance().searchCard(cardType, timeout);
		if (resp == null || resp.length <= 1) {
			return null;
		}
		SearchResult sr = new SearchResult();
		byte searchRespCode = resp[0];
		byte sn = resp[1];
		// Kind 1 stores the sub-code as it is; kind 2 stores 2 whatever the sub-code; kind 4
		// stores the sub-code and copies the serial number, whose length is in bytes 2 and 3. Any
		// other kind leaves code 0 and no serial.
		switch (searchRespCode) {
		case 1: // 0x01 – 刷卡 磁卡
			sr.setSearchRespCode(sn);
			break;
		case 2: // 0x02 –IC卡插入
			sr.setSearchRespCode((byte) 2);
			break;
		case 4: // 0x04 – 非接卡
			sr.setSearchRespCode(sn);
			int numberLen = LengthUtil.llvar2Len(resp[2], resp[3]);
			byte[] number = new byte[numberLen];
			System.arraycopy(resp, 4, number, 0, number.length);
			sr.setSerialNo(number);
			break;
		default:
			break;
		}
		return sr;

	}
	/**
	 *设置是否校验卡道的lrc
	 *@param isCheckLRC 是否校验卡道的lrc，true:校验，false:不校验
	 */
	public void setIsCheckLrc(boolean isCheckLRC) throws SDKException {
		CmdMagcard.getInstance().setCheckLrc(isCheckLRC);
	}

	/**
	 *停止寻卡
	 *@return 是否成功
	 *@throws SDKException
	 */
	public boolean stopSearchCard() throws SDKException {
		return CmdMagcard.getInstance().stopSearch();
	}

	/**
	 *获取明文卡道数据
	 *@param isCheckLRC 是否校验卡道的lrc，true:校验，false:不校验
	 *@return 明文卡道数据
	 *@throws SDKException
	 */
	public CardInfo readUnEncryptTrack(boolean isCheckLRC) throws SDKException {
		return CmdMagcard.getInstance().readTrackUnEncrypt(isCheckLRC);
	}

	/**
	 *寻卡
	 *@param cardType 卡类型
	 *@param timeout 超时时间 
	 *@return 1 磁卡 2 IC卡 4 非接卡 8 M1卡 -1 其它
	 *@throws SDKException
	 */
	public int search(byte cardType, int timeout) throws SDKException {
		TerminalManager.getInstance().reset();

		byte[] resp = CmdMagcard.getInstance().searchCard(cardType, timeout);
		if (resp == null || resp.length <= 1) {
			return -1;
		}
		byte searchRespCode = resp[0];
		byte sn = resp[1];
		// For example, reply 0x04, 0x44 returns 8, reply 0x04, 0x24 returns 4, reply 0x01, 0x00
		// falls through to -1, and kind 2 returns 2 whatever its sub-code.
		switch (searchRespCode) {
		case 1: // 0x01 – 刷卡 磁卡
			if (sn == 0x01) {
				return SEARCH_RESULT_READ_CARD_SUCCESS;
			}
			break;
		case 2: // 0x02 –IC卡插入
			return SEARCH_RESULT_IC_CARD_INSERTED;
		case 4: // 0x04 – 非接卡
			if (sn == 0x14 || sn == 0x24) { // 0x14 -A型逻辑加密卡，0x24 -B型逻辑加密卡；
				return SEARCH_RESULT_SERCH_NON_CONTACT;
			} else if (sn == 0x44) { // 0x44 - M1(Mifare_One)，
				return SEARCH_RESULT_FIND_NON_CONTAC_M1_CARD;
			}
			break;
		}
		return -1;
	}
}
