/*
 * Builds outgoing serial frames and splits received ones for SerialTransfer. A full frame is byte
 * 2, a two-byte length, a two-byte command, the parameters, one LRC byte from LrcUtil over command
 * and parameters, and byte 3. The parse methods receive only what follows the length field. They
 * report through RespResult.executeId: 0 when the LRC matches, -2 when it does not, -1 when there
 * are no parameter bytes to check.
 */
package com.evretec.command.protocol;

import android.util.Log;

import com.evretec.utils.LrcUtil;
import com.evretec.utils.StringUtil;

public class ProtocolHandler {
	private static final boolean DEBUG = false;
	// -------------------------------------------------------------------------------
	public static final String TAG = "handleprotocol";

	// -------------------------------------------------------------------------------
	/**
	 * 组装发送帧
	 * 
	 * @param cmd
	 *            指令编号
	 * @param params
	 *            指令参数
	 * @return frame 组装好的发送帧 数据块：存放指令数据，数据块本身以LLLL为长度域，包括 CMD 编码、指令数据块
	 */
	public byte[] buildFrame(byte[] cmd, byte[] params) {
		int paramslen = 0;
		if (params != null && params.length > 0) {
			paramslen = params.length;
		}
		// Start byte, two length bytes, two command bytes, parameters, LRC and end byte: 3
		// parameter bytes give a 10-byte frame whose length field holds 5.
		int framelen = 1 + 2 + 1 + 2 + paramslen + 1;
		byte[] frame = new byte[framelen];
		int pos = 0;

		frame[pos++] = 2;

		byte[] bytelen = StringUtil.shortToByteArrayTwo((short) (paramslen + 2));
		frame[pos++] = bytelen[0];
		frame[pos++] = bytelen[1];

		// cmd must hold at least two bytes; only the first two are used.
		frame[pos++] = cmd[0];
		frame[pos++] = cmd[1];
		Log.i("rest", "test");
		if (paramslen > 0) {
			System.arraycopy(params, 0, frame, pos, paramslen);
			pos += paramslen;
		}
		byte[] temp = new byte[paramslen + 2];
		// The LRC covers command and parameters, which begin at offset 3, after the start byte and
		// length field.
		System.arraycopy(frame, 3, temp, 0, temp.length);
		frame[pos++] = LrcUtil.lrc_check(temp);

		frame[pos++] = 3;
		Log.d("handleProtocol", "" + StringUtil.byte2HexStr(frame));

		return frame;
	}

	/**
	 * 组装发送帧
	 * 
	 * @param cmd
	 *            指令编号 可以没有
	 * @param params
	 *            指令参数
	 * @return frame 组装好的发送帧 数据块：存放指令数据，数据块本身以LLLL为长度域，包括 CMD 编码、指令数据块
	 */
	public byte[] buildFrameWithHeader(byte[] cmd, byte[] params) {
		int len = 1;
		if (cmd != null) {
			len += 2;
		}

		int paramslen = 0;
		if (params != null && params.length > 0) {
			paramslen = params.length;
		}

		int framelen = len + 2 + paramslen + 2;
		byte[] frame = new byte[framelen];
		int pos = 0;

		frame[pos++] = 2;

		// Without a command, the length field and the LRC cover only the parameters: a 4-byte
		// payload gives a 9-byte frame with length 4.
		byte[] bytelen = StringUtil.shortToByteArrayTwo((short) paramslen);
		if (cmd != null)
			bytelen = StringUtil.shortToByteArrayTwo((short) (paramslen + 2));

		frame[pos++] = bytelen[0];
		frame[pos++] = bytelen[1];

		if (cmd != null) {
			frame[pos++] = cmd[0];
			frame[pos++] = cmd[1];
		}
		Log.i("rest", "test");
		if (paramslen > 0) {
			System.arraycopy(params, 0, frame, pos, paramslen);
			pos += paramslen;
		}
		byte[] temp = new byte[(cmd != null) ? paramslen + 2 : paramslen];
		System.arraycopy(frame, 3, temp, 0, temp.length);
		frame[pos++] = LrcUtil.lrc_check(temp);

		frame[pos++] = 3;
		Log.d("handleProtocol", "" + StringUtil.byte2HexStr(frame));

		return frame;
	}

	/**
	 * 解析响应返回结果（包括执行状态和响应数据）
	 * 
	 * -2 : lrc校验错误 -1： 返回数据长度不足 0 ：调用成功
	 * */
	public RespResult parseFrame(byte[] respData, byte[] reqCmd) {

		RespResult resp = new RespResult();

		int pos = 0;

		// respData holds command, parameters, LRC and end byte, so dropping the last two leaves
		// command plus parameters, and both go into params.
		int paramslen = respData.length - 2;

		if (paramslen > 0) {

			byte[] param = new byte[paramslen];
			System.arraycopy(respData, 0, param, 0, paramslen);

			resp.setParams(param);

			pos += paramslen;

			byte lrc = respData[pos++];

			byte[] validate = new byte[respData.length - 2];
			System.arraycopy(respData, 0, validate, 0, validate.length);
			byte checklrc = LrcUtil.lrc_check(validate);

			Log.d(TAG, "" + StringUtil.byte2HexStr(resp.getParams()));

			// Set to 00 even when the LRC check fails, so callers must look at executeId.
			resp.setRespCode("00");

			if (lrc != checklrc) {
				resp.setExecuteId(-2);
			} else {
				resp.setExecuteId(0);
			}

		} else {
			// 返回错误
			resp.setExecuteId(-1);
		}

		return resp;
	}

	public RespResult parseFrameShort(byte[] respData) {

		RespResult resp = new RespResult();

		int pos = 0;
		// Only the second command byte is kept as the command code.
		resp.setCmdCode(respData[pos + 1]);
		pos += 2;
		// Leaves out two command bytes, the LRC and the end byte, so a frame that carries only a
		// command is reported as -1.
		int paramslen = respData.length - 4;

		if (paramslen > 0) {

			byte[] param = new byte[paramslen];
			System.arraycopy(respData, pos, param, 0, paramslen);

			resp.setParams(param);

			pos += paramslen;

			byte lrc = respData[pos++];

			byte[] validate = new byte[respData.length - 2];
			System.arraycopy(respData, 0, validate, 0, validate.length);
			byte checklrc = LrcUtil.lrc_check(validate);

			Log.d(TAG, "" + StringUtil.byte2HexStr(resp.getParams()));

			resp.setRespCode("00");

			if (lrc != checklrc) {
				resp.setExecuteId(-2);
			} else {
				resp.setExecuteId(0);
			}

		} else {
			// 返回错误
			resp.setExecuteId(-1);
		}

		return resp;
	}
}
