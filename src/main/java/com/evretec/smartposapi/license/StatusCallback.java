package com.evretec.smartposapi.license;

/**
 * activate reports -9 whenever license file verification fails; scanner supplies QR results.
 */
public interface StatusCallback {
    /**
     * 授权
     * @param ret
     *          0 SUCCESS
     *          -9 License illegal
     *
     */
    public void onStatus(int ret);
}
