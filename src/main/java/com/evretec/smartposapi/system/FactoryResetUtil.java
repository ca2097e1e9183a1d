package com.evretec.smartposapi.system;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;

import com.android.internal.os.storage.ExternalStorageFormatter;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.utils.SdPath;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Description: 恢复出厂设置工具类</br>
 * <p>
 */
public class FactoryResetUtil {

    /**
     * 判断sd卡是否存在
     *
     * @return
     */
    private static boolean isExternalSDexit() {
        boolean flag = false;
        try {
            File sdCardFile = new File(SdPath.getRealExternalSDpath());
            // 获取根目录
            StatFs statFs = new StatFs(sdCardFile.getPath());
            long blockSize = statFs.getBlockSize();
            long blockSum = statFs.getBlockCount();
            // 获取总的存储空间（GB）
            double totalSize = blockSum * blockSize / 1024 / 1024 / 1024.0;
            DecimalFormat df = new DecimalFormat("#.##");
            String result = df.format(totalSize);
            String resultzero = "0";
            flag = !result.equals(resultzero);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 恢复出厂设置
     *
     * @param context
     */
    public static int resetFactory(Context context) {

        boolean isClear = false;
        try {
            isClear = Ped.getInstance().formatKeyArea();
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (PINPADException e) {
            e.printStackTrace();
        }
        if (!isClear) {
            return -2;
        }
        if (isExternalSDexit()) {
            Intent intent = new Intent("com.android.internal.os.storage.FORMAT_AND_FACTORY_RESET");
            intent.putExtra("android.intent.extra.REASON", "WipeAllFlash");
            intent.setComponent(ExternalStorageFormatter.COMPONENT_NAME);
            context.startService(intent);
        } else {
            Intent intent = new Intent("android.intent.action.MASTER_CLEAR");
            context.sendBroadcast(intent);
        }
        return 0;
    }
}
