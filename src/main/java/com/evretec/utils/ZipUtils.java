package com.evretec.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip archive helpers.
 */
public class ZipUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Extracts every entry of the archive below destDir, creating the
     * directories that are needed.
     *
     * @param zipFilePath archive to read
     * @param destDir     directory to extract to
     */
    public static void unzip(String zipFilePath, String destDir) throws IOException {
        extract(new File(zipFilePath), new File(destDir));
    }

    /**
     * Extracts every entry of the archive below folderPath (used to restore
     * the app data directories written by {@link #zipFiles}).
     *
     * @param zipFile    archive to read
     * @param folderPath directory to extract to
     * @param context    caller's context
     */
    public static void upZipFile(File zipFile, String folderPath, Context context) throws IOException {
        extract(zipFile, new File(folderPath));
    }

    /**
     * Writes the files into one archive. A directory is added with all the
     * files below it; each entry is named from the file or directory given in
     * the list downwards (for /data/data/com.a: "com.a/files/x.txt").
     *
     * @param resFileList files and directories to add
     * @param zipFile     archive to write
     * @throws IOException also when there is no file at all to add ("No entries")
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));
        try {
            for (File resFile : resFileList) {
                zipFile(resFile, zipOut, "");
            }
        } finally {
            zipOut.close();
        }
    }

    private static void zipFile(File resFile, ZipOutputStream zipOut, String rootPath) throws IOException {
        String entryName = rootPath + resFile.getName();
        if (resFile.isDirectory()) {
            File[] children = resFile.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipFile(child, zipOut, entryName + "/");
                }
            }
            return;
        }
        if (!resFile.isFile()) {
            return;
        }
        InputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFFER_SIZE);
        try {
            zipOut.putNextEntry(new ZipEntry(entryName));
            copy(in, zipOut);
            zipOut.closeEntry();
        } finally {
            in.close();
        }
    }

    private static void extract(File zipFile, File destDir) throws IOException {
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        String destPath = destDir.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                // an entry name must not lead out of the target directory
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.exists() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target), BUFFER_SIZE);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
