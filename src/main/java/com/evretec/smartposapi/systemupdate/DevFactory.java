/*
 * Returns one lazily created BaseSysDevImpl shared by all callers, whatever context is passed;
 * each call also overwrites the static mcontext with the given context.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.Context;

/**
 * 
 * Device factory
 *
 */
public class DevFactory
{
	private static IBaseSysDev bseSysDev;
	private static Context mcontext; 
	private DevFactory()
	{
		
	}
	public static IBaseSysDev getIBaseSysDev(Context context)
	{
		mcontext = context;
		final String MODEL = android.os.Build.MODEL;
		if (bseSysDev == null)
		{
			bseSysDev = new BaseSysDevImpl();
		}
		return bseSysDev;
	}
}
