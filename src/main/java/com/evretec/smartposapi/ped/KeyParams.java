/*
 * Holds key parameters: the type and index of the key itself, the type and index of the key that
 * decrypts it, the key-encryption key type, a TMS flag, and the key data, check value and CBC
 * initial vector as strings.
 */
package com.evretec.smartposapi.ped;

public class KeyParams {
	/**
	 * keyType has no doc comment; like every byte field here it starts at 1, so a caller that sets
	 * nothing sends index 1 and type 1 throughout, with the TMS flag false.
	 */
	private byte keyType = 1;
	/** 主密钥索引*/
	private byte decryptionKeyIndex = 1;
	/** 子密钥索引*/
    private byte keyIndex = 1;
    /** 主密钥类型*/
    private byte decryptionKeyType = 1;
    /** 密钥加密密钥类型*/
    private byte kekType = 1;
    /** 是否是tms密钥*/
    private boolean isTmsKey = false;
    /** 密钥数据*/
    private String keyData;
    /** KCV校验值*/
    private String kcv;
    /** CBC的初始向量（8字节）*/
    private String cbcInitialValue;
    
	public String getCbcInitialValue() {
		return cbcInitialValue;
	}
	public byte getDecryptionKeyIndex() {
		return decryptionKeyIndex;
	}
	public byte getDecryptionKeyType() {
		return decryptionKeyType;
	}
	public String getKcv() {
		return kcv;
	}
	public byte getKekType() {
		return kekType;
	}
	public String getKeyData() {
		return keyData;
	}
	public byte getKeyIndex() {
		return keyIndex;
	}
	public byte getKeyType() {
		return keyType;
	}
	public boolean isTmsKey() {
		return isTmsKey;
	}
	public void setCbcInitialValue(String cbcInitialValue) {
		this.cbcInitialValue = cbcInitialValue;
	}
	public void setDecryptionKeyIndex(byte decryptionKeyIndex) {
		this.decryptionKeyIndex = decryptionKeyIndex;
	}
	public void setDecryptionKeyType(byte decryptionKeyType) {
		this.decryptionKeyType = decryptionKeyType;
	}
	public void setKcv(String kcv) {
		this.kcv = kcv;
	}
	public void setKekType(byte kekType) {
		this.kekType = kekType;
	}
	public void setKeyData(String keyData) {
		this.keyData = keyData;
	}
	public void setKeyIndex(byte keyIndex) {
		this.keyIndex = keyIndex;
	}
	public void setKeyType(byte keyType) {
		this.keyType = keyType;
	}
	public void setTmsKey(boolean isTmsKey) {
		this.isTmsKey = isTmsKey;
	}
	
}
