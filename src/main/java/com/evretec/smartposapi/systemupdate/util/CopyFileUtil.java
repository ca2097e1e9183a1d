package com.evretec.smartposapi.systemupdate.util;

import java.io.File;

/** Copies files and folders, replacing what is there when {@code cover}. */
public class CopyFileUtil {

    public static boolean copyFile(String src, String dest, boolean cover) {
        File to = new File(dest);
        if (to.exists() && !cover) {
            return false;
        }
        return FileOptUtil.copyFile(new File(src), to);
    }

    public static boolean copyDirectory(String src, String dest, boolean cover) {
        File[] files = new File(src).listFiles();
        if (files == null) {
            return false;
        }
        boolean ok = FileOptUtil.createDir(dest);
        for (File f : files) {
            String to = new File(dest, f.getName()).getPath();
            ok &= f.isDirectory() ? copyDirectory(f.getPath(), to, cover) : copyFile(f.getPath(), to, cover);
        }
        return ok;
    }
}
