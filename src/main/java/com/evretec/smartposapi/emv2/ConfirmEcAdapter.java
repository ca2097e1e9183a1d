/*
 * Saves the EC confirmation answer in the shared EmvL2 state, stops and drops the pending timer,
 * and marks that step finished.
 */
package com.evretec.smartposapi.emv2;

class ConfirmEcAdapter implements EmvL2.ConfirmEcHandler {
	private final EmvL2.AsyncCallbackAdapter session;

	ConfirmEcAdapter(EmvL2.AsyncCallbackAdapter session) {
		this.session = session;
	}

	@Override
	public void onConfirmEc(int result) {
		session.emvL2.confirmSelect=result;
		session.emvL2.timer.cancel();
		session.emvL2.timer=null;
		session.emvL2.stepConfirmEC=true;
	}
}
