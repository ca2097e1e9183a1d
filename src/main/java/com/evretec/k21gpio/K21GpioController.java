/*
 * Switches power and GPIO lines on several POS hardware models, picking a path from Build.MODEL
 * and two system properties. Most branches call natives from the k21power library. The HI96
 * helpers instead read and write Linux sysfs files under /sys/class/gpio, returning 0 or -1, while
 * native branches pass their own codes through. The power on and power off methods mirror each
 * other, so their branch order must stay in step.
 */
package com.evretec.k21gpio;

import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class K21GpioController {
	private static final String TAG = "K21GpioController";
	/**
	 * Read once per instance; every dispatch below compares it case-insensitively.
	 */
	private String model = Build.MODEL;

	public int K21PowerOff(){
		// Unset properties default to i80 and K21, so without them the A9/i80 branch below catches
		// any model not matched earlier, before the P990-XD and X970 checks.
		String evretecModel = SystemProperties.get("evretec.model", "i80");
		String secModel = SystemProperties.get("persist.sys.evretec.secmodel", "K21");

		if(model.equalsIgnoreCase("HI96") || model.equalsIgnoreCase("ZW-DT200") || model.equalsIgnoreCase("ZW-WT200")){
			// The HI96-family native reports success as 1, which is mapped to 0; anything else
			// becomes -1.
			if(HI96K21PowerOn(0)==1)
				return 0;
			return -1;
		}

		if(model.equalsIgnoreCase("X990")){
			return X990K21PowerOn(0);
		}
		
		if(model.equalsIgnoreCase("A9") || evretecModel.equalsIgnoreCase("i80")){
			// On MH1902, power off is a pulse: GPIO 23 goes low, then after 100 ms goes high, and
			// the result of the final write is returned.
			if(secModel.equalsIgnoreCase("MH1902")){
				X990SetGpioValue(23,0);
				SystemClock.sleep(100);
				return X990SetGpioValue(23,1);
			}else{
				// Other chips are held off by driving GPIO 95 low; K21PowerOn drives it high.
				return X990SetGpioValue(95,0);
			}
		}
		
		if(model.equalsIgnoreCase("P990-XD")){
			return P990K21PowerOn(0);
		}
		if(model.equalsIgnoreCase("X970")){
			// X970 power off also pulses, 0 then 1 after 100 ms, while K21PowerOn returns 0 for
			// X970 without any call.
			X990K21PowerOn(0);
			SystemClock.sleep(100);
			return X990K21PowerOn(1);
		}
		
			
		return X990K21PowerOn(0);
	}
	

	public int K21PowerOn(){
		String evretecModel = SystemProperties.get("evretec.model", "i80");
		String secModel = SystemProperties.get("persist.sys.evretec.secmodel", "K21");

		if(model.equalsIgnoreCase("HI96") || model.equalsIgnoreCase("ZW-DT200") || model.equalsIgnoreCase("ZW-WT200")){
			if(HI96K21PowerOn(1)==1)
				return 0;
			return -1;
		}

		if(model.equalsIgnoreCase("X990")){
			return X990K21PowerOn(1);
		}

		if(model.equalsIgnoreCase("A9") || evretecModel.equalsIgnoreCase("i80")){
			if(secModel.equalsIgnoreCase("MH1902")){
				return 0;
			}else{
				return X990SetGpioValue(95,1);
			}
		}
		
		if(model.equalsIgnoreCase("P990-XD")){
			return P990K21PowerOn(1);
		}
		if(model.equalsIgnoreCase("X970")){
			return 0;
		}		
			
		return X990K21PowerOn(1);
	}

	public int RussiaTaxPowerOn(){
		return X990SetGpioValue(96, 1);
	}

	public int RussiaTaxPowerOff(){
		return X990SetGpioValue(96, 0);
	}
	
	/**
	 * HI96 writes to sysfs GPIO 28; every other model uses native GPIO 3. The i80 test here uses
	 * Build.MODEL, not the evretec.model property.
	 */
	public int safetyUpdateSystem(int value){
		
		if(model.equalsIgnoreCase("HI96")){
            return HI96SetGpioValue(28,value);
		}
		if(model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")){
			return X990SetGpioValue(3,value);  
		}
		
		return X990SetGpioValue(3,value);
	}

	public int getSafeValue(){
		
		if(model.equalsIgnoreCase("HI96")){
			return HI96GetGpioValue(28);
		}
		if(model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")){
			return X990GetGpioValue(3);  
		}
		
		return X990GetGpioValue(3);
	}


	public int getGpioDirection(){
		
		if(model.equalsIgnoreCase("HI96")){
			String res = HI96getGpioDirection(28);
	
			// A failed read gives an empty string, which is also reported as 1.
			if("in".equalsIgnoreCase(res.trim()))
				return 0;
			
			return 1;
		}
		if(model.equalsIgnoreCase("X990")){
			return X990GetGpioDir(3);  
		}
		
		return X990GetGpioDir(3);
	}

	public int setGpioDirectionIn() {
		if(model.equalsIgnoreCase("HI96")){
	        return HI96SetGpioDirection(28,"in");
	    }
		
		if(model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")){
			 // Native direction 0 with third argument 1 on GPIO 3; setGpioDirectionOut passes 1
			 // and 0.
			 return X990SetGpioDir(3, 0, 1);  
		}
		
		return X990SetGpioDir(3, 0, 1);  
	}

	public int setGpioDirectionOut() {
		if(model.equalsIgnoreCase("HI96")){
	        return HI96SetGpioDirection(28,"out");
	    }
		
		if(model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")){
			 return X990SetGpioDir(3, 1, 0);  
		}
		
		return X990SetGpioDir(3, 1, 0); 
	}
	
	public int HI96SetGpioDirection(int gpio, String direction){
		int res = 0;
		try {
			// The sysfs node exists only for an exported GPIO; if it is missing, the open throws
			// and -1 is returned.
			FileOutputStream mFile = new FileOutputStream("/sys/class/gpio/gpio"+gpio+"/direction");
			mFile.write(direction.getBytes());
			mFile.flush();
			Log.d("", "write = "+direction);
			mFile.close();
				
		} catch (Exception e) {
			e.printStackTrace();
			res = -1;
		}
			
		return res;  
	}
	
	private int HI96SetGpioValue(int gpio, int value){
		int res = 0;
		try {
			FileOutputStream mFile = new FileOutputStream("/sys/class/gpio/gpio"+gpio+"/value");
			// The int is written as decimal text, for example 1 becomes "1".
			mFile.write((value+"").getBytes());
			mFile.flush();
			Log.d("", "write = "+value);
			mFile.close();
				
		} catch (Exception e) {
			e.printStackTrace();
			res = -1;
		}
			
		return res;  
	}


	public int HI96GetGpioValue(int gpio){
		int res = 0;
		try {
			FileInputStream mFile = new FileInputStream("/sys/class/gpio/gpio"+gpio+"/value");
			// Only the first byte is read, enough for a single-digit value; a non-digit makes
			// Integer.valueOf throw and -1 is returned.
			byte[] val = new byte[1];
			mFile.read(val);
			String data = new String(val, "UTF-8");
			Log.d("", "res = "+data);
			mFile.close();
			
			res = Integer.valueOf(data);
				
		} catch (Exception e) {
			e.printStackTrace();
			res = -1;
		}
			
		return res;  
	}
	
	private String HI96getGpioDirection(int gpio){
		String res = "";
		try {
			FileInputStream mFile = new FileInputStream("/sys/class/gpio/gpio"+gpio+"/direction");
			byte[] val = new byte[1024];
			// Exactly the bytes read are copied; sysfs output ends in a newline, which
			// getGpioDirection trims. A read of -1 makes the array size negative, which is caught
			// and leaves an empty string.
			int num = mFile.read(val);
			byte[] datas = new byte[num];
			System.arraycopy(val, 0, datas, 0, datas.length);
			
			String data = new String(datas, "UTF-8");
			Log.d("", "res = "+data);
			mFile.close();
			
			res = data;
				
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return res;  
	}
	
	private native int HI96K21PowerOn(int value);
	public native int HI96GetInputValue();
	public native int HI96GetTPINT();
	public native int HI96GetTPRST();
	
	private native int X990GetGpioDir(int gpio);
	public native int X990SetGpioDir(int gpio, int dir, int init);
	private native int X990GetGpioValue(int gpio);
	public native int X990SetGpioValue(int gpio, int value);
	private native int X990K21PowerOn(int on);
	public native int P990KeyScan(int on);
	public native int P990KeyCamera(int on);
	public native int P990KeyHome(int on);
	public native int P990KeyAppSwitch(int on);
	public native int P990KeyBack(int on);
	public native int P990KeyVolup(int on);
	public native int P990KeyFunc(int on);
	public native int P990K21PowerOn(int on);
	public native int P990K21Download(int on);
	public native int UsbOTGEn(int on);
	public native int ChargeLedOnOff(int on);

    static {
		 // Runs at class initialisation, so the natives are bound before any instance method calls
		 // them.
		 System.loadLibrary("k21power");
    };
}
