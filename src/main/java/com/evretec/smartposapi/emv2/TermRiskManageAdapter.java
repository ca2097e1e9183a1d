/*
 * Receives the terminal risk-management answer and stops and drops the pending timer. It then
 * copies the long result and the int uid into the shared EmvL2 state and marks the step finished.
 */
package com.evretec.smartposapi.emv2;

import android.util.Log;

class TermRiskManageAdapter implements EmvL2.TermRiskManageHandler{
	private final EmvL2.AsyncCallbackAdapter session;
	
	TermRiskManageAdapter(EmvL2.AsyncCallbackAdapter session) {
		this.session = session;
	}
	
	@Override
	public void onTermRiskManager(long result, int uid) {
		Log.e("EmvL2", "test6 ");
		session.emvL2.timer.cancel();
		session.emvL2.timer=null;
		session.emvL2.termRiskManagerAmount=result;
		session.emvL2.termRiskManagerInBlack=uid;
		session.emvL2.stepTermRiskManager=true;
	}
}
