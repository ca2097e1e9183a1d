/*
 * Saves the answer to a displayed message in the shared EmvL2 state, stops and drops the pending
 * timer, and flags that step finished.
 */
package com.evretec.smartposapi.emv2;

class LcdMsgAdapter implements EmvL2.LcdMsgHandler{
	private final EmvL2.AsyncCallbackAdapter session;
	
	LcdMsgAdapter(EmvL2.AsyncCallbackAdapter session) {
		this.session = session;
	}

	@Override
	public void onLcdMsg(int result) {
		session.emvL2.lcdMsgSelect=result;
		session.emvL2.timer.cancel();
		session.emvL2.timer=null;
		session.emvL2.stepLcdMsg=true;
	}
}
