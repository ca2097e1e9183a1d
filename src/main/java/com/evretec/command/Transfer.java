/*
 * Sends command frames and reads their responses, using either the CommandTransfer that the system
 * service returns from getK21CommandService or, when that is unavailable, SerialTransfer.
 * bindService must run first. It fetches the SoSDKService manager, compares its API version with a
 * base version, checks the installed driver package's version code, and sets isSupport from the
 * result. Every operation calls getCommandTransfer, which yields the service object only when
 * isSupport is true; when it returns null, the same work goes to SerialTransfer. Service results
 * are copied into Response2, and a non-success execute id becomes an SDKException. The class is a
 * process-wide singleton, and translate and translateForEcho synchronize on it, so only one of
 * those exchanges runs at a time.
 */
package com.evretec.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.aidl.command.CommandTransfer;
import com.evretec.aidl.command.TransferResult;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;

import java.io.IOException;

public class Transfer {
    private final String TAG = "Transfer";
    private static Transfer self = null;
    private static final String SERVICE_NAME = "SoSDKService";
    private SoSDKManager sdkManager = null;
    private Context mContext = null;
    /**
     * False by default, so calls go to SerialTransfer until bindService sets it. The early returns
     * in bindService leave it at whatever value it already held.
     */
    private boolean isSupport = false;

    public static final int TRANS_TYPE_SEND_READ = 0;
    public static final int TRANS_TYPE_ONLY_SEND = 1;
    public static final int TRANS_TYPE_ONLY_READ = 2;

    public static final int TRANS_TYPE_SEND_READ_NOT_LOGIN = 3;
    public static final int TRANS_TYPE_ONLY_SEND_NOT_LOGIN = 4;
    public static final int TRANS_TYPE_ONLY_READ_NOT_LOGIN = 5;

    public static final int TRANS_TYPE_ONLY_SEND_2F_NOT_LOGIN = 6;
    public static final int TRANS_TYPE_ONLY_READ_2F_NOT_LOGIN = 7;

    /**
     * These are the execute ids the service reports in TransferResult, and only 0 counts as
     * success. Ids -8, -9, -10 and any id not named in the switch statements are reported with the
     * generic COMMUNICATE_ERROR_OTHER message.
     */
    private final int EXECUTE_ID_SUCCESS = 0;                    //数据无异常
    private final int EXECUTE_ID_CMD_ERROR = -1;                 //数据无异常，但是指令不匹配
    private final int EXECUTE_ID_LRC_ERROR = -2;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR = -4;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR = -5;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT = -6;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR = -7;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_OTHER_ERROR = -8;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_LOST_DATA = -9;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_LOGIN_FAIL = -10;

    private Transfer() {
    }

    /**
     * Creates the instance on first use, checking self again inside the class lock before
     * constructing it.
     */
    public static Transfer getInstance() {
        if (self == null) {
            synchronized (Transfer.class) {
                if (self == null) {
                    self = new Transfer();
                }
            }
        }
        return self;
    }

    public void bindService(Context context) {
        mContext = context;
        if (mContext == null) {
            return;
        }
        try {
            sdkManager = (SoSDKManager) mContext.getSystemService(SERVICE_NAME);
            if (sdkManager == null) {
                return;
            }
            String sdkVersion = sdkManager.getSoSDKApiVersion();
            // The service version must split into exactly three dot-separated parts to be compared
            // with this base; otherwise the method returns here.
            int baseSDKVersion[] = {0, 9, 5};
            String version[] = sdkVersion.split("\\.");
            if (version.length != baseSDKVersion.length) {
                return;
            }
            // getVersionCode returns -1 when the package is not installed. That value passes the
            // check below and goes on to the version comparison.
            int versionCode = getVersionCode(mContext, "com.evretec.smartposcommanddriver");
            Log.d(TAG, "versionCode =" + versionCode);

            // Driver version codes 5 and 6 are treated as unsupported, whatever the API version.
            if (versionCode == 5 || versionCode == 6) {
                isSupport = false;
                return;
            }

            // Supported only when the service API version is strictly newer than the base version
            isSupport = false;

            // Compares the parts in turn and stops at the first one that differs. "1.0.0" wins at
            // the first part (1 > 0) and sets isSupport. "0.9.4" loses at the last part. "0.9.5"
            // equals the base in every part and leaves isSupport false. A non-numeric part throws
            // NumberFormatException, which is caught below with isSupport already false.
            for (int i = 0; i < version.length; i++) {
                int verNum = Integer.valueOf(version[i]);

                if (verNum > baseSDKVersion[i]) {
                    isSupport = true;
                    break;
                } else if (verNum < baseSDKVersion[i]) {
                    isSupport = false;
                    break;
                }
            }
            Log.d(TAG, "isSupport com.evretec.smartposcommanddriver:" + isSupport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the manager for the command service on every call. It returns null when unsupported or
     * on a RemoteException, and callers take null to mean they should use SerialTransfer.
     */
    private CommandTransfer getCommandTransfer() {
        if (isSupport) {
            try {
                CommandTransfer transfer = sdkManager.getK21CommandService();
                return transfer;
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns what the serial port or the service reports; a RemoteException counts as a failure.
     */
    public boolean connect(int openMagReader) {
        if (getCommandTransfer() == null) {
            return SerialTransfer.getInstance().openPort(openMagReader);
        } else {
            try {
                return getCommandTransfer().connectK21(openMagReader);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns the package's versionCode, or -1 if the package is not found.
     */
    public int getVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(
                    packageName, 1);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Uses the serial port's fixed baud when no service is available and otherwise forwards to the
     * service. Binder errors are only logged.
     */
    public void setCustomBaudrateModel() {
        if (getCommandTransfer() == null) {
            SerialTransfer.getInstance().useFixedBaud();
        } else {
            try {
                getCommandTransfer().setCustomBaudrateModel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setNormalBaudrateModel() {
        if (getCommandTransfer() == null) {
            SerialTransfer.getInstance().useAutoBaud();
        } else {
            try {
                getCommandTransfer().setNormalBaudrateModel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized Response2 translate(byte[] sends, byte[] params, int timeout, int type) throws SDKException {
        // While TerminalManager reports a K21 update in progress, every type except
        // TRANS_TYPE_SEND_READ_NOT_LOGIN gets an immediate response with code "72", and nothing is
        // sent.
        if (TerminalManager.getInstance().isOnUpdateK21()) {
            if (type != TRANS_TYPE_SEND_READ_NOT_LOGIN) {
                return new Response2().setRespCode("72");
            }
        }

        if (getCommandTransfer() != null) {
            TransferResult transfeResult = null;
            try {
                transfeResult = getCommandTransfer().translate(sends, params, timeout, type);

                // Any non-zero id becomes an SDKException. For example, -6 yields the
                // COMMUNICATE_ERROR_TIMEOUT message, and -9 falls through to the default
                // COMMUNICATE_ERROR_OTHER message.
                if (transfeResult.getExecuteId() != EXECUTE_ID_SUCCESS) {
                    String exceptionMsg = SDKException.COMMUNICATE_ERROR_OTHER[0];
                    switch (transfeResult.getExecuteId()) {
                        case EXECUTE_ID_CMD_ERROR:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
                            break;
                        case EXECUTE_ID_LRC_ERROR:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
                            break;
                        case EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
                            break;
                        case EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
                            break;
                        case EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
                            break;
                        case EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
                            break;
                        default:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_OTHER[0];
                            break;
                    }
                    throw new SDKException(exceptionMsg);
                } else {
                    // On success, the execute id, params, response command and response code are
                    // copied from the service result into a new Response2.
                    Response2 response = new Response2();
                    response.setExecuteId(transfeResult.getExecuteId());
                    response.setParams(transfeResult.getParams());
                    response.setCmd(transfeResult.getRespCmd());
                    response.setRespCode(transfeResult.getRespCode());
                    return response;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return new Response2().setRespCode(SDKException.COMMUNICATE_ERROR_OTHER[0]);
            }
        } else {
            // SerialTransfer.execute performs the exchange with the same four arguments.
            return SerialTransfer.getInstance().execute(sends, params, timeout, type);
        }
    }

    /**
     * Passes the frame, expectCmd and the timeout to SerialTransfer.transmit, or to the service's
     * translateForEcho when a service is available.
     */
    public synchronized Response2 translateForEcho(byte[] sends, byte[] expectCmd, int timeout) throws SDKException {
        if (getCommandTransfer() == null) {
            return SerialTransfer.getInstance().transmit(sends, expectCmd, timeout);
        } else {
            TransferResult transfeResult = null;
            try {
                transfeResult = getCommandTransfer().translateForEcho(sends, expectCmd, timeout);
                // Uses the same mapping from execute id to exception message as translate.
                if (transfeResult.getExecuteId() != EXECUTE_ID_SUCCESS) {
                    String exceptionMsg = SDKException.COMMUNICATE_ERROR_OTHER[0];
                    switch (transfeResult.getExecuteId()) {
                        case EXECUTE_ID_CMD_ERROR:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
                            break;
                        case EXECUTE_ID_LRC_ERROR:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
                            break;
                        case EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
                            break;
                        case EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
                            break;
                        case EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
                            break;
                        case EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
                            break;
                        default:
                            exceptionMsg = SDKException.COMMUNICATE_ERROR_OTHER[0];
                            break;
                    }
                    throw new SDKException(exceptionMsg);
                } else {
                    Response2 response = new Response2();
                    response.setExecuteId(transfeResult.getExecuteId());
                    response.setParams(transfeResult.getParams());
                    response.setCmd(transfeResult.getRespCmd());
                    response.setRespCode(transfeResult.getRespCode());
                    return response;
                }

            } catch (RemoteException e) {
                // Unlike translate, a RemoteException here ends in the null return below.
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Only sends; no reply is read. IO errors on the serial path and binder errors on the service
     * path are only logged.
     */
    public void write(byte[] sends) {
        if (getCommandTransfer() == null) {
            try {
                SerialTransfer.getInstance().send(sends);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                getCommandTransfer().write(sends);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


}
