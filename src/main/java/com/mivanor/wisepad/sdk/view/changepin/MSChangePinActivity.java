/*
 * Changes the user's password through the Wisepad controller and returns the outcome as an
 * activity result. onCreate sets the layout, shows a progress dialog and calls changePassword at
 * once. That method reads both passwords from the intent and starts the controller call with a
 * ChangePinResponseListener. The listener dismisses the dialog, then on success clears the saved
 * login session and finishes with RESULT_OK. Otherwise it finishes with RESULT_CANCELED and the
 * server's failure reason, which is also what any exception before the call produces.
 */
package com.mivanor.wisepad.sdk.view.changepin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.ChangePasswordResponseData;
import com.mivanor.wisepad.sdk.data.LoginSessionManager;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

public class MSChangePinActivity extends Activity {
   ProgressDialog progressDialog = null;
   String originalPassword = "";
   String newPassword = "";

   /**
    * A missing "orignalPassword" or "newPassword" extra becomes an empty string, so the controller
    * always gets non-null values. The extra key is spelled exactly as callers must send it.
    */
   private void changePassword() {
      if(this.getIntent().getStringExtra("orignalPassword") != null) {
         this.originalPassword = this.getIntent().getStringExtra("orignalPassword");
      } else {
         this.originalPassword = "";
      }

      if(this.getIntent().getStringExtra("newPassword") != null) {
         this.newPassword = this.getIntent().getStringExtra("newPassword");
      } else {
         this.newPassword = "";
      }

      try {
         MSWisepadController controller = MSWisepadController.getSharedMSWisepadController(this, AppPreferences.getGatewayEnvironment(), AppPreferences.getNetworkSource(), null);
         String referenceId = AppPreferences.getReferenceId();
         String sessionToken = AppPreferences.getSessionToken();
         String oldPassword = this.originalPassword;
         String updatedPassword = this.newPassword;
         MSChangePinActivity.ChangePinResponseListener listener = new MSChangePinActivity.ChangePinResponseListener();
         controller.changePassword(referenceId, sessionToken, oldPassword, updatedPassword, listener);
      } catch (Exception e) {
         // Any exception while getting the controller or starting the call ends the activity with
         // RESULT_CANCELED and the localized not-changed message in both message extras.
         Intent intent = new Intent();
         intent.putExtra("status", false);
         intent.putExtra("statusMessage", this.getString(R.string.changepinactivity_the_password_was_not_changed_successfully_please_try_again));
         intent.putExtra("errMsg", this.getString(R.string.changepinactivity_the_password_was_not_changed_successfully_please_try_again));
         this.setResult(0, intent);
         this.finish();
      }

   }

   /**
    * changePassword runs after the dialog is shown so that the listener has a dialog to dismiss
    * when the response arrives.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.ms_settings_changepin_view);
      this.progressDialog = null;
      this.progressDialog = new ProgressDialog(this);
      this.progressDialog.show();
      this.changePassword();
   }

   class ChangePinResponseListener implements MSWisepadControllerResponseListener {
      public void onReponseData(MSDataStore store) {
         ProgressDialog dialog = MSChangePinActivity.this.progressDialog;
         if(dialog != null) {
            dialog.dismiss();
            // Clearing the field after dismissing keeps a second response from dismissing the same
            // dialog again.
            MSChangePinActivity.this.progressDialog = null;
         }

         // The cast has no type check, so the controller must deliver a ChangePasswordResponseData
         // here, or a ClassCastException is thrown.
         ChangePasswordResponseData data = (ChangePasswordResponseData)store;
         boolean success = data.getResponseStatus();
         if(success) {
            LoginSessionManager sessionManager = new LoginSessionManager(MSChangePinActivity.this);

            // The stored login session is cleared after a successful change, and a failure to
            // clear it is swallowed so that the success result is still returned.
            try {
               sessionManager.clearSession();
            } catch (Exception ignored) {
            }

            Intent intent = new Intent();
            intent.putExtra("status", true);
            intent.putExtra("statusMessage", MSChangePinActivity.this.getString(R.string.changepinactivity_password_changed_successfully));
            intent.putExtra("errMsg", MSChangePinActivity.this.getString(R.string.changepinactivity_password_changed_successfully));
            // The session tokeniser from the response goes back to the caller alongside the
            // success message.
            intent.putExtra("sessionTokeniser", data.getSessionTokeniser());
            MSChangePinActivity.this.setResult(-1, intent);
            MSChangePinActivity.this.finish();
         } else {
            Intent intent = new Intent();
            intent.putExtra("status", false);
            intent.putExtra("statusMessage", data.getResponseFailureReason());
            intent.putExtra("errMsg", data.getResponseFailureReason());
            MSChangePinActivity.this.setResult(0, intent);
            MSChangePinActivity.this.finish();
         }

      }
   }
}
