/*
 * Static entry points for reading device usage counters, each forwarding to the UsageRecordManager
 * singleton, which opens and closes the database for every read. Failure counts for magnetic
 * stripe and IC cards are derived here as total attempts minus successes, clamped at zero. The RF
 * failure count is read as its own stored counter.
 */
package com.evretec.smartposapi.device.usagerecord;

import java.util.List;

	/**
	 * 终端使用记录查询
	 */
	public class UsageRecord {

		/**
		 * 获取终端所有应用的使用记录
		 */
		public static List<Usage> getAllAppPrinterLength() {
			return UsageRecordManager.getInstance().getAllAppPrinterLength();
		}

		/**
		 * 获取终端指定应用的使用记录
		 */
		public static int getAppPrinterLength(String packageName) {
			return UsageRecordManager.getInstance().getAppPrinterLength(packageName);
		}

		/**
		 * 打印机打印的长度总和
		 */
		public static int getPrinterLength() {
			return UsageRecordManager.getInstance().getPrinterLength();
		}

		/**
		 * 磁条卡成功读取的次数
		 */
		public static int getMagCardSuccFindCounts() {
			return UsageRecordManager.getInstance().getMagCardSuccFindCounts();
		}

		/**
		 * 磁条卡读取失败的次数
		 */
		public static int getMagCardFailFindCounts() {
			// Reads both counters twice, which means four database opens. For example, 10 attempts
			// and 7 successes give 3, while 5 attempts and 8 successes give 0 rather than -3.
			return UsageRecordManager.getInstance().getMagCardOptCounts() - UsageRecordManager.getInstance().getMagCardSuccFindCounts() < 0 ? 0 :
					UsageRecordManager.getInstance().getMagCardOptCounts() - UsageRecordManager.getInstance().getMagCardSuccFindCounts();
		}

		/**
		 * 磁条卡查询的总次数
		 */
		public static int getMagCardOptCounts() {
			return UsageRecordManager.getInstance().getMagCardOptCounts();
		}

		/**
		 * IC卡查询的总次数
		 */
		public static int getIcCardOptCounts() {
			return UsageRecordManager.getInstance().getIcCardOptCounts();
		}

		/**
		 * IC卡成功读到的次数
		 */
		public static int getIcCardFindCounts() {
			return UsageRecordManager.getInstance().getIcCardFindCounts();
		}

		/**
		 * IC卡读取失败的次数
		 */
		public static int getIcCardFailCounts() {
			// Uses the same clamp as the magnetic case, so 4 attempts and 4 successes give 0.
			return UsageRecordManager.getInstance().getIcCardOptCounts() - UsageRecordManager.getInstance().getIcCardFindCounts() < 0 ? 0 :
					UsageRecordManager.getInstance().getIcCardOptCounts() - UsageRecordManager.getInstance().getIcCardFindCounts();
		}

		/**
		 * 寻RF卡总次数
		 */
		public static int getRfCardFindCounts() {
			return UsageRecordManager.getInstance().getRfCardFindCounts();
		}

		/**
		 * 寻RF成功读取的次数
		 */
		public static int getRfCardSuccFindCounts() {
			return UsageRecordManager.getInstance().getRfCardSuccFindCounts();
		}

		/**
		 * 寻RF卡失败的次数
		 */
		public static int getRfCardFailCounts() {
			return UsageRecordManager.getInstance().getRfCardFailCounts();
		}
	}
