/*
 * Front door for a payment terminal SDK: one shared controller takes login, password, card sale,
 * cash or cheque sale, receipt, void and lookup calls and hands each to its own request helper,
 * together with the stored Android context, the listener and the static network source. Login and
 * the sale paths share a gate kept in two static SdkConfig fields: a boolean set true when a
 * request is sent, and a timestamp that must be at least 2000 ms old before another request goes
 * out. Exceptions thrown while sending become a response object with status false, which is posted
 * to the listener on the main thread. getSharedMSWisepadController must be called first, because
 * it creates the instance and sets the context that every other method uses.
 */
package com.mivanor.wisepad.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mivanor.sdk.network.GatewayConnection;
import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.wisepad.sdk.emi.transaction.EmiTransactionDetailsTask;
import com.mivanor.wisepad.sdk.emi.transaction.InvoiceVerificationRequest;
import com.mivanor.wisepad.sdk.emi.transaction.LastTransactionRequest;
import com.mivanor.wisepad.sdk.emi.transaction.CardSaleController;
import com.mivanor.wisepad.sdk.emi.transaction.CardSaleReceiptHandler;
import com.mivanor.wisepad.sdk.emi.transaction.TransactionDetailsHandler;
import com.mivanor.wisepad.sdk.emi.transaction.TransactionResponseParser;
import com.mivanor.wisepad.sdk.cashsale.CashSaleClient;
import com.mivanor.wisepad.sdk.cashsale.CashSaleReceiptRequest;
import com.mivanor.wisepad.sdk.login.ChangePasswordRequest;
import com.mivanor.wisepad.sdk.login.LoginHandler;
import com.mivanor.wisepad.sdk.component.CardSaleReceiptView;
import com.mivanor.wisepad.sdk.component.CashSaleReceiptView;
import com.mivanor.wisepad.sdk.util.WisepadUtils;
import com.mivanor.wisepad.sdk.util.FileLogger;
import com.mivanor.wisepad.sdk.data.CardSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.CashSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.ChangePasswordResponseData;
import com.mivanor.wisepad.sdk.data.EMITransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.InvoiceTransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.LoginResponseData;
import com.mivanor.wisepad.sdk.data.TransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.VoidTransactionResponseData;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.error.NetworkException;
import com.mivanor.wisepad.sdk.error.ServerException;
import com.mivanor.wisepad.sdk.error.ValidationException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Instances come from getSharedMSWisepadController, and each public call returns at once. The
 * listener is handed to each request helper, and the failure handlers here post to it themselves
 * through a main-looper Handler.
 */
public class MSWisepadController {

    /**
     * Static, so one value applies to every instance and every later request, and each helper call
     * reads it at the moment of sending. It stays SIM until setNetworkSource runs, which
     * getSharedMSWisepadController does only when it creates the instance.
     */
    private static NETWORK_SOURCE networkSource = NETWORK_SOURCE.SIM;

    protected final boolean IS_TOAST_ALRET_ENABLED = false;
    /**
     * Minimum gap in milliseconds between gated requests. Example: if the last stamp is 10000 and
     * a sale arrives at 11500, the difference is 1500, which is below 2000, so the sale is not
     * sent. At 12000 the difference equals 2000 and it passes, because the check uses >=.
     */
    protected final int GATEWAY_REQUEST_THRESHOLD_TIME = 2 * 1000;
    /**
     * Package-private and overwritten on every getSharedMSWisepadController call, so the most
     * recent caller's context is the one given to all helpers, used for error message lookups and
     * used for the issuer script broadcast. It is null until that method has run.
     */
    Context context;
    /**
     * Decides whether a refused gated request builds a failure response. It starts false and no
     * method in this class sets it, so by default a refused login or sale returns silently, with
     * no callback and no change to the shared flag or timestamp. Being protected, a subclass can
     * change it.
     */
    protected boolean mIsMultipelRequestTrxResposeEnable = false;

    /**
     * Protected, so outside code goes through getSharedMSWisepadController while subclasses can
     * still construct instances.
     */
    protected MSWisepadController() {

    }

    /**
     * Holds the single instance handed out by getSharedMSWisepadController; it is created lazily
     * and nothing in this class clears it.
     */
    private static MSWisepadController sharedInstance = null;



    /**
     * Replaces the static source for every later request on any instance; a request already handed
     * to a helper keeps the value it was given.
     */
    public static void setNetworkSource(NETWORK_SOURCE source) {

        networkSource = source;



    }

    /**
     * Returns the shared controller and creates it on the first call. SdkConfig is initialised
     * with the context on every call, but the environment and source arguments only take effect
     * when the instance is created, and later calls ignore them. A non-null listener is registered
     * on the gateway connection, while a null one leaves any earlier registration in place. Any
     * exception is logged and swallowed, so the result can be null if the first call fails before
     * the instance is built.
     */
    public static MSWisepadController getSharedMSWisepadController(Context context, GATEWAY_ENVIRONMENT environment, NETWORK_SOURCE source, MSGatewayConnectionListener listener){
        try {
            SdkConfig.getInstance().init(context);
            // Endpoints are configured from the environment only inside this branch, so switching
            // between LABS and PRODUCTION after the first call has no effect through this method.
            if(sharedInstance == null){
                sharedInstance = new MSWisepadController();
                MSWisepadController.setNetworkSource(source);
                AppPreferences.configureEndpoints(environment);

            }
            // This runs outside the creation branch, so each later caller replaces the stored
            // context that every helper and the broadcast use.
            MSWisepadController.sharedInstance.context = context;

            if(listener!=null){
                GatewayConnection.getInstance(context).setConnectionListener(listener);
            }

        } catch (Exception e) {
            // The exception is only logged, and the caller still gets whatever sharedInstance
            // holds, which may be null.
            FileLogger.log("com.mivanor.wisepad.sdk", e, true, true);
        }
        return sharedInstance;
    }

    /**
     * Sends a login through LoginHandler when the shared gate is open. If a request is already
     * marked in flight, or the last gated request is less than 2000 ms old, nothing is sent, and
     * with the multiple-request field false the listener is never called. ServerException,
     * NetworkException and any other Exception thrown while sending reach didLoggedIn on the main
     * thread, with status false and the shared flag cleared.
     */
    public void authenticateMerchant(String mid,String userName,final MSWisepadControllerResponseListener listener) {
        try {

            // Locking on the controller makes reading the flag and timestamp and then updating
            // them one step for threads sharing this instance, so two quick calls cannot both pass
            // the gate.
            synchronized (this) {

                // SdkConfig.debugMode acts here as the in-flight marker: true means an earlier
                // gated request was sent and not yet cleared, so this login is refused.
                if(SdkConfig.debugMode){
                    // The refusal response looks up its reason and code through
                    // WisepadUtils.getErrorMessage with the numbers as given. It then clears the
                    // flag and stamps the time, so the next call starts a fresh 2000 ms window.
                    if(mIsMultipelRequestTrxResposeEnable){
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        final LoginResponseData data = new LoginResponseData();
                        data.setResponseStatus(false);
                        data.setResponseFailureReason(WisepadUtils.getErrorMessage(context, 20006));
                        data.setExceptoinStackTrace("");
                        data.setErrorCode(WisepadUtils.getErrorMessage(context, 20001));
                        data.setErrorNo(105);
                        SdkConfig.debugMode = false;
                        SdkConfig.lastTimestamp = System.currentTimeMillis();
                        // Posting to the main looper puts the callback on the UI thread, after
                        // this method has returned, even when the login was started from a worker
                        // thread.
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {

                                        listener.didLoggedIn(data);

                                    }
                                }
                        );
                    }
                }else{
                    // The timestamp and flag are set before sendLogin, so a second call made while
                    // the first is still being sent finds the gate closed.
                    if(System.currentTimeMillis()-SdkConfig.lastTimestamp>=GATEWAY_REQUEST_THRESHOLD_TIME) {
                        SdkConfig.lastTimestamp = System.currentTimeMillis();
                        SdkConfig.debugMode = true;
                        // Each call builds a new LoginHandler and gives it the listener, so
                        // nothing is reused between logins.
                        LoginHandler loginHandler = new LoginHandler(context, listener);
                        // The third and fourth arguments are sent as an empty string and false,
                        // and the source comes from the static field.
                        loginHandler.sendLogin(mid, userName, "", false, networkSource);
                    }else{
                        // This branch is reached when the call comes too soon after the last gated
                        // request. With the field false it returns without a callback and leaves
                        // the timestamp alone, so the window keeps counting from the earlier
                        // stamp.
                        if(mIsMultipelRequestTrxResposeEnable){
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            final LoginResponseData data = new LoginResponseData();
                            data.setResponseStatus(false);
                            data.setResponseFailureReason(WisepadUtils.getErrorMessage(context, 20006));
                            data.setExceptoinStackTrace("");
                            data.setErrorCode(WisepadUtils.getErrorMessage(context, 20001));
                            data.setErrorNo(105);
                            SdkConfig.debugMode = false;
                            SdkConfig.lastTimestamp = System.currentTimeMillis();
                            mainHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            listener.didLoggedIn(data);

                                        }
                                    }
                            );
                        }
                    }
                }



            }

        } catch (ServerException se) {
            // Server errors keep their own message, detail, code and number. Clearing the flag
            // stops the next login from being refused as in flight.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final LoginResponseData data = new LoginResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(se.getLocalizedMessage());
            data.setExceptoinStackTrace(se.getDetail());
            data.setErrorCode(se.getErrorCode());
            data.setErrorNo(se.getErrorNo());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didLoggedIn(data);

                        }
                    }
            );

        } catch (NetworkException ne) {
            // Same shape as the server case: the network exception's getDetail, getErrorCode and
            // getErrorNo are copied unchanged.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final LoginResponseData data = new LoginResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            data.setErrorCode(ne.getErrorCode());
            data.setErrorNo(ne.getErrorNo());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didLoggedIn(data);

                        }
                    }
            );

        } catch (Exception e) {
            // A general exception has no detail or code fields, so the full stack trace is written
            // to a string and stored as the detail, and no error code or number is set. This catch
            // must stay after the specific ones, because Java rejects a catch of a subtype placed
            // after a catch of its supertype.
            e.printStackTrace();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final LoginResponseData data = new LoginResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(e.getLocalizedMessage());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didLoggedIn(data);

                        }
                    }
            );

        }
    }

    /**
     * Sends a password change without checking the gate. It marks a request in flight and stamps
     * the time every time, so a login or sale started afterwards is refused until the flag is
     * cleared. Failures while sending post didChangePassword with status false and clear the flag;
     * the network case copies only the message and detail, with no code or number.
     */
    public void changePassword(String mid,String oldPassword,String newPassword, String newPassword2,MSWisepadControllerResponseListener listener) {
        try {

            synchronized (this) {
                SdkConfig.debugMode = true;
                SdkConfig.lastTimestamp = System.currentTimeMillis();
                // Both copies of the new password reach ChangePasswordRequest unchanged; this
                // method does not compare them.
                ChangePasswordRequest request = new ChangePasswordRequest(context, listener);
                request.sendChangePassword(mid, oldPassword, newPassword, newPassword2, networkSource);
            }
        } catch (NetworkException ne) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final ChangePasswordResponseData data = new ChangePasswordResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didChangePassword(data);

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final ChangePasswordResponseData data = new ChangePasswordResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(e.getLocalizedMessage());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didChangePassword(data);

                        }
                    }
            );
        }

    }

    /**
     * Pre-authorisation: both amounts are sent as 0.0, the pre-auth flag is true, and the expiry
     * date and token are empty strings.
     */
    public void processPreauthSaleOnline(String terminalSerialNO,String mid, String userName, String password, String cardHolderName, String orderID, String transactionRecieptNo, String channelID, boolean pinByPass, boolean isMannual, String cardNO, String externalRefNo, String cvv, String mobile, String email, String address, String city, String state, String country, String pinCode, String extraPararmPipeSeperated, MSWisepadControllerResponseListener listener) {
        sendCardSaleRequest(terminalSerialNO,mid,userName,password,
                cardHolderName, orderID, transactionRecieptNo, channelID, pinByPass, isMannual, cardNO, 0.0, 0.0,
                true, false, "", false, "", "", "",
                externalRefNo, cvv, mobile, email, address, city, state,
                country, pinCode, extraPararmPipeSeperated, "", listener);
    }

    /**
     * Card sale with an explicit expiry date. Amount and tip go through as doubles, and the
     * pre-auth, cash and EMI flags are all false. The other processCardSaleOnline overload is the
     * same except that it sends an empty expiry date.
     */
    public void processCardSaleOnline(String terminalSerialNO,String mid, String userName, String password, String cardHolderName, String orderID, String transactionRecieptNo, String channelID, boolean pinByPass, boolean isMannual, String cardNO, double trxAmount, double tipAmount, String cardExpiryDate, String externalRefNo, String cvv, String mobile, String email, String address, String city, String state, String country, String pinCode, String extraPararmPipeSeperated, MSWisepadControllerResponseListener listener) {
        sendCardSaleRequest(terminalSerialNO,mid,userName,password,
                cardHolderName, orderID, transactionRecieptNo, channelID, pinByPass, isMannual, cardNO,trxAmount, tipAmount,
                false, false, "", false, "", "", cardExpiryDate,
                externalRefNo, cvv, mobile, email, address, city, state,
                country, pinCode, extraPararmPipeSeperated, "", listener);
    }



    /**
     * Sale with cash: the cash amount is passed as a string, the card amount and tip are 0.0, and
     * only the sale-with-cash flag is true.
     */
    public void processSaleWithCashOnline(String terminalSerialNO,String mid, String userName, String password, String cardHolderName, String orderID, String transactionRecieptNo, String channelID, boolean pinByPass, boolean isMannual, String cardNO, String cashAmount, String externalRefNo, String cvv, String mobile, String email, String address, String city, String state, String country, String pinCode, String extraPararmPipeSeperated, MSWisepadControllerResponseListener listener) {
        sendCardSaleRequest(terminalSerialNO,mid,userName,password,
                cardHolderName, orderID, transactionRecieptNo, channelID, pinByPass,
                isMannual,
                cardNO,0.0, 0.0, false,
                true, cashAmount, false, "", "", "", externalRefNo, cvv, mobile, email, address, city,
                state, country, pinCode, extraPararmPipeSeperated, "", listener);
    }

    /**
     * EMI sale without a token: the EMI details and tenure are forwarded with the EMI flag true,
     * amounts of 0.0 and an empty token id. processEMITokenSaleOnline differs only in passing its
     * tokenID.
     */
    public void processEMISaleOnline(String terminalSerialNO,String mid, String userName, String password, String cardHolderName, String orderID, String transactionRecieptNo, String channelID, boolean pinByPass, boolean isMannual, String cardNO, String emiDetails, String tenure, String externalRefNo, String cvv, String mobile, String email, String address, String city, String state, String country, String pinCode, String extraPararmPipeSeperated, MSWisepadControllerResponseListener listener) {
        sendCardSaleRequest(terminalSerialNO,mid,userName,password,
                cardHolderName, orderID, transactionRecieptNo, channelID, pinByPass, isMannual, cardNO, 0.0, 0.0, false,
                false, "", true, emiDetails, tenure, "", externalRefNo, cvv, mobile, email, address,
                city, state, country, pinCode, extraPararmPipeSeperated, "", listener);
    }

    /**
     * Same routing as processEMISaleOnline, with the caller's token id forwarded as the last sale
     * field.
     */
    public void processEMITokenSaleOnline(String terminalSerialNO,String mid, String userName, String password, String cardHolderName, String orderID, String transactionRecieptNo, String channelID, boolean pinByPass, boolean isMannual, String cardNO, String emiDetails, String tenure, String externalRefNo, String cvv, String mobile, String email, String address, String city, String state, String country, String pinCode, String extraPararmPipeSeperated, String tokenID, MSWisepadControllerResponseListener listener) {
        sendCardSaleRequest(terminalSerialNO,mid,userName,password,
                cardHolderName, orderID, transactionRecieptNo, channelID, pinByPass, isMannual, cardNO, 0.0, 0.0, false,
                false, "", true, emiDetails, tenure, "", externalRefNo, cvv, mobile, email, address,
                city, state, country, pinCode, extraPararmPipeSeperated, tokenID, listener);

    }

    /**
     * Bank sale goes through the cash path with the cheque flag true. sendCashSaleRequest
     * therefore calls sendCheque with bankAccountNo and ifcsCode as given and an empty bank name.
     */
    public void processBankSaleOnline(String terminalSerialNO,String mid, String userName, String password, String channelID, String orderID, String transactionRecieptNo, String bankAccountNo, String ifcsCode, String trxAmount, String externalRefNo, String mobile, String email, String address, String city, String state, String country, String pinCode, String extraPararmPipeSeperated, MSWisepadControllerResponseListener listener) {
        sendCashSaleRequest(terminalSerialNO,mid,userName,password,
                channelID, orderID, transactionRecieptNo, true, bankAccountNo, ifcsCode, "", trxAmount, externalRefNo,
                mobile, email, address, city, state, country, pinCode, extraPararmPipeSeperated,listener);
    }

    /**
     * Plain cash sale: the cheque flag is false and the account, code and bank name are empty
     * strings, so sendCashSaleRequest takes the sendCashSale branch.
     */
    public void processCashSaleOnline(final String terminalSerialNO, final String mid, final String userName, final String password, final String channelID, String orderID, String transactionRecieptNo, String trxAmount, String externalRefNo, String mobile, String email, String address, String city, String state, String country, String pinCode, String extraPararmPipeSeperated, final MSWisepadControllerResponseListener listener) {
        sendCashSaleRequest(terminalSerialNO,mid,userName,password,
                channelID,orderID,transactionRecieptNo,false,
                "","","", trxAmount, externalRefNo, mobile, email, address,
                city, state, country, pinCode, extraPararmPipeSeperated,listener);
    }

    /**
     * Shared body of every card sale variant. It applies the same gate as authenticateMerchant and
     * then makes one of three CardSaleController calls: an online sale for chip cards, a sale
     * carrying the card number for other cards, or queueIncompleteTrx when AppPreferences holds a
     * non-empty stored key. Validation, server, network and other failures while sending are all
     * reported through didSaleTransactionDone with status false.
     */
    private void sendCardSaleRequest(final String terminalSerialNO,final String mid, final String userName, final String password, final String cardHolderName, final String orderID, final String transactionRecieptNo, final String channelID, final boolean pinByPass, final boolean isMannual, final String cardNO, final double trxAmount, final double tipAmount, final boolean isPreAuthSale, final boolean isSaleWithCash, final String cashAmount, final boolean isEMISale, final String emiDetails, final String tenure, final String cardExpiryDate, final String externalRefNo, final String cvv, final String mobile, final String email, final String address, final String city, final String state, final String country, final String pinCode, final String extraPararmPipeSeperated, final String tokenID, final MSWisepadControllerResponseListener listener) {

        try {

            synchronized (this) {

                // While a request is in flight the sale is dropped. The posted runnable is empty,
                // so even with the multiple-request field true the listener hears nothing, and
                // only the flag and timestamp change.
                if(SdkConfig.debugMode){
                    if(mIsMultipelRequestTrxResposeEnable){
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        final CardSaleResponseData data = new CardSaleResponseData();
                        data.setResponseStatus(false);
                        data.setResponseFailureReason(WisepadUtils.getErrorMessage(context, 20006));
                        data.setExceptoinStackTrace("");
                        data.setErrorCode(WisepadUtils.getErrorMessage(context, 20001));
                        data.setErrorNo(105);
                        SdkConfig.debugMode = false;
                        SdkConfig.lastTimestamp = System.currentTimeMillis();
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // the rejected request is not reported to the listener
                                    }
                                }
                        );
                    }
                }else{
                    // The flag and timestamp are committed before the controller is built, so any
                    // exception after this point goes through a catch that clears the flag again.
                    if(System.currentTimeMillis()-SdkConfig.lastTimestamp>=GATEWAY_REQUEST_THRESHOLD_TIME) {
                    SdkConfig.debugMode = true;
                    SdkConfig.lastTimestamp = System.currentTimeMillis();
                    // The third argument is passed as true. The controller is given the listener,
                    // so it can report results itself rather than through this method.
                    CardSaleController cardSaleController = new CardSaleController(context, listener, true);
                    // A non-empty stored key sends this request to queueIncompleteTrx instead of
                    // an immediate sale. If getStoredKey returned null, length() would throw, and
                    // the general Exception handler would report the failure.
                    if (AppPreferences.getStoredKey().length() == 0) {
                        // The branch reads the card scheme result already stored in SdkConfig. Any
                        // value other than ICC_CARD, including null, takes the card-number path,
                        // because == on enum references handles null.
                        if (SdkConfig.getCardSchemeResult() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
                            // chip card sales are sent without the card number
                            SdkConfig.setChipEnabled(Boolean.valueOf(true));
                            cardSaleController.sendOnlineCardSale(terminalSerialNO, mid, orderID, userName, password,
                                    cardHolderName, transactionRecieptNo, channelID, Boolean.valueOf(pinByPass),
                                    Boolean.valueOf(isMannual), trxAmount, tipAmount, isPreAuthSale, isSaleWithCash,
                                    cashAmount, isEMISale, emiDetails, tenure, cardExpiryDate, externalRefNo, cvv,
                                    mobile, email, address, city, state, country, pinCode, extraPararmPipeSeperated,
                                    tokenID, networkSource);
                        } else {
                            cardSaleController.sendCardSale(terminalSerialNO, mid, orderID, userName, password,
                                    cardHolderName, transactionRecieptNo, channelID, Boolean.valueOf(pinByPass),
                                    Boolean.valueOf(isMannual), cardNO, trxAmount, tipAmount, isPreAuthSale,
                                    isSaleWithCash, cashAmount, isEMISale, emiDetails, tenure, cardExpiryDate,
                                    externalRefNo, cvv, mobile, email, address, city, state, country, pinCode,
                                    extraPararmPipeSeperated, tokenID, networkSource);
                        }
                    } else {
                        // Only the identity, card and amount fields and the token are sent to the
                        // queue. The pre-auth, cash and EMI values go as false and empty strings,
                        // and expiry, CVV and customer contact fields are not passed.
                        cardSaleController.queueIncompleteTrx(terminalSerialNO, mid, orderID, userName, password,
                                cardHolderName, transactionRecieptNo, channelID, Boolean.valueOf(pinByPass),
                                Boolean.valueOf(isMannual), cardNO, trxAmount, tipAmount, false, false, "", false,
                                "", "", tokenID, networkSource);
                    }
                    }else{
                        // Too soon after the previous gated request: the sale is dropped silently
                        // in the same way as the in-flight case, and with the field false the
                        // timestamp stays as it was.
                        if(mIsMultipelRequestTrxResposeEnable){
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            final CardSaleResponseData data = new CardSaleResponseData();
                            data.setResponseStatus(false);
                            data.setResponseFailureReason(WisepadUtils.getErrorMessage(context, 20006));
                            data.setExceptoinStackTrace("");
                            data.setErrorCode(WisepadUtils.getErrorMessage(context, 20001));
                            data.setErrorNo(105);
                            SdkConfig.debugMode = false;
                            SdkConfig.lastTimestamp = System.currentTimeMillis();
                            mainHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // the rejected request is not reported to the listener
                                        }
                                    }
                            );
                        }
                    }
                }

            }

        } catch (ValidationException ve) {
            // Validation errors are caught first. Like the server and network cases, they carry a
            // message, detail, code and number, which are copied before the flag is cleared and
            // the result is posted to didSaleTransactionDone.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final CardSaleResponseData data = new CardSaleResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(ve.getLocalizedMessage());
            data.setExceptoinStackTrace(ve.getDetail());
            data.setErrorCode(ve.getErrorCode());
            data.setErrorNo(ve.getErrorNo());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didSaleTransactionDone(data);

                        }
                    }
            );
        } catch (ServerException se) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final CardSaleResponseData data = new CardSaleResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(se.getLocalizedMessage());
            data.setExceptoinStackTrace(se.getDetail());
            data.setErrorCode(se.getErrorCode());
            data.setErrorNo(se.getErrorNo());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            listener.didSaleTransactionDone(data);
                        }
                    }
            );
        } catch (NetworkException ne) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final CardSaleResponseData data = new CardSaleResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            data.setErrorCode(ne.getErrorCode());
            data.setErrorNo(ne.getErrorNo());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            listener.didSaleTransactionDone(data);
                        }
                    }
            );
        } catch (Exception e) {
            // The general case stores the stack trace text as the detail and sets no code or
            // number.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final CardSaleResponseData data = new CardSaleResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(e.getLocalizedMessage());
            data.setResponseFailureReason(e.getLocalizedMessage());
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            listener.didSaleTransactionDone(data);
                        }
                    }
            );
        }

    }

    /**
     * Uploads the receipt for a finished card sale. The last four digits, amount, stand id, TVR,
     * TSI, certificate and PIN flag are read from cardSaleData, and the signature comes from the
     * view. No gate is checked, yet a failure still clears the flag and stamps the time. A null
     * cardSaleData or view throws inside the try and is reported through
     * didSaleTransactionSignature.
     */
    public void processCardSaleReceipt(String mid, String userName, CardSaleResponseData cardSaleData, final CardSaleReceiptView cardSaleReceiptView, final MSWisepadControllerResponseListener listener){
        try {

            synchronized (this) {

                CardSaleReceiptHandler request =  new CardSaleReceiptHandler(context,listener);
                request.sendCardSaleReceipt(mid,userName,cardSaleData.getLast4Digits(),cardSaleData.getTrxAmount(), cardSaleData.getStandId(),cardSaleData.getTVR(),cardSaleData.getTSI(),cardSaleData.getCertif(), cardSaleData.isPin(), cardSaleReceiptView.getCardSaleSignatureData(), networkSource);

            }
        } catch (NetworkException ne) {
            // Network failures here copy only the message and detail; no code or number is set.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final CardSaleReceiptResponseData data = new CardSaleReceiptResponseData();
            data.setResponseStatus(false);
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didSaleTransactionSignature(data);

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final CardSaleReceiptResponseData data = new CardSaleReceiptResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(e.getLocalizedMessage());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didSaleTransactionSignature(data);

                        }
                    }
            );
        }
    }

    /**
     * Voids an earlier transaction through TransactionResponseParser with type TRX_VOID, passing
     * an empty string between last4Digits and the gateway transaction id. It is not gated;
     * failures clear the flag, stamp the time and post didVoidTransaction.
     */
    public void processVoidTransaction(String mid, String userName, String password, String merchantID, String trxDate, String trxAmount, String last4Digits, String Gatewaytransactionid,  final MSWisepadControllerResponseListener listener) {
        try {

            synchronized (this) {

                TransactionResponseParser request = new TransactionResponseParser(context, listener);
                request.sendTransaction(mid, userName, password, merchantID, trxDate, trxAmount, last4Digits, "", Gatewaytransactionid, networkSource, TransactionResponseParser.TransactionType.TRX_VOID);

            }

        } catch (NetworkException ne) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final VoidTransactionResponseData data = new VoidTransactionResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didVoidTransaction(data);

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final TransactionDetailsResponseData data = new TransactionDetailsResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(e.getLocalizedMessage());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didVoidTransaction(data);

                        }
                    }
            );
        }
    }

    /**
     * Fetches card sale details by payment id through TransactionDetailsHandler, with an empty
     * string in the slot after paymentID. It is not gated. Its failure handlers clear the
     * in-flight flag but leave the timestamp, so a later gated request is still measured against
     * the earlier stamp.
     */
    public void getCardSaleTrxDetails(String mid, String userName, String password, String merchantID, String paymentID,final MSWisepadControllerResponseListener listener) {
        try {

            synchronized (this) {

                TransactionDetailsHandler request = new TransactionDetailsHandler(context, listener);
                request.requestTransactionDetails(mid, userName, password, merchantID, paymentID, "", networkSource , TransactionDetailsHandler.TransactionType.TRX_VOID);

            }

        } catch (NetworkException ne) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final TransactionDetailsResponseData data = new TransactionDetailsResponseData();
            data.setResponseStatus(false);
            SdkConfig.debugMode = false;
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didTransactionDetails(data);

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final TransactionDetailsResponseData data = new TransactionDetailsResponseData();
            data.setResponseStatus(false);
            SdkConfig.debugMode = false;
            data.setResponseFailureReason(e.getLocalizedMessage());
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didTransactionDetails(data);

                        }
                    }
            );
        }
    }

    /**
     * Overload without an expiry date: it forwards an empty expiry and otherwise matches the
     * overload that takes cardExpiryDate.
     */
    public void processCardSaleOnline(String terminalSerialNO,String mid, String userName, String password, String cardHolderName, String orderID, String transactionRecieptNo, String channelID, boolean pinByPass, boolean isMannual, String cardNO, double trxAmount, double tipAmount, String externalRefNo, String cvv, String mobile, String email, String address, String city, String state, String country, String pinCode, String extraPararmPipeSeperated, MSWisepadControllerResponseListener listener) {
        sendCardSaleRequest(terminalSerialNO,mid,userName,password,
                cardHolderName, orderID, transactionRecieptNo, channelID, pinByPass, isMannual, cardNO,
                trxAmount, tipAmount, false, false, "", false, "", "", "",
                externalRefNo, cvv, mobile, email, address, city, state,
                country, pinCode, extraPararmPipeSeperated, "", listener);
    }
    /**
     * Looks up EMI transaction details by external reference and payment id. Like
     * getCardSaleTrxDetails, it is not gated, and its failure handlers clear the flag without
     * touching the timestamp before posting didEMITransactionDetails.
     */
    public void getEMISaleTrxDetails(final String mid,final String userName, String externalRefNo, final String paymentID,final MSWisepadControllerResponseListener listener) {
        try {

            synchronized (this) {

                EmiTransactionDetailsTask task = new EmiTransactionDetailsTask(context,listener);
                task.requestTransactionDetails(mid,userName,externalRefNo,paymentID,networkSource);
            }

        } catch (NetworkException ne) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final EMITransactionDetailsResponseData data = new EMITransactionDetailsResponseData();
            data.setResponseStatus(false);
            SdkConfig.debugMode = false;
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didEMITransactionDetails(data);

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final EMITransactionDetailsResponseData data = new EMITransactionDetailsResponseData();
            data.setResponseStatus(false);
            SdkConfig.debugMode = false;
            data.setResponseFailureReason(e.getLocalizedMessage());
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didEMITransactionDetails(data);

                        }
                    }
            );
        }
    }

    /**
     * Requests the last transaction for mid and userName. Neither the request nor its failure
     * handlers touch the shared flag or timestamp, so this call can run while a sale is in flight
     * and leaves the gate as it is.
     */
    public void getLastTransactionDetails(final String mid,final String userName,final MSWisepadControllerResponseListener listener) {
        try {

            synchronized (this) {
                LastTransactionRequest task = new LastTransactionRequest(context,listener);
                task.sendRequest(mid,userName,networkSource);
            }

        } catch (NetworkException ne) {
            final LastTransactionResponseData data = new LastTransactionResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didGetLastTransactionDetails(data);

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            final LastTransactionResponseData data = new LastTransactionResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(e.getLocalizedMessage());
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didGetLastTransactionDetails(data);

                        }
                    }
            );
        }
    }


    /**
     * Checks a transaction by reference id and invoice number. It marks a request in flight before
     * sending, without checking the gate, and it passes no network source to the helper. Failures
     * clear the flag, stamp the time and post didTransactionVerificationCheck.
     */
    public void verifyTransactionStatus(final String mid,final String userName,final String referenceID, final String invoiceNumber, final MSWisepadControllerResponseListener listener) {
        try {

            synchronized (this) {
                SdkConfig.debugMode = true;
                SdkConfig.lastTimestamp = System.currentTimeMillis();
                InvoiceVerificationRequest requestTask = new InvoiceVerificationRequest(context,listener);
                requestTask.requestVerification(mid,userName,referenceID, invoiceNumber);
            }

        } catch (NetworkException ne) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final InvoiceTransactionDetailsResponseData data = new InvoiceTransactionDetailsResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didTransactionVerificationCheck(data);

                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final InvoiceTransactionDetailsResponseData data = new InvoiceTransactionDetailsResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(e.getLocalizedMessage());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didTransactionVerificationCheck(data);

                        }
                    }
            );
        }
    }

    /**
     * Opens the gateway connection with the context given here, which may differ from the one
     * stored by getSharedMSWisepadController.
     */
    public void startMSGatewayConnection(Context context){

        GatewayConnection.connect(context);

    }

    /**
     * Closes the gateway connection through the static GatewayConnection call; it changes neither
     * the in-flight flag nor the stored context.
     */
    public void stopMSGatewayConnection(){

        GatewayConnection.disconnect();

    }

    /**
     * Shared body of the cash and bank sale paths, gated like sendCardSaleRequest. The cheque flag
     * chooses between sendCheque, which also takes the account number and code, and sendCashSale.
     * Network failures and any other exception are posted to didCashSaleTransactionDone with
     * status false; validation and server exceptions get no catch of their own here.
     */
    private void sendCashSaleRequest(final String terminalSerialNO,final String mid, final String userName, final String password, final String channelID, final String orderID, final String transactionRecieptNo, final boolean isChequeSale, final String bankAccountNo, final String ifcsCode, final String bankName, final String trxAmount, final String externalRefNo, final String mobile, final String email, final String address, final String city, final String state, final String country, final String pinCode, final String extraPararmPipeSeperated,final MSWisepadControllerResponseListener listener) {

        try {

            synchronized (this) {
                // The refusal here uses a fixed English reason instead of a WisepadUtils lookup
                // and sets no code or number, and the posted runnable is empty in both refusal
                // branches.
                if(SdkConfig.debugMode){
                    if(mIsMultipelRequestTrxResposeEnable){
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        final CashSaleResponseData data = new CashSaleResponseData();
                        data.setResponseStatus(false);
                        data.setResponseFailureReason("Multiple request exceeds...");
                        data.setExceptoinStackTrace("");
                        SdkConfig.debugMode = false;
                        SdkConfig.lastTimestamp = System.currentTimeMillis();
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // the rejected request is not reported to the listener
                                    }
                                }
                        );
                    }
                }else{
                    if(System.currentTimeMillis()-SdkConfig.lastTimestamp>=GATEWAY_REQUEST_THRESHOLD_TIME) {
                    SdkConfig.debugMode = true;
                    SdkConfig.lastTimestamp = System.currentTimeMillis();


                // Both helper calls take mid, password, channelID, orderID and then userName. That
                // order differs from this method's parameters, so any change must follow the
                // helper signatures, not this list.
                if (!isChequeSale) {
                    CashSaleClient request = new CashSaleClient(context, listener);
                    request.sendCashSale(terminalSerialNO,mid, password, channelID, orderID, userName, transactionRecieptNo, bankName, trxAmount, externalRefNo, mobile, email, address, city, state, country, pinCode, extraPararmPipeSeperated, networkSource);
                } else {
                    CashSaleClient request = new CashSaleClient(context, listener);
                    request.sendCheque(terminalSerialNO,mid, password, channelID, orderID, userName, transactionRecieptNo, bankAccountNo, ifcsCode, bankName, trxAmount, externalRefNo, mobile, email, address, city, state, country, pinCode, extraPararmPipeSeperated, networkSource);
                }
                    }else{
                        // Inside the 2000 ms window the request is dropped without a callback when
                        // the multiple-request field is false, and the old timestamp keeps
                        // counting.
                        if(mIsMultipelRequestTrxResposeEnable){
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            final CashSaleResponseData data = new CashSaleResponseData();
                            data.setResponseStatus(false);
                            data.setResponseFailureReason("Multiple request exceeds...");
                            data.setExceptoinStackTrace("");
                            SdkConfig.debugMode = false;
                            SdkConfig.lastTimestamp = System.currentTimeMillis();
                            mainHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // the rejected request is not reported to the listener
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        } catch (NetworkException ne) {
            // Network failures copy only the message and detail, then clear the flag and stamp the
            // time before posting.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final CashSaleResponseData data = new CashSaleResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            listener.didCashSaleTransactionDone(data);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final CashSaleResponseData data = new CashSaleResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(e.getLocalizedMessage());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            listener.didCashSaleTransactionDone(data);
                        }
                    }
            );
        }

    }

    /**
     * Uploads the cash sale receipt: the invoice and voucher numbers come from cashSaleData and
     * the signature from the view. It is not gated. Any failure, including a null argument, clears
     * the flag, stamps the time and posts didCashSaleTransactionSignatureDone.
     */
    public void processCashSaleReceipt(String mid, String userName, CashSaleResponseData cashSaleData, CashSaleReceiptView cashSaleReceiptView, MSWisepadControllerResponseListener listener){
        try {

            synchronized (this) {

                CashSaleReceiptRequest request = new CashSaleReceiptRequest(context,listener);
                request.submitReceipt(mid, userName, cashSaleData.getInvoiceNo(), cashSaleData.getVoucherNo(), cashSaleReceiptView.getCashSaleSignatureData(), networkSource);

            }
        } catch (NetworkException ne) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final CashSaleReceiptResponseData data = new CashSaleReceiptResponseData();
            data.setResponseStatus(false);
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            data.setResponseFailureReason(ne.getLocalizedMessage());
            data.setExceptoinStackTrace(ne.getDetail());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didCashSaleTransactionSignatureDone(data);

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final CashSaleReceiptResponseData data = new CashSaleReceiptResponseData();
            data.setResponseStatus(false);
            data.setResponseFailureReason(e.getLocalizedMessage());
            SdkConfig.debugMode = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            data.setExceptoinStackTrace(errors.toString());
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            listener.didCashSaleTransactionSignatureDone(data);
                        }
                    }
            );
        }
    }

    /**
     * Broadcasts the issuer script response as an Intent with the action string exactly as written
     * and the text under the extra key issuerScript, so receivers must register for that exact
     * spelling. It uses the stored context, so getSharedMSWisepadController must have run first.
     * Being package-private and final, it can only be called from this package and cannot be
     * overridden.
     */
    final void sendIssuerScriptBroadcast(final String scriptResponse) {
        Intent mScriptResponseNotify = new Intent("NOTIFICAION_sendOnlineProcessResultNotification");
        mScriptResponseNotify.putExtra("issuerScript", scriptResponse);
        context.sendBroadcast(mScriptResponseNotify);
    }

    /**
     * Set through setNetworkSource and passed unchanged to the request helpers that take a source.
     */
    public enum NETWORK_SOURCE{WIFI,EHTERNET,SIM}

    /**
     * Used only on the first getSharedMSWisepadController call, where it is passed to
     * AppPreferences.configureEndpoints.
     */
    public enum GATEWAY_ENVIRONMENT{LABS,PRODUCTION}

}
