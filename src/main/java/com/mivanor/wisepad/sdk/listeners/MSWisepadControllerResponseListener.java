package com.mivanor.wisepad.sdk.listeners;

import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.CashSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.ChangePasswordResponseData;
import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.InvoiceTransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.TransactionDetailsResponseData;

public interface MSWisepadControllerResponseListener {

    void onReponseData(MSDataStore data);

    default void didLoggedIn(LoginResponseData data) { onReponseData(data); }

    default void didChangePassword(ChangePasswordResponseData data) { onReponseData(data); }

    default void didSaleTransactionDone(CardSaleResponseData data) { onReponseData(data); }

    default void didSaleTransactionSignature(CardSaleReceiptResponseData data) { onReponseData(data); }

    default void didVoidTransaction(MSDataStore data) { onReponseData(data); }

    default void didTransactionDetails(TransactionDetailsResponseData data) { onReponseData(data); }

    default void didEMITransactionDetails(EMITransactionDetailsResponseData data) { onReponseData(data); }

    default void didGetLastTransactionDetails(LastTransactionResponseData data) { onReponseData(data); }

    default void didTransactionVerificationCheck(InvoiceTransactionDetailsResponseData data) { onReponseData(data); }

    default void didCashSaleTransactionDone(CashSaleResponseData data) { onReponseData(data); }

    default void didCashSaleTransactionSignatureDone(CashSaleReceiptResponseData data) { onReponseData(data); }
}
