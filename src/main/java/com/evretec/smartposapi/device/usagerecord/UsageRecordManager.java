/*
 * Reads and increments named integer counters kept in the usage database. Each row key is either
 * an app package name or one of the reserved keys declared here for boot, shutdown, card reads and
 * total print length. Every read builds a fresh UsageDao from the context held by Transfer, looks
 * up one key and closes the DAO. A read returns 0 when there is no context, no row or an error.
 * Writes go through updateUsage, which hands the increment to a UsageUpdater thread that does its
 * own read-then-write.
 */
package com.evretec.smartposapi.device.usagerecord;

import com.evretec.command.Transfer;
import com.evretec.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class UsageRecordManager {

	/**
	 * Created lazily on the first getInstance call, without locking.
	 */
	private static UsageRecordManager instance;
	//开关机次数  String packageName 对应的key为此
	public static final String BOOT_ENTRY = "bootEntry";

	//正常关机次数
	public static final String NORMAL_SHUNTDOWN_COUNTS = "normal_shuntdown_counts";
	
	//磁卡寻卡总次数   String packageName 对应的key为此
	public static final String MAG_CARD_FIND_COUNTS = "MagCardFindCounts";
	
	//磁卡寻卡成功总次数     String packageName 对应的key为此
	public static final String MAG_CARD_SUCC_FIND_COUNTS = "MagCardSuccFindCounts";
	
	//IC卡寻卡总次数     String packageName 对应的key为此
	public static final String IC_CARD_POT_COUNTS = "IcCardOptCounts";
	
	//IC卡寻卡成功总次数   String packageName 对应的key为此
	public static final String IC_CARD_FIND_COUNTS = "IcCardSuccCounts";
	
	//RF卡寻卡总次数    String packageName 对应的key为此
	public static final String RFCARD_FIND_COUNTS = "RfCardFindCounts";
	
	//RF卡寻卡成功总次数   String packageName 对应的key为此
	public static final String RFCARD_SUCC_FIND_COUNTS = "RfCardSuccFindCounts";
	
	//RF卡寻卡失败总次数  String packageName 对应的key为此
	public static final String RFCARD_FAIL_FIND_COUNTS = "RfCardFailCounts";
	
	//打印长度   String packageName 对应的key为此
	public static final String ALL_PRINT_LEN = "allPrintLen";

	private UsageRecordManager() {
	}
	
	public static UsageRecordManager getInstance() {
		
		if (instance == null) {
			instance = new UsageRecordManager();
		}
		return instance;
	}
	
	
	/**
	 * Returns true for the reserved counter keys, so getAllAppPrinterLength can drop them and keep
	 * only per-app rows. A null key makes the String switch throw NullPointerException.
	 */
	private boolean isCustomUsage(Usage usage){
		boolean descr = false;
		String packageName = usage.getPackageName();
		switch (packageName){
			case ALL_PRINT_LEN:
			case IC_CARD_POT_COUNTS:
			case IC_CARD_FIND_COUNTS:
			case RFCARD_FIND_COUNTS:
			case RFCARD_SUCC_FIND_COUNTS:
			case RFCARD_FAIL_FIND_COUNTS:
			case MAG_CARD_FIND_COUNTS:
			case MAG_CARD_SUCC_FIND_COUNTS:
			case BOOT_ENTRY:
			case NORMAL_SHUNTDOWN_COUNTS:
				descr = true;
				break;
			default:
				break;
		}
		return descr;
	}
	
	/**
	 * Package-visible so UsageUpdater can open its own DAO. Returns null when Transfer has no
	 * context yet, and each caller must close the DAO it gets.
	 */
	final UsageDao newUsageDao(){
		if (Transfer.getInstance().getmContext() != null) {
			return new UsageDao(Transfer.getInstance().getmContext());
		}
		return null;
	}

	/**
	 * 获取终端所有应用的使用记录
	 */
	public List<Usage> getAllAppPrinterLength() {
		
		// Collects the rows whose key is not reserved. On any error, the rows gathered so far are
		// returned; when no DAO can be made, the list is empty.
		UsageDao usageDao = newUsageDao();
		List<Usage> usagelist = new ArrayList<>();
		if (usageDao != null) {
			try {
				List<Usage> select = usageDao.select();
				for (Usage usage : select) {
					if (!isCustomUsage(usage)) {
						usagelist.add(usage);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (usageDao != null) {
					usageDao.close();
				}
			}
		}
		
		
		return usagelist;
	}

	/**
	 * 获取终端指定应用的使用记录
	 */
	public int getAppPrinterLength(String packageName) {
		
		UsageDao usageDao = newUsageDao();
		// Stays 0 when the context is missing, the key has no row or the lookup throws, so callers
		// cannot tell a zero count from a missing one.
		int length = 0;
		Usage usage = null;
		if (usageDao != null) {
			try {
				usage = usageDao.select(packageName);
				if (usage != null) {
					Log.d("UsageRecordManager", "usage =" + usage.toString());
					length = usage.getNumber();
				} else {
					Log.d("UsageRecordManager", "usage =" + usage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (usageDao != null) {
					usageDao.close();
				}
			}
		} else {
			Log.d("UsageRecordManager", "dao =" + usageDao);
		}
		
		
		
		return length;
	}

	/**
	 * 开关机的次数
	 */
	public int getBootEntry() {
		
		return getAppPrinterLength(BOOT_ENTRY);
	}

	/**
	 * 磁条卡查询的总次数
	 */
	public int getMagCardOptCounts() {
		
		return getAppPrinterLength(MAG_CARD_FIND_COUNTS);
	}

	/**
	 * 磁条卡成功读到的次数
	 */
	public int getMagCardSuccFindCounts() {
		
		return getAppPrinterLength(MAG_CARD_SUCC_FIND_COUNTS);
	}

	/**
	 * 磁条卡读取失败的次数
	 */
	public int getMagCardFailFindCounts() {
		
		// Returns the clamped difference: for example, 6 attempts and 9 successes give 0. Each
		// term reopens the database.
		return getMagCardOptCounts() - getMagCardSuccFindCounts() < 0 ?0 :
				getAppPrinterLength(MAG_CARD_FIND_COUNTS) - getMagCardSuccFindCounts();
	}

	/**
	 * IC卡成功读到的次数
	 */
	public int getIcCardFindCounts() {
		
		return getAppPrinterLength(IC_CARD_FIND_COUNTS);
	}

	/**
	 * IC卡查询的总次数
	 */
	public int getIcCardOptCounts() {
		
		return getAppPrinterLength(IC_CARD_POT_COUNTS);
	}

	/**
	 * IC卡读取失败的次数
	 */
	public int getIcCardFailCounts() {
		
		return getIcCardOptCounts() - getIcCardFindCounts() < 0 ? 0 :
				getIcCardOptCounts() - getIcCardFindCounts();
	}

	/**
	 * 寻RF卡总次数
	 */
	public int getRfCardFindCounts() {
		return getAppPrinterLength(RFCARD_FIND_COUNTS);
	}

	/**
	 * 寻RF成功读取的次数
	 */
	public int getRfCardSuccFindCounts() {
		return getAppPrinterLength(RFCARD_SUCC_FIND_COUNTS);
	}

	/**
	 * 寻RF卡失败的次数
	 */
	public int getRfCardFailCounts() {
		// Unlike the magnetic and IC failure counts, this one is read from its own stored key
		// rather than derived.
		return getAppPrinterLength(RFCARD_FAIL_FIND_COUNTS);
	}

	/**
	 * 打印机打印的长度总和
	 */
	public int getPrinterLength() {
		return getAppPrinterLength(ALL_PRINT_LEN);
	}

    public int getNormalShuntdownCounts() {
        return getAppPrinterLength(NORMAL_SHUNTDOWN_COUNTS);

    }

	/**
	 * 在后台线程中将指定key的计数累加length
	 */
	public synchronized void updateUsage(String packageName,int length){
		// The lock covers only creating and starting the thread, not the database write. A read
		// made right after this returns may not see the increment yet.
		UsageUpdater usageUpdater = new UsageUpdater(this, packageName, length);
		usageUpdater.start();
	}
	
}
