package com.evretec.smartposapi.magcard;

import java.util.Arrays;

/**
 * 寻卡结果
 * 
 */
public class SearchResult {
	/**
	 * 应答码:<br>
	 * 当应答码为磁卡（0x01）或IC卡插入或（0x02）时：0x00 – 读取卡失败<br>
	 * 0x01 – 读取卡成功；<br>
	 * 当应答码为非接卡（0x04）时：0x14 –逻辑加密卡，0x24 –逻辑加密卡；<br>
	 * 0x44 – M1Card，其它-非M1卡
	 */
	private byte searchRespCode;
	/** 序列号 */
	private byte[] serialNo;

	/**
	 * 获取 应答码
	 * 
	 * @return the searchRespCode 应答码
	 */
	public byte getSearchRespCode() {
		// Stays 0 when Magcard.searchCard gets a response code it does not handle.
		return searchRespCode;
	}

	/**
	 * 获取 序列号
	 * 
	 * @return the serialNo 序列号
	 */
	public byte[] getSerialNo() {
		// Non-null only for a contactless result. The stored array itself is returned, so changes
		// the caller makes show up here.
		return serialNo;
	}

	/**
	 * 设置应答码
	 * 
	 * @param searchRespCode
	 *            the searchRespCode to set
	 */
	public void setSearchRespCode(byte searchRespCode) {
		this.searchRespCode = searchRespCode;
	}

	/**
	 * 设置 序列号
	 * 
	 * @param serialNo
	 *            the serialNo to set
	 */
	public void setSerialNo(byte[] serialNo) {
		this.serialNo = serialNo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Arrays.toString prints bytes as signed decimals, so 0xFF appears as -1.
		return "SearchResult [searchRespCode=" + searchRespCode + ", serialNo="
				+ Arrays.toString(serialNo) + "]";
	}

}
