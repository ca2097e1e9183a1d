/*
 * Runs LogFileExporter.exportLogFile on its own thread, then passes the result to the callback on
 * that same thread: the dir/filename path on success, an empty string on failure.
 */
package com.evretec.smartposapi.logger;

/**
 * 用于导出log文件
 */
class LogExportThread extends Thread {
	final LogFileExporter exporter;
	final String dir;
	final String filename;
	final LogFileExporter.ExportCallback callback;

	LogExportThread(LogFileExporter exporter, String dir, String filename,
			LogFileExporter.ExportCallback callback) {
		this.exporter = exporter;
		this.dir = dir;
		this.filename = filename;
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();
		boolean flag = LogFileExporter.exportLogFile(exporter, dir,
				filename);
		callback.onExportResult(flag, flag ? new java.io.File(dir, filename).getPath() : "");
	}
}
