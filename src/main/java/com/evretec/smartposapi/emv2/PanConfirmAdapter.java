/*
 * Saves the card-number confirmation answer in the shared EmvL2 state, cancels and drops the
 * pending timer, and marks the PAN-confirm step finished.
 */
package com.evretec.smartposapi.emv2;

class PanConfirmAdapter implements EmvL2.PanConfirmHandler{
	private final EmvL2.AsyncCallbackAdapter session;
	
	PanConfirmAdapter(EmvL2.AsyncCallbackAdapter session) {
		this.session = session;
	}
	
	@Override
	public void onPanConfirm(int result) {
		session.emvL2.panConfirmSelect=result;
		session.emvL2.timer.cancel();
		session.emvL2.timer=null;
		session.emvL2.stepPanConfirm=true;
	}
}
