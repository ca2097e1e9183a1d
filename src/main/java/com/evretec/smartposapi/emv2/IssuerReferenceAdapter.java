/*
 * Saves the issuer-reference answer in the shared EmvL2 state, cancels and drops the pending
 * timer, and marks the issuer-reference step finished.
 */
package com.evretec.smartposapi.emv2;

class IssuerReferenceAdapter implements EmvL2.IssuerReferenceHandler{
	private final EmvL2.AsyncCallbackAdapter session;
	
	IssuerReferenceAdapter(EmvL2.AsyncCallbackAdapter session) {
		this.session = session;
	}
	
	@Override
	public void onIssuerReference(int result) {
		session.emvL2.issuerReferenceSelect=result;
		session.emvL2.timer.cancel();
		session.emvL2.timer=null;
		session.emvL2.stepIssuerReference=true;
	}
}
