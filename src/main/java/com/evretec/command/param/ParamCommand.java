/*
 * Sends parameter-status and parameter-exchange commands in the 3F group through Transfer, using
 * one lazily created instance shared by callers. Each method builds a short byte payload and
 * throws SDKException on a non-OK response code. Otherwise it returns the device's reply, decoded
 * to an int for the two flag commands and as raw bytes for the exchange.
 */
package com.evretec.command.param;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;

/**
 * 参数设置指令
 *
 */
public class ParamCommand extends CommandBase {
	private static ParamCommand instance;

	public static ParamCommand getInstance() {
		if (instance == null) {
			instance = new ParamCommand();
		}
		return instance;
	}

	/**
	 * 获取当前机具的参数状态
	 * @param paramId 参数标识
	 * @return 参数状态
	 * @throws SDKException
	 */
	public int getParamFlag(byte paramId) throws SDKException {
		byte[] cmdType = new byte[] {0x3F,0x01};
		byte[] data = new byte[] {paramId};
		
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);
		
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
		// 0xFE is returned when the reply has no parameter bytes.
		int result = 0xfe;

		byte[] params = rsp.getParams();
		if (params != null && params.length > 0) {
			result = params[0] & 0xFF;
			// Bytes are read unsigned, and a first byte of 0x02 means the real flag is in the
			// second byte; e.g. 02 01 gives 1, 05 gives 5, and an empty reply gives 0xFE.
			if (result == 0x02) { // 参数全部支持
				result = params[1] & 0xFF; // 返回 0x01 参数已设置 0x00 未设置
			}
		}
		return result; // 0xFE 不支持
	}

	/**
	 * 设置终端当前的参数状态
	 * @param paramId 参数标识
	 * @param paramFlag 参数状态
	 * @return 终端返回的状态
	 * @throws SDKException
	 */
	public int setParamFlag(byte paramId, byte paramFlag) throws SDKException {
		byte[] cmdType = new byte[] {0x3F,0x02};
		byte[] data = new byte[] {paramId, paramFlag};
	
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);
		
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
		// Same rule without the 0x02 case: the first reply byte read unsigned, or 0xFE when the
		// reply is empty.
		int result = 0xfe;
		
		byte[] params = rsp.getParams();
		if (params != null && params.length > 0) {
			result = params[0] & 0xFF;
		}
		return result;
	}


	/**
	 * 信息交换指令
	 * @param headID 头标识
	 * @param headLength 头长度
	 * @param eventID 事件标识
	 * @param dataRecord1 数据记录1（2字节）
	 * @param dataRecord2 数据记录2（2字节）
	 * @param dataRecord3 数据记录3（变长）
	 * @return 终端返回的数据
	 * @throws SDKException
	 */
	public byte[] exchangeParams(byte headID, byte headLength, byte eventID, byte[] dataRecord1,
			byte[] dataRecord2, byte[] dataRecord3) throws SDKException {
		byte[] cmdType = new byte[] {0x3F,0x03};
		
		// Both fixed records must be exactly two bytes, otherwise a parameter error is thrown
		// before anything is sent.
		if (dataRecord1 == null || dataRecord1.length != 2)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		if (dataRecord2 == null || dataRecord2.length != 2)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		// Three header bytes plus the records; e.g. a 10-byte dataRecord3 gives 17, and with the
		// 2-byte length prefix a 19-byte buffer.
		int length =  3 + dataRecord1.length + dataRecord2.length;
		if (dataRecord3 != null)
			length += dataRecord3.length;

		// 另加2字节的LLVAR长度
		byte[] data = new byte[length + 2];
		data[0] = headID;
		data[1] = headLength;
		data[2] = eventID;
		int tempLength = 3;
		// The offsets chain: records 1 and 2 go in raw at 3 and 5, and record 3 with its length
		// prefix at 7.
		tempLength = appandFIXEDBuffer(data, tempLength, dataRecord1);
		tempLength = appandFIXEDBuffer(data, tempLength, dataRecord2);
		tempLength = appendLLVARBuffer(data, tempLength, dataRecord3);
		
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);
		
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
		// Returns the raw reply without stripping any length prefix.
		return rsp.getParams();
	}
}
