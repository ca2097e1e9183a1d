/*
 * Wraps the native EMV kernel: every operation except the constructor and setCallback is a native
 * method, so the shared library must load when the class initialises. The driver callback given to
 * the constructor and the callback set later are both kept in fields of this object. The natives
 * manage the stored application and key lists, run a transaction through startProcess and
 * onlineProcess, read or write kernel data by tag, and read card logs.
 */
package evretec.middleware.emvl2lib;

import java.io.File;

public class EmvApi {

    static {
        // Uses the library file at a fixed absolute path when it exists; otherwise loads emvL2 by
        // name from the system library path, and a library that cannot be found fails class
        // initialisation with an UnsatisfiedLinkError.
        File mFile = new File("/data/cloudpossdk/libemvL2.so");
        if (mFile.exists()) {
            System.load("/data/cloudpossdk/libemvL2.so");
        } else {
            File mFile2 = new File("/storage/emulated/0/armax/libemvL2.so");
            if (mFile2.exists()) {
                System.loadLibrary("emvL2");
            } else {
                System.loadLibrary("emvL2");
            }
        }

    }

    public void setCallback(EmvCallback callback) {
        mCallBack = callback;
    }

    private EmvCallback mCallBack = null;
    private EmvDriverCallback mDriverCallBack = null;


    public EmvApi(EmvDriverCallback callback) {
        this.mDriverCallBack = callback;
    }

    public native int init(byte[] sha);

    public native void restProcess();

    public native int addAid(EmvAid aid);

    public native int addCapk(EmvCapk capk);

    public native int getAidsNum();

    public native int getCapksNum();

    public native EmvCapk getCapk(int index);

    public native EmvAid getAid(int index);

    public native int deleteAid(byte[] aid);

    public native int deleteCapk(byte[] rid, int index);

    public native int clearAids();

    public native int clearCapk();

    public native byte[] getCurrencyCode(boolean isTrans);

    public native int startProcess(EmvStartProcessParam param);

    public native int onlineProcess(int onlineResult, byte[] respData);

    public native int setKernelData(int tag, byte[] data);

    public native byte[] getKernelData(int[] tags, int len);

    public native byte[] getDataFromIcc(int tag);

    //IC卡日志相关函数
    public native int startGetIccLog(int type);

    public native byte[] readIccLog(int getLogLimit, int type);

    //设置调试开关
    public native void setDebugFlag(byte flag);

    //获取终端参数信息
    public native EmvTermConfig getTermConfig();

    public native void setTermConfig(EmvTermConfig config);

    //查询电子现金余额
    public native long getECBalance(boolean isTrans);
}
