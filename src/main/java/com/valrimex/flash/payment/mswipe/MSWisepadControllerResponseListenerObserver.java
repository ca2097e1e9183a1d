/*
 * Treats each wisepad controller response as a login result. On success it copies the session
 * fields and merchant settings from the response into the shared preferences singleton. On failure
 * it only logs the reason.
 */
package com.valrimex.flash.payment.mswipe;

import android.util.Log;

import com.valrimex.flash.payment.mswipe.data.AppSharedPrefrences;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

public class MSWisepadControllerResponseListenerObserver implements MSWisepadControllerResponseListener
{
    @Override
    public void onReponseData(MSDataStore msDataStore)
    {

        // The cast throws ClassCastException if the store passed in is not a LoginResponseData, so
        // this listener fits only calls whose response is login data.
        LoginResponseData loginResponseData = (LoginResponseData) msDataStore;

        boolean isLoginSucess = loginResponseData.getResponseStatus();

        if (isLoginSucess)
        {
            String firstName = loginResponseData.getFirstName();

            String referenceId = loginResponseData.getReferenceId();

            String sessionTokeniser = loginResponseData.getSessionTokeniser();

            Log.e("Payment", "RefrenceID: " + referenceId);

            // The reference id and session token are written first, and each setter applies
            // separately, so each value is stored on its own.
            AppSharedPrefrences.getAppSharedPrefrencesInstace().setReferenceId(referenceId);

            AppSharedPrefrences.getAppSharedPrefrencesInstace().setSessionToken(sessionTokeniser);

            String currencyCode = loginResponseData.getCurrency();

            boolean isTipRequiredEnabled = loginResponseData.isTipsRequired();

            float convenienceCharge = loginResponseData.getConveniencePercentage();

            float serviceTax = loginResponseData.getServiceTax();

            // A dot is appended before storing, so a currency of USD is saved as "USD."; anything
            // reading the stored code gets the dot too.
            AppSharedPrefrences.getAppSharedPrefrencesInstace().setCurrencyCode(currencyCode + ".");
            AppSharedPrefrences.getAppSharedPrefrencesInstace().setTipEnabled(isTipRequiredEnabled);
            AppSharedPrefrences.getAppSharedPrefrencesInstace().setConveniencePercentage(convenienceCharge);
            // The service tax from the response is stored under the
            // service-percentage-on-convenience key.
            AppSharedPrefrences.getAppSharedPrefrencesInstace().setServicePercentageOnConvenience( serviceTax);

            AppSharedPrefrences.getAppSharedPrefrencesInstace().setPinBypass(loginResponseData.isPinBypass());
            AppSharedPrefrences.getAppSharedPrefrencesInstace().setReceiptEnabled(loginResponseData.isReceiptRequired());

            boolean isFirstTimePasswrodChanged = loginResponseData.isFirstTimePasswordChanged();

        } else
        {

            // The failure branch writes nothing, so values stored by an earlier successful login
            // stay in place.
            String failureMessage = loginResponseData.getResponseFailureReason();

            Log.e("Payment", "MSwipeFailureReason: " + failureMessage);
        }
    }
}
