/*
 * Receives logger events through the OnLoggerRunningListenner AIDL stub and forwards each one,
 * with its arguments unchanged, to the controller's listener. The listener field is read anew on
 * every event. Events that arrive while it is null are dropped, and the setup, start, stop and
 * clear results are passed on as they are.
 */
package com.evretec.smartposapi.logger;

import android.os.RemoteException;

import com.evretec.aidl.logger.CollectorConfig;
import com.evretec.aidl.logger.LogConfig;
import com.evretec.aidl.logger.OnLoggerRunningListenner;

import java.util.List;

class LoggerListenerAdapter extends OnLoggerRunningListenner.Stub {
    final LoggerController controller;

    LoggerListenerAdapter(LoggerController logController) {
        this.controller = logController;
    }

    @Override
    public void onClear(int result, CollectorConfig collector, List<LogConfig> config) throws RemoteException {
        // The same null check guards every handler below, so the controller may set its listener
        // before or after events start arriving.
        if (this.controller.listener != null) {
            this.controller.listener.onClear(result, collector, config);
        }
    }

    @Override
    public void onSetup(int result) throws RemoteException {
        if (this.controller.listener != null) {
            this.controller.listener.onSetup(result);
        }
    }

    @Override
    public void onStarted(int result) throws RemoteException {
        if (this.controller.listener != null) {
            this.controller.listener.onStarted(result);
        }
    }

    @Override
    public void onStoped(int result) throws RemoteException {
        if (this.controller.listener != null) {
            this.controller.listener.onStoped(result);
        }
    }
}
