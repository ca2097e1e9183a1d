/*
 * Bridges firmware-transfer callbacks to TerminalManager's volatile flags. An error or the end of
 * the transfer sets updateResult and clears updating, which releases the polling loop in
 * updateK21APPorSys.
 */
package com.evretec.smartposapi.terminal;

import android.util.Log;

class UpdateCallbackHandler implements OnUpdateCallback {

    final TerminalManager manager;

    UpdateCallbackHandler(TerminalManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(String error, String message) {
        Log.e(manager.TAG, "升级应用出现错误");
        manager.updateResult = false;
        manager.updating = false;
    }

    @Override
    public void onProgress(int progress) {
        Log.d(manager.TAG, "升级进度:" + progress);
    }

    @Override
    public void onEndUpdate(boolean result) {
        if (result) {
            // A successful transfer exits update mode before updating is cleared, so the waiting
            // attempt resumes with the K21 already restarted.
            manager.exitUpdateModel();
        }
        manager.updateResult = result;
        manager.updating = false;
        Log.d(manager.TAG, "文件传输结果:" + result);
    }
}
