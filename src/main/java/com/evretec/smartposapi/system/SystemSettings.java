/*
 * Offers one shared object that reports hardware facts of a point-of-sale terminal and turns its
 * system keys and status bar on or off. Every key and status-bar call goes through a SoSDKManager
 * looked up in init, so init must run first; before that, those calls end in CODE_ERROR_EXCEPTION,
 * or CODE_ERROR_NOSUPPORT for the back key. Hardware facts come from /proc files, a shell command,
 * a system property or Build.MODEL. The self-test probes card readers, printer and terminal info
 * through their own singletons, tries each probe up to twice, and writes name=1 or name=0 lines to
 * a report file under /tmp.
 */
package com.evretec.smartposapi.system;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.command.Transfer;
import com.evretec.smartposapi.barcode.camera.c_2;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.FileUtilComm;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.StringUtil;
import com.evretec.utils.shell.ShellCmdHelper;
import com.evretec.utils.shell.ShellUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class SystemSettings {
	private final String TAG = "SystemSettings";
	
	/**
	 * Name given to Context.getSystemService in init to obtain sdkManager.
	 */
	private static final String SERVICE_NAME = "SoSDKService";
	
	/**
	 * Stays null until init runs; all key and status-bar methods call through it.
	 */
	private SoSDKManager sdkManager = null;
	
	private  Context mContext = null;
	
	/* 异常结果，基准，比CODE_ERROR_BASE低的都是异常错误 */
	public static final int CODE_ERROR_BASE = -1;
	
	/* 异常结果，不支持 */
	public static final int CODE_ERROR_NOSUPPORT = -2;
	
	/* 异常结果，异常 */
	public static final int CODE_ERROR_EXCEPTION = -3;
	
	/* 设置状态 ， 真 */
	public static final int CODE_SET_STATE_TRUE = 1;
	
	/* 状态 ， 真 */
	public static final int CODE_STATE_TRUE = 1;
	
	/* 状态 ， 假 */
	public static final int CODE_STATE_FALSE = 0;
	
	/**
	 * Lowest SDK API version, compared part by part in supportVersion, that the back-key getter
	 * and setter accept.
	 */
	private  final int VERSION_101[] = {1,0,1};
	
	private  final int VERSION_095[] = {0,9,5};
	

	private  static SystemSettings self = null;
	/**
	 * Private, so getInstance is the only way to get the object.
	 */
	private SystemSettings() {

	}

	/**
	 * Builds one report entry: an empty or null name gives "", otherwise the name, "=", then "1"
	 * for true or "0" for false, e.g. ("msr", true) gives "msr=1".
	 */
	private String getDeviceStateStr(String deviceStr,boolean isSupport){
		try {
			Log.d(TAG, "deviceStr:"+deviceStr+"  isNormal:"+isSupport);
			String res = "";
			if(StringUtil.isEmpty(deviceStr))
				return res;
			res = deviceStr+ "="+ (isSupport ? "1":"0");
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static SystemSettings getInstance(){
		if(self == null){


			// Checks self again inside the lock so two threads racing past the first check still
			// create only one object; the lock is shared with any other code that synchronizes on
			// Transfer.class.
			synchronized(Transfer.class){
				if(self == null)
					self = new SystemSettings();

			}
		}

		return self;
	}


	/* 读取 /proc/stat 第一行的CPU各项时间 */
	private static Map<String, String> getMap() {
		String[] cpuInfos = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")));
			String load = reader.readLine();
			reader.close();
			// The first line of /proc/stat starts with "cpu" and two spaces, so splitting on one
			// space leaves an empty entry at index 1 and the user time at index 2.
			cpuInfos = load.split(" ");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		Map<String, String> mMap = new HashMap<String, String>();

		mMap.put("user", cpuInfos[2]);
		mMap.put("nice", cpuInfos[3]);
		mMap.put("system", cpuInfos[4]);
		mMap.put("idle", cpuInfos[5]);
		mMap.put("iowait", cpuInfos[6]);
		mMap.put("irq", cpuInfos[7]);
		mMap.put("softirq", cpuInfos[8]);


		return mMap;
	}


	/**
	 * Compares the service's dotted API version with the given parts from left to right; the first
	 * larger part gives true and the first smaller part gives false. With {1,0,1}: "1.0.2" is
	 * true, "1.0.1" is true, "0.9.5" is false. A different number of parts, e.g. "1.0", a
	 * non-numeric part, or a null sdkManager all give false.
	 */
	private boolean supportVersion(int minSupportVerison[]){
		boolean result = false;
		try {
			if(sdkManager == null)
				return false;
			String version = sdkManager.getSoSDKApiVersion();
			if(version != null){
				String aa[] = version.split("\\.");
				if(aa != null && aa.length == minSupportVerison.length){
					for(int i = 0; i<aa.length; i++){
						 int a = Integer.valueOf(aa[i]);
						 int b = minSupportVerison[i];
						if(a > b)
							return true;
						else if(a == b){
							continue;
						}else {
							return false;
						}
					}
					// Reached only when every part is equal, so an exactly matching version counts
					// as supported.
					result = true;
				}
			}
 		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/*
	 * return : 1 支持 0：不支持
	 */
	public int getContactICReaderStatus() {
		// Fixed at 1 with no hardware check; the same holds for the next two status methods.
		return 1;
	}

	/*
	 * return : 1 支持 0：不支持
	 */
	public int getMagReaderStatus() {
		return 1;
	}

	/*
	 * return : 1 支持 0：不支持
	 */
	public int getContactlesICReaderStatus() {
		return 1;
	}


	/*
	 * result : 从 /proc/cpuinfo 的 Serial 行读取cpu id，失败返回为“”
	 */

	public  String getCpuId() {
		String result = "";

		try {
			String cmd[] = {"cat /proc/cpuinfo"};
			ShellUtil.CommandResult res = ShellUtil.execCommand(cmd, false, true,true);
			if(res.result == 0){
				String reps[] = res.successMsg.split("\n");
				for(int i = 0;i<reps.length;i++){
					// The loop does not stop at the first match, so the last "Serial" line wins.
					if(reps[i].startsWith("Serial")){
						// A matching line with nothing after a colon throws here; the catch then
						// returns whatever result already holds.
						String bb = reps[i].split(":")[1].trim();
						result = bb;	
						Log.d(TAG,"find cpu id:"+bb);
					}
				}
			}else {
				Log.e(TAG,"fail:"+res.errorMsg);
			}
		} catch (Exception e) {
			Log.e(TAG,"find cpu id errror");
			e.printStackTrace();
		}

		return result;
	}



	/* 间隔3秒两次采样 /proc/stat，计算CPU使用率（百分比） */
	public  String getCpuRate() {
		String rate = "";

		// Blocks the calling thread for about three seconds between the two samples.
		Map<String, String> mMap = getMap();
		// Total time is the sum of the seven counters; busy time is the total minus idle.
		long oldTotalCpuTime = Long.parseLong(mMap.get("user"))	+ Long.parseLong(mMap.get("nice"))
				+ Long.parseLong(mMap.get("system"))+ Long.parseLong(mMap.get("idle"))+ Long.parseLong(mMap.get("iowait"))
				+ Long.parseLong(mMap.get("irq"))+ Long.parseLong(mMap.get("softirq"));
		long oldCpuTime = Long.parseLong(mMap.get("idle")); 


		try {
			Thread.sleep(3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> newMap = getMap();
		long newTotalCpuTime = Long.parseLong(newMap.get("user")) + Long.parseLong(newMap.get("nice"))
				+ Long.parseLong(newMap.get("system")) + Long.parseLong(newMap.get("idle"))+ Long.parseLong(newMap.get("iowait"))
				+ Long.parseLong(newMap.get("irq"))+ Long.parseLong(newMap.get("softirq"));
		long newCpuTime = Long.parseLong(newMap.get("idle"));

		double result = Double.parseDouble((newTotalCpuTime - oldTotalCpuTime)+ "");
		// Percent busy over the interval. Example: old total 1000 with idle 800, new total 1300
		// with idle 1000; the deltas are 300 and 200, so (300 - 200) * 100 / 300 gives "33.33".
		double cpu = ((newTotalCpuTime - oldTotalCpuTime) - (newCpuTime - oldCpuTime)) * 100l / result;
		DecimalFormat df = new DecimalFormat("0.00");
		rate = df.format(cpu);


		return rate;
	}





	public  String getFlashId() {
		String id = "";
		try {
			// Reads the ro.serialno system property, falling back to "" when it is not set.
			id = CommonHelper.getprop("ro.serialno", "");
			Log.d(TAG,"获得flash id:"+id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/*
	 * return： /tmp/selfTestReport.txt，失败返回 null
	 */
	public  String getSelfTestReport() {
		try {
			String res = "";
			File targetFile = new File("/tmp/selfTestReport.txt");
			// Without the /tmp directory no report is written and null is returned.
			if(!targetFile.getParentFile().exists()){
				com.evretec.utils.Log.e(TAG,"targetFile no exist:"+targetFile.getParentFile().getAbsolutePath());
				return null;
			}
			File sourceFile = new File("/tmp/selfTestReport.txt");
			// Deleting and recreating the file means the report holds only this run's lines.
			sourceFile.delete();
			sourceFile.createNewFile();
			ShellCmdHelper mCmdHelper = ShellCmdHelper.getInstance();
			// Opens up both the directory and the file so other processes can read the report.
			boolean ress = mCmdHelper.chmod777(new File("/tmp/selfTestReport.txt").getParentFile().getAbsolutePath());
			boolean ress2 = mCmdHelper.chmod777("/tmp/selfTestReport.txt");

			Log.d(TAG,"chmod777 res:"+ress+"   "+ress2);

			// Entries are appended in a fixed order. Probe helpers return lines that already end
			// in a newline, while fixed entries add it here.
			res = res+testMagcard();
			res = res+testIC();
			res = res+testRF();
			res = res+testPsam1();
			res = res+testPsam2();
			// Entries built with a literal true are always reported as 1, with no device check.
			res = res+getDeviceStateStr("idCardReader", true )+"\n";
			res = res+testPrint();
			res = res+getDeviceStateStr("pinpad", true )+"\n";
			res = res+testSerialPort();
			res = res+getDeviceStateStr("led", true )+"\n";/* 固定填就可以 */
			res = res+getDeviceStateStr("signature", true )+"\n";
			res = res+getDeviceStateStr("beeper", true )+"\n";
			res = res+getDeviceStateStr("scanner", true )+"\n";
			res = res+getDeviceStateStr("tfCard",true)+"\n";
			
			FileUtilComm.writeFile(targetFile.getParentFile().getAbsolutePath(), targetFile.getName(), res);
			
			// The path of the report is returned, not its content.
			return  "/tmp/selfTestReport.txt";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}



	/**
	 * Success means stopSearchCard returned true. A first failure adds a "msr=0" line before
	 * retrying, so output can be "msr=0\nmsr=1\n", or two "=0" lines if both tries fail.
	 */
	private String testMagcard(){
		String result = "";
		for(int i = 0;i<2;i++){
			try {
				boolean res = Magcard.getInstance().stopSearchCard();
				result = result+ getDeviceStateStr("msr", res ) +"\n";
				if(res)
					return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private String testRF(){
		String result = "";
		for(int i = 0;i<2;i++){
			try {
				boolean bInitIccResult = true;
				try {
					// The return value is ignored; the probe passes unless iccInit throws. The
					// testIC, testPsam1 and testPsam2 helpers follow the same pattern with a
					// different slot byte.
					Icc.getInstance().iccInit((byte)0x04);
				} catch (Exception e) {
					e.printStackTrace();
					bInitIccResult = false;
				}
				result = result+ getDeviceStateStr("rfCardReader",  bInitIccResult) +"\n";
				if(bInitIccResult)
					return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private String testIC(){
		String result = "";
		for(int i = 0;i<2;i++){
			try {
				boolean bInitIccResult = true;
				try {
					Icc.getInstance().iccInit((byte)0x00);
				} catch (Exception e) {
					e.printStackTrace();
					bInitIccResult = false;
				}
				result = result+ getDeviceStateStr("iccCardReader", bInitIccResult) +"\n";
				if(bInitIccResult)
					return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private String testPsam1(){
		String result = "";
		for(int i = 0;i<2;i++){
			try {
				boolean bInitIccResult = true;
				try {
					Icc.getInstance().iccInit((byte)0x01);
				} catch (Exception e) {
					e.printStackTrace();
					bInitIccResult = false;
				}
				result = result+ getDeviceStateStr("PsamCard1", bInitIccResult) +"\n";
				if(bInitIccResult)
					return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private String testPsam2(){
		String result = "";
		for(int i = 0;i<2;i++){
			try {
				boolean bInitIccResult = true;
				try {
					Icc.getInstance().iccInit((byte)0x02);
				} catch (Exception e) {
					e.printStackTrace();
					bInitIccResult = false;
				}
				result = result + getDeviceStateStr("PsamCard2", bInitIccResult) +"\n";
				if(bInitIccResult)
					return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private String testPrint(){
		String result = "";
		for(int i = 0;i<2;i++){
			try {
				boolean bInitIccResult = true;
				try {
					// Passes only when the reported status equals PrintRespCode.Print_Success; any
					// other status or an exception counts as a failure.
					bInitIccResult = PrintRespCode.Print_Success.equals(Printer2.getInstance().getPrinterStatus());
				} catch (Exception e) {
					e.printStackTrace();
					bInitIccResult = false;
				}
				result = result+ getDeviceStateStr("printer", bInitIccResult) +"\n";
				if(bInitIccResult)
					return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result ;
	}

	private String testSerialPort(){
		String result = "";
		for(int i = 0;i<2;i++){
			try {
				boolean bInitIccResult = true;
				try {
					// The serial port is reported as working whenever this call returns without
					// throwing; the returned info is not used.
					TerminalManager.getInstance().getDeviceInfo();
				} catch (Exception e) {
					e.printStackTrace();
					bInitIccResult = false;
				}
				result = result+ getDeviceStateStr("serialPort", bInitIccResult) +"\n";
				if(bInitIccResult)
					return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}



	/**
	 *   获取home键是否开启 CODE_ERROR_EXCEPTION：异常 
 CODE_STATE_TRUE：开启 CODE_STATE_FALSE：关闭 
	 */
	
		public  int getKeyHomeState() {
			int result = 0;
			{
				try {
					// If init has not run, sdkManager is null, the call throws, and the method
					// returns CODE_ERROR_EXCEPTION. The other getters without a version check
					// behave the same way.
					boolean isEnable = sdkManager.getKeyHomeState();
 					result = isEnable ? CODE_STATE_TRUE : CODE_STATE_FALSE;
				} catch (Exception e) {
					e.printStackTrace();
					result = CODE_ERROR_EXCEPTION;
				}
			}
			return result;
	}


	/**
	 * 获取back键是否开启 CODE_ERROR_NOSUPPORT :不支持 CODE_ERROR_EXCEPTION：异常 
 CODE_STATE_TRUE：开启 CODE_STATE_FALSE：关闭 	 */
	
	public  int getKeyBackState() {
		int result = 0;
		// The version check comes first, so an old service or a missing sdkManager gives
		// CODE_ERROR_NOSUPPORT rather than CODE_ERROR_EXCEPTION.
		if(this.supportVersion(this.VERSION_101) == false){
			result = CODE_ERROR_NOSUPPORT;
		}
		else {
			try {
				boolean isEnable = sdkManager.getKeyBackState();
 				result = isEnable ? CODE_STATE_TRUE : CODE_STATE_FALSE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
			}
		}
		return result;
	}


	/**
	 * 获取电源键power是否开启 CODE_ERROR_EXCEPTION：异常 
	 * CODE_STATE_TRUE：开启 CODE_STATE_FALSE：关闭 	 */
	
		public  int getKeyPowerState() {
			int result = 0;
			{
				try {
					boolean isEnable = sdkManager.getKeyPowerState();
 					result = isEnable ? CODE_STATE_TRUE : CODE_STATE_FALSE;
				} catch (Exception e) {
					e.printStackTrace();
					result = CODE_ERROR_EXCEPTION;
				}
			}
			return result;
	}




	/**
	 * 获取历史按键recent是否开启 CODE_ERROR_EXCEPTION：异常 
	 * CODE_STATE_TRUE：开启 CODE_STATE_FALSE：关闭 	 */
	
		public  int getKeyRecentState() {

			int result = 0;
			{
				try {
					boolean isEnable = sdkManager.getKeyRecentState();
 					result = isEnable ? CODE_STATE_TRUE : CODE_STATE_FALSE;
				} catch (Exception e) {
					e.printStackTrace();
					result = CODE_ERROR_EXCEPTION;
				}
			}
			return result;
	}


	/**
	 * 获取状态栏statusbar是否开启 CODE_ERROR_EXCEPTION：异常 
 CODE_STATE_TRUE：开启 CODE_STATE_FALSE：关闭 
	 */
	
		public  int getStatusbarState() {

			int result = 0;
			{
				try {
					boolean isEnable = sdkManager.getStatusbarState();

 					result = isEnable ? CODE_STATE_TRUE : CODE_STATE_FALSE;
				} catch (Exception e) {
					e.printStackTrace();
					result = CODE_ERROR_EXCEPTION;
				}
			}

			return result;
	}


	/**
	 * 设置按键是否开启home按钮 CODE_ERROR_EXCEPTION：异常 
 CODE_SET_STATE_TRUE：成功 
 isEnable:是否开启按钮 
	 */
	public  int setKeyHomeState(boolean isEnable) {
		int result = 0;
		{
			try {
 				boolean isEnable2 = false;
 				if(isEnable)
					isEnable2 = true;
				// CODE_SET_STATE_TRUE only means the call returned without throwing; the new state
				// is not read back.
				sdkManager.setKeyHomeState(isEnable2);
				result = CODE_SET_STATE_TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
			}
		}
		return result;
	}




	/**
	 * 等于1为支持，有打印机， 其中0 不支持，无打印机 	 */
	
		public  int getPrintNum() {

			String model = Build.MODEL;
			// Only the device model "X950" is reported as having no printer; any other model gives
			// 1.
			if("X950".equals(model))
				return 0;
		return 1;
	}


	/**
	 * 设置按键是否开启back按钮 CODE_ERROR_NOSUPPORT :不支持 CODE_ERROR_EXCEPTION：异常 
 CODE_SET_STATE_TRUE：成功 
 isEnable:是否开启按钮 
	 */
	
	public  int setKeyBackState(boolean isEnable) {
		int result = 0;
		// The same API version 1.0.1 check as getKeyBackState, done before calling the service.
		if(this.supportVersion(this.VERSION_101) == false){
			result = CODE_ERROR_NOSUPPORT;
		}
		else {
			try {
 				boolean isEnable2 = false;
 				if(isEnable)
					isEnable2 = true;
				sdkManager.setKeyBackState(isEnable2);
				result = CODE_SET_STATE_TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
			}
		}
		return result;
	}

	/**
	 * 等于1为支持，有扫码摄像头， 其中0 不支持，无扫码摄像头 	 */
	
		public  int getScanerStatus() {
		return c_2.a_8() ? 1 : 0;
	}


	/**
	 * 设置按键是否开启power按钮 CODE_ERROR_EXCEPTION：异常 
 CODE_SET_STATE_TRUE：成功 
 isEnable:是否开启按钮 
	 */
	
	public  int setKeyPowerState(boolean isEnable) {
		int result = 0;
		{
			try {
 				boolean isEnable2 = false;
 				if(isEnable)
					isEnable2 = true;
				sdkManager.setKeyPowerState(isEnable2);
				result = CODE_SET_STATE_TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
			}
		}
		return result;
	}


	/**
	 * 设置按键是否开启recent按钮 CODE_ERROR_EXCEPTION：异常 
	 * CODE_SET_STATE_TRUE：成功 isEnable:是否开启按钮 	 */
	
	public  int setKeyRecentState(boolean isEnable) {
		int result = 0;
		{
			try {
 				boolean isEnable2 = false;
 				if(isEnable)
					isEnable2 = true;
				sdkManager.setKeyRecentState(isEnable2);
				result = CODE_SET_STATE_TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
			}
		}
		return result;

	}

	/**
	 * 设置按键是否开启statusbar按钮 CODE_ERROR_EXCEPTION：异常 
 CODE_SET_STATE_TRUE：成功 
 isEnable:是否开启按钮 
	 */
	
	public  int setStatusbarState(boolean isEnable) {

		int result = 0;
		{
			try {
 				boolean isEnable2 = false;
 				if(isEnable)
					isEnable2 = true;
				sdkManager.setStatusbarState(isEnable2);
				result = CODE_SET_STATE_TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
			}
		}
		return result;
	}





	/**
	 * 初始化服务，必须先初始化，其他service函数才可以使用 	 */
	public  boolean init(Context pcontext) {
		// The context is stored even when the lookup below fails.
		this.mContext = pcontext;
		try {
			sdkManager = (SoSDKManager)mContext.getSystemService(SERVICE_NAME);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		// True only means no exception was thrown; if getSystemService returns null, later calls
		// still end in CODE_ERROR_EXCEPTION or CODE_ERROR_NOSUPPORT.
		return true;
	}


}
