package com.mivanor.wisepad.sdk.core.cipher.impl;

import com.mivanor.wisepad.sdk.core.cipher.Cipher;
import com.mivanor.wisepad.sdk.random.RandomSeedHolder;
import com.mivanor.wisepad.sdk.core.table.CharTable;
import com.mivanor.wisepad.sdk.util.EncryptionSession;

import common.codec.binary.text.ByteCodec;

import java.util.Random;

/**
 * class SimpleCipher
 * 
 * Defines a simple table-based cipher
 * 
 */
public class SimpleCipher extends Cipher
{
	/**
	 * Executes transformation of word
	 * 
	 * @param	word		word to be transformed
	 * @param	index		index of the character table used as key
	 * @param	type		1 - encrypt, otherwise decrypt
	 * @return	byte[]		transformed array of bytes
	 */
	public static byte[] transformBlock(byte[] word,int index,int type) throws Exception
	{
		try
		{
			CharTable charTable = new CharTable();
			charTable.setGenerator(new RandomSeedHolder(new Random(),24,""));
			
			if (type == 1)
				return new EncryptionSession(charTable.getTableBytes(index)).encrypt(word);
			else 
				return new EncryptionSession(charTable.getTableBytes(index)).decrypt(word);
		}
		catch(Exception exception)
		{
			throw exception;
		}
	}
	
	/**
	 * Executes encoding
	 * 
	 * @param	data	string to pack
	 * @return	inner character type-string
	 */
	@Override
	public String pack(String data) throws Exception
	{
		// Characters are truncated to their low byte.
		byte[] dataArray = new byte[data.length()];
		
		for(int i=0;i<data.length();i++)
			dataArray[i] = (byte)data.charAt(i);
		
		long currentTime = System.currentTimeMillis();
		Random randomizer = new Random(currentTime);
		
		int realSecured = dataArray.length*0 + 99;
		// The table index (0 to 98) is split around the payload. For 47 the output is "4" + body +
		// "7"; for 5 it is "0" + body + "5".
		int secured = randomizer.nextInt(realSecured);
		
        String indexPrefix =  "";		
        
        if (secured>9)
        	indexPrefix += secured/10;
        else
        	indexPrefix += "0";
		
		return indexPrefix + (new String(ByteCodec.encode(transformBlock(dataArray,secured,1)))) + ((secured>9?secured%10:secured));
	}
	
	/**
	 * Executes decoding
	 * 
	 * @param	encoded	array of bytes to unpack
	 * @return	decoded array of bytes
	 */	
	public byte[] decode(byte[] encoded) throws Exception
	{
		try
		{
			// Rebuilds the index from the first and last bytes and strips both before decoding.
			int secured = (encoded[0]-48)*10 + (encoded[encoded.length-1]-48);
			byte[] dataArray = new byte[encoded.length-2];
			
			System.arraycopy(encoded,1,dataArray,0,encoded.length-2);
			
			return transformBlock(ByteCodec.decode(dataArray),secured,0);
		}
		catch(Exception exception)
		{
			throw exception;
		}
	}
	
	/**
	 * Executes decoding
	 * 
	 * @param	encoded	encoded object as string
	 * @return	string object
	 */
	@Override
	public String unpack(String encoded,byte[] masterEncoded) throws Exception
	{
		try
		{
			byte[] predecodedData = new byte[encoded.length()];
			
			for(int i=0;i<predecodedData.length;i++)
				predecodedData[i] = (byte)encoded.charAt(i);
			
			byte[] decodedData = decode(predecodedData);
			
			return new String(decodedData);
		}
		catch(Exception exception)
		{			
			throw exception;
		}
	}
}
