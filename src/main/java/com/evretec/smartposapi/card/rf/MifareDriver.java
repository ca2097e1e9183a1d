/*
 * Singleton facade over MifareCommand for Mifare Classic block access, authentication, key storage
 * and value operations. The methods come in two styles. Most let SDKException and
 * MifareDriverException propagate. appandData, authWithExternalKey, reductionData and writeData
 * instead catch every exception, print it and return -1 in place of the command's byte result.
 * Callers of those four must check the returned byte, because a failure never reaches them as an
 * exception.
 */
package com.evretec.smartposapi.card.rf;

import com.evretec.command.card.MifareCommand;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;

public class MifareDriver {
	private static MifareDriver self;

	private MifareDriver() {
	}

	public static synchronized MifareDriver getInstance() {
		if (self == null)
			self = new MifareDriver();

		return self;
	}

	/**
	 * Unlike appandData, returns nothing and passes every failure through as an exception.
	 */
	public void appand(byte block, byte[] data)
			throws SDKException, MifareDriverException {
		MifareCommand.getInstance().append(block, data);
	}

	/**
	 * Returns MifareCommand's status byte, or -1 on any exception, SDKException included despite
	 * the throws clause.
	 */
	public byte appandData(byte block, byte[] data) throws SDKException {
		byte result;
		try {
			result = MifareCommand.getInstance().appendData(block, data);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * Same catch-all as appandData: -1 replaces any exception, so the declared exceptions do not
	 * escape from the command call.
	 */
	public byte authWithExternalKey(byte keyType, byte[] key,
			byte block, byte[] uid) throws SDKException,
			MifareDriverException {
		byte result;
		try {
			result = MifareCommand.getInstance().authWithExternalKey(
					keyType, key, block, uid);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	public void backup(byte sourceBlock, byte targetBlock) throws SDKException,
			MifareDriverException {
		MifareCommand.getInstance().backup(sourceBlock, targetBlock);
	}

	/**
	 * Accepts sectors 0 to 15 only and rejects others with SDK_CMD_ERROR_PARAM before any command
	 * is sent. The block is sector × 4, so sector 3 authenticates block 12 and sector 15 block 60.
	 */
	public void certificationSector(byte keyType, byte[] key,
			byte sector, byte[] uid) throws SDKException,
			MifareDriverException {
		if ((sector < 0) || (sector > 15)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// first block of the sector
		MifareCommand.getInstance().certifyWithExternalKey(keyType, key,
				(byte) (sector * 4), uid);
	}

	public void certificationWithExternalKey(byte keyType, byte[] key,
			byte block, byte[] uid) throws SDKException,
			MifareDriverException {
		MifareCommand.getInstance().certifyWithExternalKey(keyType,
				key, block, uid);
	}

	public boolean certificationWithLoadKey(byte keyType, byte[] uid,
			byte keyIndex) throws SDKException {
		return MifareCommand.getInstance().certifyWithLoadKey(keyType, uid,
				keyIndex);
	}

	public boolean loadKey(byte keyType, byte keyIndex)
			throws SDKException {
		return MifareCommand.getInstance().loadKey(keyType, keyIndex);
	}

	public byte[] read(byte block) throws SDKException,
			MifareDriverException {
		return MifareCommand.getInstance().read(block);
	}

	/**
	 * Throwing counterpart of reductionData: it returns no status, and failures arrive as
	 * exceptions.
	 */
	public void reduction(byte block, byte[] data) throws SDKException,
			MifareDriverException {
		MifareCommand.getInstance().reduction(block, data);
	}

	public byte reductionData(byte block, byte[] data)
			throws SDKException {
		byte result;
		try {
			result = MifareCommand.getInstance().reductionData(block, data);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	public boolean saveKey(byte keyType, byte keyIndex, byte[] data)
			throws SDKException {
		return MifareCommand.getInstance().saveKey(keyType, keyIndex,
				data);
	}

	/**
	 * Throwing counterpart of writeData: it returns no status, and failures arrive as exceptions.
	 */
	public void write(byte block, byte[] data) throws SDKException,
			MifareDriverException {
		MifareCommand.getInstance().write(block, data);
	}

	public byte writeData(byte block, byte[] data)
			throws SDKException {
		byte result;
		try {
			result = MifareCommand.getInstance().writeData(block, data);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
}
