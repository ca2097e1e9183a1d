package com.mivanor.wisepad.sdk.core.table;

import com.mivanor.wisepad.sdk.random.RandomSeedHolder;

/**
 * Provides character tables used as cipher keys
 * 
 */
public class CharTable extends ProcessingException
{
	/**
	 * Sets the seed generator
	 */
	public void setGenerator(RandomSeedHolder randomSeedHolder)
	{
		// Stored in the inherited field. getTableBytes does not read it.
		generator = randomSeedHolder;
	}
	
	/**
	 * Retrieves a table as UTF-8 bytes
	 * 
	 * @return	the table at the given index, or null if it cannot be read
	 */
	public byte[] getTableBytes(int index)
	{
		try
		{
			// Failures, including an out-of-range index, are swallowed.
			return tables[index].getBytes("UTF-8");
		}
		catch(Exception exception)
		{
		}
		
		return null;
	}
}
