/*
 * Submits the login when the sign-in button is tapped; UserIdWatcher and PasswordWatcher enable
 * the button only once both fields reach their lengths.
 */
package com.mivanor.wisepad.sdk.view.login;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SignInClickListener implements View.OnClickListener {
    final MSLoginActivity loginActivity;

    SignInClickListener(MSLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden before attemptLogin, which takes the user id text first and the
        // password text second and still validates both.
        InputMethodManager imm = (InputMethodManager) loginActivity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(loginActivity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        loginActivity.attemptLogin(loginActivity.userIdField.getText()
                .toString(), loginActivity.passwordField.getText().toString());
    }

}
