/*
 * Saves a PIN step's tag and result bytes in the shared EmvL2 state and marks the step finished;
 * it touches no timer.
 */
package com.evretec.smartposapi.emv2;

class GetPinAdapter implements EmvL2.GetPinHandler {
	private final EmvL2.AsyncCallbackAdapter session;
	GetPinAdapter(EmvL2.AsyncCallbackAdapter session) {
		this.session = session;
	}
	@Override
	public void onGetPin(int clockTag, byte[] clockResult) {
		session.emvL2.getPinTag=clockTag;
		session.emvL2.getPinResult=clockResult;
		session.emvL2.stepGetPin=true;
	}
}
