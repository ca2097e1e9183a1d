package com.evretec.smartposapi.barcode;

import android.content.Context;

import com.evretec.smartposapi.barcode.camera.c_2;
import com.evretec.smartposapi.device.TerminalMessage;
import com.evretec.smartposapi.license.AuthorizationManager;
import com.evretec.smartposapi.license.DataCallback;
import com.evretec.smartposapi.license.LicenseType;
import com.evretec.smartposapi.license.StatusCallback;
import com.verifylicenselib.VerifyLicenseApi;

/**
 * The camera code scanner, usable once its licence is activated: AuthorizationManager verifies the licence
 * file, then hands the scanner its elements (0xFF902C may-use flag, 0xFF900F scanner data); until then, and
 * where the flag is not 1, the scanner stays closed.
 */
public class BarcodeScanner {
    private static BarcodeScanner instance;

    private Context context;
    private boolean activated = false;

    public static synchronized BarcodeScanner getInstance() {
        if (instance == null) {
            instance = new BarcodeScanner();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 初始化扫码硬件
     * @param callback 0 及终端序列号（授权绑定的序列号）；没有摄像头时 -1
     */
    public void initDevice(DataCallback callback) {
        if (!c_2.a_8()) {
            callback.onData(-1, "");
            return;
        }
        callback.onData(0, new TerminalMessage().getModel_num());
    }

    /**
     * 激活扫码（校验 licensePath 的授权文件）
     * @param callback 0 成功，-9 授权不合法
     */
    public void activate(int canUse, String licensePath, byte[] scannerData, StatusCallback callback) {
        activated = canUse == 1 && scannerData != null && scannerData.length > 0
                && AuthorizationManager.getInstance().verifyLicenseFile(context, LicenseType.QRCODE, licensePath, new VerifyLicenseApi());
        callback.onStatus(activated ? 0 : -9);
    }

    public boolean isOpen(int canUse) {
        return activated && canUse == 1;
    }
}
