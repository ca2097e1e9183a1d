/*
 * Joins the two other ciphers: pack emits the device serial packed by SimpleCipher, then the data
 * packed by RandomizedCipher, then the serial block's length as two digits. unpack reads that
 * length N, decodes the first N characters back to serial bytes and hands them, with the middle
 * section, to RandomizedCipher.decodeBlock.
 */
package com.mivanor.wisepad.sdk.core.cipher.impl;

import com.mivanor.wisepad.sdk.core.cipher.Cipher;
import com.mivanor.wisepad.sdk.core.cipher.CipherFactory;
import com.mivanor.wisepad.sdk.data.SdkConfig;

/**
 * class CompositeCipher
 * 
 * Defines combined - both simple and randomized cipher
 * 
 */
public class CompositeCipher extends Cipher
{
	@Override
	public String pack(String data) throws Exception
	{	
		String firstBlock = CipherFactory.getInstance().select(new SimpleCipher()).pack(SdkConfig.deviceSerial);
		
		String deviceSerialSize = "";
		int deviceSerialSize2 = firstBlock.length(); 
		
		deviceSerialSize += firstBlock;
		
		// The suffix is zero-padded: a 7-character serial block ends in "07", a 13-character one
		// in "13".
		return deviceSerialSize + CipherFactory.getInstance().select(new RandomizedCipher()).pack(data) + ((deviceSerialSize2>9?"":"0") + deviceSerialSize2);
	}
	
	@Override
	public String unpack(String data,byte[] encryptedData) throws Exception
	{
		try
		{
			int parsedLengthSize = (data.charAt(data.length()-2)-48)*(10) + (data.charAt(data.length()-1)-48);
			
			byte[] serialNumber = new byte[data.length()-(data.length()-parsedLengthSize)];
			
			for(int i=0;i<serialNumber.length;i++)
				serialNumber[i] = (byte)data.charAt(i);//take a first part
			
			byte[] decodedSerialNumber = ((SimpleCipher)CipherFactory.getInstance().select(new SimpleCipher())).decode(serialNumber);
			// The body is everything between the first N characters and the two-digit suffix.
			byte[] body = new byte[data.length()-parsedLengthSize-2];
			
			for(int i=0;i<body.length;i++)
				body[i] = (byte)data.charAt(i+parsedLengthSize);		
			
			RandomizedCipher randomizedCipher = (RandomizedCipher)CipherFactory.getInstance().select(new RandomizedCipher());
			byte[] decodedData = RandomizedCipher.decodeBlock(body,decodedSerialNumber);
			
			return new String(decodedData);
			
		}
		catch(Exception exception)
		{
			throw exception;
		}
	}
}
