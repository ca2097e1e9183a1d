package com.evretec.smartposapi.emv.emvflow;

import android.os.Bundle;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.PBOCData;
import com.evretec.smartposapi.emv2.AsyncEmvCallback;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.utils.StringUtil;

import evretec.middleware.emvl2lib.EmvAidCandidate;

/**
 * 交易流程回调：内核的各步骤转成EMVL2Callback回调，由EMVL2的对应方法应答
 */
class StartProcessCallback implements AsyncEmvCallback {
	final EMVL2 emvL2;
	final PBOCData pbocData;
	final EMVL2Callback callback;

	StartProcessCallback(EMVL2 emvL2, PBOCData pbocData, EMVL2Callback callback) {
		this.emvL2 = emvL2;
		this.pbocData = pbocData;
		this.callback = callback;
	}

	@Override
	public int onVerifyOfflinePin(byte pinType, final int tryCount) {
		// Do nothing
		return 0;
	}

	@Override
	public void processResult(int respRet) {
		emvL2.inProcess = false;
		if (emvL2.tempProcess) {
			emvL2.tempProcess = false;
			emvL2.resetPboc = false;
			emvL2.startNewProcess(emvL2.tempPbocdata, emvL2.tempEmvl2Callback);
			return;
		}
		if (emvL2.tempParam != null) {
			byte[] param = emvL2.tempParam;
			emvL2.tempParam = null;
			try {
				emvL2.setParam(param);
			} catch (SDKException e) {
				e.printStackTrace();
			}
		}
		Bundle b = new Bundle();
		b.putString(EMVL2.KEY_FIRST_RESULT, emvL2.escape(respRet));
		b.putInt(EMVL2.KEY_FIRST_RESULT_NUMBER, respRet);
		callback.callback(EMVL2.CALLBACKRESULT_CODE_FIRST_RESULT, b);
	}

	@Override
	public void aidSelect(EmvAidCandidate[] aidCandidates, int num, EmvL2.AidSelectHandler handler) {
		emvL2.aidSelectHandler = handler;
		Bundle b = new Bundle();
		StringBuffer buf = new StringBuffer();
		String[] aids = new String[aidCandidates.length];
		String[] labels = new String[aidCandidates.length];
		String[] names = new String[aidCandidates.length];
		for (int i = 0; i < aidCandidates.length; i++) {
			EmvAidCandidate candidate = aidCandidates[i];
			aids[i] = StringUtil.byte2HexStr(candidate.mAid);
			labels[i] = candidate.mLabel == null ? null : new String(candidate.mLabel);
			names[i] = candidate.mPreferredName == null ? null : new String(candidate.mPreferredName);
			buf.append(names[i] != null ? names[i] : labels[i] != null ? labels[i] : aids[i]).append("|");
		}
		b.putString(EMVL2.KEY_CHOOSE_APP, buf.toString());
		b.putStringArray(EMVL2.KEY_CHOOSE_APP_AID, aids);
		b.putStringArray(EMVL2.KEY_CHOOSE_APP_LABEL, labels);
		b.putStringArray(EMVL2.KEY_CHOOSE_APP_PREFER_NAME, names);
		b.putBoolean(EMVL2.KEY_IS_FIRST, num == 0);
		callback.callback(EMVL2.CALLBACKRESULT_CODE_CHOOSE_AID, b);
	}

	@Override
	public void panCofirm(byte[] pan, EmvL2.PanConfirmHandler handler) {
		emvL2.panConfirmHandler = handler;
		Bundle b = new Bundle();
		b.putString(EMVL2.KEY_CARDNO_CHECK, StringUtil.byte2HexStr(pan));
		callback.callback(EMVL2.CALLBACKRESULT_CODE_CARDNO_CHECK, b);
	}

	@Override
	public void getPin(int type, int tries, EmvL2.GetPinHandler handler) {
		emvL2.getPinHandler = handler;
		String pinType = StringUtil.byte2HexStr(new byte[] {(byte) type});
		emvL2.onlinePin = EMVL2.PINTYPE_CODE_ONLINE.equals(pinType) || EMVL2.PINTYPE_CODE_EC_ONLINE.equals(pinType);
		Bundle b = new Bundle();
		b.putString(EMVL2.KEY_PIN_TYPE, pinType);
		b.putInt(EMVL2.KEY_LEFT_TIME, tries);
		b.putInt(EMVL2.KEY_PIN_TIMEOUT, EmvL2.GETPIN_TIMEOUT);
		callback.callback(EMVL2.CALLBACKRESULT_CODE_INPUT_PIN, b);
	}

	@Override
	public void certConfirm(int type, byte[] cert, EmvL2.CertConfirmHandler handler) {
		emvL2.certConfirmHandler = handler;
		Bundle b = new Bundle();
		b.putString(EMVL2.KEY_ID_CHECK, StringUtil.byte2HexStr(new byte[] {(byte) type}) + StringUtil.byte2HexStr(cert));
		callback.callback(EMVL2.CALLBACKRESULT_CODE_ID_CHECK, b);
	}

	@Override
	public void termRiskManager(byte[] pan, int panSn, EmvL2.TermRiskManageHandler handler) {
		emvL2.termRiskManageHandler = handler;
		Bundle b = new Bundle();
		b.putString(EMVL2.KEY_RISK_MANAGE, StringUtil.byte2HexStr(pan));
		callback.callback(EMVL2.CALLBACKRESULT_CODE_RISK_MANAGE, b);
	}

	@Override
	public void confirmEC(EmvL2.ConfirmEcHandler handler) {
		if (!emvL2.callBackEC) {
			handler.onConfirmEc(emvL2.mIsSupportEC ? 0 : 1);
			return;
		}
		emvL2.confirmEcHandler = handler;
		callback.callback(EMVL2.CALLBACKRESULT_CODE_USE_EC, new Bundle());
	}

	@Override
	public void confirmTransType(byte[] aid, int type, EmvL2.ConfirmTransTypeHandler handler) {
		if (!emvL2.callbackConfirmTransType) {
			handler.onConfirmTransType(type);
			return;
		}
		emvL2.confirmTransTypeHandler = handler;
		emvL2.oldTransType = type;
		Bundle b = new Bundle();
		b.putString(EMVL2.KEY_AID, StringUtil.byte2HexStr(aid));
		b.putInt(EMVL2.KEY_DEFAULT_TRANS_TYPE, type);
		callback.callback(EMVL2.CALLBACKRESULT_CODE_CONFIRM_TRANS_TYPE, b);
	}

	@Override
	public void issuerReference(byte[] pan, EmvL2.IssuerReferenceHandler handler) {
		emvL2.issuerReferenceHandler = handler;
	}

	@Override
	public void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler) {
		emvL2.accountTypeSelectHandler = handler;
	}

	@Override
	public void lcdMsg(byte[] msg, byte[] lang, boolean isCover, int timeout, EmvL2.LcdMsgHandler handler) {
		emvL2.lcdMsgHandler = handler;
	}
}
