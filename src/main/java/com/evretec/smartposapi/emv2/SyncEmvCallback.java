/*
 * Defines the prompts an EMV kernel session raises to the app in blocking form. Each answer is the
 * method's own return value, and no handler objects are used.
 */
package com.evretec.smartposapi.emv2;

import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
import evretec.middleware.emvl2lib.EmvRiskManageResult;

public interface SyncEmvCallback {

	public int panCofirm(byte[] pan);

	public int confirmEC();

	/**
	 * Avoid using the function onVerifyOfflinePin
	 */
	@Deprecated
	public int onVerifyOfflinePin(byte verifyTimes, int retryTimes);

	public EmvCallbackGetPinResult getPin(int offOnline, int panlen);

	public int aidSelect(EmvAidCandidate[] aids, int aidsNum);

	public EmvRiskManageResult termRiskManager(byte[] pan, int panSn);

	public int lcdMsg(final byte[] pin1, final byte[] pin2, final boolean beep, final int keepTimeout);

	public void processResult(final int result);

	public int issuerReference(byte[] reference);

	public int accountTypeSelect();

	public int certConfirm(int certificateCount, byte[] certificate);

	/**
	 * Supplies the outcome of the online stage as a result code plus two byte fields.
	 */
	public EmvOnlineResult onOnlineProc();
}
