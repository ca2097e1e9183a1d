/*
 * Holds one parsed reply: command byte, execute id, return code string and parameter bytes. The
 * execute-id and return-code setters return the object so calls can chain, and toString prints all
 * four fields.
 */
package com.evretec.command;

import java.util.Arrays;

public class Response2 {
    private byte cmd;
	/** 执行编号 */
	private int executeId = -9999;

	/** 返回码(字符串形式) */
	private String respCode = "";

	/** 返回码对应的参数信息 */
	private byte[] params = null;

	public int getExecuteId() {
		return executeId;
	}

	@Override
	public String toString() {
		return "RespResult [execute_id=" + executeId + ", respCode="
				+ respCode + ", respCmd=" + cmd + ", params="
				+ Arrays.toString(params) + "]";
	}

	/**
	 * Returns this for chaining, as in new Response2().setExecuteId(0).
	 */
	public Response2 setExecuteId(int executeId) {
		this.executeId = executeId;
		return this;
	}

	public String getRespCode() {
		return respCode;
	}

	public Response2 setRespCode(String respCode) {
		this.respCode = respCode;
		return this;
	}

	public byte[] getParams() {
		return params;
	}

	public void setParams(byte[] params) {
		this.params = params;
	}

	public byte getCmd() {
		return cmd;
	}

	public void setCmd(byte b) {
		this.cmd = b;
	}

}
