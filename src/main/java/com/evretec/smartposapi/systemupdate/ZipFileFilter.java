/*
 * Accepts a file name only when it ends with the lowercase suffix .zip and ignores the directory;
 * the match is case-sensitive, so .ZIP is rejected.
 */
package com.evretec.smartposapi.systemupdate;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 只接受.zip文件
 */
class ZipFileFilter implements FilenameFilter
{
	final SysUpdateByProManager manager;
	
	ZipFileFilter(SysUpdateByProManager sysUpdateByProManager)
	{
		super();
		manager = sysUpdateByProManager;
	}

	@Override
	public boolean accept(File dir, String name)
	{
		return name.endsWith(".zip");
	}
}
