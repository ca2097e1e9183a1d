/*
 * Serializable record of one IC card transaction log entry: amounts, merchant name, country and
 * currency codes, counter, date, time and transaction type. All of these are strings except the
 * integer form of the type. Values are stored and returned by plain accessors with no checks or
 * conversion.
 */
package com.evretec.smartposapi.emv.emvl2;

import java.io.Serializable;

public class ICCardLog implements Serializable {
    /**
     * Fixed at 1L, so Java serialization accepts streams carrying the same value even if fields
     * were added or removed. Changing it makes entries serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String otherAmount;//其他金额
    private String merchantName;//商户名称
    private String termCountryCode;//终端国家代码
    private String transAmount;//授权金额
    private String transCount;//交易计数器
    private String transCurrencyCode;    //交易货币代码
    private String transDate;//交易日期
    private String transTime;//交易时间
	private String transType;// 9c
	/**
	 * Kept apart from transType: neither setter updates the other, so setting only one leaves the
	 * other at null or 0.
	 */
	private int transTypeInt;//交易类型对应整数

    public String getMerchantName() {
        return merchantName;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public String getTermCountryCode() {
        return termCountryCode;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public String getTransCount() {
        return transCount;
    }

    public String getTransCurrencyCode() {
        return transCurrencyCode;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }

	public String getTransType() {
		return transType;
	}

	public int getTransTypeInt() {
		return transTypeInt;
	}
	
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public void setTermCountryCode(String termCountryCode) {
        this.termCountryCode = termCountryCode;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public void setTransCount(String transCount) {
        this.transCount = transCount;
    }

    public void setTransCurrencyCode(String transCurrencyCode) {
        this.transCurrencyCode = transCurrencyCode;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public void setTransTypeInt(int transTypeInt) {
		this.transTypeInt = transTypeInt;
	}

}
