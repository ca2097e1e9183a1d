/*
 * Stores a PIN tag and result bytes in EmvL2 state reached through a synchronous-callback session,
 * then flags the PIN step finished without touching any timer.
 */
package com.evretec.smartposapi.emv2;

class GetPinAdapter3 implements EmvL2.GetPinHandler {
	private final EmvL2.SyncCallbackAdapter session;
	
	GetPinAdapter3(EmvL2.SyncCallbackAdapter session) {
		this.session = session;
	}
	
	@Override
	public void onGetPin(int clockTag, byte[] clockResult) {
		session.emvL2.getPinTag=clockTag;
		session.emvL2.getPinResult=clockResult;
		session.emvL2.stepGetPin=true;
	}
}
