package com.evretec.command.device;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.SerialTransfer;
import com.evretec.exception.SDKException;

/**
 * Sends fixed 0x0E-group commands over SerialTransfer. Each method builds a two-byte command code
 * and may add parameter bytes.
 */
public class TerminalConfigCommand extends CommandBase {

	private static TerminalConfigCommand instance = null;

	/**
	 * Created on first call and reused afterwards. Every method goes through the SerialTransfer
	 * instance, not through per-object state.
	 */
	public static TerminalConfigCommand getInstance() {
		if (instance == null)
			instance = new TerminalConfigCommand();
		return instance;
	}

	/**
	 * 激活模块2
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean activateMode2() throws SDKException {
		// Success means execute id 0. Any other id throws with the response code, so this method
		// never returns false.
		byte[] cmdCode = { 0x0e, 0x02 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 激活模块3
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean activateMode3() throws SDKException {
		// Same check as activateMode2: a non-zero execute id throws, otherwise true.
		byte[] cmdCode = { 0x0e, 0x03 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 激活模块4
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean activateMode4() throws SDKException {
		// Same check as activateMode2: a non-zero execute id throws, otherwise true.
		byte[] cmdCode = { 0x0e, 0x04 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x02
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean deactivateMode2() throws SDKException {
		// Sends the same command code as activateMode2, with the same success rule.
		byte[] cmdCode = { 0x0e, 0x02 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x03
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean deactivateMode3() throws SDKException {
		// Sends the same command code as activateMode3, with the same success rule.
		byte[] cmdCode = { 0x0e, 0x03 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x04
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean deactivateMode4() throws SDKException {
		// Sends the same command code as activateMode4, with the same success rule.
		byte[] cmdCode = { 0x0e, 0x04 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x11
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_17() throws SDKException {
		// The sendCode14_N methods send 0x0E plus N in hex: 17 is 0x11, 26 is 0x1A. They succeed
		// only on execute id 0 and throw otherwise.
		byte[] cmdCode = { 0x0e, 0x11 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x12
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_18() throws SDKException {
		byte[] cmdCode = { 0x0e, 0x12 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x13
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_19() throws SDKException {
		byte[] cmdCode = { 0x0e, 0x13 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x14
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_20() throws SDKException {
		byte[] cmdCode = { 0x0e, 0x14 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x15
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_21() throws SDKException {
		byte[] cmdCode = { 0x0e, 0x15 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x16
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_22() throws SDKException {
		byte[] cmdCode = { 0x0e, 0x16 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x17
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_23() throws SDKException {
		byte[] cmdCode = { 0x0e, 0x17 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x18
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_24() throws SDKException {
		byte[] cmdCode = { 0x0e, 0x18 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x19
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_25() throws SDKException {
		byte[] cmdCode = { 0x0e, 0x19 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x1A
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_26() throws SDKException {
		byte[] cmdCode = { 0x0e, 0x1a };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送指令 0x0E 0x01
	 * 
	 * @return boolean 成功为true
	 * @throws SDKException 执行失败时抛出
	 */
	public boolean sendCode14_1() throws SDKException {
		// Same pattern with second byte 0x01. A non-zero execute id throws.
		byte[] cmdCode = { 0x0e, 0x01 };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				6);
		if (lastResp.getExecuteId() != 0) {
			throw new SDKException(lastResp.getRespCode());
		} else {
			return true;
		}
	}

	/**
	 * 发送查询指令 0x0E 0x21
	 * 
	 * @param t 第一个参数字节
	 * @param i 第二个参数字节
	 * @return byte[] 响应数据
	 * @throws SDKException 响应码非成功时抛出
	 */
	public byte[] queryData(byte t, byte i) throws SDKException {
		byte[] cmdCode = { 0x0e, 0x21 };
		// Parameter bytes go out in argument order: t, then i.
		byte[] params = { t, i };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, params,
				5000, 3);
		// Unlike the commands above, success here is judged by the response code. Anything other
		// than TERMINAL_CMD_RSP_CODE_OK[0] throws.
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(lastResp.getRespCode())) {
			throw new SDKException(lastResp.getRespCode());
		}
		// The caller gets the response params as Response2 holds them. There is no length check.
		return lastResp.getParams();
	}

	/**
	 * 发送写入指令 0x0E 0x22
	 * 
	 * @param isShort 第一个参数字节
	 * @param i 第二个参数字节
	 * @param isGoldFinger 第三个参数字节
	 * @throws SDKException 响应码非成功时抛出
	 */
	public void writeData(byte isShort, byte i, byte isGoldFinger) throws SDKException {
		byte[] cmdCode = { 0x0e, 0x22 };
		// Three parameter bytes are sent in argument order, whatever the names suggest.
		byte[] params = { isShort, i, isGoldFinger };
		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, params,
				5000, 3);
		// Nothing is returned. Only the response code is checked, and any non-OK code throws.
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(lastResp.getRespCode())) {
			throw new SDKException(lastResp.getRespCode());
		}
	}

	/**
	 * 发送读取指令 0x0E 0x23
	 * 
	 * @return byte[] 响应数据
	 * @throws SDKException 响应码非成功时抛出
	 */
	public byte[] readData() throws SDKException {
		byte[] cmdCode = { 0x0e, 0x23 };

		Response2 lastResp = SerialTransfer.getInstance().execute(cmdCode, null, 5000,
				3);
		// Same response-code rule as queryData. The returned array is the response params.
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(lastResp.getRespCode())) {
			throw new SDKException(lastResp.getRespCode());
		}
		return lastResp.getParams();
	}
}
