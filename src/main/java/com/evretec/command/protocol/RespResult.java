/*
 * Carries the outcome of one received frame from ProtocolHandler and SerialTransfer to callers:
 * parse status, response code, command byte, parameters and the reassembled raw frame.
 */
package com.evretec.command.protocol;

import java.util.Arrays;

public class RespResult {

	/** 执行结果ID */
	private int executeId = -1;
	/** 响应码 */
	private String respCode = "";
	/** 响应指令 */
	private byte respCmd;
	/** 响应参数 */
	private byte[] params = null;
	/**
	 * Complete received frame, set by SerialTransfer only when parsing succeeded.
	 */
	private byte[] data;

	public int getExecuteId() {
		return executeId;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public String toString() {
		return "RespResult [execute_id=" + executeId + ", respCode=" + respCode + ", respCmd=" + respCmd
				+ ", params=" + Arrays.toString(params) + "]";
	}

	public void setExecuteId(int executeId) {
		this.executeId = executeId;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public byte[] getParams() {
		return params;
	}

	public void setParams(byte[] params) {
		this.params = params;
	}

	public byte getCmdCode() {
		return respCmd;
	}

	public void setCmdCode(byte respCmd) {
		this.respCmd = respCmd;
	}
}
