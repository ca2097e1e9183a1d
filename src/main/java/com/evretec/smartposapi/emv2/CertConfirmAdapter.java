/*
 * Saves the certificate-confirmation answer in the shared EmvL2 state, cancels and drops the
 * pending timer, and marks the certificate-confirm step finished.
 */
package com.evretec.smartposapi.emv2;

class CertConfirmAdapter implements EmvL2.CertConfirmHandler{
	private final EmvL2.AsyncCallbackAdapter session;
	
	CertConfirmAdapter(EmvL2.AsyncCallbackAdapter session) {
		this.session = session;
	}
	
	@Override
	public void onCertConfirm(int result) {
		session.emvL2.certConfirmSelect=result;
		session.emvL2.timer.cancel();
		session.emvL2.timer=null;
		session.emvL2.stepCertConfirm=true;
	}
}
