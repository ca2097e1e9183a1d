/*
 * Wraps an EMV level-2 kernel, held in the static mEmvL2, behind a lazily created singleton. It
 * loads terminal parameters, AIDs and CA public keys, runs card transactions and returns kernel or
 * card data as TLV. A transaction starts through beginExecuteProcess: if nothing is running it
 * starts the kernel process, and if a process is running it stores the request and calls resetPboc
 * to answer every pending handler. The kernel requests wait in package-visible handler fields.
 * Each public answer method (cardNoCheck, chooseAid, inputPin, riskManage, identityCheck,
 * confirmEC, confirmTransType) passes the app's reply to one handler and clears it. init must run
 * first, and setParam and the AID/CAPK operations re-run it after a successful change.
 */
package com.evretec.smartposapi.emv.emvflow;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.emv.emvl2.PBOCData;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.FileUtils;
import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvApi;
import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.middleware.emvl2lib.EmvTermConfig;
import evretec.middleware.emvl2lib.emvl2convert.AidParamConvert;
import evretec.middleware.emvl2lib.emvl2convert.AidParamPacket;
import evretec.middleware.emvl2lib.emvl2convert.CapkConvert;
import evretec.middleware.emvl2lib.emvl2convert.CapkPacket;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class EMVL2 {
	/**
	 * Static, so every caller shares one kernel; it stays null until init runs, and most methods
	 * below return null, false or -1 while it is null.
	 */
	static EmvL2 mEmvL2;
	private static EMVL2 self;
	final static String TAG = "EMVL2";
	/**
	 * Stored by init so setParam, operateAID and operateRID can re-run init later; those methods
	 * return false if init has never been called.
	 */
	private String packageName = null;
	private Context context = null;
	/**
	 * Copied from PBOCData.isSupportEC at each startNewProcess.
	 */
	boolean mIsSupportEC;
	/**
	 * Set true by resetPboc when a running process is being torn down, and set back to false only
	 * when beginExecuteProcess starts a process directly.
	 */
	boolean resetPboc = false;

	public static final int CALLBACKRESULT_CODE_FIRST_RESULT = 0x00;
	public static final int CALLBACKRESULT_CODE_CHOOSE_AID = 0x01;
	public static final int CALLBACKRESULT_CODE_CARDNO_CHECK = 0x02;
	public static final int CALLBACKRESULT_CODE_INPUT_PIN = 0x03;
	public static final int CALLBACKRESULT_CODE_ID_CHECK = 0x04;
	public static final int CALLBACKRESULT_CODE_RISK_MANAGE = 0x05;
	public static final int CALLBACKRESULT_CODE_GET_CARDLOG = 0x06;
	public static final int CALLBACKRESULT_CODE_USE_EC = 0x07;
	public static final int CALLBACKRESULT_CODE_CONFIRM_TRANS_TYPE = 0x08;
	public static final String KEY_FIRST_RESULT = "key_first_result";
	public static final String KEY_AID = "key_aid";
	public static final String KEY_IS_FIRST = "key_is_first";
	public static final String KEY_CHOOSE_APP = "key_choose_app";
	public static final String KEY_CHOOSE_APP_ENABLE = "key_choose_app_enable";
	public static final String KEY_CHOOSE_APP_AID = "key_choose_app_aid";
	public static final String KEY_CHOOSE_APP_LABEL = "key_choose_app_label";
	public static final String KEY_CHOOSE_APP_PREFER_NAME = "key_choose_app_prefer_name";
	public static final String KEY_CARDNO_CHECK = "key_cardno_check";
	public static final String KEY_PIN_TYPE = "key_pin_type";
	public static final String KEY_PIN_TIMEOUT = "key_pin_timeout";
	public static final String KEY_LEFT_TIME = "key_left_times";
	public static final String KEY_ID_CHECK = "key_id_check";
	public static final String KEY_RISK_MANAGE = "key_risk_manage";
	public static final String KEY_FIRST_RESULT_NUMBER = "key_first_result_number";
	public static final String KEY_GET_CARDLOG = "key_get_cardlog";
	public static final String KEY_RESP_TPYE = "key_resp_type";
	public static final String KEY_DEFAULT_TRANS_TYPE = "key_default_transtype";

	public final static String PINTYPE_CODE_OFFLINE = "01";
	public final static String PINTYPE_CODE_LASTOFFLINE = "02";
	public final static String PINTYPE_CODE_ONLINE = "03";
	public final static String PINTYPE_CODE_EC_ONLINE = "04";
	/**
	 * Most RESULT_CODE_ values are the two-character statuses that escape returns for numeric
	 * kernel results.
	 */
	public final static String RESULT_CODE_SUCCESS = "00";// 交易成功
	public final static String RESULT_CODE_REFUSE = "02";// 交易被拒绝
	public final static String RESULT_CODE_IC_ONLINE = "03";
	public final static String RESULT_CODE_RF_QPBOC_ONLINE = "0F";
	public final static String RESULT_CODE_RF_PBOC_ONLINE = "0A";
	public final static String RESULT_CODE_AAC = "04";// 交易失败
	public final static String RESULT_CODE_SCRIPT_FAIL = "F1";// 脚本失败
	public final static String RESULT_CODE_SUCCESS_CARDLOG = "09";// 查询圈存记录完成
	public final static String RESULT_CODE_CARD_REMOVED = "FD";
	public final static String RESULT_CODE_FAILD = "FF";// 交易失败
	public final static String RESULT_CODE_OTHER_INTERFACE = "FE";// 走其他接口
	public final static String RESULT_CODE_AUTH_FAIL = "F6";// 脱机认证失败
	public final static String RESULT_CODE_ARPC_FAIL = "F2";// Arpc MAC校验失败
	public final static String RESULT_INVALID_SEQ = "E1";// 序号无效
	public final static String RESULT_CODE_GPO_FAIL = "F0";// GPO失败
	public final static String RESULT_CODE_CANCEL = "FC";// 退卡
	public final static String RESULT_CODE_CANDIDATELIST_EMPTY = "F8";// 候选列表为空
	public final static String RESULT_CODE_COMMAND_FAIL = "FB";// 发命令失败(通讯问题，芯片命令操作问题）

	public final static String RESULT_CODE_PARA_ERR = "F9";// 输入参数错误

	public final static String RESULT_CODE_SUCCESS_EC_OFFLINE_ACCEPT = "0D";// 电子现金脱机交易接受
	public final static String RESULT_CODE_SUCCESS_EC_OFFLINE_REFUSE = "0E";// 电子现金脱机交易拒绝

	public final static String RESULT_CODE_SUCCESS_IC_BALANCE = "0C";// 接触式查余额成功
	public final static String RESULT_CODE_SUCCESS_RF_BALANCE = "11";// 非接触式查余额成功
	public final static String RESULT_CODE_CVM_FAIL = "F3";// 持卡人验证失败
	public final static String RESULT_CODE_APP_INEFFECT = "F5";// 应用未生效
	public final static String RESULT_CODE_APP_EXPIRED = "F4";// 应用已过期
	public final static String RESULT_CODE_CARD_BLOCK = "FA";// 卡片锁卡
	public final static String RESULT_CODE_APP_BLOCK = "F7";// 应用锁卡
	public final static String RESULT_CODE_ACCEPT = "01";

	/**
	 * Moves two files, ca.pk and kernel_52.app, from packageName+name (no separator) into the
	 * packageName directory, deleting the source only after the copy succeeds. For example,
	 * packageName "/data/app" checks "/data/appca.pk" and copies it to "/data/app/ca.pk". Because
	 * the source is deleted, a later init finds nothing to move unless the file appears again.
	 */
	private void copyAbc(String packageName) {

		String copyFilePath = packageName + "ca.pk";
		if (FileUtils.isFileExists(copyFilePath)) {
			String dstFilePath = packageName + "/" + "ca.pk";
			if (FileUtils.copyFile(copyFilePath, dstFilePath)) {
				FileUtils.deleteFile(copyFilePath);
			}
		}

		copyFilePath = packageName + "kernel_52.app";
		if (FileUtils.isFileExists(copyFilePath)) {
			String dstFilePath = packageName + "/" + "kernel_52.app";
			if (FileUtils.copyFile(copyFilePath, dstFilePath)) {
				FileUtils.deleteFile(copyFilePath);
			}
		}
	}

	/**
	 * 该类使用单例模式调用，因此在构造方法上使用private修饰符加以限制
	 */
	private EMVL2() {

	}

	/**
	 * 方法描述：获取该类引用的方法
	 * 
	 * @return 该类的唯一实例
	 */
	public static EMVL2 getInstance() {
		// Created on the first call; every later call returns the same object and its
		// per-transaction fields.
		if (self == null) {
			self = new EMVL2();
		}
		return self;
	}

	/**
	 * Returns one terminal-config value packed as a single TLV, chosen by hex-encoding the whole
	 * tag array (bytes 9F 33 give "9F33") and comparing it case-insensitively with twelve known
	 * tags. Passing two tags at once matches none of them and returns null. A byte-array value
	 * that is null or encodes to an empty string also gives null, as does any tag outside the set.
	 */
	private byte[] getTermConfig(byte[] tag) {
		if (mEmvL2 == null) {
			Log.e(TAG, "mEmvL2 not inited");
			return null;
		}
		EmvTermConfig config = mEmvL2.getEmvApi().getTermConfig();
		String configTag = StringUtil.byte2HexStr(tag);
		byte[] result = null;
		Map<String, String> entity = new HashMap<String, String>();
		Log.d(TAG, "getTermConfig:" + config.toString());
		Log.d(TAG, "configTag:" + configTag);
		if (config != null) {
			if ("9F33".equalsIgnoreCase(configTag)) {
				byte[] data = config.getCapability();
				if (data != null) {
					String hexStr = "";
					hexStr = StringUtil.byte2HexStr(data);
					if (!TextUtils.isEmpty(hexStr)) {
						entity.put("9F33", hexStr);
						result = TlvUtil.mapToTlv(entity);
						return result;
					}
				}
			}
			if ("9F15".equalsIgnoreCase(configTag)) {
				byte[] data = config.getMerchCateCode();
				if (data != null) {
					String hexStr = "";
					hexStr = StringUtil.byte2HexStr(data);
					if (!TextUtils.isEmpty(hexStr)) {
						entity.put("9F15", hexStr);
						result = TlvUtil.mapToTlv(entity);
						return result;
					}
				}
			}
			if ("9F16".equalsIgnoreCase(configTag)) {
				byte[] data = config.getMerchId();
				if (data != null) {
					String hexStr = "";
					hexStr = StringUtil.byte2HexStr(data);
					if (!TextUtils.isEmpty(hexStr)) {
						entity.put("9F16", hexStr);
						result = TlvUtil.mapToTlv(entity);
						return result;
					}
				}
			}
			if ("9F4E".equalsIgnoreCase(configTag)) {
				byte[] data = config.getMerchName();
				if (data != null) {
					String hexStr = "";
					hexStr = StringUtil.byte2HexStr(data);
					if (!TextUtils.isEmpty(hexStr)) {
						entity.put("9F4E", hexStr);
						result = TlvUtil.mapToTlv(entity);
						return result;
					}
				}
			}
			if ("9F1C".equalsIgnoreCase(configTag)) {
				byte[] data = config.getTermId();
				if (data != null) {
					String hexStr = "";
					hexStr = StringUtil.byte2HexStr(data);
					if (!TextUtils.isEmpty(hexStr)) {
						entity.put("9F1C", hexStr);
						result = TlvUtil.mapToTlv(entity);
						return result;
					}
				}
			}
			if ("9F35".equalsIgnoreCase(configTag)) {
				// 9F35, 9F3D and 5F36 come back from the config as ints, so they are printed as
				// two hex digits instead of hex-encoding an array.
				int data = config.getTermType();
				String hexStr = "";
				// The mask keeps the low byte only; an int 0x122 is written as "22".
				hexStr = String.format("%02X", data & 0xFF);
				if (!TextUtils.isEmpty(hexStr)) {
					entity.put("9F35", hexStr);
					result = TlvUtil.mapToTlv(entity);
					return result;
				}
			}
			if ("9F3C".equalsIgnoreCase(configTag)) {
				byte[] data = config.getReferCurrCode();
				if (data != null) {
					String hexStr = "";
					hexStr = StringUtil.byte2HexStr(data);
					if (!TextUtils.isEmpty(hexStr)) {
						entity.put("9F3C", hexStr);
						result = TlvUtil.mapToTlv(entity);
						return result;
					}
				}
			}
			if ("9F3D".equalsIgnoreCase(configTag)) {
				int data = config.getReferCurrExp();
				String hexStr = "";
				hexStr = String.format("%02X", data & 0xFF);
				if (!TextUtils.isEmpty(hexStr)) {
					entity.put("9F3D", hexStr);
					result = TlvUtil.mapToTlv(entity);
					return result;
				}
			}
			if ("5F2A".equalsIgnoreCase(configTag)) {
				byte[] data = config.getTransCurrCode();
				if (data != null) {
					String hexStr = "";
					hexStr = StringUtil.byte2HexStr(data);
					if (!TextUtils.isEmpty(hexStr)) {
						entity.put("5F2A", hexStr);
						result = TlvUtil.mapToTlv(entity);
						return result;
					}
				}
			}
			if ("5F36".equalsIgnoreCase(configTag)) {
				int data = config.getTransCurrExp();
				String hexStr = "";
				hexStr = String.format("%02X", data & 0xFF);
				if (!TextUtils.isEmpty(hexStr)) {
					entity.put("5F36", hexStr);
					result = TlvUtil.mapToTlv(entity);
					return result;
				}
			}
			if ("9F1A".equalsIgnoreCase(configTag)) {
				byte[] data = config.getCountryCode();
				if (data != null) {
					String hexStr = "";
					hexStr = StringUtil.byte2HexStr(data);
					if (!TextUtils.isEmpty(hexStr)) {
						entity.put("9F1A", hexStr);
						result = TlvUtil.mapToTlv(entity);
						return result;
					}
				}
			}

			if ("9F40".equalsIgnoreCase(configTag)) {
				byte[] data = config.getExtCapability();
				if (data != null) {
					String hexStr = "";
					hexStr = StringUtil.byte2HexStr(data);
					if (!TextUtils.isEmpty(hexStr)) {
						entity.put("9F40", hexStr);
						result = TlvUtil.mapToTlv(entity);
						return result;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Snapshot of five terminal tags from the last applied setParam. The next startNewProcess uses
	 * it once and then clears it, and cleanTempParam also clears it.
	 */
	private Map<String, String> keepMap = null;

	/**
	 * Replaces the whole snapshot on every call, so a tag missing from this TLV is missing from
	 * the snapshot even if an earlier call supplied it.
	 */
	private void keepParam(byte[] param) {
		Map<String, String> map = new HashMap<String, String>();
		map = TlvUtil.tlvToMap(param);
		keepMap = new HashMap<String, String>();
		setMapValue(map, keepMap, "9F35");
		setMapValue(map, keepMap, "9F33");
		setMapValue(map, keepMap, "9F40");
		setMapValue(map, keepMap, "5F2A");
		setMapValue(map, keepMap, "9F1A");
	}

	/**
	 * Copies only non-empty values, so the target map never holds null or "" for a key.
	 */
	private void setMapValue(Map<String, String> source, Map<String, String> target, String key) {
		String value = source.get(key);
		if (!TextUtils.isEmpty(value)) {
			target.put(key, value);
		}
	}

	/**
	 * Builds an ICCardLog from one TLV log record. Amounts come from 9F02/9F03 through
	 * CommonUtil.unformatAmount, and date, time, country, currency and counter come from 9A, 9F21,
	 * 9F1A, 5F2A and 9F36 as hex strings.
	 */
	final ICCardLog parseLog(byte[] data) {
		ICCardLog log = new ICCardLog();
		Map<String, String> log_map = new HashMap<String, String>();
		log_map = TlvUtil.tlvToMap(data);
		log.setTransAmount(CommonUtil.unformatAmount(log_map.get("9F02")));
		log.setOtherAmount(CommonUtil.unformatAmount(log_map.get("9F03")));
		log.setTransDate(log_map.get("9A"));
		log.setTransTime(log_map.get("9F21"));
		log.setTermCountryCode(log_map.get("9F1A"));
		log.setTransCurrencyCode(log_map.get("5F2A"));
		log.setTransCount(log_map.get("9F36"));
		String value = log_map.get("9C");
		byte[] transType = null;
		// Only the first byte of 9C becomes the transaction type; a missing or empty 9C leaves the
		// log's default.
		if (value != null)
			transType = StringUtil.hexStr2Bytes(value);
		if (transType != null && transType.length > 0)
			log.setTransTypeInt(transType[0]);
		String name = log_map.get("9F4E");
		// Removes every "00" pair from the merchant-name hex, then converts the rest back to bytes
		// with HexUtil.toBCD and decodes them as GBK. A missing or all-removed name becomes "".
		name = name == null ? "" : name.replace("00", "");
		if (!StringUtil.isEmpty(name)) {
			name = StringUtil.byteToGBK(HexUtil.toBCD(name));
			log.setMerchantName(name);
		} else {
			log.setMerchantName("");
		}
		return log;
	}

	/**
	 * Answers every pending kernel request so that a kernel waiting on one can finish, and nulls
	 * each handler so it is answered only once. Most get -1. The PIN handler gets -7, which escape
	 * maps to RESULT_CODE_CANCEL, with no PIN. The transaction-type handler gets back
	 * oldTransType, which is then reset to -1. termRiskManageHandler, lcdMsgHandler and
	 * certConfirmHandler are not touched here.
	 */
	private void resetPboc() {
		Log.d(TAG, "resetPboc");
		resetPboc = true;
		if (panConfirmHandler != null) {
			panConfirmHandler.onPanConfirm(-1);
			panConfirmHandler = null;
		}
		if (getPinHandler != null) {
			getPinHandler.onGetPin(-7, null);
			getPinHandler = null;
		}
		if (aidSelectHandler != null) {
			aidSelectHandler.onAidSelect(-1);
			aidSelectHandler = null;
		}
		if (accountTypeSelectHandler != null) {
			accountTypeSelectHandler.onAccountType(-1);
			accountTypeSelectHandler = null;
		}
		if (issuerReferenceHandler != null) {
			issuerReferenceHandler.onIssuerReference(-1);
			issuerReferenceHandler = null;
		}
		if (confirmEcHandler != null) {
			confirmEcHandler.onConfirmEc(-1);
			confirmEcHandler = null;
		}
		if (confirmTransTypeHandler != null) {
			confirmTransTypeHandler.onConfirmTransType(oldTransType);
			oldTransType = -1;
			confirmTransTypeHandler = null;
		}

	}

	/**
	 * Each handler holds one kernel request waiting for an answer. They are package-visible, and
	 * the callback objects built in this class receive this instance. The answer methods null the
	 * handler after use, so a second answer is ignored.
	 */
	EmvL2.PanConfirmHandler panConfirmHandler = null;
	EmvL2.GetPinHandler getPinHandler = null;
	EmvL2.AidSelectHandler aidSelectHandler = null;
	EmvL2.TermRiskManageHandler termRiskManageHandler = null;
	EmvL2.LcdMsgHandler lcdMsgHandler = null;
	EmvL2.CertConfirmHandler certConfirmHandler = null;
	EmvL2.AccountTypeSelectHandler accountTypeSelectHandler = null;
	EmvL2.IssuerReferenceHandler issuerReferenceHandler = null;
	EmvL2.ConfirmEcHandler confirmEcHandler = null;
	EmvL2.ConfirmTransTypeHandler confirmTransTypeHandler = null;
	/**
	 * Read by inputPin: only when true is the entered PIN encrypted or taken as an encrypted
	 * block. startNewProcess resets it to false.
	 */
	boolean onlinePin = false;
	/**
	 * Holds the encrypted PIN block produced in inputPin. It is cleared at each start, and
	 * inputPin's parameter of the same name shadows it.
	 */
	String encryptPin = null;
	/**
	 * Set true by startNewProcess. While true, beginExecuteProcess defers a new request, endPBOC
	 * cancels handlers instead of resetting the kernel, and setParam only stores its data.
	 */
	boolean inProcess = false;
	/**
	 * Both flags are copied from PBOCData at each start.
	 */
	boolean callBackEC = false;
	boolean callbackConfirmTransType = false;
	int oldTransType = -1;
	/**
	 * A transaction request that arrived while another was running, kept together with tempProcess
	 * for a later start.
	 */
	PBOCData tempPbocdata = null;
	EMVL2Callback tempEmvl2Callback = null;

	/**
	 * Resets the per-transaction state and copies PBOCData into an EmvStartProcessParam. It then
	 * starts the kernel with a StartProcessCallback that holds this instance, the data and the app
	 * callback. mEmvL2 must be non-null; beginExecuteProcess checks this first.
	 */
	final void startNewProcess(PBOCData pbocData, EMVL2Callback eL2Callback) {
		inProcess = true;
		onlinePin = false;
		encryptPin = null;
		callBackEC = false;
		callbackConfirmTransType = false;
		oldTransType = -1;
		Log.d(TAG, "startNewProcess resetPboc = " + resetPboc);
		Log.d(TAG, "startNewProcess");
		Log.d(TAG, "isSupportEC:" + pbocData.isSupportEC());
		Log.d(TAG, "mTransAmt:" + pbocData.getAmount());
		Log.d(TAG, "mTransType:" + (int) pbocData.getProcessType());
		Log.d(TAG, "mTag9CValue:" + (int) pbocData.getTransType());
		EmvStartProcessParam param = new EmvStartProcessParam();
		param.mCashbackAmt = pbocData.getOtherAmount();
		// Input type 2 selects channel 0; every other input type selects channel 1.
		param.mChannelType = (pbocData.getInputType() == 2) ? 0 : 1;
		param.mIsQpbocForceOnline = pbocData.isMandatoryOnline();
		param.mIsSupportEC = pbocData.isSupportEC();
		param.mProcType = pbocData.getTransFlow();
		param.mTransAmt = pbocData.getAmount();
		param.mTransDate = StringUtil.hexStr2Bytes(pbocData.getTradeDate());// 交易日期
		param.mTransTime = StringUtil.hexStr2Bytes(pbocData.getTradeTime());// 交易时间
		param.mTransType = pbocData.getProcessType();// 交易流程
		param.mTag9CValue = pbocData.getTransType();// 交易类型
		param.mSeqNo = pbocData.getSerialNumber();
		param.mSupportSM = pbocData.isSupportGM() ? (byte) 0x01 : (byte) 0x00;
		param.mIsPbocForceOnline = pbocData.isPbocForceOnline();
		param.mIfdSerialNum = pbocData.getIfdSerialNum();
		callBackEC = pbocData.isCallbackEC();
		callbackConfirmTransType = pbocData.isCallbackConfirmTransType();
		
		
		// A pending setParam snapshot overrides PBOCData's terminal values, and a tag absent from
		// the snapshot leaves that field unset. The snapshot is then dropped, so it applies to
		// exactly one transaction, and later ones use PBOCData's values.
		if (keepMap != null && !keepMap.isEmpty()) {
			Log.d(TAG, "keepMap no empty");
			String key = "5F2A";
			String value = keepMap.get(key);
			if (!TextUtils.isEmpty(value)) {
				param.mTransCurrCode = StringUtil.hexStr2Bytes(value);// 交易货币
			}
			key = "9F1A";
			value = keepMap.get(key);
			if (!TextUtils.isEmpty(value)) {
				param.mTermCountryCode = StringUtil.hexStr2Bytes(value);// 终端国家代码
			}
			key = "9F33";
			value = keepMap.get(key);
			if (!TextUtils.isEmpty(value)) {
				param.mCap = StringUtil.hexStr2Bytes(value);// 终端能力
			}
			key = "9F40";
			value = keepMap.get(key);
			if (!TextUtils.isEmpty(value)) {
				param.mAddCap = StringUtil.hexStr2Bytes(value);// 附加终端机能
			}
			key = "9F35";
			value = keepMap.get(key);
			if (!TextUtils.isEmpty(value)) {
				param.mType = StringUtil.hexStr2Bytes(value);// 终机类型
			}
			keepMap = null;
		} else {
			param.mTransCurrCode = pbocData.getmTransCurrCode();
			param.mTermCountryCode = pbocData.getmTermCountryCode();
			param.mCap = pbocData.getmCap();
			param.mAddCap = pbocData.getmAddCap();
			param.mType = pbocData.getmType();

		}
		mIsSupportEC = pbocData.isSupportEC();
		mEmvL2.startProcess(param, new StartProcessCallback(this, pbocData,
				eL2Callback));
	}

	/**
	 * Returns silently before init and throws a RuntimeException for null data.
	 */
	public void beginExecuteProcess(PBOCData pbocData,
			EMVL2Callback eL2Callback) throws SDKException {
		if (mEmvL2 == null) {
			Log.e(TAG, "beginExecuteProcess mEmvL2 not inited");
			return;
		}
		if (pbocData == null) {
			throw new RuntimeException("pbocData not null");
		}
		Log.d(TAG, "beginExecuteProcess inProcess=" + inProcess);
		// While a process runs, the new request is only stored and tempProcess is set, and all
		// pending handlers are answered; this method does not start the stored request.
		if (inProcess) {
			tempPbocdata = pbocData;
			tempEmvl2Callback = eL2Callback;
			tempProcess = true;
			resetPboc();
		} else {
			resetPboc = false;
			startNewProcess(pbocData, eL2Callback);
		}
	}

	boolean tempProcess = false;

	/**
	 * Forwards isOK unchanged. It returns true whether or not a request was pending.
	 */
	public boolean cardNoCheck(byte isOK) throws SDKException {
		if (panConfirmHandler != null) {
			panConfirmHandler.onPanConfirm(isOK);
			panConfirmHandler = null;
		}
		return true;
	}

	/**
	 * Only isOK 0x01 passes the index; any other value sends -1.
	 */
	public boolean chooseAid(byte isOK, int index) throws SDKException {
		if (aidSelectHandler != null) {
			if (isOK == 0x01) {
				aidSelectHandler.onAidSelect(index);
			} else {
				aidSelectHandler.onAidSelect(-1);
			}
			aidSelectHandler = null;
		}
		return true;
	}

	public void cleanTempParam() {
		keepMap = null;
	}

	/**
	 * The value is inverted for the kernel: true sends 0 and false sends 1.
	 */
	public boolean confirmEC(boolean isEC) {
		if (confirmEcHandler != null) {
			confirmEcHandler.onConfirmEc(!isEC ? 1 : 0);
			confirmEcHandler = null;
		}
		return true;
	}

	public boolean confirmTransType(int transType) {
		if (confirmTransTypeHandler != null) {
			confirmTransTypeHandler.onConfirmTransType(transType);
			confirmTransTypeHandler = null;
		}
		return true;
	}

	/**
	 * While a process runs this only cancels pending handlers. Otherwise it resets the kernel and
	 * closes the card reader with argument 0x04. It returns false only before init.
	 */
	public boolean endPBOC() throws SDKException {
		if (mEmvL2 == null) {
			return false;
		}
		if (inProcess) {
			resetPboc();
		} else {
			inProcess = false;
			mEmvL2.resetProcess();
			Icc.getInstance().close((byte) 0x04);
		}
		return true;
	}

	/**
	 * Returns null, not an empty array, before init or when the kernel holds no AIDs. Otherwise
	 * each entry is the hex of one AidParamPacket in kernel index order, so two AIDs give two hex
	 * strings.
	 */
	public String[] getAID() throws SDKException {
		if (mEmvL2 == null) {
			return null;
		}
		String[] ret = null;
		int aidNum = mEmvL2.getEmvApi().getAidsNum();
		if (aidNum > 0) {
			ret = new String[aidNum];
		} else {
			return ret;
		}
		for (int i = 0; i < aidNum; i++) {
			EmvAid aid = mEmvL2.getEmvApi().getAid(i);
			AidParamPacket aidPacket = new AidParamPacket(aid);
			ret[i] = StringUtil.byte2HexStr(aidPacket.packet());
		}
		return ret;
	}

	Map<String, String> balanceMap = null;

	/**
	 * Clears balanceMap and starts the query with an ECBalanceCallback bound to this instance. It
	 * returns whatever balanceMap holds when startQueryECBalanceProcess returns, which is null
	 * unless the callback has stored a map by then.
	 */
	public Map<String, String> getECBalance(byte type) throws SDKException {
		balanceMap = null;
		mEmvL2.startQueryECBalanceProcess(type, new ECBalanceCallback(this));
		return balanceMap;
	}

	public EmvApi getEmvApi() {
		if (mEmvL2 != null) {
			return mEmvL2.getEmvApi();
		}
		return null;
	}

	public ICCardLog getICCardMedelWithIndex(int index, int type) {
		if (mEmvL2 == null) {
			Log.e(TAG, "mEmvL2 not inited");
			return null;
		}
		return mEmvL2.getICCardMedelWithIndex(index, type);
	}

	/**
	 * Returns -1 before init; otherwise it is the kernel's count for the given log type.
	 */
	public int getIccLogNumber(int type) {
		if (mEmvL2 == null) {
			Log.e(TAG, "mEmvL2 not inited");
			return -1;
		}
		return mEmvL2.getIccLogNumber(type);
	}

	public boolean getProcessState() {
		return inProcess;
	}

	/**
	 * Same shape as getAID, for CA public keys: null before init or when the count is zero,
	 * otherwise one CapkPacket hex string per key.
	 */
	public String[] getRID() throws SDKException {
		if (mEmvL2 == null) {
			return null;
		}
		String[] pubKey = null;
		int pubKeyNum = mEmvL2.getEmvApi().getCapksNum();
		if (pubKeyNum > 0) {
			pubKey = new String[pubKeyNum];
		} else {
			return pubKey;
		}
		for (int i = 0; i < pubKeyNum; i++) {
			EmvCapk capk = mEmvL2.getEmvApi().getCapk(i);
			CapkPacket capkPacket = new CapkPacket(capk);
			pubKey[i] = StringUtil.byte2HexStr(capkPacket.packet());
		}
		return pubKey;
	}

	/**
	 * The input TLV must carry the requested tag list as the value of DF35. That list is read from
	 * kernel data (type 1 of getTag).
	 */
	public byte[] getTLVData(byte[] tlv) throws SDKException {
		Map<String, String> tempMap = TlvUtil.tlvToMap(tlv);
		String strValue = tempMap.get("DF35");
		byte[] keyTLV = StringUtil.hexStr2Bytes(strValue);
		return getTag(keyTLV, 1);
	}

	/**
	 * type 0 reads each tag from the card and re-packs every non-null value as its own TLV,
	 * appended in order; tags the card lacks are skipped, and the result is null if none returned
	 * data. type 1 asks the kernel for all tags at once, with 1024 as the second argument. type 2
	 * looks the whole array up as one terminal-config tag. Any other type returns null.
	 */
	public byte[] getTag(byte[] tags, int type) throws SDKException {
		if (mEmvL2 == null) {
			Log.e(TAG, "getTag mEmvL2 not inited");
			return null;
		}
		if (tags == null) {
			return null;
		}
		// The tag list comes from splitting the input into tag identifiers, so the input is a run
		// of tags with no lengths or values.
		List<Integer> tagsList = Tlv.getAllTag(tags);
		if (type == 0) {
			byte[] result = null;
			for (int i = 0; i < tagsList.size(); i++) {
				int temptag = 0;
				temptag = tagsList.get(i);
				byte[] tagValue = mEmvL2.getEmvApi().getDataFromIcc(temptag);
				if (tagValue != null) {
					Tlv soundTlv = new Tlv();
					TlvUnit soundDataUnit = new TlvUnit(temptag,
							tagValue.length, tagValue);
					soundTlv.add(soundDataUnit);
					result = ByteUtil.append(result, soundTlv.packet());
				}
			}
			return result;
		} else if (type == 1) {
			int[] tagsListNum = new int[tagsList.size()];
			for (int i = 0; i < tagsList.size(); i++) {
				int temptag = 0;
				temptag = tagsList.get(i);
				tagsListNum[i] = temptag;
			}
			return mEmvL2.getEmvApi()
					.getKernelData(tagsListNum, 1024);
		} else if (type == 2) {
			byte[] result = getTermConfig(tags);
			if (result != null) {
				return result;
			}
		}
		return null;

	}

	/**
	 * Starts a log read in mode 2 with an AidListEmvCallback. It returns false only for a null
	 * callback; results arrive through the callback.
	 */
	public boolean getTranLog(int number, byte flag, EMVL2Callback callback) {
		if (callback == null) {
			return false;
		}
		mEmvL2.startGetIccLogProcess(number, 2,
				new AidListEmvCallback(this, callback));

		return true;
	}

	/**
	 * Same as getTranLog but in mode 3 with a CardLogEmvCallback, passing type as the number
	 * argument.
	 */
	public boolean getTransferenceLog(byte type, byte flag,
			EMVL2Callback callback) throws SDKException {
		if (callback == null) {
			return false;
		}
		mEmvL2.startGetIccLogProcess(type, 3, new CardLogEmvCallback(this, callback));
		return true;
	}

	/**
	 * 0x00 is sent as 0x01 and other values pass unchanged, so 0x00 and 0x01 reach the kernel as
	 * the same answer.
	 */
	public boolean identityCheck(byte isOk) throws SDKException {
		if (certConfirmHandler != null) {
			if (isOk == 0x00) {
				certConfirmHandler.onCertConfirm(0x01);
			} else
				certConfirmHandler.onCertConfirm(isOk);

			certConfirmHandler = null;
		}
		return true;
	}

	/**
	 * Stores context and package name for later re-initialisation, moves the two kernel files into
	 * place and fetches and initialises the kernel. Callers here treat a return of 0 as success.
	 */
	public int init(Context context, String packageName) {

		this.packageName = packageName;
		this.context = context;
		copyAbc(packageName);
		mEmvL2 = EmvL2.getInstance(context, packageName);
		int ini_result = mEmvL2.init();

		return ini_result;
	}

	/**
	 * pinLength outside 0..9 returns false at once. Every other path returns true, even when no
	 * PIN request is pending.
	 */
	public boolean inputPin(byte keyIndex, byte keyType, byte pinLength,
			String cardNo, String encryptPin, byte inputStatus)
			throws SDKException {
		boolean result = true;
		byte ret = 0x00;
		boolean pinAvailable = true;
		if (!(pinLength >= 0 && pinLength <= 9)) {
			return false;
		}
		if (getPinHandler != null) {
			switch (inputStatus) {
			// Status 0x01 means a PIN was entered: an empty PIN sends -2. For an online PIN,
			// length 9 means the block is already encrypted and is kept as-is, and other lengths
			// except 8 are encrypted through Ped with the card number's bytes. An encryption
			// failure sends -7 with no PIN. Offline or length 8 sends 0 with the PIN unchanged.
			case 0x01:
				if (TextUtils.isEmpty(encryptPin)) {
					ret = -2;
				} else if (onlinePin && pinLength != 0x08) {
					if (pinLength == 0x09) {
						this.encryptPin = encryptPin;
					} else
						try {
							this.encryptPin = Ped.getInstance().encryptPIN(
									keyIndex, keyType, pinLength,
									cardNo.getBytes(), encryptPin);
						} catch (PINPADException e) {
							e.printStackTrace();
							ret = -7;
							pinAvailable = false;
						}
				}
				break;
			// Status 0x02 sends -2; any other status sends -7.
			case 0x02:
				ret = -2;
				break;
			default:
				ret = -7;
				break;
			}
			// The bytes given to the kernel come from the encryptPin parameter as GBK, while the
			// Ped result stays in the field.
			getPinHandler.onGetPin(ret, pinAvailable ? StringUtil.str2bytesGBK(encryptPin) : null);
			getPinHandler = null;
		}

		return result;
	}

	/**
	 * 0x01 clears all AIDs, 0x02 adds one parsed from AID parameter hex, and 0x03 deletes the AID
	 * given as hex bytes. An empty value throws for 0x02 but returns false for 0x03, and other
	 * codes return false.
	 */
	public boolean operateAID(byte i, String aid) throws SDKException {
		if (mEmvL2 == null) {
			return false;
		}
		if (i == 0x02 && StringUtil.isEmpty(aid)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int result = -1;
		switch (i) {
		case 0x01:
			result = mEmvL2.clearAids();
			break;
		case 0x02:
			EmvAid aidpackage = new AidParamConvert(aid).getData();
			result = mEmvL2.addAid(aidpackage);
			break;
		case 0x03:
			if (StringUtil.isEmpty(aid)) {
				return false;
			}
			result = mEmvL2.getEmvApi().deleteAid(
					StringUtil.hexStr2Bytes(aid));
			break;

		default:
			return false;
		}
		// After a successful change the kernel is initialised again from the stored context. The
		// method returns true only if both steps return 0, and false if init was never called.
		if (result == 0) {
			if (context == null) {
				return false;
			}
			if (packageName == null) {
				return false;
			}
			result = init(context, packageName);
		}
		if (result == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Mirrors operateAID for CA public keys. Deletion takes a TLV whose 9F06 holds the RID and
	 * 9F22 the key index in hex, so "0B" deletes index 11. Either tag missing returns false.
	 */
	public boolean operateRID(byte i, String rid) throws SDKException {
		if (mEmvL2 == null) {
			return false;
		}
		if (i == 0x02 && StringUtil.isEmpty(rid)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int result = -1;
		switch (i) {
		case 0x01:
			result = mEmvL2.clearCapks();
			break;
		case 0x02:
			EmvCapk capkpackage = new CapkConvert(rid).getCapk();
			result = mEmvL2.addCapk(capkpackage);
			break;
		case 0x03:
			if (StringUtil.isEmpty(rid)) {
				return false;
			}
			Map<String, String> map = TlvUtil.tlvToMap(rid);
			String ridHex = map.get("9F06");
			String index = map.get("9F22");
			if (TextUtils.isEmpty(ridHex) || TextUtils.isEmpty(index)) {
				return false;
			}
			byte[] ridValue = StringUtil.hexStr2Bytes(ridHex);
			int keyIndex = Integer.parseInt(index, 16);
			result = mEmvL2.getEmvApi().deleteCapk(ridValue, keyIndex);
			break;
		default:
			return false;
		}
		if (result == 0) {
			if (context == null) {
				return false;
			}
			if (packageName == null) {
				return false;
			}
			result = init(context, packageName);
		}
		if (result == 0) {
			return true;
		}
		return false;

	}

	/**
	 * Passes the random number and the answer to the pending risk-management request, if any.
	 */
	public boolean riskManage(byte isOk, long randNum) throws SDKException {
		if (termRiskManageHandler != null) {
			termRiskManageHandler.onTermRiskManager(randNum, isOk);
			termRiskManageHandler = null;
		}
		return true;
	}

	public void setCallback(EMVL2Callback callback) {
	}

	/**
	 * Does nothing before init.
	 */
	public void setDebugFlag(byte debug) {
		if (mEmvL2 == null) {
			Log.e(TAG, "mEmvL2 not inited");
			return;
		}
		mEmvL2.setDebugFlag(debug);

	}

	/**
	 * Parameters received during a running process; setParam stores them here without applying
	 * them.
	 */
	byte[] tempParam = null;

	/**
	 * During a process the data is only stored and true is returned. Otherwise the five-tag
	 * snapshot is taken, an EmvTermConfig is built from the TLV and set on the kernel, and init
	 * runs again. It returns true only if init returns 0, and false when init was never called
	 * even though the config was already set.
	 */
	public boolean setParam(byte[] data) throws SDKException {
		if (mEmvL2 == null) {
			Log.e(TAG, "setParam mEmvL2 not inined");
			return false;
		}
		if (data == null) {
			return false;
		}
		if (inProcess) {
			tempParam = data;
			return true;
		}

		keepParam(data);
		Map<String, String> map = new HashMap<String, String>();
		map = TlvUtil.tlvToMap(data);

		EmvTermConfig termConfig = new EmvTermConfig();
		termConfig.setCountryCode(StringUtil.hexStr2Bytes("0156"));
		termConfig.setCapability(StringUtil.hexStr2Bytes(map.get("9F33")));// 终端能力
		termConfig
				.setMerchCateCode(StringUtil.hexStr2Bytes(map.get("9F15")));// 商户类别码
		String value = map.get("9F16");
		if (!TextUtils.isEmpty(value)) {
			termConfig.setMerchId(StringUtil.hexStr2Bytes(value));// 商户标志
		}
		
		value = map.get("9F4E");
		if (!TextUtils.isEmpty(value)) {
			termConfig.setMerchName(StringUtil.hexStr2Bytes(value));// 商户名称
		}
		value = map.get("9F1C");
		if (!TextUtils.isEmpty(value)) {
			termConfig.setTermId(StringUtil.hexStr2Bytes(value));// 终端号信息
		}
		value = map.get("9F35");
		// Only the first byte of 9F35 is used as the terminal type.
		byte[] temp = StringUtil.hexStr2Bytes(value);
		if (!TextUtils.isEmpty(value)) {
			termConfig.setTermType(temp[0]);// 终机类型信息
		}
		termConfig.setReferCurrCode(StringUtil.hexStr2Bytes(map.get("9F3C")));
		value = map.get("9F3D");
		if (!TextUtils.isEmpty(value)) {
			// 9F3D and 5F36 are parsed as decimal, so "02" gives 2 and "10" gives 10, not 16. A
			// value with hex letters throws NumberFormatException.
			termConfig.setReferCurrExp(Integer.valueOf(value));// 参考货币指数
		}
		termConfig.setTransCurrCode(StringUtil.hexStr2Bytes(map.get("5F2A")));
		value = map.get("5F36");
		if (!TextUtils.isEmpty(value)) {
			termConfig.setTransCurrExp(Integer.valueOf(value));// 交易货币指数
		}
		termConfig.setCountryCode(StringUtil.hexStr2Bytes(map.get("9F1A")));
		termConfig.setExtCapability(StringUtil.hexStr2Bytes(map.get("9F40")));// 交易增强能力
		Log.d(TAG, "setTermConfig:" + termConfig.toString());
		mEmvL2.setTermConfig(termConfig);
		int result = -1;
		if (context != null && packageName != null) {
			result = init(context, packageName);
		}
		if (result == 0) {
			return true;
		}
		return false;

	}

	/**
	 * Writes the same value under every tag in the list, stopping at the first non-zero kernel
	 * result. It returns true only if every write returned 0; an empty list leaves the result at
	 * -1 and returns false.
	 */
	public boolean setTag(byte[] tags, byte[] value) throws SDKException {
		List<Integer> tagsList = Tlv.getAllTag(tags);
		if (tagsList == null) {
			return false;
		}
		int result = -1;
		for (int i = 0; i < tagsList.size(); i++) {
			int temp = tagsList.get(i);
			result = getEmvApi().setKernelData(temp, value);
			if (result != 0x00) {
				break;
			}
		}
		if (result == 0x00) {
			return true;
		}
		return false;
	}

	/**
	 * 二次授权
	 */
	public TwiceAuthorResult twiceAuthorization(String iccresult, String params)
			throws Exception {

		if (mEmvL2 == null) {
			return null;
		}

		// Feeds the host's answer into the kernel's online step and returns the result, its
		// escaped status and a fixed set of kernel data as hex TLV. Returns null before init.
		TwiceAuthorResult twiceAuthorResult = null;
		int authResult = -1;
		int twiceAuthorizationResult = -1;
		byte[] scriptResultData = null;
		byte[] response = null;
		Map<String, String> param = null;
		// The answer code picks the kernel mode: "00" gives 1, "01" gives 3, "FFFF" gives 0, and
		// anything else gives 2. "01" first gets 2 and is then overwritten.
		if ("00".equals(iccresult)) {
			twiceAuthorizationResult = 1;
		} else {
			twiceAuthorizationResult = 2;
		}
		if ("01".equals(iccresult)) {
			twiceAuthorizationResult = 3;
		}

		if ("FFFF".equals(iccresult)) {
			twiceAuthorizationResult = 0;
		}
		if (StringUtil.isEmpty(params)) {
			param = new HashMap<String, String>();
		} else {
			param = TlvUtil.tlvToMap(params);
		}
		try {
			
			// Tag 8A is set to the hex of the code's GBK bytes, so "00" becomes "3030", and it
			// replaces any 8A already in params.
			param.put("8A", StringUtil.byte2HexStr(iccresult.getBytes("GBK")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		response = TlvUtil.mapToTlv(param);
		authResult = mEmvL2.getEmvApi().onlineProcess(
				twiceAuthorizationResult, response);
		// A run of tag identifiers, read back from kernel data after the online step through
		// getTag type 1.
		String hexStr = "9F33959F379F1E9F109F269F3682DF319F1A9A5F344F9B9F79509F129F279C9F025F2A9F039F359F34849F098A9F74917172";
		byte[] data = StringUtil.hexStr2Bytes(hexStr);
		scriptResultData = getTag(data, 1);
		twiceAuthorResult = new TwiceAuthorResult();
		twiceAuthorResult.setResult(authResult);
		twiceAuthorResult.setStatus(escape(authResult));
		twiceAuthorResult.setTlv(StringUtil.byte2HexStr(scriptResultData));

		return twiceAuthorResult;
	}

	/**
	 * Maps a numeric kernel result to a two-character status, and any number not listed falls back
	 * to RESULT_CODE_FAILD, the same as -1. For example, -1321 gives "FD", -7 gives "FC" and 15
	 * gives "0F".
	 */
	final String escape(int i) {
		String status = RESULT_CODE_FAILD;
		switch (i) {
		case 0:
			status = RESULT_CODE_SUCCESS;
			break;
		case 15:
			status = RESULT_CODE_RF_QPBOC_ONLINE;
			break;
		case 13:
			status = RESULT_CODE_SUCCESS_EC_OFFLINE_ACCEPT;
			break;
		case 14:
			status = RESULT_CODE_SUCCESS_EC_OFFLINE_REFUSE;
			break;
		case 3:
			status = RESULT_CODE_IC_ONLINE;
			break;
		case 17:
			status = RESULT_CODE_SUCCESS_RF_BALANCE;
			break;
		case 2:
			status = RESULT_CODE_REFUSE;
			break;
		case 12:
			status = RESULT_CODE_SUCCESS_IC_BALANCE;
			break;
		case -3:
			status = RESULT_CODE_PARA_ERR;
			break;
		case -1:
			status = RESULT_CODE_FAILD;
			break;
		case -13:
		case -7:
		case -1703:
		case -1326:
		case -3310:
			status = RESULT_CODE_CANCEL;
			break;
		case -14:
		case -2105:
			status = RESULT_CODE_OTHER_INTERFACE;
			break;
		case -1504:
			status = RESULT_CODE_COMMAND_FAIL;
			break;
		case -1444:
			status = RESULT_CODE_GPO_FAIL;
			break;
		case -1332:
			status = RESULT_CODE_CARD_BLOCK;
			break;
		case -1333:
			status = RESULT_CODE_APP_BLOCK;
			break;
		case -1328:
		case -1322:
			status = RESULT_CODE_CANDIDATELIST_EMPTY;
			break;
		case -1321:
			status = RESULT_CODE_CARD_REMOVED;
			break;
		case 9:
			status = RESULT_CODE_SUCCESS_CARDLOG;
			break;
		case 1:
			status = RESULT_CODE_ACCEPT;
			break;
		case -1904:
			status = RESULT_CODE_SCRIPT_FAIL;
			break;
		case -3312:
			status = RESULT_INVALID_SEQ;
			break;
		}
		return status;
	}

	public boolean clearLog() throws SDKException {
		return true;
	}
}
