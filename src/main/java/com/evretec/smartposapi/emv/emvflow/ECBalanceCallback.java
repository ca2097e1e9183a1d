package com.evretec.smartposapi.emv.emvflow;

import com.evretec.smartposapi.emv2.EmvOnlineResult;
import com.evretec.smartposapi.emv2.SyncEmvCallback;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.util.Map;

import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
import evretec.middleware.emvl2lib.EmvRiskManageResult;

/**
 * 查询电子现金余额：结果（DF75）与余额（9F79）、货币代码（9F51）放入EMVL2.balanceMap
 */
class ECBalanceCallback implements SyncEmvCallback {
	final EMVL2 emvL2;

	ECBalanceCallback(EMVL2 emvL2) {
		this.emvL2 = emvL2;
	}

	@Override
	public void processResult(int result) {
		if (result != 12 && result != 17) {
			return;
		}
		Map<String, String> map = TlvUtil.tlvToMap(EMVL2.mEmvL2.getTag(StringUtil.hexStr2Bytes("9F799F51"), 1));
		map.put("DF75", emvL2.escape(result));
		emvL2.balanceMap = map;
	}

	@Override
	public int panCofirm(byte[] pan) {
		return 0;
	}

	@Override
	public int confirmEC() {
		return 0;
	}

	@Override
	public int onVerifyOfflinePin(byte verifyTimes, int retryTimes) {
		return 0;
	}

	@Override
	public EmvCallbackGetPinResult getPin(int offOnline, int panlen) {
		return new EmvCallbackGetPinResult(-7, null);
	}

	@Override
	public int aidSelect(EmvAidCandidate[] aids, int aidsNum) {
		return 0;
	}

	@Override
	public EmvRiskManageResult termRiskManager(byte[] pan, int panSn) {
		return new EmvRiskManageResult(0, 0);
	}

	@Override
	public int lcdMsg(byte[] pin1, byte[] pin2, boolean beep, int keepTimeout) {
		return 0;
	}

	@Override
	public int issuerReference(byte[] reference) {
		return 0;
	}

	@Override
	public int accountTypeSelect() {
		return 0;
	}

	@Override
	public int certConfirm(int certificateCount, byte[] certificate) {
		return 0;
	}

	@Override
	public EmvOnlineResult onOnlineProc() {
		EmvOnlineResult result = new EmvOnlineResult();
		result.setResultCode(-2);
		return result;
	}
}
