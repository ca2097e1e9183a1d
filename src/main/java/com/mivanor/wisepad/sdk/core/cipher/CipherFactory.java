package com.mivanor.wisepad.sdk.core.cipher;

import com.mivanor.wisepad.sdk.core.cipher.impl.CompositeCipher;
import com.mivanor.wisepad.sdk.core.cipher.impl.RandomizedCipher;
import com.mivanor.wisepad.sdk.core.cipher.impl.SimpleCipher;

/**
 * Class CipherFactory
 * 
 * Defines a factory for ciphers
 * 
 */
public class CipherFactory
{
	/**
	 * Holds instance of a self
	 */
    private static CipherFactory instance = new CipherFactory();
	
	/**
	 * Denies instance creation
	 */
	protected CipherFactory()
	{
		
	}
	
	/**
	 * Retrieves instance
	 */
	public static CipherFactory getInstance()
	{
		// One shared instance, created when the class loads.
		return instance;
	}
	
	/**
	 * Retrieves instance of a particular cipher
	 * 
	 * @param	marker	pointer for instance selection
	 * @return	instance of a type of cipher
	 */
	public Cipher select(Cipher marker)
	{
		// The marker only selects the type. A new instance is always returned, never the marker
		// itself.
		if (marker instanceof CompositeCipher)
			return new CompositeCipher();
		else if (marker instanceof SimpleCipher)
			return new SimpleCipher();
		else if (marker instanceof RandomizedCipher)
			return new RandomizedCipher();
		
		// Also reached for a null marker, since instanceof is false for null.
		return null;
	}
}
