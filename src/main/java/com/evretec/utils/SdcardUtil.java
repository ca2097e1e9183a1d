package com.evretec.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Storage space of the shared ("SD card") storage.
 */
public class SdcardUtil {

    /**
     * @return free bytes of the shared storage that the app can use,
     *         0 when it is not mounted
     */
    public static long getSDAvailableSizeNumber(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
