package com.evretec.utils;

import android.os.Environment;

import java.io.File;

/**
 * Paths of the internal shared storage and of a removable SD card.
 */
public class SdPath {

    private static final String STORAGE_ROOT = "/storage";

    /**
     * @return root of the internal shared storage, e.g. /storage/emulated/0
     */
    public static String getRealInternalSDpath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Looks for a removable card: SECONDARY_STORAGE when the system sets it,
     * otherwise a volume directory under /storage other than the emulated
     * internal storage.
     *
     * @return root of the removable SD card, null when there is none
     */
    public static String getRealExternalSDpath() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null && secondary.length() > 0) {
            String first = secondary.split(":")[0];
            if (new File(first).canRead()) {
                return first;
            }
        }
        File[] volumes = new File(STORAGE_ROOT).listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                String name = volume.getName();
                if ("emulated".equals(name) || "self".equals(name) || "sdcard0".equals(name)) {
                    continue;
                }
                if (volume.isDirectory() && volume.canRead()) {
                    return volume.getAbsolutePath();
                }
            }
        }
        return null;
    }
}
