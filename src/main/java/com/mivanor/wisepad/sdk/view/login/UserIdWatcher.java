package com.mivanor.wisepad.sdk.view.login;

import android.text.Editable;
import android.text.TextWatcher;

import com.mivanor.wisepad.sdk.R;

/**
 * Updates the user id icon and the sign-in button as the id text changes; unlike PasswordWatcher,
 * it starts no gateway connection.
 */
class UserIdWatcher implements TextWatcher {

	final MSLoginActivity loginActivity;

	UserIdWatcher(MSLoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// An id of exactly 10 characters makes the icon active, and enables sign-in only if the
		// password already has 6 or more characters; any other length disables sign-in. For
		// example, typing the tenth digit with a 6-character password enables the button, and
		// deleting a digit disables it again.
		if (loginActivity.userIdField.getText().toString().length() == 10) {

			loginActivity.userIdIcon.setBackgroundResource(R.drawable.ms_userid_img_active);

			if (loginActivity.passwordField.getText().toString().length() >=6) {
				loginActivity.signInButton.setEnabled(true);
			}

		} else {
			loginActivity.userIdIcon.setBackgroundResource(R.drawable.ms_userid_img_inactive);
			loginActivity.signInButton.setEnabled(false);
		}

	}

}
