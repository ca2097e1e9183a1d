/*
 * Extracts every entry of a zip archive into a target directory, creating directories as needed.
 * decompress resolves the target, walks the entries and copies each file's bytes, and it calls
 * isInside for every entry so that none lands outside the canonical target directory. Any
 * IOException ends the whole run as a new IOException carrying the original message, and files
 * already written stay on disk.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class APKUnPackUtil {

    public static void decompress(String zipFilePath, String savePath)
            throws IOException {
        File file = new File(zipFilePath);
        if (!file.exists()) {
            file.mkdir();
        }
        // Only a regular file passes; a directory or absent path ends in FileNotFoundException
        // before the archive is opened.
        File zipFile = new File(zipFilePath);
        boolean flag = zipFile.isFile();
        if (!flag)
            throw new FileNotFoundException("file not exist!");
        ZipFile zip = null;
        try {
            // A null or empty savePath extracts next to the archive, into its parent directory.
            if (savePath == null || "".equals(savePath)) {
                savePath = zipFile.getParent();
            }
            zip = new ZipFile(zipFile);
            // The canonical form resolves "..", "." and links, so it can be compared as text with
            // each entry's canonical path.
            String basePath = new File(savePath + File.separator)
                    .getCanonicalPath();
            for (Enumeration<?> entries = zip.entries(); entries
                    .hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                InputStream in = null;
                OutputStream out = null;
                try {
                    File file2 = new File(savePath + File.separator
                            + zipEntryName);
                    // Rejects names such as "../x" that resolve outside basePath, and this stops
                    // the whole extraction.
                    if (!isInside(basePath, file2)) {
                        throw new IOException("invalid entry name: "
                                + zipEntryName);
                    }
                    if (entry.isDirectory()) {
                        file2.mkdirs();
                    } else {
                        if (!file2.getParentFile().exists()) {
                            file2.getParentFile().mkdirs();
                        }
                        // Bytes are copied only when the file is writable; otherwise nothing is
                        // copied and no error is raised.
                        file2.createNewFile();
                        if (file2.canWrite()) {
                            in = new BufferedInputStream(zip
                                    .getInputStream(entry));
                            out = new BufferedOutputStream(
                                    new FileOutputStream(file2));
                            int len = 0;
                            byte[] buf = new byte[1024];
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                        }
                    }
                } finally {
                    // For directory entries and unwritable files the streams stay null, and the
                    // exception that follows is swallowed along with any close failure, so cleanup
                    // never aborts the loop.
                    try {
                        in.close();
                        out.flush();
                        out.close();
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (IOException ex) {
            // The rethrown IOException carries only the original's text, not the exception as its
            // cause.
            ex.printStackTrace();
            throw new IOException("decompression failure\uFF1A"
                    + ex.toString());
        } finally {
            // zip is still null if opening the archive failed; close errors are ignored.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    private static boolean isInside(String basePath, File target)
            throws IOException {
        // Appending the separator stops a base of /out from accepting /outside/x, while the
        // equality test admits an entry that resolves to the base itself.
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath
                : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Sample run with fixed local paths.
     */
    public static void main(String[] args) throws ZipException, IOException {
        String zipFilePath = "C:/Users/Administrator/Desktop/lib/wshdyq.hit_1.15_25.apk";
        String savePath = "C:/Users/Administrator/Desktop/lib/";
        decompress(zipFilePath, savePath);
    }

}
