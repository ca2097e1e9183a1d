package com.evretec.smartposapi.system;

import android.text.TextUtils;
import android.util.Log;

import com.evretec.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Description: shell命令执行工具类</br>
 * <p>
 */
public class ShellMonitor {

    private static final String TAG = ShellMonitor.class.getSimpleName();

    /**
     * 执行shell命令
     *
     * @param command
     * @return
     */
    public static boolean executeCmd(String command) {
        Log.i(TAG, "cmd#" + command);
        Process process = null;
        InputStream errorStream = null;
        InputStream inputStream = null;
        boolean result;
        try {
            String[] finalCommand = {"sosu", "-c", command};
            process = Runtime.getRuntime().exec(finalCommand);
            if (process != null) {
                inputStream = process.getInputStream();
                String output = ShellMonitor.getInfo(inputStream);
                process.waitFor();
                errorStream = process.getErrorStream();
                String error = ShellMonitor.getInfo(errorStream);
                if (!TextUtils.isEmpty(error)) {
                    //执行失败或出错
                    Log.e(TAG, "" + error);
                    result = false;
                } else {
                    //执行成功
                    Log.i(TAG, "" + output);
                    result = true;
                }
            } else {
                //执行失败或出错
                result = false;
            }

        } catch (IOException e) {
            Log.e(TAG, "Execute error", e);
            result = false;
        } catch (InterruptedException e) {
            Log.e(TAG, "Execute error", e);
            result = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "close input stream", e);
                }
            }
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "close error stream", e);
                }
            }
            if (process != null) {
                if (process.getOutputStream() != null) {
                    try {
                        process.getOutputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                process.destroy();
            }
        }
        return result;
    }

    public static String executeCmdArr(String command) {
        if (StringUtil.isEmpty(command)) {
            com.evretec.utils.Log.e(TAG, "cmd  param error");
            return null;
        }
        Process process = null;
        InputStream errorStream = null;
        InputStream inputStream = null;
        String result = null;
        try {
            String[] finalCommand = {"sosu", "-c", command};
            for (int i = 0; i < finalCommand.length; i++) {
                com.evretec.utils.Log.d(TAG, "finalcmd--:" + finalCommand[i]);
            }
            process = Runtime.getRuntime().exec(finalCommand);
            if (process != null) {
                inputStream = process.getInputStream();
                String infoStream = ShellMonitor.getInfo(inputStream);
                process.waitFor();
                errorStream = process.getErrorStream();
                String error = ShellMonitor.getInfo(errorStream);
                if (!TextUtils.isEmpty(error)) {
                    //执行失败或出错
                    com.evretec.utils.Log.e(TAG, "" + error);
                } else {
                    //执行成功
                    com.evretec.utils.Log.i(TAG, "" + infoStream);
                    result = infoStream;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Execute error" + e.toString());
        } catch (InterruptedException e) {
            Log.e(TAG, "Execute error", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "close input stream", e);
                }
            }
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "close error stream", e);
                }
            }
            if (process != null) {
                if (process.getOutputStream() != null) {
                    try {
                        process.getOutputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                process.destroy();
            }
        }
        return result;
    }

    private static String getInfo(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        String line;
        StringBuilder info = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while ((line = br.readLine()) != null) {
                info.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return info.toString();
    }
}
