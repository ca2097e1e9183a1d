/*
 * Mutable settings for one PBOC transaction: amounts, merchant and terminal identifiers, date and
 * time, online and electronic cash flags, key index and several byte-array codes. Setters store
 * values as given, without validation. The byte arrays are public fields, so callers may read or
 * write them directly instead of through the accessors. EmvFlowCallback reads the key index from
 * it during PIN input.
 */
package com.evretec.smartposapi.emv.emvl2;

import java.util.Arrays;

/**
 * pboc数据实体类
 */
public class PBOCData {
	/**
	 * Amounts are plain longs with no unit or range check here.
	 */
	private long amount;
	/**
	 * Both callback flags start false explicitly. Every other field starts at Java's default of 0,
	 * false or null.
	 */
	private boolean callbackEC = false;
	private boolean callbackConfirmTransType = false;
	/**
	 * Public, like the other byte-array fields. The setter and getter store and return the same
	 * array object, so later changes to that array show through.
	 */
	public byte[] ifdSerialNum;
	private boolean mandatoryOnline;
	private String merchantId;
	private String merchantName = null;

	private long otherAmount;
	private boolean pbocForceOnline;
	private byte processType;
	private int serialNumber;
	private boolean supportEC;
	private boolean supportGM;
	private String terminalId;
	private String tradeDate;
	private String tradeTime;
	private int transFlow;
	private byte transType;
	private int inputType;// 刷卡模式
    public byte[] mTransCurrCode = null;
    public byte[] mTermCountryCode = null;
    /**
     * EmvFlowCallback casts this to byte as the PIN key index, so values above 127 wrap to
     * negative numbers.
     */
    private int mKeyIdx;
	public byte[] mCap = null;
	public byte[] mAddCap = null;
	public byte[] mType = null;

	public long getAmount() {
		return amount;
	}

	public byte[] getIfdSerialNum() {
		return ifdSerialNum;
	}

	public int getInputType() {
		return inputType;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public long getOtherAmount() {
		return otherAmount;
	}

	public byte getProcessType() {
		return processType;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public String getTradeDate() {
		return tradeDate;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public int getTransFlow() {
		return transFlow;
	}

	public byte getTransType() {
		return transType;
	}

	public byte[] getmAddCap() {
		return mAddCap;
	}

	public byte[] getmCap() {
		return mCap;
	}

	public int getmKeyIdx() {
		return mKeyIdx;
	}

	public byte[] getmTermCountryCode() {
		return mTermCountryCode;
	}

	public byte[] getmTransCurrCode() {
		return mTransCurrCode;
	}

	public byte[] getmType() {
		return mType;
	}

	/**
	 * 是否开启确认交易类型回调，默认false
	 */
	public boolean isCallbackConfirmTransType() {
		return callbackConfirmTransType;
	}

	/**
	 * 是否开启电子现金余额获取回调，默认false
	 */
	public boolean isCallbackEC() {
		return callbackEC;
	}

	public boolean isMandatoryOnline() {
		return mandatoryOnline;
	}

	public boolean isPbocForceOnline() {
		return pbocForceOnline;
	}

	public boolean isSupportEC() {
		return supportEC;
	}

	public boolean isSupportGM() {
		return supportGM;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setCallbackConfirmTransType(boolean callbackConfirmTransType) {
		this.callbackConfirmTransType = callbackConfirmTransType;
	}

	public void setCallbackEC(boolean callbackEC) {
		this.callbackEC = callbackEC;
	}

	public void setIfdSerialNum(byte[] ifdSerialNum) {
		this.ifdSerialNum = ifdSerialNum;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public void setMandatoryOnline(boolean mandatoryOnline) {
		this.mandatoryOnline = mandatoryOnline;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setOtherAmount(long otherAmount) {
		this.otherAmount = otherAmount;
	}

	public void setPbocForceOnline(boolean pbocForceOnline) {
		this.pbocForceOnline = pbocForceOnline;
	}

	public void setProcessType(byte processType) {
		this.processType = processType;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSupportEC(boolean supportEC) {
		this.supportEC = supportEC;
	}

	/**
	 * Despite its name, this setter writes supportGM, the value returned by isSupportGM.
	 */
	public void setSupportGSM(boolean supportGM) {
		this.supportGM = supportGM;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public void setTransFlow(int transFlow) {
		this.transFlow = transFlow;
	}

	public void setTransType(byte transType) {
		this.transType = transType;
	}

	public void setmAddCap(byte[] mAddCap) {
		this.mAddCap = mAddCap;
	}

	public void setmCap(byte[] mCap) {
		this.mCap = mCap;
	}

	public void setmKeyIdx(int mKeyIdx) {
		this.mKeyIdx = mKeyIdx;
	}

	public void setmTermCountryCode(byte[] mTermCountryCode) {
		this.mTermCountryCode = mTermCountryCode;
	}

	public void setmTransCurrCode(byte[] mTransCurrCode) {
		this.mTransCurrCode = mTransCurrCode;
	}

	public void setmType(byte[] mType) {
		this.mType = mType;
	}

	@Override
	public String toString() {
		// Lists most fields but leaves out ifdSerialNum, callbackEC and callbackConfirmTransType.
		// Bytes print as signed decimals, so a transType of 0x9C shows as -100 and an array {0x01,
		// 0x9C} as [1, -100].
		return "PBOCData{" +
				"amount=" + amount +
				", otherAmount=" + otherAmount +
				", merchantId='" + merchantId + '\'' +
				", merchantName='" + merchantName + '\'' +
				", terminalId='" + terminalId + '\'' +
				", supportEC=" + supportEC +
				", tradeDate='" + tradeDate + '\'' +
				", tradeTime='" + tradeTime + '\'' +
				", mandatoryOnline=" + mandatoryOnline +
				", serialNumber=" + serialNumber +
				", inputType=" + inputType +
				", transFlow=" + transFlow +
				", transType=" + transType +
				", mKeyIdx=" + mKeyIdx +
				", processType=" + processType +
				", supportGM=" + supportGM +
				", mTransCurrCode=" + Arrays.toString(mTransCurrCode) +
				", mTermCountryCode=" + Arrays.toString(mTermCountryCode) +
				", mCap=" + Arrays.toString(mCap) +
				", mAddCap=" + Arrays.toString(mAddCap) +
				", mType=" + Arrays.toString(mType) +
				", pbocForceOnline=" + pbocForceOnline +
				'}';
	}
}
