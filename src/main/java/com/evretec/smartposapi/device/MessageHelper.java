package com.evretec.smartposapi.device;

import com.evretec.utils.SysProp;

/**
 * 读取系统属性中记录的使用次数
 */
class MessageHelper {

    /**
     * @param key 系统属性名，如 persist.bluetoothenable.count
     * @return 属性值，没有记录时为 "0"
     */
    static String getProperty(String key) {
        return SysProp.get(key, "0");
    }
}
