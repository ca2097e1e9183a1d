/*
 * Saves the transaction-type confirmation answer in the shared EmvL2 state, cancels and drops the
 * pending timer, and marks the transaction-type step finished.
 */
package com.evretec.smartposapi.emv2;

class ConfirmTransTypeAdapter implements EmvL2.ConfirmTransTypeHandler{
	private final EmvL2.AsyncCallbackAdapter session;
	
	ConfirmTransTypeAdapter(EmvL2.AsyncCallbackAdapter session) {
		this.session = session;
	}
	
	@Override
	public void onConfirmTransType(int result) {
		session.emvL2.confirmTransType=result;
		session.emvL2.timer.cancel();
		session.emvL2.timer=null;
		session.emvL2.stepConfirmTransType=true;
		
	}
}
