/*
 * Exposes a card reader's EMV kernel as one shared facade for contact, contactless and magnetic
 * card transactions. Requests are built as maps of hex tag strings, turned into TLV bytes by
 * TlvUtil, and forwarded to the EmvCommand singleton. Replies are parsed back into maps, and tag
 * DF75 is read as the result code. The only state kept between calls is keepMap: setParam copies a
 * few terminal tags into it, and the next beginExecuteProcess merges them into its request and
 * then drops them. The callback flows (beginExecuteProcess, simplifyExecuteProcess and the log
 * readers) pass an EMVL2Callback to EmvCommand, while startPBOC, startQPBOC and
 * searchAndReadCardInfo return their results directly.
 */
package com.evretec.smartposapi.emv.emvl2;

import android.text.TextUtils;

import com.evretec.command.emv.EmvCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.utils.DateUtil;
import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reached only through getInstance, because the constructor is private, so every caller works on
 * the same keepMap.
 */
@Deprecated
public class EMVL2 {

	private static final String TAG = "EMVL2";
	/**
	 * Set on the first getInstance call and never replaced afterwards.
	 */
	private static EMVL2 self;
	/**
	 * Holds up to five tags (9F35, 9F33, 9F40, 5F2A, 9F1A) taken from the last setParam buffer. It
	 * stays null until setParam runs, and is reset to null once beginExecuteProcess has consumed
	 * it.
	 */
	private Map<String, String> keepMap = null;
	public static final int CALLBACKRESULT_CODE_FIRST_RESULT = 0;    // 第一次执行交易流程
	public static final int CALLBACKRESULT_CODE_CHOOSE_AID = 1;      // 多应用时需要选择应用callback
	public static final int CALLBACKRESULT_CODE_CARDNO_CHECK = 2;    // 卡号确认callback
	public static final int CALLBACKRESULT_CODE_INPUT_PIN = 3;       // 输入密码callback
	public static final int CALLBACKRESULT_CODE_ID_CHECK = 4;        // 证件验证callback
	public static final int CALLBACKRESULT_CODE_RISK_MANAGE = 5;     // 风险管理callback
	public static final int CALLBACKRESULT_CODE_GET_CARDLOG = 6;     // 读取交易记录callback
	
	public static final String KEY_IS_FIRST    = "key_is_first";
	public static final String KEY_RESP_TPYE   = "key_resp_type";
 	public static final String KEY_CHOOSE_APP  = "key_choose_app";
	public static final String KEY_CARDNO_CHECK= "key_cardno_check";
	public static final String KEY_FIRST_RESULT= "key_first_result";
	public static final String KEY_PIN_TYPE    = "key_pin_type";
	public static final String KEY_PIN_TIMEOUT = "key_pin_timeout";
	public static final String KEY_LEFT_TIME   = "key_left_times";
	public static final String KEY_ID_CHECK    = "key_id_check";
	public static final String KEY_RISK_MANAGE = "key_risk_manage";
	public static final String KEY_GET_CARDLOG = "key_get_cardlog";

	/**
	 * Two-character hex result codes. The same values appear as literals compared against tag DF75
	 * in getECBalance ("0C", "11"), startPBOC ("03") and startQPBOC ("0F").
	 */
	public static final String RESULT_CODE_SUCCESS	              = "00";    // 成功
	public static final String RESULT_CODE_ACCEPT	              = "01";    // 脱机接受
	public static final String RESULT_CODE_REFUSE	              = "02";    // 脱机拒绝
	public static final String RESULT_CODE_IC_ONLINE              = "03";    // 发起联机交易
	public static final String RESULT_CODE_SUCCESS_CARDLOG        = "09";    // 成功执行读取交易记录命令
	public static final String RESULT_CODE_AAC                    = "04";    // 脱机交易终止
	public static final String RESULT_CODE_RF_PBOC_ONLINE         = "0A";    // 非接触发起联机
	public static final String RESULT_CODE_SUCCESS_IC_BALANCE     = "0C";    // 查询电子现金余额成功
	public static final String RESULT_CODE_SUCCESS_EC_OFFLINE_ACCEPT = "0D"; // 电子现金脱机接受
	public static final String RESULT_CODE_SUCCESS_EC_OFFLINE_REFUSE = "0E"; // 电子现金脱机拒绝
	public static final String RESULT_CODE_RF_QPBOC_ONLINE        = "0F";    // 非接发起联机交易
	public static final String RESULT_CODE_SCRIPT_FAIL            = "F1";    // 脚本处理错误
	public static final String RESULT_CODE_ARPC_FAIL              = "F2";    // ARPC校验失败
	public static final String RESULT_CODE_CVM_FAIL               = "F3";    // 持卡人验证错误
	public static final String RESULT_CODE_APP_EXPIRED            = "F4";    // 应用过期
	public static final String RESULT_CODE_APP_INEFFECT           = "F5";    // 应用未生效
	public static final String RESULT_CODE_AUTH_FAIL              = "F6";    // 认证错误
	public static final String RESULT_CODE_APP_BLOCK              = "F7";    // 应用被锁定
	public static final String RESULT_CODE_CANDIDATELIST_EMPTY    = "F8";    // 候选应用列表为空
	public static final String RESULT_CODE_CARD_BLOCK             = "FA";    // 卡片锁定
	public static final String RESULT_CODE_GPO_FAIL               = "F0";    // GPO命令错误
	public static final String RESULT_CODE_COMMAND_FAIL           = "FB";    // 命令执行失败
	public static final String RESULT_CODE_SUCCESS_RF_BALANCE     = "11";    // 非接余额查询成功
	public static final String RESULT_CODE_PARA_ERR               = "F9";    // 传入参数错误
	public static final String RESULT_CODE_CANCEL                 = "FC";    // 主动撤销
	public static final String RESULT_CODE_CARD_REMOVED           = "FD";    // 接触卡片过早移走
	public static final String RESULT_CODE_FAILD                  = "FF";    // 失败
	public static final String RESULT_CODE_OTHER_INTERFACE        = "FE";    // 余额查询所选通道与卡片支持类型不一致
	
	public static final String PINTYPE_CODE_OFFLINE	             = "01";       // 脱机密码
	public static final String PINTYPE_CODE_LASTOFFLINE           = "02";       // 脱机密码且是最后一次机会
	public static final String PINTYPE_CODE_ONLINE	             = "03";       // 联机密码
	public static final String PINTYPE_CODE_EC_ONLINE             = "04";       // 电子现金联机密码

    private EMVL2() {
	}

	/**
	 * Creates the instance lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static EMVL2 getInstance() {
		if (null == self) {
			self = new EMVL2();
		}
		return self;
	}

    /**
     * Parses the whole parameter buffer as TLV, but keeps only the five listed tags. A fresh map
     * replaces any earlier one, so values kept by a previous setParam do not survive. For example,
     * a buffer holding only 9F1A and 9F35 leaves keepMap with exactly those two entries.
     */
    private void keepParam(byte[] appList) {
        Map<String, String> amap = TlvUtil.tlvToMap(appList);
        keepMap = new HashMap<String, String>();
        setMapValue(amap, keepMap, "9F35");
        setMapValue(amap, keepMap, "9F33");
        setMapValue(amap, keepMap, "9F40");
        setMapValue(amap, keepMap, "5F2A");
        setMapValue(amap, keepMap, "9F1A");
    }

    private void setMapValue(Map<String, String> amap, Map<String, String> keepMap,
                             String tag) {
        // TextUtils.isEmpty treats null and "" alike, so a tag that is absent or has an empty
        // value is simply not copied.
        if(!TextUtils.isEmpty(amap.get(tag))) {
            keepMap.put(tag, amap.get(tag));
        }
    }

	/**
	 * 获取AID
	 * @return AID列表，失败返回null
	 * @throws SDKException
	 */
	public String[] getAID() throws SDKException {
		// The reply is a single pipe-separated string. The pipe is escaped because split takes a
		// regular expression: "x|y" yields {"x", "y"}, and trailing empty segments are dropped by
		// String.split. A null reply returns null rather than an empty array.
		String ret = EmvCommand.getInstance().readCardDetail();
		if (null != ret) {
			return ret.split("\\|");
		}
		return null;
	}

	/**
	 * 获取RID
	 * @return RID列表，失败返回null
	 * @throws SDKException
	 */
	public String[] getRID() throws SDKException {
		// Same splitting rule as getAID, applied to the RID list reply.
		String ret = EmvCommand.getInstance().readRidList();
		if (null != ret) {
			return ret.split("\\|");
		}
		return null;
	}

	/**
	 * 输密码
	 * @throws SDKException
	 */
	public boolean inputPin(byte maxTime, byte minTime, byte flag, String section9F02, String section5F2A,
                            byte timeout) throws SDKException {
        // Same as the full overload, with enterKeyIds passed on as null.
        return inputPin(maxTime, minTime, flag, section9F02, section5F2A, timeout, null);
    }

	/**
	 * 输密码
	 * @throws SDKException
	 */
	public boolean inputPin(byte maxTime, byte minTime, byte flag, String section9F02, String section5F2A,
							byte timeout, byte[] enterKeyIds) throws SDKException {
		return EmvCommand.getInstance().confirmPin(maxTime, minTime, flag, section9F02, section5F2A, timeout, enterKeyIds);
	}

    /**
     * 选择应用
     *
     * @param selectIndex 选择的应用序号
     * @return boolean
     * @throws SDKException
     */
	public boolean chooseAid(byte timeout, int selectIndex) throws SDKException {
		return EmvCommand.getInstance().confirmAppChoice(timeout, selectIndex);
	}

    /**
     * 确认卡号
     *
     * @param flag 操作结果
     * @return boolean
     * @throws SDKException
     */
	public boolean cardNoCheck(byte flag) throws SDKException {
		return EmvCommand.getInstance().confirmCardNoCheck(flag);
	}


    /**
     * 风险管理确认
     *
     * @param flag 操作结果
     * @return boolean
     * @throws SDKException
     */
	public boolean riskManage(byte flag, long amount) throws SDKException {
        Map<String, String> miniMap = new HashMap<String, String>();
        // The amount is zero-padded to twelve digits in tag 9F03; 2500 becomes "000000002500".
        // Locale.US keeps the digits ASCII whatever the device locale is.
        miniMap.put("9F03", String.format(Locale.US, "%012d", amount));
        return EmvCommand.getInstance().confirmRiskManage(flag, TlvUtil.mapToTlv(miniMap));
    }


    /**
     * 获取IC卡信息
     *
     * @param tag Tag
     * @return 读取到的数据
     * @throws SDKException
     */
	public byte[] getTag(byte[] tag, int timeout) throws SDKException {
		// The int timeout is narrowed to a byte, so only 0 to 127 pass unchanged; 200, for
		// example, becomes -56.
		return EmvCommand.getInstance().transmitEncryptedData(tag, (byte) timeout);
	}


    /**
     * 设置IC卡信息
     *
     * @param tag   Tag
     * @param value Value
     * @return true成功 / false失败
     * @throws SDKException
     */
	public boolean setTag(byte[] tag, byte[] value) throws SDKException {
		Map<String, String> miniMap = new HashMap<String, String>();
		// Both byte arrays are hex-encoded into a one-entry map, so tag {0x12, 0x34} becomes key
		// "1234". The resulting single TLV item is sent through sendOnlineResult.
		miniMap.put(StringUtil.byte2HexStr(tag), StringUtil.byte2HexStr(value));
		return EmvCommand.getInstance().sendOnlineResult(TlvUtil.mapToTlv(miniMap));
	}

    /**
     * 读取卡数据
     *
     * @param tag   Tag
     * @return TLV数据
     * @throws SDKException
     */
	public byte[] getTLVData(byte[] tag) throws SDKException {
		return EmvCommand.getInstance().readOfflineData(tag);
	}

    /**
     * 获取交易记录
	 * @param readTime   指定获取交易记录的条数
	 * @param callback 不能为空
	 * @return true成功 / false失败
	 * @throws SDKException
	 */
	public boolean getTranLog(byte flag, byte readTime, EMVL2Callback callback) throws SDKException {
		// The third argument 0 is the only difference from getTransferenceLog, which passes 1. The
		// flag and the record count go through unchanged.
		return EmvCommand.getInstance().startQuickTransaction(flag, readTime, (byte) 0, callback);
	}

	/**
	 * 获取圈存记录
	 * @param readTime   指定获取记录的条数
	 * @param callback 不能为空
	 * @return true成功 / false失败
	 * @throws SDKException
	 */
	public boolean getTransferenceLog(byte f, byte readTime, EMVL2Callback callback) throws SDKException {
		// Same call as getTranLog, but with 1 as the third argument.
		return EmvCommand.getInstance().startQuickTransaction(f, readTime, (byte) 1, callback);
	}

	/**
	 * 操作RID
	 * @return true成功 / false失败
	 * @throws SDKException
	 */
	public boolean operateRID(byte flag, String data) throws SDKException {
		// Only flag 2 requires non-empty data. For any other flag, data is handed to HexUtil.toBCD
		// without a check.
		if (flag == 2) {
			if (StringUtil.isEmpty(data)) {
				throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
			}
		}
		return EmvCommand.getInstance().updatePublicKey(flag, HexUtil.toBCD(data));
	}

	/**
	 * 操作AID
	 * @return true成功 / false失败
	 * @throws SDKException
	 */
	public boolean operateAID(byte operation, String cardNo) throws SDKException {
		// Same rule as operateRID: operation 2 requires a non-empty cardNo, and other operations
		// pass it on unchecked.
		if (operation == 2) {
			if (StringUtil.isEmpty(cardNo)) {
				throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
			}
		}
		return EmvCommand.getInstance().updateAppParams(operation, HexUtil.toBCD(cardNo));
	}

	/**
	 * 清除交易日志
	 * @return true成功 / false失败
	 * @throws SDKException
	 */
	public boolean clearLog() throws SDKException {
		// Delegates entirely to initEmvKernel; no local state such as keepMap is touched.
		return EmvCommand.getInstance().initEmvKernel();
	}

	/**
	 * 设置Emv交易回调
	 */
	public void setCallback(EMVL2Callback c) {
		EmvCommand.getInstance().setCallback(c);
	}

	/**
	 * 结束交易
	 * @throws SDKException
	 */
	public void endPBOC() throws SDKException {
		EmvCommand.getInstance().abortTransaction();
	}

	/**
	 * 设置参数
	 *
	 * @param buff
	 * @return true成功 / false失败
	 * @throws SDKException
	 */
	public boolean setParam(byte[] buff) throws SDKException {
        // keepParam runs before the buffer is sent. As a result, the tags are kept even when
        // setTerminalParams returns false or throws, and they will still be merged by the next
        // beginExecuteProcess.
        keepParam(buff);
		return EmvCommand.getInstance().setTerminalParams(buff);
	}

	/**
	 * 证件验证
	 *
	 * @param buff
	 * @throws SDKException
	 */
	public boolean identityCheck(byte buff) throws SDKException {
		return EmvCommand.getInstance().confirmIdCheck(buff);
	}

	/**
	 * 查询电子现金余额
	 *
	 * @return Map 查询失败返回null
	 * @throws SDKException
	 */
	public Map<String, String> getECBalance(byte flag) throws SDKException {
		Map<String, String> maps = null;
		// A null reply from readCardData returns null without parsing.
		byte[] result = EmvCommand.getInstance().readCardData(flag);
		if (null != result) {
			maps = TlvUtil.tlvToMap(StringUtil.byte2HexStr(result));
			// Flag 0 must report "0C" (RESULT_CODE_SUCCESS_IC_BALANCE) and flag 1 must report "11"
			// (RESULT_CODE_SUCCESS_RF_BALANCE). Any other flag, or a mismatched code, ends in
			// null.
			if (("0C".equals(maps.get("DF75")) && flag == 0) || ("11".equals(maps.get("DF75")) && flag == 1)) {
				// Both balance-related tags, 9F51 and 9F79, must be non-empty. Otherwise the
				// parsed map is discarded and null is returned.
				if (!StringUtil.isEmpty(maps.get("9F51"))  && !StringUtil.isEmpty(maps.get("9F79"))) {
				    return maps;
				}
			}
		}
		return null;
	}


    /**
     * 二次授权
     *
     * @param authResCode     授权响应码
     * @param dataAuthCode    联机返回的TLV数据
     * @return TwiceAuthorResult
     * @throws Exception
     */
	public TwiceAuthorResult twiceAuthorization(String authResCode, String dataAuthCode)
            throws Exception {
		Map<String, String> maps = null;
        // An empty or null dataAuthCode starts from an empty map, so the request then carries only
        // tag 8A.
        if (StringUtil.isEmpty(dataAuthCode)) {
            maps = new HashMap<String, String>();
        } else {
            maps = TlvUtil.tlvToMap(dataAuthCode);
        }
		try {
            // The response code is GBK-encoded and hex-encoded into tag 8A: "00" becomes bytes
            // 0x30 0x30, that is "3030". This value replaces any 8A already present in
            // dataAuthCode. If GBK is unavailable, the exception is only printed and 8A keeps
            // whatever dataAuthCode supplied.
            maps.put("8A", StringUtil.byte2HexStr(authResCode.getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] result = EmvCommand.getInstance().readIcData(TlvUtil.mapToTlv(maps));
        TwiceAuthorResult twiceAuthorResult = new TwiceAuthorResult();
        Map<String, String> tempMap = TlvUtil.tlvToMap(result);
        // DF75 from the reply becomes the status unchanged; no result code is checked here.
        final String status= tempMap.get("DF75");
        // The maps variable is reused for a new output map that holds only the seven tags copied
        // below, taken from the kernel's reply.
        maps = new HashMap<String, String>();
        maps.put("9B", tempMap.get("9B"));
        maps.put("DF31", tempMap.get("DF31"));
        maps.put("50", tempMap.get("50"));
        maps.put("9F26", tempMap.get("9F26"));
        maps.put("9F36", tempMap.get("9F36"));
        maps.put("9F37", tempMap.get("9F37"));
        maps.put("95", tempMap.get("95"));
        twiceAuthorResult.setStatus(status);
        twiceAuthorResult.setTlv(TlvUtil.mapToTlvStr(maps));
		return twiceAuthorResult;
	}
	
	
	/**
	 * 搜卡并读取卡信息
	 *
	 * @param amount          交易金额
	 * @param magReadCmdPara  磁条卡读取参数
	 * @return CardReadInfo
	 * @throws SDKException
	 */
	public CardReadInfo searchAndReadCardInfo(byte timeOut, int amount, byte magReadCmdPara) throws SDKException {
		CardReadInfo cardReadInfo = new CardReadInfo();
		// The search result decides the branch below: 2 runs startPBOC, 1 reads the magnetic
		// stripe, and 4 runs startQPBOC. Any other value returns a CardReadInfo holding only the
		// input type.
		int inputType = Magcard.getInstance().search(timeOut, 30000);
		cardReadInfo.setInputType(inputType);
		if (inputType == 2) {
			// Builds a forced-online request with electronic cash off, using the current date as
			// yyyyMMdd and the current time as HHmmss.
			PBOCData pbocData = new PBOCData();
			pbocData.setAmount(amount);
			pbocData.setMandatoryOnline(true);
			pbocData.setTradeDate(DateUtil.getCurDateStr("yyyyMMdd"));
			pbocData.setTradeTime(DateUtil.getCurDateStr("HHmmss"));
			pbocData.setSupportEC(false);
			PBOCResult pbocResult = new PBOCResult();
			pbocResult = getInstance().startPBOC(pbocData);
			cardReadInfo.setPbocResult(pbocResult);
			// The kernel transaction is aborted through endPBOC as soon as the result is stored,
			// so this method only reads the card and never completes a payment.
			getInstance().endPBOC();
		}
		else if (inputType == 1) {
			// A magnetic stripe card skips the EMV kernel and reads the track data with the given
			// read parameter.
			cardReadInfo.setCardInfo(Magcard.getInstance().read(magReadCmdPara));
		}
		else if (inputType == 4) {
			PBOCData pbocData = new PBOCData();
			pbocData.setAmount(amount);
			pbocData.setMandatoryOnline(true);
			pbocData.setTradeDate(DateUtil.getCurDateStr("yyyyMMdd"));
			pbocData.setTradeTime(DateUtil.getCurDateStr("HHmmss"));
			pbocData.setSupportEC(false);
			PBOCResult pbocResult = new PBOCResult();
			pbocResult = getInstance().startQPBOC(pbocData);
			cardReadInfo.setPbocResult(pbocResult);
			// Closes the contactless transaction the same way as the contact branch.
			getInstance().endPBOC();
		}
		return cardReadInfo;
	}

	/**
	 * EMV交易入口
	 * @param pbocData
	 * @param icCommunicateUtil
	 * @return
	 * @throws SDKException
	 */
	public boolean beginExecuteProcess(PBOCData pbocData, EMVL2Callback icCommunicateUtil) throws SDKException {
		// A null pbocData returns false instead of throwing, unlike startPBOC and startQPBOC.
		if (pbocData == null) {
			return false;
		}
		Map<String, String> miniMap = new HashMap<String, String>();
		// Both amounts are zero-padded to twelve digits; an amount of 1234 becomes "000000001234".
		String szAmount = String.format(Locale.US, "%012d", pbocData.getAmount());
		String szOtherAmount = String.format(Locale.US, "%012d", pbocData.getOtherAmount());
		miniMap.put("9F02", szAmount);
		miniMap.put("9F03", szOtherAmount);
		String szEc = pbocData.isSupportEC() ? "01" : "00";
		String szMandatoryOnline = pbocData.isMandatoryOnline() ? "01" : "00";
		byte[] transType = new byte[1];
		transType[0] = pbocData.getTransType();
		// The single transaction-type byte is hex-encoded, so 0x20 becomes "20".
		miniMap.put("9C", StringUtil.byte2HexStr(transType));
		miniMap.put("DF7C", "00");
		miniMap.put("DF18", szEc);
		miniMap.put("DF72", szMandatoryOnline);
		// Prefixing "0" produces two characters only for a one-digit flow value: a flow of 2
		// becomes "02".
		miniMap.put("DF73", "0" + pbocData.getTransFlow());
		// Input type 4 is the same value that searchAndReadCardInfo treats as contactless.
		String isRfTest = pbocData.getInputType() == 4 ? "01" : "00";
		String isSupportGM = pbocData.isSupportGM() ? "01" : "00";
		miniMap.put("DF70", isRfTest);
		miniMap.put("DF7B", isSupportGM);
		// The key index is cast to one byte before hex encoding: 3 gives "03", while 300 wraps to
		// 0x2C and gives "2C".
		miniMap.put("DF74", StringUtil.byte2HexStr(new byte[]{(byte) pbocData.getmKeyIdx()}));
		miniMap.put("9A", pbocData.getTradeDate());
		miniMap.put("9F21", pbocData.getTradeTime());
		// Text fields are GBK-encoded and then hex-encoded, so "AB" becomes "4142".
		miniMap.put("9F4E", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getMerchantName())));
		miniMap.put("9F16", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getMerchantId())));
		miniMap.put("9F1C", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getTerminalId())));
        String forceOnlineFlag = pbocData.isPbocForceOnline() ? "01" : "00";
        miniMap.put("DF7D", forceOnlineFlag);
        // None of the kept tags is set earlier in this method, so the merge adds them without
        // clashing. Clearing keepMap right afterwards means the values from one setParam reach
        // only one transaction.
        if(null != keepMap && !keepMap.isEmpty()) {
            miniMap.putAll(keepMap);
            keepMap = null;
        }
		// These explicit fields are written after the merge, so any non-null value here overrides
		// the same tag taken from keepMap.
		if (pbocData.getmTransCurrCode() != null) {
			miniMap.put("5F2A", StringUtil.byte2HexStr(pbocData.getmTransCurrCode()));
		}
		if (pbocData.getmTermCountryCode() != null) {
			miniMap.put("9F1A", StringUtil.byte2HexStr(pbocData.getmTermCountryCode()));
		}
		if (pbocData.getmCap() != null) {
			miniMap.put("9F33", StringUtil.byte2HexStr(pbocData.getmCap()));
		}
		if (pbocData.getmAddCap() != null) {
			miniMap.put("9F40", StringUtil.byte2HexStr(pbocData.getmAddCap()));
		}
		if (pbocData.getmType() != null) {
			miniMap.put("9F35", StringUtil.byte2HexStr(pbocData.getmType()));
		}
        String valueStr;
        try {
            // The serial number is parsed and zero-padded, so "42" becomes "000000000042". A null
            // or non-numeric value throws NumberFormatException, which is caught, and the fixed
            // value 111 is used instead, giving "000000000111".
            valueStr = String.format(Locale.US, "%012d", Integer.valueOf(pbocData.getSerialNumber()));
        } catch (Exception e) {
            e.printStackTrace();
            valueStr = String.format(Locale.US, "%012d", 111);
        }
        miniMap.put("9F41", valueStr);
		byte[] miniStr = TlvUtil.mapToTlv(miniMap);
		// The boolean only reports whether the transaction was started; the later stages are
		// reported through the supplied callback.
		return EmvCommand.getInstance().startTransaction(3, miniStr, icCommunicateUtil);
	}

	/**
	 * 发起交易
	 * @param data 交易参数
	 * @return 交易结果
	 * @throws SDKException
	 */
	public PBOCResult startPBOC(PBOCData data) throws SDKException {
		// Unlike beginExecuteProcess, a null request is rejected with SDK_CMD_ERROR_PARAM.
		if (data == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		Map<String, String> miniMap = new HashMap<String, String>();
		String szAmount = String.format(Locale.US, "%012d", data.getAmount());
		String szOtherAmount = String.format(Locale.US, "%012d", data.getOtherAmount());
		miniMap.put("9F02", szAmount);
		miniMap.put("9F03", szOtherAmount);
		String szEc = data.isSupportEC() ? "01" : "00";
		String szMandatoryOnline = data.isMandatoryOnline() ? "01" : "00";
		// The transaction type, DF73 and DF70 are fixed at "00". startQPBOC differs only in DF73
		// "02", DF70 "01", its send method and its success code.
		miniMap.put("9C", "00");
		miniMap.put("DF7C", "00");
		miniMap.put("DF18", szEc);
		miniMap.put("DF72", szMandatoryOnline);
		miniMap.put("DF73", "00");
		miniMap.put("DF70", "00");
		miniMap.put("9A", data.getTradeDate());
		miniMap.put("9F21", data.getTradeTime());
		String merchantname, merchantcode, terminalcode;
		merchantname = data.getMerchantName();
		merchantcode = data.getMerchantId();
		terminalcode = data.getTerminalId();
		// Each null text field is replaced on its own by a fixed default, so a caller can supply
		// some of the three fields and omit the rest.
		if (merchantname == null) {
			merchantname = "PBOCMerchantName";
		}
		if (merchantcode == null) {
			merchantcode = "123456789012345";
		}
		if (terminalcode == null) {
			terminalcode = "12345678";
		}
		miniMap.put("9F13", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(merchantname)));
		miniMap.put("9F16", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(merchantcode)));
		miniMap.put("9F1C", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(terminalcode)));
		// No fallback here: a null or non-numeric serial number throws NumberFormatException out
		// of this method.
		miniMap.put("9F61", String.format(Locale.US, "%012d", Integer.valueOf(data.getSerialNumber())));
		// 需要返回的 TLV 列表
		final String backTLV = "9F269F279F109F379F36959A9C9F025F2A829F1A9F039F339F349F359F1E849F099F41575A5f245f34";
		// DF35 carries the requested tag ids joined without separators. The reply returns their
		// values as nested TLV inside its own DF35.
		miniMap.put("DF35", backTLV);
		
		// Blocks until the reply arrives. Its DF75 is stored as executeResult whatever the value,
		// so callers must check it themselves.
		byte[] ret = EmvCommand.getInstance().transmitApdu(30, TlvUtil.mapToTlv(miniMap));
		PBOCResult pbocResult = new PBOCResult();
		Map<String, String> resultMap = TlvUtil.tlvToMap(ret);
		String executeResult = resultMap.get("DF75");
		pbocResult.setExecuteResult(executeResult);
		// Only "03" (RESULT_CODE_IC_ONLINE) fills the card fields; for any other code, the track,
		// card number, sequence number and icParams stay unset.
		if ("03".equals(executeResult)) {
			Map<String, String> tlvMap = TlvUtil.tlvToMap(resultMap.get("DF35"));
			pbocResult.setTk2(tlvMap.get("57"));
			pbocResult.setCarSeq(tlvMap.get("5F34"));
			pbocResult.setCardNo(tlvMap.get("5A"));
			String temptk2 = pbocResult.getTk2();
			// The expiry is the four characters after the first "D" in track 2 data. For
			// "1234D56789", i is 4 and substring(5, 9) gives "5678". Without a "D", no valid date
			// is set.
			int i = temptk2 == null ? -1 : temptk2.indexOf("D");
			if (i != -1) {
				pbocResult.setValidDate(pbocResult.getTk2().substring(i + 1, i + 5));
			}
			// Repacks the chosen tags from the nested reply into one TLV block, stored as a hex
			// string in icParams.
			Map<String, String> _fallMap = new HashMap<String, String>();
			_fallMap.put("9F26", tlvMap.get("9F26"));
			_fallMap.put("9F27", tlvMap.get("9F27"));
			_fallMap.put("9F10", tlvMap.get("9F10"));
			_fallMap.put("9F37", tlvMap.get("9F37"));
			_fallMap.put("9F36", tlvMap.get("9F36"));
			_fallMap.put("95", tlvMap.get("95"));
			_fallMap.put("9A", tlvMap.get("9A"));
			_fallMap.put("9C", tlvMap.get("9C"));
			_fallMap.put("9F02", tlvMap.get("9F02"));
			_fallMap.put("5F2A", tlvMap.get("5F2A"));
			_fallMap.put("82", tlvMap.get("82"));
			_fallMap.put("9F1A", tlvMap.get("9F1A"));
			_fallMap.put("9F03", tlvMap.get("9F03"));
			_fallMap.put("9F33", tlvMap.get("9F33"));
			_fallMap.put("9F34", tlvMap.get("9F34"));
			_fallMap.put("9F35", tlvMap.get("9F35"));
			_fallMap.put("9F1E", tlvMap.get("9F1E"));
			_fallMap.put("84", tlvMap.get("84"));
			_fallMap.put("9F09", tlvMap.get("9F09"));
			_fallMap.put("9F41", tlvMap.get("9F41"));
			_fallMap.put("8A", tlvMap.get("8A"));
			_fallMap.put("9F74", tlvMap.get("9F74"));
			pbocResult.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(_fallMap)));
		}
		return pbocResult;
	}

	/**
	 * 发起非接触交易
	 *
	 * @param data 交易参数
	 * @return 交易结果
	 * @throws SDKException
	 */
	public PBOCResult startQPBOC(PBOCData data) throws SDKException {
		// Mirror of startPBOC for a contactless card; the comments there apply here as well.
		if (data == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		Map<String, String> miniMap = new HashMap<String, String>();
		String szAmount = String.format(Locale.US, "%012d", data.getAmount());
		String szOtherAmount = String.format(Locale.US, "%012d", data.getOtherAmount());
		miniMap.put("9F02", szAmount);
		miniMap.put("9F03", szOtherAmount);
		String szEc = data.isSupportEC() ? "01" : "00";
		String szMandatoryOnline = data.isMandatoryOnline() ? "01" : "00";
		miniMap.put("9C", "00");
		miniMap.put("DF7C", "00");
		miniMap.put("DF18", szEc);
		miniMap.put("DF72", szMandatoryOnline);
		// "02" and "01" here replace the "00" values used by startPBOC.
		miniMap.put("DF73", "02");
		miniMap.put("DF70", "01");
		miniMap.put("9A", data.getTradeDate());
		miniMap.put("9F21", data.getTradeTime());
		String merchantname, merchantcode, terminalcode;
		merchantname = data.getMerchantName();
		merchantcode = data.getMerchantId();
		terminalcode = data.getTerminalId();
		if (merchantname == null) {
			merchantname = "PBOCMerchantName";
		}
		if (merchantcode == null) {
			merchantcode = "123456789012345";
		}
		if (terminalcode == null) {
			terminalcode = "12345678";
		}
		miniMap.put("9F13", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(merchantname)));
		miniMap.put("9F16", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(merchantcode)));
		miniMap.put("9F1C", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(terminalcode)));
		miniMap.put("9F61", String.format(Locale.US, "%012d", Integer.valueOf(data.getSerialNumber())));
		// 需要返回的 TLV 列表
		String backTLV = "9F269F279F109F379F36959A9C9F025F2A829F1A9F039F339F349F359F1E849F099F41575A5f245f34";
		miniMap.put("DF35", backTLV);
		// Sent through sendCommand rather than transmitApdu, with the same argument 30 and the
		// same request layout.
		byte[] ret = EmvCommand.getInstance().sendCommand(30, TlvUtil.mapToTlv(miniMap));
		PBOCResult pbocResult = new PBOCResult();
		Map<String, String> resultMap = TlvUtil.tlvToMap(ret);
		String executeResult = resultMap.get("DF75");
		pbocResult.setExecuteResult(executeResult);
		// Success for this path is "0F" (RESULT_CODE_RF_QPBOC_ONLINE) rather than "03".
		if ("0F".equals(executeResult)) {
			Map<String, String> tlvMap = TlvUtil.tlvToMap(resultMap.get("DF35"));
			pbocResult.setTk2(tlvMap.get("57"));
			pbocResult.setCarSeq(tlvMap.get("5F34"));
			pbocResult.setCardNo(tlvMap.get("5A"));
			String temptk2 = pbocResult.getTk2();
			// The expiry is extracted the same way as in startPBOC: the four characters following
			// the first "D".
			int i = temptk2 == null ? -1 : temptk2.indexOf("D");
			if (i != -1) {
				pbocResult.setValidDate(pbocResult.getTk2().substring(i + 1, i + 5));
			}
			Map<String, String> _fallMap = new HashMap<String, String>();
			_fallMap.put("9F26", tlvMap.get("9F26"));
			_fallMap.put("9F27", tlvMap.get("9F27"));
			_fallMap.put("9F10", tlvMap.get("9F10"));
			_fallMap.put("9F37", tlvMap.get("9F37"));
			_fallMap.put("9F36", tlvMap.get("9F36"));
			_fallMap.put("95", tlvMap.get("95"));
			_fallMap.put("9A", tlvMap.get("9A"));
			_fallMap.put("9C", tlvMap.get("9C"));
			_fallMap.put("9F02", tlvMap.get("9F02"));
			_fallMap.put("5F2A", tlvMap.get("5F2A"));
			_fallMap.put("82", tlvMap.get("82"));
			_fallMap.put("9F1A", tlvMap.get("9F1A"));
			_fallMap.put("9F03", tlvMap.get("9F03"));
			_fallMap.put("9F33", tlvMap.get("9F33"));
			_fallMap.put("9F34", tlvMap.get("9F34"));
			_fallMap.put("9F35", tlvMap.get("9F35"));
			_fallMap.put("9F1E", tlvMap.get("9F1E"));
			_fallMap.put("84", tlvMap.get("84"));
			_fallMap.put("9F09", tlvMap.get("9F09"));
			_fallMap.put("9F41", tlvMap.get("9F41"));
			_fallMap.put("8A", tlvMap.get("8A"));
			_fallMap.put("9F74", tlvMap.get("9F74"));
			pbocResult.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(_fallMap)));
		}
		return pbocResult;
	}

	/**
	 * 简易EMV交易入口
	 * @param pbocData
	 * @param icCommunicateUtil
	 * @return
	 * @throws SDKException
	 */
	public boolean simplifyExecuteProcess(PBOCData pbocData, EMVL2Callback icCommunicateUtil) throws SDKException {
		// A null request returns false, as in beginExecuteProcess.
		if (pbocData == null) {
			return false;
		}
		Map<String, String> miniMap = new HashMap<String, String>();
		String szAmount = String.format(Locale.US, "%012d", pbocData.getAmount());
		miniMap.put("9F02", szAmount);
		// The other amount is always zero here. This path also omits DF7B, DF7D and the currency,
		// country and capability overrides, and it neither reads nor clears keepMap.
		miniMap.put("9F03", "000000000000");
		String szEc = pbocData.isSupportEC() ? "01" : "00";
		String szMandatoryOnline = pbocData.isMandatoryOnline() ? "01" : "00";
		byte[] transType = new byte[1];
		transType[0] = pbocData.getTransType();
		miniMap.put("9C", StringUtil.byte2HexStr(transType));
		miniMap.put("DF7C", "00");
		miniMap.put("DF18", szEc);
		miniMap.put("DF72", szMandatoryOnline);
		miniMap.put("DF73", "0" + pbocData.getTransFlow());
		String isRfTest = pbocData.getInputType() == 4 ? "01" : "00";
		miniMap.put("DF70", isRfTest);
		miniMap.put("DF74", StringUtil.byte2HexStr(new byte[]{(byte) pbocData.getmKeyIdx()}));
		miniMap.put("9A", pbocData.getTradeDate());
		miniMap.put("9F21", pbocData.getTradeTime());
		miniMap.put("9F4E", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getMerchantName())));
		miniMap.put("9F16", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getMerchantId())));
		miniMap.put("9F1C", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getTerminalId())));
		// Unlike beginExecuteProcess, a non-numeric or null serial number is not caught and
		// escapes as NumberFormatException.
		miniMap.put("9F41", String.format(Locale.US, "%012d", Integer.valueOf(pbocData.getSerialNumber())));
		byte[] miniStr = TlvUtil.mapToTlv(miniMap);
		// The caller's callback is wrapped in an EmvFlowCallback built with this instance and the
		// original request, instead of being handed to EmvCommand directly.
		return EmvCommand.getInstance().startTransaction(3, miniStr,
				new EmvFlowCallback(this, icCommunicateUtil, pbocData));
	}

	/**
	 * 获取CAPK参数版本号
	 * @return 版本号
	 */
	public String getCapkCardParamsVersion() {
		// All three version getters return fixed strings without sending any command to the
		// device.
		return  "1.0.0";
	}

	/**
	 * 获取接触式IC卡参数版本号
	 * @return 版本号
	 */
	public String getContactIcCardParamsVersion() {
		return  "1.0.0";
	}

	/**
	 * 获取非接触式IC卡参数版本号
	 * @return 版本号
	 */
	public String getContactlessIcCardParamsVersion() {
		return "1.0.0";
	}
}
