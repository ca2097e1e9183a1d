/*
 * Encrypts text under a fresh key that carries the first six characters of SdkConfig.deviceSerial,
 * and ships the rest of that key inside the output. pack splices those characters into a generated
 * key at a random offset. It encrypts the remaining key bytes with a randomly indexed table and
 * inserts that block into the encoded ciphertext at a random split. A decimal header is appended
 * nibble by nibble; decodeBlock reads it from the end and undoes each step.
 */
package com.mivanor.wisepad.sdk.core.cipher.impl;

import com.mivanor.wisepad.sdk.core.cipher.Cipher;
import com.mivanor.wisepad.sdk.random.RandomSeedHolder;
import com.mivanor.wisepad.sdk.core.table.CharTable;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.util.EncryptionSession;

import common.codec.binary.text.ByteCodec;

import java.util.Random;

/**
 * class RandomizedCipher
 * 
 * Defines a randomized cipher
 * 
 */
public class RandomizedCipher extends Cipher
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
			// The character table at the given index is the EncryptionSession key, so both
			// directions must use the same index; CharTable returns null for an index it cannot
			// read.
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
	
	@Override
	public String pack(String data) throws Exception
	{
		try
		{
			byte[] seedArray = EncryptionSession.generateKey();
			
			int bodySize = seedArray.length-6;
			
			byte[] initialWord = new byte[bodySize];

			System.arraycopy(seedArray, 0, initialWord, 0, initialWord.length);
			
			long currentTime = System.currentTimeMillis();
			Random randomizer = new Random(currentTime);
			
			// nextInt needs a positive bound, so the key must be at least 14 bytes; offset falls
			// in 0 to key length minus 14.
			int offset = randomizer.nextInt(initialWord.length-7);
			
			String deviceSerial = SdkConfig.deviceSerial;
			
			// Always six bytes, the first six characters of the device serial, so the serial must
			// have at least six characters.
			byte[] lengthWord = new byte[(seedArray.length*0)+6];
			
			for(int i=0;i<lengthWord.length;i++)
				lengthWord[i] = (byte)deviceSerial.charAt(i);
			
			//shift it!
			System.arraycopy(initialWord, 0, seedArray, 0, offset);
			
			//insertion!
			System.arraycopy(lengthWord, 0, seedArray, offset, lengthWord.length);
			
			//shifted part!
			System.arraycopy(initialWord, offset, seedArray, offset+lengthWord.length, initialWord.length-offset);
			
			byte[] keyArray = ByteCodec.encode(initialWord);
			
			int tableIndex = randomizer.nextInt(99);
			byte[] tableArray = ByteCodec.encode(transformBlock(keyArray,tableIndex,1));
			EncryptionSession session = new EncryptionSession(seedArray);
			byte[] dataArray = new byte[data.length()];
			
			for(int i=0;i<data.length();i++)
				dataArray[i] = (byte)data.charAt(i);
			
			dataArray = ByteCodec.encode(session.encrypt(dataArray));
			
			Random randomReceiver = new Random(System.currentTimeMillis());
			
			int shredSize = dataArray.length-4;
			
			int newShift = randomReceiver.nextInt(shredSize);
			
			// Zero is raised to 1 so the tail always keeps at least one byte; the encoded
			// ciphertext must exceed four bytes for nextInt.
			if (newShift == 0)
				newShift = 1;
			
			// The prefix length is where the key block is inserted, and it is stored in the
			// header.
			byte[] rightBody = new byte[dataArray.length - newShift];
			System.arraycopy(dataArray, 0, rightBody, 0, rightBody.length);
			
			byte[] leftBody = new byte[dataArray.length - (dataArray.length - newShift)];
			System.arraycopy(dataArray, rightBody.length, leftBody, 0, leftBody.length);	
			
			String tableIndexPrefix = "";
			
			if (tableIndex>9)
				tableIndexPrefix += tableIndex;
			else
			{
				tableIndexPrefix += "0";
				tableIndexPrefix += tableIndex;
			}
			
			String keyBlockSize = "";
			
			if (tableArray.length>9)
				keyBlockSize+= tableArray.length; 
			else
			{
				keyBlockSize+= "0";
				keyBlockSize+= tableArray.length; 
			}
			
			String dataBlockShiftSize = "";
			
			if (rightBody.length>9)
				dataBlockShiftSize+= rightBody.length; 
			else
			{
				dataBlockShiftSize+= "0";
				dataBlockShiftSize+= rightBody.length; 
			}
			
			String headerShift = "";
			
			if (offset>9)
				headerShift+= offset; 
			else
			{
				headerShift+= "0";
				headerShift+= offset; 
			}
			
			String headerSection = headerShift + keyBlockSize + dataBlockShiftSize;
			
			int headerSize = headerSection.length();
			String headerSize2 = "";
			
			if (headerSize>9)
				headerSize2+= headerSize; 
			else
			{
				headerSize2+= "0";
				headerSize2+= headerSize; 
			}
			
			// Example: index 7, offset 12, key block 44 and prefix 30 give fields "124430" of
			// length "06", so the header is "0712443006".
			String mainHeader = tableIndexPrefix + headerShift + keyBlockSize + dataBlockShiftSize + headerSize2;
			
			StringBuffer sb = new StringBuffer();
			
			// every header character is written as its two nibbles in decimal
			for(int index=0;index<mainHeader.length();index++)
			{
		        // Header characters are decimal digits, so each becomes "3" followed by the digit:
		        // "07" becomes "3037", and a ten-character header yields 20 characters and the
		        // suffix "20".
		        byte b2 = (byte)mainHeader.charAt(index); 
		        
		        sb.append((byte)(b2 >>> 4));
		        sb.append((byte)(b2 & 0xf));
		    }
			
			String headerSize3 = "";
			
			if (sb.length()>9)
				headerSize3+= sb.length(); 
			else
			{
				headerSize3+= "0";
				headerSize3+= sb.length(); 
			}
			
			// Output layout: ciphertext prefix, encrypted key block, ciphertext tail, nibble
			// header, two-digit header length.
			return (new String(rightBody) + new String(tableArray) + new String(leftBody) + sb.toString() + headerSize3);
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
			
			byte[] decodedData = decodeBlock(predecodedData,masterEncoded);
			
			return new String(decodedData);
		}
		catch(Exception exception)
		{			
			throw exception;
		}
	}
	
	/**
	 * Decodes an array of bytes
	 * 
	 * @param	encoded	encoded array of bytes
	 * @return	byte[]	decoded array of bytes
	 */
	public static byte[] decodeBlock(byte[] encoded,byte[] masterEncoded) throws Exception
	{
		try
		{			
			int parsedLengthSize = (encoded[encoded.length-1]-48) + ((10)*(encoded[encoded.length-2]-48));			
			int arrayLengthSize = parsedLengthSize>>1;			
			
			byte[] headerMap = new byte[arrayLengthSize];
			
			for(int index=0;index<parsedLengthSize;index=index+2)
			{
				byte highNibble = (byte)(encoded[encoded.length-2-parsedLengthSize+index]<<4);
				
				// & binds before |, so the low nibble is masked and then combined with the shifted
				// high one to rebuild each header character.
				headerMap[(index)/2] = (byte)(highNibble | encoded[encoded.length-2-parsedLengthSize+index+1] & 0xf);
			}
			
			byte[] slotMask = new byte[2];
			
			// Fixed fields are read as two digits each: table index, key offset, key block length;
			// for the example header these are 7, 12 and 44.
			int tableIndex = (headerMap[1]-48) + ((10)*(headerMap[0]-48));
			
			System.arraycopy(headerMap, 0, slotMask, 0, slotMask.length);
			
			int originalLength = (headerMap[1+slotMask.length]-48) + ((10)*(headerMap[0+slotMask.length]-48));			
			
			int headlessLength = (headerMap[1+slotMask.length*2]-48) + ((10)*(headerMap[0+slotMask.length*2]-48));			
			
			int initialIndex = headerMap.length-3;
			int idxMask = 0;
			
			// Every digit from index 6 up to the two-digit length field forms the split position,
			// weighted by powers of ten from the right; "30" gives 30.
			while(initialIndex>(slotMask.length*3-1))
			{
				int multiplier = headerMap.length-3-initialIndex+1;
				int power = 1;
				
				while(multiplier>1)
				{
					power = power*10;
					multiplier--;
				}
				
				idxMask += (headerMap[initialIndex]-48)*(power);
				
				initialIndex--;
			}
			
			CharTable charTable = new CharTable();
			charTable.setGenerator(new RandomSeedHolder(new Random(),24,""));
			byte[] tableOfChars = charTable.getTableBytes(tableIndex);
			byte[] datalessArray = new byte[headlessLength];		
			// The key block sits at the split position; decoding, table decryption and a second
			// decoding give back the key without its serial bytes.
			System.arraycopy(encoded, idxMask, datalessArray, 0, headlessLength);				
			datalessArray = ByteCodec.decode(datalessArray);					
			datalessArray = new EncryptionSession(tableOfChars).decrypt(datalessArray);			
			
			byte[] extraArray = ByteCodec.decode(datalessArray);
			
			byte[] tableArray = new byte[extraArray.length+6+extraArray.length*0];
			
			String deviceSerial = SdkConfig.deviceSerial;			
			
			byte[] lengthWord = null;
			
			// A one-byte second argument means the six bytes come from SdkConfig.deviceSerial;
			// otherwise the first six bytes of the argument are used.
			if (masterEncoded.length == 1)
			{
				lengthWord = new byte[(extraArray.length*0)+6];
				
				for(int i=0;i<lengthWord.length;i++)
					lengthWord[i] = (byte)deviceSerial.charAt(i);		
			}
			else
			{
				lengthWord = new byte[(extraArray.length*0)+6];
				
				System.arraycopy(masterEncoded, 0, lengthWord, 0, lengthWord.length);
			}
			
			// The six bytes go back in at the stored offset, rebuilding the key pack encrypted
			// with.
			System.arraycopy(extraArray, 0, tableArray, 0, originalLength);		
			System.arraycopy(lengthWord, 0, tableArray, originalLength, lengthWord.length);						
			System.arraycopy(extraArray, originalLength, tableArray, originalLength+lengthWord.length, (extraArray.length)-originalLength);					
			
			// Drops the key block, header and length suffix, joining prefix and tail back into the
			// encoded ciphertext.
			extraArray = new byte[encoded.length-headlessLength-2-parsedLengthSize];
			System.arraycopy(encoded, 0, extraArray, 0, idxMask);
			System.arraycopy(encoded, idxMask+headlessLength, extraArray, idxMask, encoded.length-headlessLength-2-parsedLengthSize-idxMask);			
			                      	
			return new EncryptionSession(tableArray).decrypt(ByteCodec.decode(extraArray));
		}
		catch(Exception exception)
		{			
			throw exception;
		}
	}
}
