/*
 * Lets the keyboard's Done action on the password field submit the login the same way the sign-in
 * button does.
 */
package com.mivanor.wisepad.sdk.view.login;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {

	final MSLoginActivity loginActivity;

	PasswordEditorActionListener(MSLoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only IME_ACTION_DONE is handled; for any other action false is returned, so the default
		// handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) loginActivity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(loginActivity.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The keyboard is hidden first, then attemptLogin receives the user id text followed
			// by the password text.
			loginActivity.attemptLogin(
					loginActivity.userIdField.getText().toString(),
					loginActivity.passwordField.getText().toString());
			handled = true;
		}
		return handled;
	}

}
