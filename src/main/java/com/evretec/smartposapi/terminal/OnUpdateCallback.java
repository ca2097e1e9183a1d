package com.evretec.smartposapi.terminal;

/**
 * 升级/文件下载的进度与结果回调
 */
public interface OnUpdateCallback {

    /**
     * @param progress 进度 0~100
     */
    void onProgress(int progress);

    /**
     * 传输结束
     *
     * @param result 是否成功
     */
    void onEndUpdate(boolean result);

    /**
     * 传输过程中出错
     *
     * @param error   错误码
     * @param message 错误信息
     */
    void onError(String error, String message);
}
