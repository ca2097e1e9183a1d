/*
 * Offers static entry points for licensing. Each one forwards unchanged to the shared
 * AuthorizationManager: initDevice reaches prepare, while activate and isAuthorized reach the
 * methods of the same names.
 */
package com.evretec.smartposapi.license;

import android.content.Context;

public class LicenseApi {

    /**
     * 初始化硬件状态
     */
    public static void initDevice(Context context, LicenseType licenseType, DataCallback callback) {
        AuthorizationManager.getInstance().prepare(context, licenseType, callback);
    }

    /**
     * 激活序列号
     */
    public static void activate(Context context, LicenseType licenseType, StatusCallback callback) {
        AuthorizationManager.getInstance().activate(context, licenseType, callback);
    }

    /**
     * 校验授权序列号是否正确
     */
    public static boolean isAuthorized(Context context, LicenseType licenseType) {
        return AuthorizationManager.getInstance().isAuthorized(context, licenseType);
    }
}
