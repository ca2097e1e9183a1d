/*
 * Holds a MAC value and its key serial number as strings, set and read through plain accessors and
 * printed together by toString.
 */
package com.evretec.smartposapi.ped;

/**
 * MAC结果
 * 
 */
public class MACResult {
	/**
	 * MAC数据
	 */
	private String MAC;
	/**
	 * 密钥序列号
	 */
	private String KSN;

	public String getKSN() {
		return KSN;
	}

	public String getMAC() {
		return MAC;
	}

	public void setKSN(String kSN) {
		KSN = kSN;
	}

	public void setMAC(String mAC) {
		MAC = mAC;
	}

	@Override
	public String toString() {
		return "MACResult [MAC=" + MAC + ", KSN=" + KSN + "]";
	}

}
