/*
 * Accepts names ending in lowercase ".zip" only; ".ZIP" is rejected and dir is ignored.
 */
package com.evretec.smartposapi.systemupdate;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 仅仅接受后缀是zip的zip文件
 */
final class ZipFileFilter2 implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".zip");
	}
}
