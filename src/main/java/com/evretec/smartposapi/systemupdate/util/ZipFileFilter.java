/*
 * Accepts only names ending in lowercase ".zip"; the test is case-sensitive, so "A.ZIP" is
 * rejected.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * @name: ZipFileFilter
 * @description: 过滤zip文件类
 */
final class ZipFileFilter implements FilenameFilter
{

	@Override
	public boolean accept(File dir, String filename)
	{
		return filename.endsWith(".zip");
	}

}
