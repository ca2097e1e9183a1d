/*
 * Stores the account type chosen by the app in the shared EmvL2 session state, cancels and clears
 * the pending timer, then marks the account-type step finished.
 */
package com.evretec.smartposapi.emv2;

class AccountTypeSelectAdapter implements EmvL2.AccountTypeSelectHandler{
	private final EmvL2.AsyncCallbackAdapter session;
	
	AccountTypeSelectAdapter(EmvL2.AsyncCallbackAdapter session) {
		this.session = session;
	}
	
	@Override
	public void onAccountType(int result) {
		session.emvL2.accountTypeSelect=result;
		session.emvL2.timer.cancel();
		session.emvL2.timer=null;
		session.emvL2.stepAccountType=true;
	}
}
