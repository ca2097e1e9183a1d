/*
 * Builds and sends the terminal's serial-number and key commands, all under command group 0x2D,
 * and turns each reply into a return value or an SDKException. Each public method packs its
 * arguments into a byte array: single bytes go in as they are, and byte arrays go in through
 * appendLLVARBuffer, which reserves two bytes ahead of each array. The packed array goes out
 * through the shared Transfer instance. Only a reply code equal to the first OK code counts as
 * success. Any other code is thrown inside an SDKException. Callers reach every method through the
 * single instance that getInstance returns.
 */
package com.evretec.command.serialnumber;

import android.util.Log;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;

public class SerialNumberOperation extends CommandBase {

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static SerialNumberOperation instance;

	/**
	 * Checks once without the lock so later calls skip synchronization, then checks again inside
	 * the lock so that two racing threads build only one instance.
	 */
	public static SerialNumberOperation getInstance() {
		if (instance == null) {
			synchronized (SerialNumberOperation.class) {
				if (instance == null) {
					instance = new SerialNumberOperation();
				}
			}
		}
		return instance;
	}

	/**
	 * Private so that getInstance is the only way to get an instance.
	 */
	private SerialNumberOperation() {
	}

	/**
	 * 更新加密密钥信息。
	 * 
	 * @param keyType
	 * @param previusKey
	 * @param currentKey
	 * @throws SDKException
	 */
	public boolean updateEncryptKey(byte keyType, byte[] previusKey, byte[] currentKey) throws SDKException {
		byte[] cmd = new byte[] {0x2D, 0x05};
		// Sized as key type, then a two-byte-prefixed field for each key; with 16-byte keys that
		// is 1 + 2 + 16 + 2 + 16 = 37 bytes.
		byte[] params = new byte[1 + 2 + previusKey.length + 2 + currentKey.length];
		int position = 0;
		params[position] = keyType;
		position++;
		// appendLLVARBuffer returns the next free offset, so each field is written right after the
		// previous one.
		position = appendLLVARBuffer(params, position, previusKey);
		position = appendLLVARBuffer(params, position, currentKey);
		// Every method passes the same 2000 and 0 arguments to translate; only the command code
		// and params differ.
		Response2 resp2 = Transfer.getInstance().translate(cmd, params, 2000, 0);
		// Only the first entry of TERMINAL_CMD_RSP_CODE_OK is compared, and any other reply code
		// is thrown with its value.
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp2.getRespCode())) {
			return true;
		} else {
			throw new SDKException(resp2.getRespCode());
		}
	}

	/**
	 * 获取设备序列号
	 * 
	 * @param keyType
	 * @param format
	 * @throws SDKException
	 */
	public byte[] getSerialNumber(byte keyType, byte format) throws SDKException {
		byte[] command = new byte[] {0x2D, 0x01};
		// Two fixed bytes with no length prefix.
		byte[] params = new byte[1 + 1];
		int position = 0;
		params[position] = keyType;
		position++;
		params[position] = format;
		Response2 resp2 = Transfer.getInstance().translate(command, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp2.getRespCode())) {
			// Returns the reply parameters as received, without checking or parsing them.
			return resp2.getParams();
		} else {
			throw new SDKException(resp2.getRespCode());
		}
	}

	/**
	 * 设置设备序列号
	 * 
	 * @param keyType
	 * @param format
	 * @param serialNumber
	 * @throws SDKException
	 */
	public boolean setSerialNumber(byte keyType, byte format, byte[] serialNumber) throws SDKException {
		// A null serial number returns false before anything is sent to the terminal.
		if (serialNumber == null)
			return false;
		byte[] cmd = new byte[] {0x2D, 0x02};
		byte[] params = new byte[1 + 1 + 2 + serialNumber.length];
		int position = 0;
		params[position] = keyType;
		position++;
		params[position] = format;
		position++;
		position = appendLLVARBuffer(params, position, serialNumber);
		Response2 resp2 = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp2.getRespCode())) {
			// An OK reply code alone is not enough: the first reply byte must be 0x00, and missing
			// or empty params give false.
			return (resp2.getParams() != null && resp2.getParams().length > 0 && resp2.getParams()[0] == 0x00) ? true : false;
		} else {
			throw new SDKException(resp2.getRespCode());
		}

	}

	/**
	 * 设置加密密钥信息。
	 * 
	 * @param keyType
	 * @param format
	 * @param encryKey
	 * @param verifyKey
	 * @param extraParams
	 *            可为null
	 * @throws SDKException
	 */
	public boolean setEncryptKey(byte keyType, byte format, byte[] encryKey, byte[] verifyKey, byte[] extraParams) throws SDKException {
		if (encryKey == null || verifyKey == null)
			return false;
		byte[] cmd = new byte[] {0x2D, 0x03};
		// Two bytes are reserved for extraParams even when it is null, so its field is always
		// present.
		byte[] params = new byte[1 + 1 + 2 + encryKey.length + 2 + verifyKey.length + 2 + (extraParams == null ? 0 : extraParams.length)];
		int position = 0;
		params[position] = keyType;
		position++;
		params[position] = format;
		position++;
		position = appendLLVARBuffer(params, position, encryKey);
		position = appendLLVARBuffer(params, position, verifyKey);
		// Both the null and the non-null extraParams case pass through appendLLVARBuffer.
		position = appendLLVARBuffer(params, position, extraParams);
		Response2 resp2 = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp2.getRespCode())) {
			return (resp2.getParams() != null && resp2.getParams()[0] == 0x00) ? true : false;
		} else {
			throw new SDKException(resp2.getRespCode());
		}

	}

	/**
	 * 验证系统密钥信息。
	 * 
	 * @param keyType
	 * @param encryKey
	 * @param dekSignedData
	 * @throws SDKException
	 */
	public boolean verifyEncryptKey(byte keyType, byte[] encryKey, byte[] dekSignedData) throws SDKException {
		if (encryKey == null || dekSignedData == null)
			return false;
		// Uses the same command code and payload layout as updateEncryptKey.
		byte[] cmd = new byte[] {0x2D, 0x05};
		byte[] params = new byte[1 + 2 + encryKey.length + 2 + dekSignedData.length];
		int position = 0;
		params[position] = keyType;
		position++;
		position = appendLLVARBuffer(params, position, encryKey);
		position = appendLLVARBuffer(params, position, dekSignedData);
		Response2 resp2 = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp2.getRespCode())) {
			return (resp2.getParams() != null && resp2.getParams()[0] == 0x00) ? true : false;
		} else {
			throw new SDKException(resp2.getRespCode());
		}

	}

	/**
	 * 获取各种密钥数据。
	 * 
	 * @param rsaKeyType
	 * @param compressType
	 * @param token
	 * @throws SDKException
	 */
	public byte[] getKeyData(byte rsaKeyType, byte compressType, byte[] token) throws SDKException {
		// A null token returns null without contacting the terminal.
		if(token == null){
			return null;	
		}
		byte[] command = new byte[] {0x2D, 0x04};
		byte[] params = new byte[1 + 1 + 2 + token.length];
		int position = 0;
		params[position] = rsaKeyType;
		position++;
		params[position] = compressType;
		position++;
		position = appendLLVARBuffer(params, position, token);
		Response2 resp2 = Transfer.getInstance().translate(command, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp2.getRespCode())) {
			byte[] data =resp2.getParams();
			// The first reply byte is a status, and 0x00 means success. The key data follows as a
			// prefixed field starting at offset 1, so the reply must be longer than one byte.
			if(data!=null&&data.length>1&&data[0]==0x00){
				LLVARBuffer llvarBuffer = getLLVARBuffer(data, 1);
				return llvarBuffer.data;
			}else {
				return null;
			}
		} else {
			throw new SDKException(resp2.getRespCode());
		}

	}
	
	/**
	 * 查询终端是否已写入DEK信息。
	 * @throws SDKException
	 */
	public boolean isEncryptKeyExist() throws SDKException{
		Log.d("SerialNumberOperation", "isEncryptKeyExist run");
		byte[] command = new byte[] {0x2D, 0x06};
		// This query takes no parameters, so null is sent.
		Response2 resp2 = Transfer.getInstance().translate(command, null, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp2.getRespCode())) {
			// True only when the first reply byte is 0x00.
			return (resp2.getParams() != null && resp2.getParams().length > 0 && resp2.getParams()[0] == 0x00) ? true : false;
		} else {
			throw new SDKException(resp2.getRespCode());
		}
	}

}
