/*
 * Records exception stack traces to a log file on external storage, to logcat, or both. Each
 * message is tagged with the calling thread, class, method and line. A single shared instance owns
 * the current log file: log hands each message to writeLine, which gets the file from getLogFile
 * (created on first use and rolled over past 300000 bytes) and appends a timestamped line. If the
 * file cannot be created, file output stays disabled for the rest of the instance's life.
 */
package com.mivanor.wisepad.sdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileLogger {
    private boolean disabled = false;
    private boolean quiet = false;
    public static FileLogger instance = new FileLogger();
    File logFile = null;

    public static void log(String tag, Exception exception, boolean toFile, boolean toLogcat) {
        StringWriter writer = new StringWriter();
        exception.printStackTrace(new PrintWriter(writer));
        String stackTrace = writer.toString();
        // Stack index 3 is read as the frame that called log; calling log through another helper
        // method would report that helper instead.
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        // Strips the package, so "a.b.Foo" becomes "Foo"; with no dot, lastIndexOf returns -1 and
        // the whole name is kept.
        className = className.substring(className.lastIndexOf(".") + 1);
        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
        String message = "##" + Thread.currentThread() + "## " + className + "." + methodName + "() ## ln " + lineNumber + " ## msg => " + stackTrace;
        // quiet suppresses both outputs, regardless of the toFile and toLogcat flags.
        if (!instance.quiet) {
            if (toFile) {
                instance.writeLine(message);
            }

            if (toLogcat) {
                Log.v(tag, message);
            }
        }

    }

    // Rolls the log over to a timestamped file once it grows past the size limit.
    private File getLogFile() throws IOException {
        if (this.logFile == null) {
            this.logFile = this.createLogFile();
        } else if (this.logFile.length() > 300000L) {
            try {
                String storagePath = Environment.getExternalStorageDirectory().toString();
                File directory = new File(storagePath + "/" + "cardsdk");
                String timestamp = (new SimpleDateFormat("yy-MM-dd HH:mm:ss")).format(Calendar.getInstance().getTime());
                File archived = new File(directory, "MS_SDK_Logs" + timestamp + ".txt");
                if (this.logFile.exists()) {
                    this.logFile.renameTo(archived);
                }
            } catch (Exception e) {
                ;
            }

            this.logFile = this.createLogFile();
        }

        return this.logFile;
    }

    private void writeLine(String line) {
        if (!this.disabled) {
            try {
                File file = this.getLogFile();
                String timestamp = (new SimpleDateFormat("yy-MM-dd HH:mm:ss")).format(Calendar.getInstance().getTime());
                // The file is opened in append mode and closed after each line, so no handle stays
                // open between calls.
                BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
                writer.append(timestamp + " : " + line + "\n");
                writer.close();
            } catch (Exception e) {
                // Write failures are only printed; the message is lost and the caller is not told.
                e.printStackTrace();
            }

        }
    }

    private File createLogFile() {
        File file = null;

        try {
            String storagePath = Environment.getExternalStorageDirectory().toString();
            File directory = new File(storagePath + "/" + "cardsdk");
            directory.mkdirs();
            file = new File(directory, "MS_SDK_Logs.txt");
            // createNewFile leaves an existing file untouched, so logging continues in the current
            // file across restarts.
            file.createNewFile();
        } catch (Exception e) {
            // Any failure turns off file logging for good, since nothing sets disabled back to
            // false.
            this.disabled = true;
            e.printStackTrace();
        }

        return file;
    }
}
