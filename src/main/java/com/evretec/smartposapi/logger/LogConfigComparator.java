/*
 * Orders LogConfig objects by ascending collector type using subtraction: types 1 and 3 give -2,
 * so type 1 sorts first.
 */
package com.evretec.smartposapi.logger;

import com.evretec.aidl.logger.LogConfig;

import java.util.Comparator;

/**
 * log 配置比较器，用于对log 配置进行排序
 */
final class LogConfigComparator implements Comparator {
    /**
     * 按照type的大小进行比较
     */
    public int compareByType(LogConfig config1, LogConfig config2) {
        return (config1.getCollectorType() - config2.getCollectorType());
    }


    @Override
    public int compare(Object o, Object t1) {
        return compareByType((LogConfig)o, (LogConfig)t1);
    }


}
