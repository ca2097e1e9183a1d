/*
 * Defines the prompts an EMV kernel session raises to the app in asynchronous form. Each prompt
 * that needs an answer receives a handler. The app replies later by calling that handler rather
 * than by returning a value.
 */
package com.evretec.smartposapi.emv2;

import evretec.middleware.emvl2lib.EmvAidCandidate;

public interface AsyncEmvCallback {

	public void aidSelect(EmvAidCandidate[] candidates, int count, EmvL2.AidSelectHandler handler);

	public void panCofirm(byte[] pan, EmvL2.PanConfirmHandler handler);

	public void confirmEC(EmvL2.ConfirmEcHandler handler);

	public void termRiskManager(byte[] field9f66, int uid, EmvL2.TermRiskManageHandler handler);

	/**
	 * This is the only member that returns its answer directly instead of taking a handler.
	 */
	@Deprecated
	public int onVerifyOfflinePin(byte verifyTimes, int retryTimes);

	public void getPin(int keyId, int type, EmvL2.GetPinHandler handler);

	public void lcdMsg(byte[] pin1, byte[] pin2, boolean beep, int keepTimeout, EmvL2.LcdMsgHandler handler);

	public void processResult(int result);

	public void confirmTransType(byte[] tranType1, int index, EmvL2.ConfirmTransTypeHandler handler);

	public void issuerReference(byte[] reference, EmvL2.IssuerReferenceHandler handler);

	public void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler);

	public void certConfirm(int type, byte[] info, EmvL2.CertConfirmHandler handler);
}
