/*
 * Maps negative update error codes (-1 to -8, plus -99) to Chinese descriptions, all added when
 * constructed; a code not listed gets null from get.
 */
package com.evretec.smartposapi.systemupdate;

import java.util.HashMap;

/**
 * 更新错误码与描述
 */
class UpdateErrorMap extends HashMap<String, String>
{
	final SysUpdateByProManager manager;
	UpdateErrorMap(SysUpdateByProManager sysUpdateByProManager)
	{
		super();
		manager = sysUpdateByProManager;
		put("-1", "解析配置文件失败");
		put("-2", "无法操作文件");
		put("-3", "验签服务安装失败");
		put("-4", "OEM文件拷贝失败");
		put("-5", "app验签失败");
		put("-6", "系统app验签失败");
		put("-7", "so安装失败");
		put("-8", "无验签服务");
		put("-99", "更新OEM出现异常");

	}
}
