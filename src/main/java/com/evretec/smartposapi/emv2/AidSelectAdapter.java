/*
 * Logs the chosen AID candidate index, cancels and clears the pending timer, stores the index in
 * the shared EmvL2 state, then marks the AID-selection step finished.
 */
package com.evretec.smartposapi.emv2;

import android.util.Log;

class AidSelectAdapter implements EmvL2.AidSelectHandler {
	private final EmvL2.AsyncCallbackAdapter session;

	AidSelectAdapter(EmvL2.AsyncCallbackAdapter session) {
		this.session=session;
	}

	@Override
	public void onAidSelect(int index) {
		Log.d("EmvL2", "onAidSelect--select index:" + index);
		session.emvL2.timer.cancel();
		session.emvL2.timer=null;
		session.emvL2.aidSelect=index;
		session.emvL2.stepAidSelect=true;
	}
}
