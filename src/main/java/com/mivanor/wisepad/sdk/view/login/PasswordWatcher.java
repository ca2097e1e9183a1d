/*
 * Keeps the password icon and the sign-in button in step with the password field, and starts the
 * gateway connection as the user types; UserIdWatcher applies the mirror rule to the id field.
 */
package com.mivanor.wisepad.sdk.view.login;

import android.text.Editable;
import android.text.TextWatcher;

import com.mivanor.wisepad.sdk.R;

class PasswordWatcher implements TextWatcher {
	final MSLoginActivity loginActivity;

	PasswordWatcher(MSLoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Runs on every change, so startMSGatewayConnection is called once per edit;
		// MSLoginActivity.onStop closes the connection.
		if (loginActivity.controller != null) {
			loginActivity.controller.startMSGatewayConnection(loginActivity);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

		// Sign-in is enabled only when the id is also exactly 10 characters; a short password
		// disables it whatever the id.
		if (loginActivity.passwordField.getText().toString().length() >= 6) {

			loginActivity.passwordIcon.setBackgroundResource(R.drawable.ms_pin_img_active);

			if (loginActivity.userIdField.getText().toString().length() == 10) {
				loginActivity.signInButton.setEnabled(true);
			}

		} else {
			loginActivity.passwordIcon.setBackgroundResource(R.drawable.ms_pin_img_inactive);
			loginActivity.signInButton.setEnabled(false);
		}

	}
}
