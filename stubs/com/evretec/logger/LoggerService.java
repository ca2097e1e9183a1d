/*
 * Stand-in for the logger service (com.evretec.logger, another app, not a part of this program), as the binder a
 * run or test registers for its bind intent. It keeps the collector and log configurations it is given; while
 * started, each log configuration has its file (the configuration's path, or "<type>.log" in the collector's log
 * folder) and lines given to collect are appended to them; clear deletes the files. Results go to the callback
 * with the CollectorConfig RESULT_* codes.
 */
package com.evretec.logger;

import android.os.RemoteException;

import com.evretec.aidl.logger.CollectorConfig;
import com.evretec.aidl.logger.ILogAidlInterface;
import com.evretec.aidl.logger.LogConfig;
import com.evretec.aidl.logger.OnLoggerRunningListenner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoggerService extends ILogAidlInterface.Stub {
    private OnLoggerRunningListenner callback;
    private CollectorConfig config;
    private List<LogConfig> logs = new ArrayList<>();
    private boolean running;

    @Override
    public void setCallback(OnLoggerRunningListenner callback) {
        this.callback = callback;
    }

    @Override
    public void setup(CollectorConfig config, List<LogConfig> list) throws RemoteException {
        this.config = config;
        this.logs = list;
        if (callback != null) {
            callback.onSetup(CollectorConfig.RESULT_SETUP_SUCCESS);
        }
    }

    @Override
    public void start() throws RemoteException {
        int result = startSync();
        if (callback != null) {
            callback.onStarted(result);
        }
    }

    @Override
    public int startSync() {
        if (config == null) {
            return CollectorConfig.RESULT_START_ERROR_ORTHER;
        }
        for (LogConfig log : logs) {
            try {
                File file = file(log);
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                return CollectorConfig.RESULT_START_ERROR_CREATE_LOG_FILE;
            }
        }
        running = true;
        return CollectorConfig.RESULT_START_SUCCESS;
    }

    @Override
    public void stop() throws RemoteException {
        int result = stopSync();
        if (callback != null) {
            callback.onStoped(result);
        }
    }

    @Override
    public int stopSync() {
        if (!running) {
            return CollectorConfig.RESULT_STOP_SERVICE_NOT_RUNNING;
        }
        running = false;
        return CollectorConfig.RESULT_STOP_SUCCESS;
    }

    @Override
    public boolean getStatus() {
        return running;
    }

    @Override
    public void clear() throws RemoteException {
        for (LogConfig log : logs) {
            file(log).delete();
        }
        if (callback != null) {
            callback.onClear(CollectorConfig.RESULT_CLEAR_SUCCESS, config, logs);
        }
    }

    @Override
    public CollectorConfig getCollectorConfig() {
        return config;
    }

    @Override
    public List<LogConfig> getLogConfigs() {
        return logs;
    }

    /** A line the collectors saw: written to the file of each log of that collector type while running. */
    public void collect(int collectorType, String line) throws IOException {
        for (LogConfig log : logs) {
            if (running && log.getCollectorType() == collectorType) {
                try (FileWriter w = new FileWriter(file(log), true)) {
                    w.write(line + "\n");
                }
            }
        }
    }

    private File file(LogConfig log) {
        String path = log.getPath();
        return path != null && !path.isEmpty() ? new File(path) : new File(config.getLogPath(), log.getCollectorType() + ".log");
    }
}
