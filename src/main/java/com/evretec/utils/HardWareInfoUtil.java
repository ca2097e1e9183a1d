/*
 * Parses the terminal's hardware description, an XML byte array from TerminalManager, into a map
 * from tag name to text, and uses its PIN tag to decide whether the device is a touch-screen
 * model. State lives on a lazily created shared instance: init stores the bytes, and parse and
 * isTouchScreenModel read them, so init must succeed first. isSupportOfflinePin chains these steps
 * and reduces the outcome to 0 or 1.
 */
package com.evretec.utils;

import android.util.Xml;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HardWareInfoUtil {

	public static final String PIN_TAG = "PIN";
	private static final String TAG = "HardWareInfo";

	/**
	 * Set once an androidinfo tag is seen and never cleared, so it carries into later parse calls
	 * on the same instance and changes which wrapper tags are left out.
	 */
	private boolean infoType = false;
	private XmlPullParser parser;
	private static HardWareInfoUtil instance;
	private byte[] hardWareInfo = null;

	/**
	 * Created on the first call, without synchronization; later calls return the same object.
	 */
	public static HardWareInfoUtil getInstance() {
		if (instance == null) {
			instance = new HardWareInfoUtil();
		}
		return instance;
	}

	/**
	 * Keeps a reference to the caller's array, not a copy. Null or empty input returns false and
	 * leaves any earlier bytes in place.
	 */
	public boolean init(byte[] hardWareInfo) {
		if( null == hardWareInfo || hardWareInfo.length == 0){
			android.util.Log.i(TAG,"init failed hardWareInfo is null");
			return false;
		}
		android.util.Log.v(TAG,"hardWareInfo:"+ StringUtil.byte2HexStr(hardWareInfo));
		this.hardWareInfo = hardWareInfo;
		return true;
	}


	/**
	 * 判断是否支持脱机PIN
	 * @return 触屏机型返回0，否则返回1
	 */
	public int isSupportOfflinePin(){
		try {
			//		Android2.11.xml
			//
			//		<?xml version="1.0" encoding="UTF-8"?>
			//		<androidinfo>
			//		<HOR>V2.0</HOR>
			//		<SW>2.11</SW>
			//		<WH>480*800</WH>
			//		<PIN>AND/K21</PIN>          <!--AND/K21-D 电容-->
			//		<SAM>1</SAM>                 <!--sam卡个数-->
			//		<CHIP>8916</CHIP>     <!--cpu-->
			//		<RAM>512M</RAM>
			//		<ROM>4G</ROM>
			//		<SFV>V2.00-2014-11-17</SFV>    <!--模块版本-->
			//		</androidinfo>
			byte[] hardwareInfo = TerminalManager.getInstance().getHardwareInfo();
			// Returns 1 when the SDK gives null, init rejects the bytes, the PIN check fails, or
			// getHardwareInfo throws SDKException. init runs on this object while the check goes
			// through getInstance().
			return hardwareInfo != null && init(hardwareInfo) ? (HardWareInfoUtil.getInstance().isTouchScreenModel() ? 0 : 1) : 1;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return 1;
	}


	/**
	 * Parses again on each call. The PIN value must equal AND/K21 ignoring case, so AND/K21-D
	 * gives false.
	 */
	public boolean isTouchScreenModel() {
		if (null == hardWareInfo || hardWareInfo.length == 0) {
			return false;
		}
		Map<String, String> parseMap = parse();
		String pinTag = parseMap.get(PIN_TAG);
		android.util.Log.d("HardWareInfo", "PIN_TAG:"+pinTag);
		if (!StringUtil.isEmpty(pinTag) && "AND/K21".equalsIgnoreCase(pinTag)) {
			return true;
		}

		return false;
	}

	/**
	 * 解析
	 */
	public Map<String, String> parse() {
		// Uses a fresh parser per call; a malformed document is logged, and the entries read
		// before the error are returned.
		Map<String, String> maps = new HashMap<>();
		parser = Xml.newPullParser();
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(hardWareInfo);
			parser.setInput(in, "UTF-8");
			// 获取事件类型
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) { // 解析XML文档：标签、属性
				String key;
				switch (eventType) {
					case XmlPullParser.START_TAG:
						key = new String(parser.getName().getBytes(), "UTF-8");
						// Steps one event past the start tag so getText returns the element's
						// text, e.g. <SAM>1</SAM> stores SAM -> 1. For a container tag, whatever
						// follows is stored instead, possibly null. A repeated tag name keeps the
						// last value.
						parser.next();
						if (key.equals("androidinfo")) {
							this.infoType = true;
						}
						if (!key.equals("k21info") || !key.equals("androidinfo")) {
							if (this.infoType) {
								// With infoType set, the androidinfo and hardwareinfo wrappers are
								// left out of the map; otherwise k21info and hardwareinfo are.
								if (!key.equals("androidinfo") && !key.equals("hardwareinfo")) {
									maps.put(key, parser.getText());
								}
							} else if (!key.equals("k21info") && !key.equals("hardwareinfo")) {
								maps.put(key, parser.getText());
							}
						}
						// This second next() skips the event after the text, usually the element's
						// end tag.
						eventType = parser.next();
						break;
					case XmlPullParser.TEXT:
						eventType = parser.next();
						break;
					case XmlPullParser.END_TAG:
						eventType = parser.next();
						break;
					default:
						eventType = parser.next();
						break;
				}
			}
		} catch (XmlPullParserException e) {
			android.util.Log.e("devtag", "解析异常" + e.toString());
		} catch (Exception e) {
			android.util.Log.e("devtag", "异常" + e.toString());
		}
		return maps;
	}
}
