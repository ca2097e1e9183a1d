package com.evretec.smartposapi.magcard;

/**
 * Holds the outcome of one card read: plaintext tracks, encrypted tracks and fields parsed from
 * them. Every String field starts null and every validity result starts at -1 until a setter runs.
 */
public class CardInfo {
	
	/** 卡号 */
	private String cardNo = null;
	/** 道一明文 */;
	private String tk1 = null;
	/** 道二明文 */
	private String tk2 = null;
	/** 道三明文 */
	private String tk3 = null;
	/** 卡有效期 */
	private String validDate = null;
	/** 服务码 */
	private String serviceCode = null;
	/** 道一校验结果 */
	private int tk1ValidResult = -1;
	/** 道二校验结果 */
	private int tk2ValidResult = -1;
	/** 道三校验结果 */
	private int tk3ValidResult = -1;
	/** 加密的道一数据 */
	private String encryptedTk1 = null;
	/** 加密的道二数据 */
	private String encryptedTk2 = null;
	/** 加密的道三数据 */
	private String encryptedTk3 = null;
	/** 获取DUKPT密钥的KSN编号 */
	private String ksn = null;

	/**
	 * 获取 卡号
	 * @return the cardNo 卡号
	 */
	public String getCardNo() {
		return cardNo;
	}

	/**
	 * 获取 获取DUKPT密钥的KSN编号
	 * @return the kSN 获取DUKPT密钥的KSN编号
	 */
	public String getDupktKSN() {
		// The getter name spells "Dupkt" while the field is ksn. setDupktKSN fills the same field.
		return ksn;
	}

	/** 
	 * 获取 加密的道一数据
	 * @return the encryptedTk1 加密的道一数据
	 */
	public String getEncryptedTk1() {
		return encryptedTk1;
	}

	/**
	 * 获取 加密的道二数据
	 * @return the encryptedTk2 加密的道二数据
	 */
	public String getEncryptedTk2() {
		return encryptedTk2;
	}

	/** 
	 * 获取 加密的道三数据
	 * @return the encryptedTk3 加密的道三数据
	 */
	public String getEncryptedTk3() {
		return encryptedTk3;
	}

	/**
	 * 获取 服务码
	 * @return the serviceCode 服务码
	 */
	public String getServiceCode() {
		return serviceCode;
	}

	/**
	 * 获取 道一明文
	 * @return the tk1 道一明文
	 */
	public String getTk1() {
		return tk1;
	}

	/**
	 * 获取 道一校验结果
	 * @return the tk1ValidResult 道一校验结果
	 */
	public int getTk1ValidResult() {
		// Stays -1 until setTk1ValidResult is called. Any int is accepted there, with no range
		// check.
		return tk1ValidResult;
	}

	/**
	 * 获取 道二明文
	 * @return the tk2 道二明文
	 */
	public String getTk2() {
		return tk2;
	}

	/** 
	 * 获取 道二校验结果
	 * @return the tk2ValidResult 道二校验结果
	 */
	public int getTk2ValidResult() {
		// Stays -1 until setTk2ValidResult is called.
		return tk2ValidResult;
	}

	/**
	 * 获取 道三明文
	 * @return the tk3 道三明文
	 */
	public String getTk3() {
		return tk3;
	}

	/**
	 * 获取 道三校验结果
	 * @return the tk3ValidResult 道三校验结果
	 */
	public int getTk3ValidResult() {
		// Stays -1 until setTk3ValidResult is called.
		return tk3ValidResult;
	}

	/**
	 * 获取 卡有效期
	 * @return the validDate 卡有效期
	 */
	public String getValidDate() {
		return validDate;
	}

	/** 
	 * 设置 卡号
	 * @param cardNo 卡号
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	/** 
	 * 设置 获取DUKPT密钥的KSN编号
	 * @param kSN 获取DUKPT密钥的KSN编号
	 */
	public void setDupktKSN(String kSN) {
		this.ksn = kSN;
	}

	/**
	 * 设置 加密的道一数据
	 * @param encryptedTk1 加密的道一数据
	 */
	public void setEncryptedTk1(String encryptedTk1) {
		this.encryptedTk1 = encryptedTk1;
	}

	/**
	 * 设置 加密的道二数据
	 * @param encryptedTk2 加密的道二数据
	 */
	public void setEncryptedTk2(String encryptedTk2) {
		this.encryptedTk2 = encryptedTk2;
	}

	/** 
	 * 设置 加密的道三数据
	 * @param encryptedTk3 加密的道三数据
	 */
	public void setEncryptedTk3(String encryptedTk3) {
		this.encryptedTk3 = encryptedTk3;
	}

	/**
	 * 设置 服务码
	 * @param serviceCode 服务码
	 */
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	/** 
	 * 设置 道一明文
	 * @param tk1 道一明文
	 */
	public void setTk1(String tk1) {
		this.tk1 = tk1;
	}

	/**
	 * 设置 道一校验结果
	 * @param tk1ValidResult 道一校验结果
	 */
	public void setTk1ValidResult(int tk1ValidResult) {
		this.tk1ValidResult = tk1ValidResult;
	}

	/**
	 * 设置 道二明文
	 * @param tk2 道二明文
	 */
	public void setTk2(String tk2) {
		this.tk2 = tk2;
	}

	/**
	 * 设置 道二校验结果
	 * @param tk2ValidResult 道二校验结果
	 */
	public void setTk2ValidResult(int tk2ValidResult) {
		this.tk2ValidResult = tk2ValidResult;
	}

	/**
	 * 设置 道三明文
	 * @param tk3 道三明文
	 */
	public void setTk3(String tk3) {
		this.tk3 = tk3;
	}

	/**
	 * 设置 道三校验结果
	 * @param tk3ValidResult 道三校验结果
	 */
	public void setTk3ValidResult(int tk3ValidResult) {
		this.tk3ValidResult = tk3ValidResult;
	}

	/**
	 * 设置 卡有效期
	 * @param validDate 卡有效期 
	 */
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints every field as stored, including the card number and plaintext tracks, so
		// whatever receives this string receives those values. Unset fields print as "null" and
		// unset results as -1.
		return "CardInfo [cardNo=" + cardNo + ", tk1=" + tk1 + ", tk2=" + tk2
				+ ", tk3=" + tk3 + ", validDate=" + validDate
				+ ", serviceCode=" + serviceCode + ", tk1ValidResult="
				+ tk1ValidResult + ", tk2ValidResult=" + tk2ValidResult
				+ ", tk3ValidResult=" + tk3ValidResult + ", encryptedTk1="
				+ encryptedTk1 + ", encryptedTk2=" + encryptedTk2
				+ ", encryptedTk3=" + encryptedTk3 + ", ksn=" + ksn + "]";
	}

}
