package com.mivanor.wisepad.sdk.core.cipher;

/**
 * Defines the base cipher class
 * 
 */
public abstract class Cipher
{
	/**
	 * Subclasses define how data is packed and how encryptedData is used when unpacking.
	 */
	public abstract String pack(String data) throws Exception;
	public abstract String unpack(String data,byte[] encryptedData) throws Exception;
}
