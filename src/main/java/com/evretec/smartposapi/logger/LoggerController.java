package com.evretec.smartposapi.logger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.aidl.logger.CollectorConfig;
import com.evretec.aidl.logger.ILogAidlInterface;
import com.evretec.aidl.logger.OnLoggerRunningListenner;

/**
 * Client of the logger service (ILogAidlInterface): binds it, hands it the collector and log configurations,
 * starts, stops and clears the collection and exports the collected files. Results are the CollectorConfig
 * RESULT_* codes; the service's own results come to the listener.
 */
public class LoggerController {
    private static final String ACTION = "com.evretec.aidl.logger.ILogAidlInterface";
    private static final String SERVICE_PACKAGE = "com.evretec.logger";

    private final Context context;
    private ILogAidlInterface service;
    private CollectorConfig collectorConfig;
    OnLoggerRunningListenner listener;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ILogAidlInterface.Stub.asInterface(binder);
            try {
                service.setCallback(new LoggerListenerAdapter(LoggerController.this));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public LoggerController(Context context) {
        this.context = context;
    }

    public int bind(OnLoggerRunningListenner listener) {
        this.listener = listener;
        try {
            Intent intent = new Intent(ACTION).setPackage(SERVICE_PACKAGE);
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                    ? CollectorConfig.RESULT_BIND_SUCCESS : CollectorConfig.RESULT_BIND_NO_SERVICE;
        } catch (Exception e) {
            e.printStackTrace();
            return CollectorConfig.RESULT_BIND_FAILED;
        }
    }

    public void unbind() {
        if (service != null) {
            context.unbindService(connection);
            service = null;
        }
    }

    public int setup(CollectorConfig config, LogConfigList configs) throws RemoteException {
        if (service == null) {
            return CollectorConfig.RESULT_NOT_BINDING;
        }
        collectorConfig = config;
        service.setup(config, configs.getConfigs());
        return CollectorConfig.RESULT_SETUP_SUCCESS;
    }

    public int start() throws RemoteException {
        return service == null ? CollectorConfig.RESULT_NOT_BINDING : service.startSync();
    }

    public int stop() throws RemoteException {
        return service == null ? CollectorConfig.RESULT_NOT_BINDING : service.stopSync();
    }

    public int clear() throws RemoteException {
        if (service == null) {
            return CollectorConfig.RESULT_NOT_BINDING;
        }
        service.clear();
        return CollectorConfig.RESULT_CLEAR_SUCCESS;
    }

    /** Exports the collected files, in name order, into {@code dir/filename}; the callback gets the result. */
    public void exportLog(String dir, String filename, LogFileExporter.ExportCallback callback) throws RemoteException {
        CollectorConfig config = service != null ? service.getCollectorConfig() : collectorConfig;
        if (config == null) {
            callback.onExportResult(false, "");
            return;
        }
        new LogExportThread(new LogFileExporter(config.getLogPath(), "asc"), dir, filename, callback).start();
    }
}
