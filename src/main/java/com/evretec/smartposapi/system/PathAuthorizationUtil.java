package com.evretec.smartposapi.system;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class PathAuthorizationUtil {

    private static final String TAG = PathAuthorizationUtil.class.getSimpleName();
    public static final int CODE_SUCCESS = 0;
    public static final int ERRCODE_ARGUMENT_ERROR = -1;
    public static final int ERRCODE_AUTHOR_FAILD = -2;
    public static final int ERRCODE_EXCEPTION = -4;
    /**
     * 单例
     */
    public static PathAuthorizationUtil authorizationUtil = null;
    private String temOriPermission = "";
    private String tempParentPath = "";
    private String tempFileName = "";

    public static PathAuthorizationUtil getInstance() {
        if (authorizationUtil == null) {
            authorizationUtil = new PathAuthorizationUtil();
        }
        return authorizationUtil;
    }

    /**
     * 用单引号包裹shell参数，防止命令注入
     *
     * @param arg
     * @return
     */
    private static String quoteShellArg(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * 数字字符转换成权限标识符
     *
     * @param str
     * @return
     */
    private String permissionStrToNum(String str) {
        int b = 0;
        String w = "-";
        String rStr;
        b = (w.equals(str.substring(0, 1))) ? b : (b + 4);
        b = (w.equals(str.substring(1, 2))) ? b : (b + 2);
        b = (w.equals(str.substring(2, 3))) ? b : (b + 1);
        rStr = b + "";
        return rStr;
    }

    private String changePermissionStr(String oriPermission) {
        if (StringUtil.isEmpty(oriPermission) || oriPermission.length() < 9) {
            return null;
        }
        String user = permissionStrToNum(oriPermission.substring(0, 3));
        String group = permissionStrToNum(oriPermission.substring(3, 6));
        String others = permissionStrToNum(oriPermission.substring(6, 9));
        return user + group + others;
    }

    /**
     * 获取文件的权限标识
     *
     * @param parentPath
     * @param fileName
     * @return
     */
    private String getFilePermission(String parentPath, String fileName) {
        String oriPermission = null;
        try {
            String cmd = "cd " + quoteShellArg(parentPath) + " && ls -l";
            String finalFilePermission = ShellMonitor.executeCmdArr(cmd);
            String[] reStr = finalFilePermission.split("\n");
            if (reStr == null || reStr.length == 0) {
                return null;
            }
            String unkownFilePermission;
            for (int i = 0; i < reStr.length; i++) {
                unkownFilePermission = reStr[i];
                if (unkownFilePermission.contains(fileName)) {
                    Log.d(TAG, "contains fileName:" + fileName);
                    oriPermission = unkownFilePermission.substring(1, 10);
                    oriPermission = changePermissionStr(oriPermission);
                    break;
                }
            }
            if (oriPermission == null) {
                Log.e(TAG, "file==  parentPath:" + parentPath + " fileName:" + fileName + "  not found!!!");
            }
        } catch (Exception e) {
            Log.e(TAG, "getFilePermission error:" + e.toString());
            e.printStackTrace();
        }
        return oriPermission;
    }

    /**
     * 对文件授权给app自身
     *
     * @param parentPath 文件所在目录
     *                   如当前路径为/data/data/com.android.commonsoq/files/w.data
     *                   parentPath = /data/data/com.android.commonsoq/files/
     * @param fileName   文件名
     *                   如当前路径为/data/data/com.android.commonsoq/files/w.data
     *                   fileName = w.data
     * @return 0表示成功；负值为错误码，例如-1表示传入参数错误
     */
    public int authorFile(String parentPath, String fileName) {
        Log.d(TAG, "authorFile() parentPath:" + parentPath + "  fileName:" + fileName);
        int exeCodeFlag = CODE_SUCCESS;
        if (TextUtils.isEmpty(parentPath) || TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "传入的文件参数有无");
            return ERRCODE_ARGUMENT_ERROR;
        }
        if (!parentPath.startsWith("/")) {
            parentPath = "/" + parentPath;
        }

        if (!parentPath.startsWith("/data/data/")) {
            Log.e(TAG, "parentPath路径不合法：" + parentPath + ",请确定路径以‘/data/data/’开头");
            return ERRCODE_ARGUMENT_ERROR;
        }

        tempParentPath = parentPath;
        tempFileName = fileName;
        String cmd = null;
        try {
            //设置系统属性，允许获取root权限
            SystemProperties.set("persist.sys.root_access", "1");

            //获取原文件的权限标识
            temOriPermission = getFilePermission(parentPath, fileName);
            Log.d(TAG, "get oriPermission:" + temOriPermission);
            cmd = new StringBuilder().append("chmod 777 ").append(quoteShellArg(parentPath + "/" + fileName)).append("\n").toString();
            // 执行所有软件都可写的命令，所有软件都可打开此文件
            boolean result = ShellMonitor.executeCmd(cmd);
            Log.d(TAG, cmd + " 结果：" + result);
            if(!result){
                exeCodeFlag = ERRCODE_AUTHOR_FAILD;
            }
        } catch (Exception ex) {
            Log.e(TAG, "author failed:" + ex.toString());
            ex.printStackTrace();
            exeCodeFlag = ERRCODE_EXCEPTION;
        }

        return exeCodeFlag;
    }

    /**
     * 还原授权前的文件权限标识
     *
     * @return
     */
    public boolean restAuthor() {
        Log.d(TAG, "restAuthor() temOriPermission:" + temOriPermission + "  tempParentPath:" + tempParentPath + "  tempFileName:" + tempFileName);
        String cmd = null;
        boolean result = false;
        try {
            if (!StringUtil.isEmpty(temOriPermission) && !StringUtil.isEmpty(tempParentPath) && !StringUtil.isEmpty(tempFileName)) {
                cmd = new StringBuilder().append("chmod ").append(temOriPermission).append(" ").append(quoteShellArg(tempParentPath + "/" + tempFileName)).append("\n").toString();
                result = ShellMonitor.executeCmd(cmd);
                Log.d(TAG, cmd + " 结果：" + result);
            }
            Log.d(TAG, "还原权限");
            SystemProperties.set("persist.sys.root_access", "0");
            temOriPermission = "";
            tempParentPath = "";
            tempFileName = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
