/*
 * Holds log collector configurations, at most one per collector type, sorted by ascending type
 * after each add. Methods that change the list or read it by index are synchronized on the
 * instance. getConfigs hands out clones, while configIterator walks the live list.
 */
package com.evretec.smartposapi.logger;

import com.evretec.aidl.logger.LogConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 保存日志配置。
 */
public class LogConfigList {
	private static Comparator comparator = new LogConfigComparator();
	private List<LogConfig> configs = new ArrayList<LogConfig>();

	/**
	 * 添加一个配置项，type相同的配置，不能添加
	 *
	 * @return 是否添加成功
	 */
	public synchronized boolean addConfig(LogConfig config) {
		// A config whose type is already present is rejected, and the list stays unchanged.
		for (LogConfig lc : configs) {
			if (lc.getCollectorType() == config.getCollectorType()) {
				return false;
			}
		}
		configs.add(config);
		// 排序
		Collections.sort(configs, comparator);
		return true;

	}

	@Override
	public String toString() {
		return configs.toString();
	}

	/**
	 * 删除一个配置项
	 *
	 * @return 是否删除成功
	 */
	public synchronized boolean removeConfig(int type) {
		for (LogConfig config : configs) {
			if (config.getCollectorType() == type) {
				// Returning right after remove stops the for-each from going on over a list that
				// has just changed.
				return configs.remove(config);
			}
		}
		return false;
	}

	/**
	 * 添加多个配置项
	 */
	public synchronized void addConfigs(List<LogConfig> list) {
		// Duplicate types in the input are skipped, so the first config of each type wins.
		for (LogConfig config : list) {
			addConfig(config);
		}
	}

	/**
	 * 拷贝一份参数列表
	 */
	public List<LogConfig> getConfigs() {
		return cloneConfigs(configs);
	}

	/**
	 * 返回参数项的个数
	 */
	public synchronized  int getConfigCount() {
		return configs.size();
	}

	/**
	 * 获取指定的log 配置
	 */
	public synchronized  LogConfig getConfig(int index) {
		return configs.get(index);
	}

	/**
	 * 清除掉所有config项目
	 */
	public synchronized void clearConfigs() {

		configs.clear();

	}

	/**
	 * 返回一个迭代器
	 */
	public Iterator<LogConfig> configIterator() {
		// Changing the list while this iterator is in use makes ArrayList's iterator throw
		// ConcurrentModificationException.
		return configs.iterator();
	}

	private List<LogConfig> cloneConfigs(List<LogConfig> src) {
		ArrayList<LogConfig> newlist = new ArrayList<LogConfig>(src.size());
		int size = src.size();
		for (int i = 0; i < size; i++) {
			try {
				newlist.add((LogConfig) src.get(i).clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				// Copying stops at the first clone failure, so the result can hold only the items
				// before it.
				break;
			}
		}
		return newlist;
	}
}
