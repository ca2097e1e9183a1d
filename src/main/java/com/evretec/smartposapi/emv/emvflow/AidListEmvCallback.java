/*
 * Handles engine callbacks for an EMV flow that sends the card's application list to the caller
 * and then returns the card's log. Each candidate application's display name is joined into one
 * "|"-separated string and sent through callback code 1. The engine's select handler is kept on
 * emvL2 so the caller's choice can be passed back later. When processing ends, result code 9 makes
 * it read every log entry of type 0x0a. Each entry is parsed by emvL2 and sent with callback code
 * 6. Other steps either do nothing or pass back a fixed answer.
 */
package com.evretec.smartposapi.emv.emvflow;

import android.os.Bundle;

import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv2.AsyncEmvCallback;
import com.evretec.smartposapi.emv2.EmvL2;

import java.util.ArrayList;

import evretec.middleware.emvl2lib.EmvAidCandidate;

/**
 * 获取所有aid列表
 */
class AidListEmvCallback implements AsyncEmvCallback {
	final EMVL2Callback callback;
	/**
	 * Shared with the wider EMV flow: it turns result codes into strings, parses raw log bytes,
	 * and stores the select handler.
	 */
	final EMVL2 emvL2;

	AidListEmvCallback(EMVL2 emvL2, EMVL2Callback callback) {
		this.emvL2 = emvL2;
		this.callback = callback;
	}

	@Override
	public int onVerifyOfflinePin(byte pinType, final int tryCount) {
		// Do nothing
		return 0;
	}

	@Override
	public void processResult(int respRet) {
		Bundle data = new Bundle();
		// The response type is set before the check for code 9, so the caller always gets it, even
		// when no logs follow.
		data.putString("key_resp_type", emvL2.escape(respRet));

		// Only result code 9 leads to reading logs; for any other code, the bundle holds just the
		// response type.
		if (9 == respRet) {
			int number = EMVL2.mEmvL2.getIccLogNumber(0x0a);
			ArrayList<Object> records = new ArrayList<Object>();

			// Reads indexes 0 to number-1; a count of 0 or less gives an empty list, which is
			// still sent.
			for (int i = 0; i < number; i++) {
				byte[] log = EMVL2.mEmvL2.getIccLogWithIndex(0x0a, i);
				Object record = emvL2.parseLog(log);
				records.add(record);
			}

			data.putSerializable("key_get_cardlog", records);
		}

		callback.callback(6, data);
	}

	@Override
	public void aidSelect(EmvAidCandidate[] aidCandidates, int num,
			EmvL2.AidSelectHandler customAidSelectHandler) {
		// Nothing here answers the engine; the choice must later reach this stored handler, or
		// selection does not go on.
		emvL2.aidSelectHandler = customAidSelectHandler;
		Bundle b = new Bundle();
		StringBuffer buf = new StringBuffer();
		
		// Loops over the whole array, not num. Each candidate adds the first non-null of preferred
		// name, label and AID, plus "|", so two named candidates "A" and "B" give "A|B|". A
		// candidate with all three null adds nothing.
		for (int i = 0; i < aidCandidates.length; i++) {
			
			if (aidCandidates[i].mPreferredName != null) {
				buf.append((new String(aidCandidates[i].mPreferredName) + "|"));
			} else if (aidCandidates[i].mLabel != null) {
				buf.append((new String(aidCandidates[i].mLabel) + "|"));
			} else if (aidCandidates[i].mAid != null) {
				buf.append((new String(aidCandidates[i].mAid) + "|"));
			}
		}
		
		b.putString("key_choose_app", buf.toString());
		
		// Set to true only when num is 0.
		if (num == 0) {
			b.putBoolean("key_is_first", true);
		} else {
			b.putBoolean("key_is_first", false);
		}
		
		callback.callback(1, b);
	}

	@Override
	public void certConfirm(int num, byte[] cert, final EmvL2.CertConfirmHandler certConfirmHandler) {
		// Do nothing
	}

	@Override
	public void panCofirm(byte[] pan, EmvL2.PanConfirmHandler customPanConfirmHandler) {
		// Do nothing
	}

	@Override
	public void confirmTransType(byte[] raw, int type,
			EmvL2.ConfirmTransTypeHandler confirmTransTypeHandler) {
		// Confirms the transaction type the engine proposed, without change.
		confirmTransTypeHandler.onConfirmTransType(type);
	}

	@Override
	public void issuerReference(byte[] pri, EmvL2.IssuerReferenceHandler adviceHandler) {
		// Do nothing
	}

	@Override
	public void confirmEC(EmvL2.ConfirmEcHandler confirmEcHandler) {
		// Always answers -1 to the EC prompt.
		confirmEcHandler.onConfirmEc(-1);
	}

	@Override
	public void getPin(int type, int Amount, EmvL2.GetPinHandler getPinhandlerNew) {
		// Do nothing
	}

	@Override
	public void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler) {
		// Do nothing
	}

	@Override
	public void lcdMsg(byte[] msg, byte[] lang, boolean isCover, int timeout,
			EmvL2.LcdMsgHandler lcdMsgHandler) {
		// Do nothing
	}

	@Override
	public void termRiskManager(byte[] tlv_data, int count,
			EmvL2.TermRiskManageHandler termRiskManageHandler) {
		// Do nothing
	}
}
