package com.evretec.utils.log4j;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Settings of {@link Logger}: levels, and the optional log file that is
 * rolled over to file.1 .. file.N when it grows beyond the maximum size.
 * The settings take effect with {@link #configure()}.
 */
public class LogConfigurator {

    private static final String TAG = "LogConfigurator";

    private static volatile LogConfigurator active;

    private String fileName;
    private Level rootLevel = Level.DEBUG;
    private final Map<String, Level> levels = new HashMap<String, Level>();
    private long maxFileSize = 512 * 1024;
    private int maxBackupSize = 5;
    private boolean useFileAppender;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** level for every logger that has no level of its own */
    public void setRootLevel(Level level) {
        this.rootLevel = level;
    }

    /**
     * @param loggerName a class name or a package prefix, e.g. "org.apache"
     */
    public void setLevel(String loggerName, Level level) {
        levels.put(loggerName, level);
    }

    /** size in bytes at which the log file is rolled over */
    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /** number of rolled-over files kept */
    public void setMaxBackupSize(int maxBackupSize) {
        this.maxBackupSize = maxBackupSize;
    }

    public void setUseFileAppender(boolean useFileAppender) {
        this.useFileAppender = useFileAppender;
    }

    /**
     * Makes these settings the ones all loggers use.
     */
    public void configure() {
        if (useFileAppender && fileName != null) {
            File parent = new File(fileName).getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Log.w(TAG, "cannot create " + parent);
            }
        }
        active = this;
    }

    static LogConfigurator getActive() {
        return active;
    }

    /**
     * @return android.util.Log priority below which a message of the named
     *         logger is dropped; the longest matching name prefix wins
     */
    int levelFor(String loggerName) {
        Level level = rootLevel;
        int matched = -1;
        for (Map.Entry<String, Level> entry : levels.entrySet()) {
            String prefix = entry.getKey();
            if ((loggerName.equals(prefix) || loggerName.startsWith(prefix + "."))
                    && prefix.length() > matched) {
                matched = prefix.length();
                level = entry.getValue();
            }
        }
        return level.priority;
    }

    /**
     * Adds one line to the log file, if a file is used.
     */
    synchronized void append(String levelName, String tag, String text) {
        if (!useFileAppender || fileName == null) {
            return;
        }
        File file = new File(fileName);
        if (file.length() >= maxFileSize) {
            rollOver(file);
        }
        String line = timeFormat.format(new Date()) + " " + levelName + " " + tag + " - " + text + "\n";
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(line.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + fileName + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * file.N-1 -> file.N, ..., file -> file.1; the oldest one is deleted.
     */
    private void rollOver(File file) {
        if (maxBackupSize <= 0) {
            file.delete();
            return;
        }
        File oldest = new File(fileName + "." + maxBackupSize);
        if (oldest.exists()) {
            oldest.delete();
        }
        for (int i = maxBackupSize - 1; i >= 1; i--) {
            File backup = new File(fileName + "." + i);
            if (backup.exists()) {
                backup.renameTo(new File(fileName + "." + (i + 1)));
            }
        }
        file.renameTo(new File(fileName + ".1"));
    }
}
