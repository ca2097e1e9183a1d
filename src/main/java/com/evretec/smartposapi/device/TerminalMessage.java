/*
 * Collects the terminal's hardware and system details and returns each one as a string, mostly
 * decimal byte counts or short labels. Chip identities come from a hardware-info block fetched
 * through TerminalManager, parsed once into infoMap and then looked up by field code. Build
 * properties, /proc files, StatFs mount points, connectivity state and radio adapters supply the
 * rest. Usage counters are read from and written to UsageRecord and UsageRecordManager. Bluetooth
 * MAC and camera resolutions are cached in shared preferences so that the slow lookup runs only
 * until a non-empty value is stored.
 */
package com.evretec.smartposapi.device;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;

import com.evretec.SoSDKManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.barcode.camera.CameraInfo;
import com.evretec.smartposapi.device.terminalmessage.TrafficInfo;
import com.evretec.smartposapi.device.usagerecord.UsageRecord;
import com.evretec.smartposapi.device.usagerecord.UsageRecordManager;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.HardWareInfoUtil;
import com.evretec.utils.Log;
import com.evretec.utils.SPUtiils;
import com.evretec.utils.SdPath;
import com.evretec.utils.StringUtil;
import com.evretec.utils.SysProp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Map;

/**
 * Most getters assign their field and also return it, so a field holds the last value fetched;
 * infoMap is the only state that changes later results, because it is filled once per instance.
 */
public class TerminalMessage {
	/**
	 * Model codes that getBuildModel returns for an exact Build.MODEL match; any other model gives
	 * -1.
	 */
	private static final int MODEL_X990 = 1;
	private static final int MODEL_X950 = 2;
	private static final int MODEL_X970 = 3;

	private String cpu_clock_speed; // 主控型号以及主频
	private String ram_total; // 运行内存总量
	private String ram_available; // 运行内存可用量
	private String rom_total; // ROM容量
	private String rom_available; // ROM可用量
	private String sd_total; // 内置存储卡总量，即机身内存总量
	private String sd_available; // 内置存储卡可用量
	private String tf_total; // 外置存储卡总量，即TF卡总量
	private String tf_available; // 外置存储卡可用量
	private String product_name; // 产品名称
	private String boot_ver = "";// 引导程序版本
	private String kernel_ver; // 内核版本
	private String android_ver; // android系统版本
	private String baseband_ver; // 基带版本
	private String firmware_ver = ""; // 固件版本
	private String model_num; // 产品型号
	private String sdk_ver = ""; // sdk版本
	private String screen_info = ""; // 分辨率
	private String imei; // 唯一标识码
	private String meid; // MEID
	private String mac_ether; // 以太网MAC地址
	private String mac_wlan = ""; // 无线局域网MAC地址
	private String front_camera = ""; // 前置摄像头-像素
	private String rear_camera = ""; // 后置摄像头-像素
	private String mac_bluetooth = ""; // 蓝牙MAC地址
	private String communication_mode = ""; // 通信模式
	private String ip_address = ""; // IP地址
	private String log_path = ""; // 日志存放路径
	private String running_time; // 系统运行时间(上电后)
	private String cycle_time; // 设备使用总时间（包括关机时间）
	private String cycle_counts; // 调试模式即为系统运行总时间；发布模式为在线运行总时间
	private String boot_counts; // 开机次数
	private String rf_counts; // 非接触读取次数（寻卡总次数）
	private String magneti_counts; // 磁卡读取次数
	private String ic_counts; // 插卡读取次数
	private String print_paper_len; // 打印纸总长度
	private String mobilenetwork_flow; // 移动数据流量
	private String rearcamera_opend_counts; // 后摄像头打开次数(开+关)
	private String buetooth_opend_counts; // 蓝牙打开次数(开+关)
	private String flashlamp_counts; // 闪光灯打开次数
	private String frontcamera_opend_counts; // 前摄像头打开次数(开+关)

	/**
	 * Parsed hardware fields keyed by code, filled lazily by getHardwareInfo; it stays null when
	 * parsing fails, so the fetch is tried again on the next lookup.
	 */
	private Map<String, String> infoMap = null;

	public TerminalMessage() {

	}

	// 获取emmcID
	public String get_emmc_info() {
		String emcc_name = "";
		int type = getBuildModel();
		switch (type) {
		case MODEL_X950:
		case MODEL_X970:
			break;
		default:
		}
		// getHardwareInfo returns null for a missing key and "" on failure; TextUtils.isEmpty
		// treats both as empty, which leaves the result "".
		String emmc = getHardwareInfo("AND_Mod");
		
		// An unrecognised but present code is returned as it is; the table below only replaces
		// codes it knows.
		if (!TextUtils.isEmpty(emmc)) {
			emcc_name = emmc;
		}
		if (!TextUtils.isEmpty(emmc)) {
			if (emmc.equals("AYY")) {
				emcc_name = "海力士 H9TQ64A8GTCCUR 8G";

			} else if (emmc.equals("AYY_NF")) {
				emcc_name = "三星 KMFN60012M 8G";

			} else if (emmc.equals("AYF")) {
				
				emcc_name = "镁光 MT29TZZZ8D5JKEZB 8G";
			} else if (emmc.equals("AYF_NF")) {
				emcc_name = "三星 KMFN60012M 8G";
				
			} else if (emmc.equals("AYF_NF1")) {
				
				emcc_name = "镁光 MT29TZZZ8D5JKEZB 8G";
			} else if (emmc.equals("AGHT")) {
				emcc_name = "三星 KMFN60012M 8G";
			}
			else if (emmc.equals("AGHT_00_52")) {
				emcc_name = "镁光 MT29TZZZ8D5JKEZB 8G";
			}
		}

		return emcc_name;
	}

	// 获取ncc
	public String ncc_info() {
		String ncc_name = "";
		int type = getBuildModel();
		switch (type) {
		case MODEL_X950:
		case MODEL_X970:
			break;
		default:
		}
		String ncc = getHardwareInfo("GM");
		// Unlike the eMMC lookup, a code not in this table yields "" instead of the raw value.
		if (!TextUtils.isEmpty(ncc)) {
			if (ncc.equals("GTMC")) {
				ncc_name = "THK88";

			} else if (ncc.equals("GHD")) {
				ncc_name = "IS8U256A";
				
			} else if (ncc.equals("GMH")) {
				ncc_name = "MH1902";
			}
		}
		return ncc_name;
	}

	// 获取非接IC ID
	public String noncontact_info() {
		String ctls_name = "";
		int type = getBuildModel();
		switch (type) {
		case MODEL_X950:
		case MODEL_X970:
			break;
		default:
		}
		String ctls = getHardwareInfo("CTLS");
		// Known codes map to a part string; absent or unknown codes give "".
		if (!TextUtils.isEmpty(ctls)) {
			if (ctls.equals("CAS")) {
				ctls_name = "ST25R3911";

			} else if (ctls.equals("CRC")) {
				ctls_name = "RC631";
				
			} else if (ctls.equals("CMH")) {
				ctls_name = "MH1608";
			}
		}
		return ctls_name;
	}

	// 获取打印机ID
	public String printer_info() {
		String printer_name = "";
		int type = getBuildModel();
		// Only X990 and X970 read the "Prnt" field; X950 and every other model return "".
		switch (type) {
		case MODEL_X990:
			String printer = getHardwareInfo("Prnt");
			if (TextUtils.isEmpty(printer)) {
				break;
			} else {
				// The same code maps to different part strings per model (e.g. "PJX" here versus
				// under X970), so the lookup must stay inside each model branch.
				if (printer.equals("PJX")) {
					printer_name = "ATP2VSP6RNE";

				} else if (printer.equals("PDJ")) {
					printer_name = "ATP2VSP6RNEA";
					
				} else if (printer.equals("PDJR")) {
					printer_name = "ATP2VSP6RNE";
				}
			}
			break;
		case MODEL_X950:
			break;
		case MODEL_X970:
			 // The variable declared in the X990 case is still in scope here, because all cases
			 // share one switch block, so it is assigned without a new declaration.
			 printer = getHardwareInfo("Prnt");
			if (TextUtils.isEmpty(printer)) {
				break;
			} else {
				if (printer.equals("PJX")) {
					printer_name = "ATP2VSP6RNEA";

				} else if (printer.equals("PDJ")) {
					printer_name = "ATP2VSP6RNE";
					
				} else if (printer.equals("PDJR")) {
					printer_name = "ATP2VSP6RNE";
				}
			}
			break;
		default:
			
		}
		return printer_name;
	}

	// 获取安全模块ID
	public String security_info() {
		String sec_name = "";
		int type = getBuildModel();
		switch (type) {
		case MODEL_X950:
		case MODEL_X970:
			break;
		default:
		}
		String sec = getHardwareInfo("SOC");
		// Unlike the other chip lookups, an unknown code passes through unchanged.
		if (!TextUtils.isEmpty(sec)) {
			if (sec.equals("K21D")) {
				sec_name = "MK21D";

			} else if (sec.equals("K21F")) {
				sec_name = "MK21FN";
				
			} else if (sec.equals("MH1902BGA")) {
				sec_name = "MH1902BGA";
			} else {
				sec_name = sec;
			}
		}

		return sec_name;
	}

	/**
	 * 获取引导程序
	 * 
	 * @return
	 */
	public String getBoot_ver() {
		// An unset property yields "".
		boot_ver = SysProp.get("ro.bootloader.version", "");

		return boot_ver;
	}

	/**
	 * The int holds the first octet in its lowest byte, as WifiInfo.getIpAddress supplies it; e.g.
	 * 0x0100A8C0 gives 192.168.0.1. Each & 0xFF also removes the sign bits that >> copies in.
	 */
	public static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	public String getProduct_name() {
		product_name = android.os.Build.MODEL;
		return product_name;
	}

	public String getAndroid_ver() {
		android_ver = android.os.Build.VERSION.RELEASE;
		return android_ver;
	}

	public String getBaseband_ver() {
		String bp = "";
		try {

			// SystemProperties is a hidden class, so its static get(key, default) is called by
			// reflection with a null receiver. A missing property returns "no message", and any
			// reflection failure returns "".
			Class<?> cLassType = Class.forName("android.os.SystemProperties");
			Object obj = null;
			Method getMethod = cLassType.getMethod("get", String.class, String.class);
			bp = (String) getMethod.invoke(obj, "gsm.version.baseband", "no message");
		} catch (Exception e) {

		}

		return bp;
	}

	public String getRunning_time() {
		return running_time;
	}

	public String getCycle_time() {
		return cycle_time;
	}

	public String getCycle_counts() {
		return cycle_counts;
	}

	public String getFlashlamp_counts() {
		return flashlamp_counts;
	}

	public String getBoot_counts() {
		// Boot count is the sum of the two counters that updateBootEntry and
		// updateNormalShountdownCounts increment.
		return "" + (UsageRecordManager.getInstance().getBootEntry() + UsageRecordManager.getInstance().getNormalShuntdownCounts());
	}

	public String getRf_counts() {
		return "" + UsageRecord.getRfCardFindCounts();
	}

	public String getMagneti_counts() {
		return "" + UsageRecord.getMagCardOptCounts();
	}

	public String getIc_counts() {
		return "" + UsageRecord.getIcCardOptCounts();
	}

	public String getPrint_paper_len() {
		// The stored printer count is scaled by 0.125, and the double is concatenated as text;
		// e.g. 800 becomes "100.0".
		return UsageRecord.getPrinterLength() * 0.125 + "";
	}

	public String getMobilenetwork_flow() {
		// Received plus transmitted byte totals from TrafficInfo.
		return (TrafficInfo.getNetworkRxBytes() + TrafficInfo.getNetworkTxBytes()) + "";
	}

	public String getBuetooth_opend_counts() {
		// Each open-count getter reads a persisted system property through MessageHelper and
		// converts it to a string.
		return "" + MessageHelper.getProperty("persist.bluetoothenable.count");
	}

	public String getFrontcamera_opend_counts() {
		return "" + MessageHelper.getProperty("persist.frontcamera.count");
	}

	public String getRearcamera_opend_counts() {
		return "" + MessageHelper.getProperty("persist.backcamera.count");
	}

	public String getCpu_clock_speed() {
		StringBuilder strbui = new StringBuilder();
		// Takes the Hardware line from /proc/cpuinfo, swaps a fixed vendor prefix for a short
		// label and appends the max clock, giving text such as "<name> 1.8GHZ".
		strbui.append(getCpuName().replace("Qualcomm Technologies, Inc ", "高通"));
		strbui.append(" ");
		strbui.append(getMaxCpuFreq());
		return strbui.toString();
	}

	public String getRam_total() {
		return getRamSize();
	}

	public String getRam_available(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		// Logs available memory in MB, but the returned string is in bytes.
		System.out.println("可用内存---->>>" + info.availMem / (1024 * 1024));
		return info.availMem + "";
	}

	/**
	 * 获取RAM容量
	 */
	public static String getRamSize() {
		long initial_memory = 0;
		try {
			File file = new File("/proc/meminfo");// 系统内存信息文件
			FileInputStream inputstream = new FileInputStream(file);
			// Only the first line of /proc/meminfo is parsed; it is expected to read like
			// "MemTotal: 1882436 kB", and the number between ':' and the last 'k' is taken.
			BufferedReader b_reader = new BufferedReader(new InputStreamReader(inputstream), 32);
			String line = b_reader.readLine();
			String size = line.substring(line.indexOf(":") + 1, line.lastIndexOf("k")).trim();
			initial_memory = Long.parseLong(size);
			// kB to MB by integer division drops the remainder, e.g. 1882436 / 1024 = 1838.
			initial_memory = initial_memory / 1024;
			b_reader.close();
		} catch (IOException e) {
			return "";
		}
		// MB back to bytes, so the result is rounded down to a whole MB: 1838 × 1048576 =
		// 1927282688.
		long size = initial_memory * 1024 * 1024;
		return size + "";
	}

	public String getRom_total(Context context) {

		/** 获取dev 分区大小 */
		StatFs dev = new StatFs("/dev");
		// Each StatFs below gives total size as block count × block size; every path in this list
		// must be a mounted file system for the call to succeed.
		long devBlockSize = dev.getBlockSizeLong();
		long devBlockCount = dev.getBlockCountLong();
		long devTotalSize = devBlockCount * devBlockSize;
		Log.d("", "dev block大小:" + devBlockSize + ",block数目:" + devBlockCount + ",总大小:" + devTotalSize + "B");
		
		
		/** 获取cgroup 分区大小 */
		StatFs cgroup = new StatFs("/sys/fs/cgroup");
		long cgroupBlockSize = cgroup.getBlockSizeLong();
		long cgroupBlockCount = cgroup.getBlockCountLong();
		long cgroupTotalSize = cgroupBlockCount * cgroupBlockSize;
		Log.d("", "cgroup block大小:" + cgroupBlockSize + ",block数目:" + cgroupBlockCount + ",总大小:" + cgroupTotalSize + "B");
		
		/** 获取asec 分区大小 */
		StatFs asec = new StatFs("/mnt/asec");
		long asecBlockSize = asec.getBlockSizeLong();
		long asecBlockCount = asec.getBlockCountLong();
		long asecTotalSize = asecBlockCount * asecBlockSize;
		Log.d("", "asec block大小:" + asecBlockSize + ",block数目:" + asecBlockCount + ",总大小:" + asecTotalSize + "B");
		
		/** 获取obb 分区大小 */
		StatFs obb = new StatFs("/mnt/obb");
		long obbBlockSize = obb.getBlockSizeLong();
		long obbBlockCount = obb.getBlockCountLong();
		long obbTotalSize = obbBlockCount * obbBlockSize;
		Log.d("", "obb block大小:" + obbBlockSize + ",block数目:" + obbBlockCount + ",总大小:" + obbTotalSize + "B");
		
		/** 获取system 分区大小 */
		StatFs system = new StatFs("/system");
		long systemBlockSize = system.getBlockSizeLong();
		long systemBlockCount = system.getBlockCountLong();
		long systemTotalSize = systemBlockCount * systemBlockSize;
		Log.d("", "system block大小:" + systemBlockSize + ",block数目:" + systemBlockCount + ",总大小:" + systemTotalSize + "B");
		
		/** 获取data 分区大小 */
		StatFs data = new StatFs("/data");
		long dataBlockSize = data.getBlockSizeLong();
		long dataBlockCount = data.getBlockCountLong();
		long dataTotalSize = dataBlockCount * dataBlockSize;
		Log.d("", "data block大小:" + dataBlockSize + ",block数目:" + dataBlockCount + ",总大小:" + dataTotalSize + "B");
		
		/** 获取cache 分区大小 */
		StatFs cache = new StatFs("/cache");
		long cacheBlockSize = cache.getBlockSizeLong();
		long cacheBlockCount = cache.getBlockCountLong();
		long cacheTotalSize = cacheBlockCount * cacheBlockSize;
		Log.d("", "cache block大小:" + cacheBlockSize + ",block数目:" + cacheBlockCount + ",总大小:" + cacheTotalSize + "B");
		
		/** 获取persist 分区大小 */
		StatFs persist = new StatFs("/persist");
		long persistBlockSize = persist.getBlockSizeLong();
		long persistBlockCount = persist.getBlockCountLong();
		long persistTotalSize = persistBlockCount * persistBlockSize;
		Log.d("", "persist block大小:" + persistBlockSize + ",block数目:" + persistBlockCount + ",总大小:" + persistTotalSize + "B");
		
		/** 获取firmware 分区大小 */
		StatFs firmware = new StatFs("/firmware");
		long firmwareBlockSize = firmware.getBlockSizeLong();
		long firmwareBlockCount = firmware.getBlockCountLong();
		long firmwareTotalSize = firmwareBlockCount * firmwareBlockSize;
		Log.d("", "firmware block大小:" + firmwareBlockSize + ",block数目:" + firmwareBlockCount + ",总大小:" + firmwareTotalSize + "B");
		
		/** 获取oem 分区大小 */
		StatFs oem = new StatFs("/oem");
		long oemBlockSize = oem.getBlockSizeLong();
		long oemBlockCount = oem.getBlockCountLong();
		long oemTotalSize = oemBlockCount * oemBlockSize;
		Log.d("", "oem block大小:" + oemBlockSize + ",block数目:" + oemBlockCount + ",总大小:" + oemTotalSize + "B");

		/** 总容量=各个分区容量之和，单位 B*/		
		long totalSize = devTotalSize + cgroupTotalSize + asecTotalSize + obbTotalSize + systemTotalSize +
						dataTotalSize + cacheTotalSize + persistTotalSize + firmwareTotalSize + oemTotalSize;
		// ROM total is the byte sum of these ten mount points.
		Log.d("", "totalSize: " + totalSize + "B");
		return totalSize + "";

	}

	public String getRom_available(Context context) {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Free space on the data partition counts only blocks available to apps, e.g. 4096 ×
		// 250000 = 1024000000 bytes.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableBytes = blockSize * availableBlocks;
		return availableBytes + "";
	}

	public String getSd_total() {
		String dir = "";
		try {
			// 判断sd卡是否存在
			boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			if (sdCardExist) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs fs = new StatFs(sdcardDir.getPath());
				long count = fs.getBlockCount();
				long size = fs.getBlockSize();
				long total = count * size;

				dir = total + "";
			} else {
				// An unmounted external storage returns "0", and so does any exception.
				dir = 0 + "";
				return dir;
			}
		} catch (Exception e) {
			dir = 0 + "";
		}
		return dir;
	}

	public String getSd_available(Context context) {
		// Unlike getSd_total, this does not check that the storage is mounted first.
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableBytes = blockSize * availableBlocks;
		return availableBytes + "";
	}

	public String getTf_total(Context context) {
		// The TF card path from SdPath goes straight to StatFs, so it must name a mounted card.
		String tf_path = SdPath.getRealExternalSDpath();
		StatFs stat = new StatFs(tf_path);
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		long totalSize = blockCount * blockSize;
		return totalSize + "";
	}

	public String getTf_available(Context context) {
		String tf_path = SdPath.getRealExternalSDpath();
		StatFs stat = new StatFs(tf_path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableBytes = blockSize * availableBlocks;
		return availableBytes + "";
	}

	public String getModel_num() {
		try {
			// Product command selector 1; on SDKException the earlier model_num, null at first, is
			// returned.
			model_num = TerminalManager.getInstance().getProductCmd((byte) 1);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return model_num;
	}

	public String getFirmware_ver() {
		try {
			// On SDKException the previous firmware_ver is returned, which starts as "".
			firmware_ver = TerminalManager.getInstance().getDeviceInfo().getSpliceVersion();
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return firmware_ver;
	}

	public String getImei(Context context) {

		try {
			return getIMEI(context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return "";
	}

	public String getMeid(Context context) {
		try {
			// The vendor service is looked up by name and cast to SoSDKManager; a missing service
			// or a failing call gives "".
			return ((SoSDKManager) context.getSystemService("SoSDKService")).getMEID();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getCpuName() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = "";

			// Returns the text after the first ':' of the first line containing "Hardware",
			// leading space included; "" if no line matches.
			while ((text = br.readLine()) != null) {

				if (text.contains("Hardware")) {
					br.close();
					return text.split(":")[1];
				}

			}
			br.close();
		} catch (IOException e) {
			return "";
		}
		return "";
	}

	public static String getMaxCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			// The file holds the max frequency in kHz and is read through a cat process, 24 bytes
			// per read.
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "N/A";
		}

		// trim removes the newline and the zero bytes of the unused buffer part; dividing by
		// 1,000,000 turns kHz into GHz, e.g. 1804800 gives 1.8048, then "1.8GHZ".
		String maxCpuFreq = Integer.valueOf(result.trim()) / 1000000.0f + "";
		maxCpuFreq = totalMoney(Float.valueOf(maxCpuFreq));
		return maxCpuFreq + "GHZ";
	}

	/**
	 * Rounds half-up to one decimal and always prints one decimal place. new BigDecimal(double)
	 * keeps the exact binary value, so 2.25 gives "2.3", but 1.45 (stored just below 1.45) gives
	 * "1.4".
	 */
	public static String totalMoney(double money) {

		BigDecimal totalBD = new BigDecimal(money);
		BigDecimal round = totalBD.setScale(1, BigDecimal.ROUND_HALF_UP);
		double roundMoney = round.doubleValue();							
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(roundMoney);

	}

	public String getKernel_ver() {
		Process process = null;
		try {
			// /proc/version reads like "Linux version 3.18.31 (user@host) ...", and the token
			// after "version " up to the next space, "3.18.31", is returned.
			process = Runtime.getRuntime().exec("cat /proc/version");
		} catch (IOException e) {
			e.printStackTrace();
		}
		InputStream outs = process.getInputStream();
		InputStreamReader isrout = new InputStreamReader(outs);
		BufferedReader brout = new BufferedReader(isrout, 8 * 1024);

		String result = "";
		String line;
		try {
			while ((line = brout.readLine()) != null) {
				result += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String Version = "";
		if (result != "") {
			try {
				String Keyword = "version ";
				// If no space follows the version token, substring gets -1 and throws; the catch
				// then leaves "" as the result.
				int index = result.indexOf(Keyword);
				line = result.substring(index + Keyword.length());
				index = line.indexOf(" ");
				Version = line.substring(0, index);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return Version;
	}

	public String getSdk_ver() {
		// Fixed value; it does not depend on the device.
		sdk_ver = "22";
		return sdk_ver;
	}

	public String getScreen_info(Context context) {
		// Formatted as width*height in pixels, e.g. "720*1280".
		screen_info = getScreenWidth(context) + "*" + getScreenHeight(context);
		return screen_info;
	}

	public String getMac_ether() {
		return mac_ether;
	}

	public String getMac_wlan(Context context) {
		mac_wlan = getWifiMacForAndroid(context);
		return mac_wlan;
	}

	/* 取不到MAC地址时临时打开WiFi读取，读取后再关闭WiFi。 */
	public static String getWifiMacForAndroid(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // When the MAC is null, WiFi is switched on and polled up to 10 times at 500 ms, blocking
        // the calling thread for up to about 5 seconds, then switched off. If every poll fails the
        // result is null, because each poll overwrites the placeholder text.
        String macAddress = wifi.getConnectionInfo().getMacAddress();
		if(macAddress == null) {
			wifi.setWifiEnabled(true);
        	boolean isOpen = true;
			macAddress = "Turning on...";
			for(int i=0;isOpen && i< 10;i++) {
				SystemClock.sleep(500);
	        	macAddress = wifi.getConnectionInfo().getMacAddress();
		        if (macAddress != null) {
					isOpen = false;
		        }
			}
			wifi.setWifiEnabled(false);
		}
        return macAddress;
	}

	/**
	 * Shared-preferences key for the cached Bluetooth MAC; the camera keys below follow the same
	 * pattern.
	 */
	private final String KEY_MAC_BLUETOOTH = "keyMacBluetooth";

	public String getMac_bluetooth(Context context) {
		// A cached non-empty value is returned without touching the adapter; an empty result is
		// stored too, so the adapter is queried again on the next call.
		mac_bluetooth = (String) SPUtiils.getParam(context, KEY_MAC_BLUETOOTH, "");
		if (StringUtil.isEmpty(mac_bluetooth)) {
			mac_bluetooth = getBtMac();
			SPUtiils.setParam(context, KEY_MAC_BLUETOOTH, mac_bluetooth);
		}
		return mac_bluetooth;
	}

	/* 蓝牙未打开时先打开蓝牙再读取MAC地址，读取后关闭蓝牙。 */
	public static String getBtMac() {
		String mac = "";
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter==null){return "";}
		if (!adapter.isEnabled()) {
			if(adapter.enable())
			{
				int count = 0;
				// Waits while the state is anything other than STATE_ON, at most 10 polls of 500
				// ms.
				while ((adapter.getState() == BluetoothAdapter.STATE_TURNING_ON
						|| adapter.getState() != BluetoothAdapter.STATE_ON) && (count < 10)) {
					count++;
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		// The address is read after the wait, whether or not the adapter reached STATE_ON.
		mac = adapter.getAddress();
		if (adapter != null) {
			adapter.disable();
		}
		return mac;
	}

	private final String KEY_FRONT_CAMERA = "keyFrontCamera";
	
	public String getFront_camera(Context context) {
		front_camera = (String) SPUtiils.getParam(context, KEY_FRONT_CAMERA, "");
		if (StringUtil.isEmpty(front_camera)) {
			// Pixel count from CameraInfo plus the suffix 像素, cached so that the camera is only
			// queried while the stored value is empty.
			front_camera = CameraInfo.getPixels(CameraInfo.getFrontCamera());
			front_camera += "像素";
			SPUtiils.setParam(context, KEY_FRONT_CAMERA, front_camera);
		}
		return front_camera;
	}

	private final String KEY_REAR_CAMERA = "keyRearCamera";

	public String getRear_camera(Context context) {
		rear_camera = (String) SPUtiils.getParam(context, KEY_REAR_CAMERA, "");
		if (StringUtil.isEmpty(rear_camera)) {
			rear_camera = CameraInfo.getPixels(CameraInfo.getRearCamera());
			rear_camera += "像素";
			SPUtiils.setParam(context, KEY_REAR_CAMERA, rear_camera);
		}
		return rear_camera;
	}

	public String getCommunication_mode(Context context) {
		// "-1" means no connection, "0" WiFi and "2" mobile; mobile is checked last, so it wins
		// when both are connected.
		communication_mode = "-1";
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetInfo != null && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			communication_mode = "0";
		}
		NetworkInfo mobileNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetInfo != null && mobileNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			communication_mode = "2";
		}
		return communication_mode;
	}

	public String getIp_address(Context context) {
		ip_address = getIPAddress(context);
		return ip_address;
	}

	public String getLog_path() {
		// Log directory under the internal storage path, with a trailing slash.
		log_path = SdPath.getRealInternalSDpath() + "/mtms_log/systemlog/";
		return log_path;
	}

	private static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Without a WindowManager, the resource display metrics are used instead.
		if (wm == null) {
			return context.getResources().getDisplayMetrics().widthPixels;
		}
		Point point = new Point();
		// From API 17 getRealSize gives the full panel size including system bars; older releases
		// use getSize, which excludes them. getScreenHeight follows the same rule.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			wm.getDefaultDisplay().getRealSize(point);
		} else if (android.os.Build.VERSION.SDK_INT < 17) {
			wm.getDefaultDisplay().getSize(point);
		}
		return point.x;
	}

	private static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return context.getResources().getDisplayMetrics().heightPixels;
		}
		Point point = new Point();
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			wm.getDefaultDisplay().getRealSize(point);
		} else if (android.os.Build.VERSION.SDK_INT < 17) {
			wm.getDefaultDisplay().getSize(point);
		}
		return point.y;
	}

	// 通过反射调用 TelephonyManager.getImei()
	private String getIMEI(Context context) {
		try {
			// TelephonyManager is built by reflection through its Context constructor and getImei
			// is invoked on it; the first invoke only feeds the log. Any failure returns "".
			Class<?> cLass = Class.forName("android.telephony.TelephonyManager");
			Log.d("TEST", "Class = " + cLass.getName());
			Object telephonyManager = cLass.getConstructor(Context.class).newInstance(context);
			Log.d("TEST", "Object = " + telephonyManager);
			Method getImeiMethod = cLass.getDeclaredMethod("getImei");
			Log.d("TEST", "getImei = " + getImeiMethod.invoke(telephonyManager));
			return (String) getImeiMethod.invoke(telephonyManager);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	private int getBuildModel()
	{
		// Matching is exact and case-sensitive.
		String model = 	android.os.Build.MODEL;
		if (model.equals("X990")) {
			return MODEL_X990;
		} 
		else if (model.equals("X950")) {
			return MODEL_X950;
		}
		else if (model.equals("X970")) {
			return MODEL_X970;
		}
		return -1;
	}
	private String getHardwareInfo(String field) {

		String uuid = "";
		try {
			// The hardware block is fetched and parsed only while infoMap is null; after a
			// successful parse, later calls use the map.
			if (infoMap == null) {
				byte imagePatchVer[] = TerminalManager.getInstance().getHardwareInfo();
				HardWareInfoUtil mUtil = HardWareInfoUtil.getInstance();
				if (mUtil.init(imagePatchVer)) {
					infoMap = mUtil.parse();
				}
			}
			// A missing field gives null; a null map throws into the catch and gives "".
			uuid = infoMap.get(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}

	/**
	 * 获取IP地址
	 * 
	 * @return
	 */
	public static String getIPAddress(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Only a connected active network is used; any type other than mobile or WiFi returns "".
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					// For mobile data, the first non-loopback IPv4 address found across all
					// interfaces is returned; enumeration order decides which one.
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
							.hasMoreElements();) {
						NetworkInterface nif = en.nextElement();
						for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet.hasMoreElements();) {
							InetAddress ip = inet.nextElement();
							if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
								return ip.getHostAddress();
							}
						}
					}
				} catch (SocketException e) {
					e.printStackTrace();
				}
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int ipAddress = wifiInfo.getIpAddress();
				// WiFi reports its address as an int, which intIP2StringIP converts to dotted
				// text.
				return intIP2StringIP(ipAddress);
			}
		}
		return "";
	}

	public String getNormal_shountdown_counts() {
		// This counter and getBootEntry are the two terms that getBoot_counts adds together.
		return ""+UsageRecordManager.getInstance().getNormalShuntdownCounts();
	}

	public String getBootEntry() {
		return ""+UsageRecordManager.getInstance().getBootEntry();
	}

	public void updateBootEntry() {
		// Increments the boot entry counter by 1; getBootEntry and getBoot_counts read it back.
		UsageRecordManager.getInstance().updateUsage("bootEntry", 1);
	}

	public void updateNormalShountdownCounts() {
		// Increments the normal shutdown counter by 1 under its own key.
		UsageRecordManager.getInstance().updateUsage("normal_shuntdown_counts", 1);
	}
}
