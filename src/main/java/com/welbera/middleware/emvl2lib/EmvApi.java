/*
 * Binds Java methods to a native library that the static initializer loads, and holds callback
 * references. Objects such as EmvAid, EmvCapk with an EmvRsaPubkey, and EmvStartProcessParam are
 * handed to the native methods.
 */
package com.welbera.middleware.emvl2lib;

import com.welbera.smartposapi.emv2.NativeEmvDriverCallback;

import java.io.File;

public class EmvApi {

    private EmvCallback mCallBack = null;
    private NativeEmvDriverCallback mDriverCallBack = null ;
    private Vi218ModeCallBack vi218ModeCallBack = null;

    public void setCallback(EmvCallback cb) {
        mCallBack = cb;
    }

    /**
     * Only the driver callback comes from here. mCallBack stays null until setCallback is called.
     */
    public EmvApi(NativeEmvDriverCallback cb) {
        mCallBack = null;
        mDriverCallBack = cb;
    }

    static {
    	// Runs once when the class is initialized, before any native method can be called. If the
    	// library file exists at this path, it is loaded by its absolute path. Otherwise the
    	// library named emv is loaded.
    	File libFile = new File("/data/cloudpossdk/libemvL2.so");
		if (libFile.exists()) {
			System.load("/data/cloudpossdk/libemvL2.so");
		} else {
			libFile = new File("/storage/emulated/0/armax/libemvL2.so");
			if (libFile.exists()) {
				System.loadLibrary("emv");
			} else {
				System.loadLibrary("emv");
			}
		}
    }

    public native void initFlash();

    public native int startProcess(EmvStartProcessParam param);

    public native int onlineProcess(byte[] out_script_data, byte[] out_res_data);

    public native int clearAids();

    public native int addAid(EmvAid emvAid);

    public native int clearCapk();

    public native int addCapk(EmvCapk emvCapk, EmvRsaPubkey emvRsapubKey);

    public native void restProcess();

    public native byte[] getDataFromIcc(int tag);

    public native byte[] getKernelData(int[] tags,int len);
}
