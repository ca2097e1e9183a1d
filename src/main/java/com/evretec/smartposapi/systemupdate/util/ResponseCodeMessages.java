/*
 * Maps two-character result codes, digits or letter pairs, to Chinese operation-result messages.
 * The table is filled once in the constructor and read through the inherited HashMap methods.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.HashMap;

/**
 * @name: ResponseCodeMessages
 * @description: 响应码对应的操作结果信息
 */
final class ResponseCodeMessages extends HashMap<String, String>
{

    /**
     * Each new instance builds its own copy of the table, and get returns null for any code not
     * put here, such as "03".
     */
    ResponseCodeMessages()
    {
        put("00",   "成功");
        put("01",   "终端上送数据非法");
        put("02",   "平台未找到对应终端");
        put("07",   "终端处于未正常状态");
        put("08",   "证书错误");
        put("09",   "脱机包验证失败");
        put("10",   "没有下载任务");
        put("11",   "系统异常");
        put("12",   "平台处于并发控制，稍后再试");
        put("13",   "绑定号码不正确");
        put("14",   "");
        put("15",   "");	
        put("D1",   "文件不存在");
        put("D2",   "终端请求报文有误");
        put("D3",   "请求连接数超限");
        put("D4",   "系统繁忙");
        put("DS",   "系统错误");
        put("ES",   "签名验证失败，证书不合法");
        put("EC",   "证书更新失败");
        put("NC",   "网络连接失败，请检查网络连接");
        put("F1",   "数据解析失败");
        put("F2",   "其他异常");
        put("F3",  	"MD5检验错");
        put("F4",   "没有可以更新的应用");
        put("F5",   "驱动升级异常");
    }
}
