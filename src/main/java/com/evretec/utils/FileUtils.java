package com.evretec.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. None of them throws; failures are reported by the result.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final int BUFFER_SIZE = 8192;

    /**
     * @return true when the path names an existing file or directory
     */
    public static boolean isFileExists(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    /**
     * Copies a file, creating the parent directories of the destination and
     * replacing it when it exists.
     *
     * @return true on success
     */
    public static boolean copyFile(String srcFilePath, String destFilePath) {
        File srcFile = new File(srcFilePath);
        if (!srcFile.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(srcFile);
            return writeFileFromIS(new File(destFilePath), in, false);
        } catch (IOException e) {
            Log.e(TAG, "copy " + srcFilePath + " failed", e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * @return true when the file is gone afterwards
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return !file.exists() || (file.isFile() && file.delete());
    }

    /**
     * @return the whole content of the file, null when it cannot be read
     */
    public static byte[] readFile2Bytes(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "read " + filePath + " failed", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes everything of the stream to the file, creating its parent
     * directories. The stream is closed afterwards.
     *
     * @param append true to add to the end of the file, false to replace it
     * @return true on success
     */
    public static boolean writeFileFromIS(String filePath, InputStream is, boolean append) {
        return writeFileFromIS(new File(filePath), is, append);
    }

    /**
     * Writes everything of the stream to the file, creating its parent
     * directories. The stream is closed afterwards.
     *
     * @param append true to add to the end of the file, false to replace it
     * @return true on success
     */
    public static boolean writeFileFromIS(File file, InputStream is, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            closeQuietly(is);
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, append);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write " + file.getPath() + " failed", e);
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
