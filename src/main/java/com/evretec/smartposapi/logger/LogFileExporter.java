package com.evretec.smartposapi.logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Exports the logger service's log files (those in its log folder, in file-name order) as one file.
 */
public class LogFileExporter {
    /** Result of an export: the exported file's path, "" when it failed. */
    public interface ExportCallback {
        void onExportResult(boolean success, String path);
    }

    private final String logPath;
    private final String sortMode;

    LogFileExporter(String logPath, String sortMode) {
        this.logPath = logPath;
        this.sortMode = sortMode;
    }

    /** Writes the log files one after the other into {@code dir/filename}. */
    static boolean exportLogFile(LogFileExporter exporter, String dir, String filename) {
        File[] files = new File(exporter.logPath).listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        Arrays.sort(files, new FileNameComparator(exporter, exporter.sortMode));
        File out = new File(dir, filename);
        out.getParentFile().mkdirs();
        byte[] buf = new byte[8192];
        try (OutputStream os = new FileOutputStream(out)) {
            for (File file : files) {
                if (!file.isFile() || file.equals(out)) {
                    continue;
                }
                try (InputStream is = new FileInputStream(file)) {
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
