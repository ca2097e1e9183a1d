/*
 * Orders File objects by trimmed file name. Names sort ascending by String.compareTo when sortMode
 * is null, empty or "asc" in any case, and descending for any other value. compare casts both
 * arguments to File.
 */
package com.evretec.smartposapi.logger;

import java.io.File;
import java.util.Comparator;

/**
 * 文件名比较器
 */
class FileNameComparator implements Comparator {
	final LogFileExporter exporter;
	final String sortMode;

	FileNameComparator(LogFileExporter exporter, String sortMode) {
		this.exporter = exporter;
		this.sortMode = sortMode;
	}

	public int compareFileNames(File file, File otherFile) {
		String name = file.getName().trim();
		String otherName = otherFile.getName().trim();
		if ((sortMode == null) || (sortMode.length() < 1)
				|| (sortMode.equalsIgnoreCase("asc"))) {
			return name.compareTo(otherName);
		} else {
			return otherName.compareTo(name);
		}
	}

	@Override
	public int compare(Object obj, Object obj1) {
		return this.compareFileNames((File) obj, (File) obj1);
	}
}
