package com.mivanor.wisepad.sdk.emi.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Xml;

import com.mivanor.sdk.network.WebSocketClient;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AutoReversalResponseData;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.data.InvoiceTrxData;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.MerchantSettings;
import com.mivanor.wisepad.sdk.data.ReceiptData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.error.ClientException;
import com.mivanor.wisepad.sdk.error.NetworkException;
import com.mivanor.wisepad.sdk.error.ServerException;
import com.mivanor.wisepad.sdk.error.ValidationException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class CardSaleController extends WebSocketClient {
    public boolean isOnline = true;
    private String baseAmount = "0.00";
    private String tipAmount = "0.00";
    private String totalAmount = "0.00";
    private boolean isPreAuth = false;
    public ReceiptData receiptData = null;
    private String issuerName = "";
    String lastResponseText = "";
    public String receiptXml = "";

    CardSaleResponseData cardSaleResponse = new CardSaleResponseData();
    MSWisepadControllerResponseListener responseListener = null;
    BroadcastReceiver responseReceiver = null;
    BroadcastReceiver autoReversalReceiver = null;
    private HashMap<String, String> responseFields = new HashMap<>();
    Context context = null;
    boolean receiversEnabled = true;

    TransactionState transactionState = TransactionState.NETWORK_INTERUPTED_TRX;
    private String cashAmount = "0.00";
    private MerchantSettings transactionRequest = null;

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    private void registerResponseReceiver() {
        if (CardSaleController.this.receiversEnabled == true) {
            this.autoReversalReceiver = new FinishBroadcastReceiver(this);
            try {
                registerAppReceiver(this.autoReversalReceiver, new IntentFilter("NOTIFICATION_sendMSResponseListener"));
            } catch (Exception ignored) {
            }
        }
    }

    private void registerAutoReversalReceiver() {
        if (CardSaleController.this.receiversEnabled == true) {
            this.responseReceiver = new AutoReversalBroadcastReceiver(this);
            try {
                registerAppReceiver(this.responseReceiver, new IntentFilter("NOTIFICAION_processAutoReversalCardSaleNotification"));
            } catch (Exception ignored) {
            }
        }
    }

    final void unregisterAutoReversalReceiver() {
        if (CardSaleController.this.receiversEnabled == true) {
            try {
                this.context.unregisterReceiver(this.responseReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    final void unregisterResponseReceiver() {
        if (CardSaleController.this.receiversEnabled == true) {
            try {
                this.context.unregisterReceiver(this.autoReversalReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    private void dispatchTxMessage(String country) {
        try {
            ResponseDispatcher listener = new ResponseDispatcher();
            if (SdkConfig.distributionType == SdkConfig.DistributionType.SDK) {
                VerifyTxnTask task = new VerifyTxnTask(context, listener, this.transactionState);
                task.verify(country);
            } else if ((SdkConfig.distributionType == SdkConfig.DistributionType.APP) || (SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT)) {
                LastTransactionRequest last = new LastTransactionRequest(context, listener);
                last.sendRequest(SdkConfig.deviceFirmware, SdkConfig.deviceSerial, this.transactionRequest.getNetworkSource());
            }
        } catch (Exception e) {
            notifyCardSale(CardSaleController.this.cardSaleResponse, true);
        }
    }

    private void updateAmounts(boolean isTipAdj, double ConveyAmount, double ServiceAmount) {
        if (baseAmount.length() == 0) {
            baseAmount = "0.0";
        }

        if (tipAmount.length() == 0 ) {
            tipAmount = "0.0";
        }
        if (cashAmount.length() == 0 ) {
            cashAmount = "0.0";
        }

        double base = Double.parseDouble(baseAmount);

        if (isTipAdj == true) {
            ConveyAmount = (ConveyAmount * base);
            ConveyAmount = Math.round(ConveyAmount) / 100.00;

            ServiceAmount = (ServiceAmount * ConveyAmount);
            ServiceAmount = Math.round(ServiceAmount) / 100.00;

            String ConveyAmountStr = String.format(Locale.US, "%.2f", ConveyAmount);
            String ServiceAmountStr = String.format(Locale.US, "%.2f", ServiceAmount);

            totalAmount = String.format(Locale.US, "%.2f", (base + Double.parseDouble(ConveyAmountStr) + Double.parseDouble(ServiceAmountStr)));
            tipAmount = String.format(Locale.US, "%.2f", (Double.parseDouble(ConveyAmountStr) + Double.parseDouble(ServiceAmountStr)));
        } else {
            double totalAmt = base + Double.parseDouble(tipAmount);
            totalAmount = String.format(Locale.US, "%.2f",
                (totalAmt + Double.parseDouble(cashAmount)));
        }
    }

    private boolean isTipAdjustment(double ConveyAmount, double ServiceAmount, boolean isPreAuthFlag, boolean isCashHere, boolean isTip){
        boolean isTipAdj = false;

        if (isPreAuthFlag == false && isCashHere == false && isTip == true) {
            if (ConveyAmount > 0) {
                isTipAdj = true;
            }
        }
        return isTipAdj;
    }

    public CardSaleController(Context context, MSWisepadControllerResponseListener listener, boolean enableReceivers) {
        super(context);
        this.context = context;
        this.responseListener = listener;
        this.receiversEnabled = enableReceivers;
        registerResponseReceiver();
        registerAutoReversalReceiver();
    }

    public void queueIncompleteTrx(
        String deviceFirmware,
        String deviceSerial,
        String cardSwipeData,
        String base,
        String tip,
        String convenience,
        String serviceTax,
        String serviceCharge,
        Boolean cardProcessFlag,
        Boolean isHostFlag,
        String secondaryRef,
        double ConveyAmount,
        double ServiceAmount,
        boolean isPreAuth,
        boolean isCashSale,
        String cash,
        boolean hasExtraFields,
        String extraCode,
        String extraValue,
        String url,
        MSWisepadController.NETWORK_SOURCE networkSource
    ) throws Exception {
        if (deviceSerial.length() == 0) {
            throw new ServerException(
                WisepadUtils.getErrorMessage(context, 20007),
                106,
                WisepadUtils.getErrorMessage(context, 20001)
            );
        }

        if (deviceFirmware.length() == 0) {
            throw new ServerException(
                WisepadUtils.getErrorMessage(context, 20014),
                107,
                WisepadUtils.getErrorMessage(context, 20001)
            );
        }

        if (responseListener == null) {
            throw new ServerException(
                WisepadUtils.getErrorMessage(context, 20002),
                101,
                WisepadUtils.getErrorMessage(context, 20001)
            );
        }

        WisepadUtils.resolveNetworkSource(this.context, networkSource);

        try {
            // same amount, card and reference as the last sale sent
            if ((AppPreferences.getPostalCode().trim().equalsIgnoreCase(totalAmount.trim())) &&
                    ((AppPreferences.getLocality().trim()).equalsIgnoreCase(SdkConfig.getInvoiceNo().toString())) &&
                    ((AppPreferences.getSecondaryToken().trim()).equalsIgnoreCase(SdkConfig.referenceNo))) {
                throw new ServerException(
                        (WisepadUtils.getErrorMessage(context, 20008)),
                        108,
                        WisepadUtils.getErrorMessage(context, 20001)
                );

            }
            transactionState = TransactionState.INCOMPLETE_TRX;
            this.transactionRequest = new MerchantSettings();
            this.transactionRequest.setReferenceId(cardSwipeData);
            this.transactionRequest.setCurrency(base);
            this.transactionRequest.setCustCode(tip);
            this.transactionRequest.setFirstName(convenience);
            this.transactionRequest.setImei(serviceTax);
            this.transactionRequest.setMerchantAddress(serviceCharge);
            this.transactionRequest.setAdminUser(cardProcessFlag);
            this.transactionRequest.setTipsRequired(isHostFlag);
            this.transactionRequest.setSessionToken(secondaryRef);
            this.transactionRequest.setConveniencePercentage(ConveyAmount);
            this.transactionRequest.setServiceTax(ServiceAmount);
            this.transactionRequest.setEmiEnabled(isPreAuth);
            this.transactionRequest.setVoidEnabled(isCashSale);
            this.transactionRequest.setMerchantBankName(cash);
            this.transactionRequest.setCashSaleEnabled(hasExtraFields);
            this.transactionRequest.setCity(extraCode);
            this.transactionRequest.setState(extraValue);
            this.transactionRequest.setMerchantId(url);
            this.transactionRequest.setNetworkSource(networkSource);

            SdkConfig.deviceFirmware = deviceFirmware;
            SdkConfig.deviceSerial = deviceSerial;
            dispatchTxMessage(AppPreferences.getCountry());
        } catch (ServerException e) {
                throw new ServerException(
                e.getLocalizedMessage(),
                e.getErrorNo(),
                e.getErrorCode()
            );
        } catch (Exception e) {
            e.printStackTrace();

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));

            NetworkException e1 = new NetworkException(
                WisepadUtils.getErrorMessage(context, 20004),
                104,
                WisepadUtils.getErrorMessage(context, 20001)
            );

            e1.setDetail(sw.toString());

            throw e1;
        }
    }

    public void sendOnlineCardSale(String deviceFirmware,
                                   String deviceSerial,
                                   String cardSwipeData,
                                   String base,
                                   String tip,
                                   String convenience,
                                   String serviceTax,
                                   String serviceCharge,
                                   Boolean cardProcessFlag,
                                   Boolean isHostFlag,
                                   double ConveyAmount,
                                   double ServiceAmount,
                                   boolean isPreAuth,
                                   boolean isCashSale,
                                   String cash,
                                   boolean hasExtraFields,
                                   String extraCode,
                                   String extraValue,
                                   String remarks,
                                   String extra1,
                                   String extra2,
                                   String extra3,
                                   String extra4,
                                   String extra5,
                                   String extra6,
                                   String extra7,
                                   String extra8,
                                   String extra9,
                                   String extra10,
                                   String url,
                                   MSWisepadController.NETWORK_SOURCE networkSource) throws Exception {
        if (deviceSerial.length() == 0) {
            throw new ServerException(
                WisepadUtils.getErrorMessage(context, 20007),
                106,
                WisepadUtils.getErrorMessage(context, 20001)
            );
        }

        if (deviceFirmware.length() == 0) {
            throw new ServerException(
                WisepadUtils.getErrorMessage(context, 20014),
                107,
                WisepadUtils.getErrorMessage(context, 20001)
            );
        }

        if (isHostFlag && cardSwipeData.length() == 0) {
            throw new ValidationException(
                WisepadUtils.getErrorMessage(context, 20013),
                101,
                WisepadUtils.getErrorMessage(context, 20012)
            );
        }

        if (responseListener == null) {
            throw new ServerException(
                WisepadUtils.getErrorMessage(context, 20002),
                101,
                WisepadUtils.getErrorMessage(context, 20001)
            );
        }


        WisepadUtils.resolveNetworkSource(context, networkSource);

        try {
            baseAmount = base;
            totalAmount = "0.00";
            tipAmount = tip.length() == 0 ? "0.00" : tip;
            cashAmount = cash;

            boolean isTipAdj= isTipAdjustment(ConveyAmount, ServiceAmount, isPreAuth, isCashSale, cardProcessFlag.booleanValue());

            updateAmounts(isTipAdj, ConveyAmount, ServiceAmount);

            // same amount, card and reference as the last sale sent
            if ((AppPreferences.getPostalCode().trim().equalsIgnoreCase(totalAmount.trim())) &&
                ((AppPreferences.getLocality().trim()).equalsIgnoreCase(SdkConfig.getInvoiceNo().toString())) &&
                ((AppPreferences.getSecondaryToken().trim()).equalsIgnoreCase(SdkConfig.referenceNo))) {
                throw new ServerException(
                    (WisepadUtils.getErrorMessage(context, 20008)),
                    108,
                    WisepadUtils.getErrorMessage(context, 20001)
                );
            }

            String terminalId = SdkConfig.getReferenceNo();

            String finalTipStr = "<ao>C</ao>";

            if (terminalId.startsWith("34") || terminalId.startsWith("37")) {
                if (isTipAdj) {
                    this.totalAmount = base;
                    this.tipAmount = "0.00";
                }
                finalTipStr = "<ao>T</ao>";
            }

            SdkConfig.deviceSerial = deviceSerial;
            SdkConfig.deviceFirmware = deviceFirmware;
            this.isOnline = true;

            String str = "<zz><a>" + SdkConfig.deviceModel + "</a><b>" + cardSwipeData + "</b>" +
                "<c>" + SdkConfig.getCardType() + "</c>" +
                "<d>" + SdkConfig.getInvoiceNo() + "</d>" +

                "<e>" + SdkConfig.getAuthCode() + "</e>" +
                "<f>" + totalAmount + "</f>" +
                "<g>" + convenience + "</g>" +
                "<h>" + serviceTax + "</h>" +
                "<i>" + serviceCharge + "</i>" +
                "<j>" + terminalId + "</j>" +
                "<k>" + base + "</k>" +
                "<l>" + tipAmount + "</l>" +
                "<m>" + SdkConfig.getTerminalId() + "</m>" +
                "<n>" + SdkConfig.getMerchantId() + "</n>" +
                "<o>" + SdkConfig.getSdkVersion() + "</o>" +
                "<p>" + SdkConfig.getUsername() + "</p>" +
                "<q>" + SdkConfig.getUserId() + "</q>" +
                "<r>" + "" + "</r>" +
                "<s>" + "" + "</s>" +
                "<t>" + "N" + "</t>";

            if (isCashSale) {
                if (Double.parseDouble(cash) != 0) {
                    str = str + "<u>" + cash + "</u>";
                    str = str + "<v>" + "Y" + "</v>";
                } else {
                    str = str + "<u>" + "" + "</u>";
                    str = str + "<v>" + "N" + "</v>";
                }
            }

            if (hasExtraFields) {
                str = str + "<ab>" + extraCode + "</ab>";
                str = str + "<ad>" + extraValue + "</ad>";
            }

            if (isPreAuth == false) {
                str = str + "<ae>" + extra1 + "</ae>";
                str = str + "<af>" + extra2 + "</af>";
                str = str + "<ag>" + extra3 + "</ag>";
                str = str + "<ah>" + extra4 + "</ah>";
                str = str + "<ai>" + extra5 + "</ai>";
                str = str + "<aj>" + extra6 + "</aj>";
                str = str + "<ak>" + extra7 + "</ak>";
                str = str + "<al>" + extra8 + "</al>";
                str = str + "<am>" + extra9 + "</am>";
                str = str + "<an>" + extra10 + "</an>";
                if (remarks.length() > 0) {
                    str = str + "<ar>" + remarks + "</ar>";
                }
            }

            str = str + "<as>" + SdkConfig.isChipEnabled() + "</as>";
            if (isTipAdj) {
                str = str + finalTipStr;
            }
            str = str + "<ax>" + "" + "</ax>";
            if (url != null && url.trim().length() > 0) {
                str = str + "<ay>" + "true" + "</ay>";
                str = str + "<az>" + url + "</az>";
            }

            str = str + "</zz>";

            String act = "wm8";
            if (isPreAuth) {
                act = "wm55";
            }

            this.isPreAuth = isPreAuth;

            StringBuffer sb = new StringBuffer();
            sb.append("<d act=\"" + act + "\">");
            sb.append("<a>");
                sb.append("<b>" + WisepadUtils.encrypt(deviceFirmware) + "</b>");
                sb.append("<c>" + WisepadUtils.encrypt(AppPreferences.getSdkVersion()) + "</c>");
                sb.append("<d>" + WisepadUtils.encrypt(SdkConfig.deviceSerial) + "</d>");
            sb.append("</a>");
            sb.append("<b>");
                sb.append("<c>" + WisepadUtils.encryptWithMode2(str, this.context) + "</c>");
                sb.append("<d>" + SdkConfig.receiptNo + "</d>");
            sb.append("</b>");
            sb.append("</d>");

            sendText(sb.toString());

            AppPreferences.setPostalCode(this.totalAmount);
            AppPreferences.setLocality(SdkConfig.getInvoiceNo());
            AppPreferences.setSecondaryToken(SdkConfig.referenceNo);
            AppPreferences.setCountry(cardSwipeData);

            if (SdkConfig.distributionType != SdkConfig.DistributionType.SDK && ((SdkConfig.distributionType == SdkConfig.DistributionType.APP) || (SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT))) {
                this.transactionRequest = new MerchantSettings();
                this.transactionRequest.setNetworkSource(networkSource);
            }
        } catch (ServerException e) {
            throw new ServerException(
                e.getLocalizedMessage(),
                e.getErrorNo(),
                e.getErrorCode()
            );
        } catch (Exception e) {
            e.printStackTrace();

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));

            NetworkException e1 = new NetworkException(
                WisepadUtils.getErrorMessage(context, 20004),
                104,
                WisepadUtils.getErrorMessage(context, 20012)
            );

            e1.setDetail(sw.toString());

            throw e1;
        }
    }

    public void sendCardSale(
        String deviceFirmware,
        String deviceSerial,
        String cardSwipeData,
        String base,
        String tip,
        String convenience,
        String serviceTax,
        String serviceCharge,
        Boolean cardProcessFlag,
        Boolean isHostFlag,
        String secondaryRef,
        double ConveyAmount,
        double ServiceAmount,
        boolean isPreAuth,
        boolean isCashSale,
        String cash,
        boolean hasExtraFields,
        String extraCode,
        String extraValue,
        String remarks,
        String extra1,
        String extra2,
        String extra3,
        String extra4,
        String extra5,
        String extra6,
        String extra7,
        String extra8,
        String extra9,
        String extra10,
        String url,
        MSWisepadController.NETWORK_SOURCE networkSource) throws Exception {
        if (deviceSerial.length() == 0) {
            throw new ServerException(
                WisepadUtils.getErrorMessage(context, 20007),
                106,
                WisepadUtils.getErrorMessage(context, 20001)
            );
        }

        if (deviceFirmware.length() == 0) {
            throw new ServerException(
                WisepadUtils.getErrorMessage(context, 20014),
                107,
                WisepadUtils.getErrorMessage(context, 20001)
            );
        }

        if (isHostFlag.booleanValue() && cardSwipeData.length() == 0) {
            throw new ValidationException(
                WisepadUtils.getErrorMessage(context, 20013),
                101,
                WisepadUtils.getErrorMessage(context, 20012)
            );
        }

        if (responseListener == null) {
            throw new ServerException(
                WisepadUtils.getErrorMessage(context, 20002),
                101,
                WisepadUtils.getErrorMessage(context, 20001)
            );
        }

        WisepadUtils.resolveNetworkSource(this.context, networkSource);

        try {
            this.baseAmount = base;
            this.totalAmount = "0.00";
            this.tipAmount = tip.length() == 0 ? "0.00" : tip;
            this.cashAmount = cash;

            boolean isTipAdj = isTipAdjustment(ConveyAmount, ServiceAmount, isPreAuth, isCashSale, cardProcessFlag.booleanValue());
            updateAmounts(isTipAdj, ConveyAmount, ServiceAmount);

            String onlineTrxIdStr = "<ay>" + "true" + "</ay>";

            // same amount, card and reference as the last sale sent
            if (AppPreferences.getPostalCode().trim().equalsIgnoreCase(this.totalAmount.trim()) &&
                AppPreferences.getLocality().trim().equalsIgnoreCase(SdkConfig.getInvoiceNo().toString()) &&
                AppPreferences.getSecondaryToken().trim().equalsIgnoreCase(SdkConfig.referenceNo)) {
                throw new ServerException(
                    WisepadUtils.getErrorMessage(context, 20008),
                    108,
                    WisepadUtils.getErrorMessage(context, 20001));
            }

            String invoiceNo = SdkConfig.getInvoiceNo();
            String finalTipStr = "<an>C</an>";

            if (secondaryRef.length() > 0) {
                invoiceNo = invoiceNo + "|" + secondaryRef;

                if (isTipAdj) {
                    this.totalAmount = base;
                    this.tipAmount = "0.00";
                }
                finalTipStr = "<an>T</an>";
            }

            String voucherStr = SdkConfig.referenceNo;

            if (SdkConfig.lastTrxDate != null && SdkConfig.lastTrxDate.length() > 0) {
                voucherStr = voucherStr + "|" + SdkConfig.lastTrxDate;
            }

            String rrNo = SdkConfig.rrNo;

            if (SdkConfig.batchNo != null && SdkConfig.batchNo.length() > 0) {
                rrNo = rrNo + "|" + SdkConfig.batchNo;
            }

            SdkConfig.deviceSerial = deviceSerial;
            SdkConfig.deviceFirmware = deviceFirmware;
            this.isOnline = false;
            this.isPreAuth = isPreAuth;

            String str = "<zz><a>" + SdkConfig.deviceModel + "</a><b>" + voucherStr + "</b>" + "<c>" + cardSwipeData + "</c><d>" +
                "<![CDATA[" + SdkConfig.getCardType() + "]]>" + "</d><e>" + invoiceNo + "</e><f>" + SdkConfig.getAuthCode() + "</f><g>" + SdkConfig.stanNo + "</g><h>" +
                rrNo + "</h><i>" + this.totalAmount + "</i><j>" + convenience + "</j><k>" + serviceTax + "</k><l>" +
                serviceCharge + "</l><m>" + SdkConfig.getReferenceNo() + "</m><n>" + this.baseAmount + "</n><o>" +
                this.tipAmount + "</o><p>" + "</p><q>" + "</q><r>" + "N" + "</r>";

            if (isCashSale) {
                if (Double.parseDouble(cash) != 0) {
                    str = str + "<s>" + cash + "</s>";
                    str = str + "<t>" + "Y" + "</t>";
                } else {
                    str = str + "<s>" + "" + "</s>";
                    str = str + "<t>" + "N" + "</t>";
                }
            }

            str = str + "<aa>" + SdkConfig.isSessionActive() + "</aa>";

            if (hasExtraFields) {
                str = str + "<z>" + extraCode + "</z>";
                str = str + "<ac>" + extraValue + "</ac>";
            }

            if (!this.isPreAuth) {
                str = str + "<ad>" + extra1 + "</ad>";
                str = str + "<ae>" + extra2 + "</ae>";
                str = str + "<af>" + extra3 + "</af>";
                str = str + "<ag>" + extra4 + "</ag>";
                str = str + "<ah>" + extra5 + "</ah>";
                str = str + "<ai>" + extra6 + "</ai>";
                str = str + "<aj>" + extra7 + "</aj>";
                str = str + "<ak>" + extra8 + "</ak>";
                str = str + "<al>" + extra9 + "</al>";
                str = str + "<am>" + extra10 + "</am>";

                if (remarks.length() > 0) {
                    str = str + "<aq>" + remarks + "</aq>";
                }
            }

            str = str + "<ar>" + SdkConfig.isChipEnabled() + "</ar>";

            if (isTipAdj) {
                str = str + finalTipStr;
            }

            str = str + "<aw>" + "" + "</aw>";
            if (url != null && url.trim().length() > 0) {
                str = str + onlineTrxIdStr;
                str = str + "<az>" + url + "</az>";
            }

            str = str + "</zz>";

            String act = "wm7";
            if (isPreAuth) {
                act = "wm54";
            }

            sendText(new StringBuffer()
                    .append("<d act=\"" + act + "\"><a>")
                    .append("<b>" + WisepadUtils.encrypt(deviceFirmware) + "</b>")
                    .append("<c>" + WisepadUtils.encrypt(AppPreferences.getSdkVersion()) + "</c>")
                    .append("<d>" + WisepadUtils.encrypt(SdkConfig.deviceSerial) + "</d>")
                    .append("</a>")
                    .append("<b><c>" + WisepadUtils.encryptWithMode2(str, this.context) + "</c></b>")
                    .append("</d>")
                    .toString()
            );

            AppPreferences.setPostalCode(this.totalAmount);
            AppPreferences.setLocality(SdkConfig.getInvoiceNo());
            AppPreferences.setSecondaryToken(SdkConfig.referenceNo);
            AppPreferences.setCountry(cardSwipeData);

            if (SdkConfig.distributionType != SdkConfig.DistributionType.SDK) {
                if (SdkConfig.distributionType == SdkConfig.DistributionType.APP || SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT) {
                    this.transactionRequest = new MerchantSettings();
                    this.transactionRequest.setNetworkSource(networkSource);
                }
            }
        } catch (ServerException e) {
            throw new ServerException(
                e.getLocalizedMessage(),
                e.getErrorNo(),
                e.getErrorCode()
            );
        } catch (Exception e) {
            e.printStackTrace();

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));

            NetworkException e1 = new NetworkException(
                WisepadUtils.getErrorMessage(context, 20004),
                104,
                WisepadUtils.getErrorMessage(context, 20012)
            );

            e1.setDetail(sw.toString());

            throw e1;
        }
    }

    @Override
    public void closeOnError(String response, String errorMessage, String errorCode) {
        SdkConfig.resetTransaction();

        String message = errorMessage;
        String errorNoStr = errorCode;
        String errorCodeStr = "";
        int errorNo = 0;

        if (errorCode != null && errorCode.length() > 0 && errorCode.equalsIgnoreCase("803")) {
            message = String.format(WisepadUtils.getErrorMessage(context, 803), errorCode);
        } else if (errorCode != null && errorCode.length() > 0 && errorCode.equalsIgnoreCase("804")) {
            message = String.format(WisepadUtils.getErrorMessage(context, 804), errorCode);
        }

        if (errorCode != null && errorCode.length() > 0) {
            errorNo = Integer.parseInt(errorCode);
            errorCodeStr = WisepadUtils.getErrorMessage(context, 20037);
        } else {
            errorNoStr = "0";
        }

        if (message.length() == 0) {
            try {
                message = parseTxMessage(response);
                if (message.length() == 0) {
                    String txMessage = responseFields.get("TxMessage");
                    if (txMessage == null) {
                        message = WisepadUtils.getErrorMessage(context, 20005);
                    } else {
                        responseFields.clear();
                        message = parseReceiptXml(txMessage);
                        if (message.length() == 0) {
                            if (isOnline) {
                                message = sendTimeoutError();
                            } else {
                                message = validateOfflineResponse();
                            }
                        }
                    }
                }
            } catch (ClientException e1) {
                errorNoStr = "" + e1.getErrorNo();
                errorCodeStr = e1.getErrorCode();
                message = e1.getMessage();
            } catch (NetworkException e2) {
                errorNoStr = "" + e2.getErrorNo();
                errorCodeStr = e2.getErrorCode();
                message = e2.getMessage();
            } catch (Exception ed) {
                ed.printStackTrace();
                errorNoStr = "102";
                errorCodeStr = WisepadUtils.getErrorMessage(context, 20012);
                message = WisepadUtils.getErrorMessage(context, 20016);
            }
        }

        new Handler(context.getMainLooper());

        this.cardSaleResponse.setTrxAmount(this.totalAmount);
        this.cardSaleResponse.setCardSchemeResults(SdkConfig.getCardSchemeResult());
        this.cardSaleResponse.setCreditCardNo(SdkConfig.getTrxAmount());
        this.cardSaleResponse.setCardHolderName(SdkConfig.getCardType());
        this.cardSaleResponse.setExpiryDate(SdkConfig.getAuthCode());
        this.cardSaleResponse.setFirst4Digits(SdkConfig.getReferenceNo());
        this.cardSaleResponse.setLast4Digits(SdkConfig.getInvoiceNo());
        this.cardSaleResponse.setServiceCode(SdkConfig.getCustomerMobile());
        this.cardSaleResponse.setTVR(SdkConfig.getUsername());
        this.cardSaleResponse.setTSI(SdkConfig.getUserId());
        this.cardSaleResponse.setDeviceId(SdkConfig.getVoucherNo());
        this.cardSaleResponse.setApplicationName(SdkConfig.getSdkVersion());
        this.cardSaleResponse.setAppIdentifier(SdkConfig.getTerminalId());
        this.cardSaleResponse.setCertif(SdkConfig.getMerchantId());
        this.cardSaleResponse.setPin(SdkConfig.isPinRequired());
        this.cardSaleResponse.setSignatureRequired(SdkConfig.isReadyForTrx());
        this.cardSaleResponse.setReceiptData(this.receiptData);
        this.cardSaleResponse.setIsPreAuthSale(this.isPreAuth);

        if (message.length() > 0) {
            String switchCardType = "";
            if (!this.isOnline) {
                if (this.responseFields.get("q") != null) {
                    switchCardType = this.responseFields.get("q");
                } else {
                    switchCardType = "";
                }
            } else {
                if (this.responseFields.get("j") != null) {
                    switchCardType = this.responseFields.get("j");
                } else {
                    switchCardType = "";
                }
            }

            String voucherNo = "";
            if (this.responseFields.get("g") == null) {
                voucherNo = "";
            } else {
                voucherNo = this.responseFields.get("g");
            }

            String standId = "";
            if (this.responseFields.get("b") == null) {
                standId = "";
            } else {
                standId = this.responseFields.get("b");
            }

            this.cardSaleResponse.setDate(voucherNo);
            this.cardSaleResponse.setSwitchCardType(switchCardType);
            this.cardSaleResponse.setCardType(switchCardType);

            this.cardSaleResponse.setResponseStatus(false);
            this.cardSaleResponse.setResponseFailureReason(message);
            this.cardSaleResponse.setFO39Tag(standId);
            this.cardSaleResponse.setResponseCode(standId);

            if (errorNo == 0) {
                try {
                    if (this.isOnline && receiversEnabled == true) {
                        String strissuerScripts = "";
                        if (this.responseFields.get("k") == null) {
                            strissuerScripts = "";
                        } else {
                            strissuerScripts = this.responseFields.get("k");
                        }

                        if (strissuerScripts.length() > 0) {
                            sendIssuerScriptBroadcast(strissuerScripts);
                        } else {
                            sendIssuerScriptBroadcast(null);
                        }
                    }
                } catch (Exception ignored) {
                }
                this.cardSaleResponse.setErrorCode(errorCodeStr);

                if (errorNoStr != null && errorNoStr.length() > 0) {
                    this.cardSaleResponse.setErrorNo(Integer.parseInt(errorNoStr));
                }
            } else {
                this.cardSaleResponse.setErrorCode(WisepadUtils.getErrorMessage(context, 20037));
                this.cardSaleResponse.setErrorNo(errorNo);
            }

            if (errorNo != 0) {
                this.transactionState = TransactionState.NETWORK_INTERUPTED_TRX;
                dispatchTxMessage(AppPreferences.getCountry());
            } else if (isOnline) {
                if (receiversEnabled == false) {
                    notifyCardSale(cardSaleResponse, true);
                }
            } else {
                notifyCardSale(cardSaleResponse, true);
            }
        } else {
            this.cardSaleResponse.setResponseStatus(true);
            this.cardSaleResponse.setCardSaleApprovedMessage("Approved");

            if (this.isOnline) {
                String mid = "";
                if (this.responseFields.get("r") == null) {
                    mid = "";
                } else {
                    mid = this.responseFields.get("r");
                }

                String tid = "";
                if (this.responseFields.get("s") == null) {
                    tid = "";
                } else {
                    tid = this.responseFields.get("s");
                }

                String batchNo = "";
                if (this.responseFields.get("t") == null) {
                    batchNo = "";
                } else {
                    batchNo = this.responseFields.get("t");
                }

                String standId = "";
                if (this.responseFields.get("d") == null) {
                    standId = "";
                } else {
                    standId = this.responseFields.get("d");
                }

                String rrNo = "";
                if (this.responseFields.get("e") == null) {
                    rrNo = "";
                } else {
                    rrNo = this.responseFields.get("e");
                }

                String authCode = "";
                if (this.responseFields.get("f") == null) {
                    authCode = "";
                } else {
                    authCode = this.responseFields.get("f");
                }

                String voucherNo = "";
                if (this.responseFields.get("g") == null) {
                    voucherNo = "";
                } else {
                    voucherNo = this.responseFields.get("g");
                }

                String tidNo = "";
                if (this.responseFields.get("h") == null) {
                    tidNo = "";
                } else {
                    tidNo = this.responseFields.get("h");
                }

                String expdate = "";
                if (this.responseFields.get("i") == null) {
                    expdate = "";
                } else {
                    expdate = this.responseFields.get("i");
                }

                String switchCardType = "";
                if (this.responseFields.get("j") == null) {
                    switchCardType = "";
                } else {
                    switchCardType = this.responseFields.get("j");
                }

                String issuerScripts = "";
                if (this.responseFields.get("k") == null) {
                    issuerScripts = "";
                } else {
                    issuerScripts = this.responseFields.get("k");
                }

                String qrcode = "";
                if (this.responseFields.get("u") == null) {
                    qrcode = "";
                } else {
                    qrcode = this.responseFields.get("u");
                }

                String standId2 = "";
                if (this.responseFields.get("b") == null) {
                    standId2 = "";
                } else {
                    standId2 = this.responseFields.get("b");
                }

                String cardBalanceAmount = "";
                if (this.responseFields.get("q") == null) {
                    cardBalanceAmount = "";
                } else {
                    cardBalanceAmount = this.responseFields.get("q");
                }

                this.cardSaleResponse.setMID(mid);
                this.cardSaleResponse.setTID(tid);
                this.cardSaleResponse.setBatchNo(batchNo);
                this.cardSaleResponse.setStandId(standId);
                this.cardSaleResponse.setRRNO(rrNo);
                this.cardSaleResponse.setAuthCode(authCode);
                this.cardSaleResponse.setDate(voucherNo);
                SdkConfig.tidNo = tidNo;
                this.cardSaleResponse.setEmvCardExpdate(expdate);
                this.cardSaleResponse.setSwitchCardType(switchCardType);
                this.cardSaleResponse.setVoucherNo(qrcode);
                this.cardSaleResponse.setReceiptEnabledForAutoVoid(cardBalanceAmount);
                this.cardSaleResponse.setStrReceiptData(this.receiptXml);
                this.cardSaleResponse.setFO39Tag(standId2);
                this.cardSaleResponse.setResponseCode(standId2);
                this.cardSaleResponse.setCardType(switchCardType);

                if (receiversEnabled == true) {
                    SdkConfig.setAutoPrint(cardBalanceAmount);
                    SdkConfig.setCardPresent(Boolean.valueOf(true));
                    sendIssuerScriptBroadcast(issuerScripts);
                } else {
                    notifyCardSale(cardSaleResponse, true);
                }
            } else {
                if (this.issuerName.equalsIgnoreCase("bajaj")) {
                    String standId = "";
                    if (this.responseFields.get("d") == null) {
                        standId = "";
                    } else {
                        standId = this.responseFields.get("d");
                    }

                    String rrNo = "";
                    if (this.responseFields.get("e") == null) {
                        rrNo = "";
                    } else {
                        rrNo = this.responseFields.get("e");
                    }

                    String authCode = "";
                    if (this.responseFields.get("f") == null) {
                        authCode = "";
                    } else {
                        authCode = this.responseFields.get("f");
                    }

                    String voucherNo = "";
                    if (this.responseFields.get("g") == null) {
                        voucherNo = "";
                    } else {
                        voucherNo = this.responseFields.get("g");
                    }

                    String qrCodeText = "";
                    if (this.responseFields.get("k") == null) {
                        qrCodeText = "";
                    } else {
                        qrCodeText = this.responseFields.get("k");
                    }

                    String mid = "";
                    if (this.responseFields.get("h") == null) {
                        mid = "";
                    } else {
                        mid = this.responseFields.get("h");
                    }

                    String tid = "";
                    if (this.responseFields.get("i") == null) {
                        tid = "";
                    } else {
                        tid = this.responseFields.get("i");
                    }

                    String batchNo = "";
                    if (this.responseFields.get("j") == null) {
                        batchNo = "";
                    } else {
                        batchNo = this.responseFields.get("j");
                    }

                    this.cardSaleResponse.setStandId(standId);
                    this.cardSaleResponse.setRRNO(rrNo);
                    this.cardSaleResponse.setAuthCode(authCode);
                    this.cardSaleResponse.setDate(voucherNo);
                    this.cardSaleResponse.setVoucherNo(qrCodeText);
                    this.cardSaleResponse.setMID(mid);
                    this.cardSaleResponse.setTID(tid);
                    this.cardSaleResponse.setBatchNo(batchNo);
                    this.cardSaleResponse.setStrReceiptData(this.receiptXml);
                } else {
                    String standId = "";
                    if (this.responseFields.get("d") == null) {
                        standId = "";
                    } else {
                        standId = this.responseFields.get("d");
                    }

                    String rrNo = "";
                    if (this.responseFields.get("e") == null) {
                        rrNo = "";
                    } else {
                        rrNo = this.responseFields.get("e");
                    }

                    String authCode = "";
                    if (this.responseFields.get("f") == null) {
                        authCode = "";
                    } else {
                        authCode = this.responseFields.get("f");
                    }

                    String voucherNo = "";
                    if (this.responseFields.get("g") == null) {
                        voucherNo = "";
                    } else {
                        voucherNo = this.responseFields.get("g");
                    }

                    String qrcode = "";
                    if (this.responseFields.get("p") == null) {
                        qrcode = "";
                    } else {
                        qrcode = this.responseFields.get("p");
                    }

                    String switchCardType = "";
                    if (this.responseFields.get("q") == null) {
                        switchCardType = "";
                    } else {
                        switchCardType = this.responseFields.get("q");
                    }

                    String mid = "";
                    if (this.responseFields.get("m") == null) {
                        mid = "";
                    } else {
                        mid = this.responseFields.get("m");
                    }

                    String tid = "";
                    if (this.responseFields.get("n") == null) {
                        tid = "";
                    } else {
                        tid = this.responseFields.get("n");
                    }

                    String batchNo = "";
                    if (this.responseFields.get("o") == null) {
                        batchNo = "";
                    } else {
                        batchNo = this.responseFields.get("o");
                    }

                    String strStandId = "";
                    if (this.responseFields.get("b") == null) {
                        strStandId = "";
                    } else {
                        strStandId = this.responseFields.get("b");
                    }

                    String cardTicketNo = "";
                    if (this.responseFields.get("v") == null) {
                        cardTicketNo = "";
                    } else {
                        cardTicketNo = this.responseFields.get("v");
                    }

                    String cardBalanceAmount = "";
                    if (this.responseFields.get("w") == null) {
                        cardBalanceAmount = "";
                    } else {
                        cardBalanceAmount = this.responseFields.get("w");
                    }

                    this.cardSaleResponse.setStandId(standId);
                    this.cardSaleResponse.setRRNO(rrNo);
                    this.cardSaleResponse.setAuthCode(authCode);
                    this.cardSaleResponse.setDate(voucherNo);
                    this.cardSaleResponse.setVoucherNo(qrcode);
                    this.cardSaleResponse.setMID(mid);
                    this.cardSaleResponse.setTID(tid);
                    this.cardSaleResponse.setBatchNo(batchNo);
                    this.cardSaleResponse.setStrReceiptData(this.receiptXml);
                    this.cardSaleResponse.setFO39Tag(strStandId);
                    this.cardSaleResponse.setResponseCode(strStandId);
                    this.cardSaleResponse.setSwitchCardType(switchCardType);
                    this.cardSaleResponse.setCardType(switchCardType);
                    this.cardSaleResponse.setmCardTicketNo(cardTicketNo);
                    this.cardSaleResponse.setmCardBalanceAmount(cardBalanceAmount);
                }


                notifyCardSale(cardSaleResponse, true);
            }
        }
    }

    protected String parseReceiptXml(String connectionString) throws Exception {
        String txtresponse = connectionString;

        int startTxnId = 0;

        StringBuffer tempStr = new StringBuffer();

        int depth = 0;
        int evenType;

        String elementName = "";
        String elementValue = "";
        XmlPullParser xpp = Xml.newPullParser();

        String endTag2 = "p";

        if (this.isOnline == false) {
            endTag2 = "l";
        }

        try {
            xpp.setInput(new StringReader(txtresponse));
            evenType = XmlPullParser.START_TAG;

            while (evenType != XmlPullParser.END_DOCUMENT) {
                evenType = xpp.next();

                if (evenType == XmlPullParser.START_TAG) {
                    elementName = xpp.getName().toString();

                    if (depth == 1) {
                        if (startTxnId == 1) {
                            if (elementName.equalsIgnoreCase("BANKNAME")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.bankName = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.bankName = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("MERCHANTNAME")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.merchantName = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.merchantName = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("MERCHANTADDRESS")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.merchantAdd = Html.fromHtml("").toString();
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.merchantAdd = Html.fromHtml(elementValue).toString();
                                }
                            } else if (elementName.equalsIgnoreCase("DATETIME") || elementName.equalsIgnoreCase("TrxDate")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.dateTime = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.dateTime = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("MID")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.mId = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.mId = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("TID")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.tId = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.tId = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("BATCHNO")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.batchNo = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.batchNo = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("INVOICENO") || elementName.equalsIgnoreCase("PrismInvoiceNo")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.invoiceNo = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.invoiceNo = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("REFNO") || elementName.equalsIgnoreCase("MerInvoiceNo")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.refNo = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.refNo = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("SALETYPE")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.saleType = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.saleType = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("CARDNO")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.cardNo = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.cardNo = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("TXTYPE")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.trxType = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.trxType = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("CARDTYPE")) {
                                elementValue = xpp.nextText();

                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.cardType = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.cardType = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("EXPDT") || elementName.equalsIgnoreCase("CardExpDt")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.expDate = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.expDate = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("EMVSIGEXPDT")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.emvSigExpDate = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.emvSigExpDate = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("CARDHOLDERNAME")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.cardHolderName = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.cardHolderName = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("CURRENCY")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.currency = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.currency = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("CASHAMOUNT")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.cashAmount = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.cashAmount = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("BASEAMOUNT")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.baseAmount = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.baseAmount = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("TIPAMOUNT")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.tipAmount = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.tipAmount = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("CONVENIENCEFEE")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.tipAmount = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.tipAmount = elementValue;
                                }
                                this.receiptData.isConvenceFeeEnable = "true";
                            } else if (elementName.equalsIgnoreCase("TOTALAMOUNT")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.totalAmount = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.totalAmount = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("AUTHCODE")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.authCode = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.authCode = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("RRNO")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.rrNo = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.rrNo = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("CERTIF")) {
                                elementValue = xpp.nextText();
                                tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                this.receiptData.certif = elementValue;
                            } else if (elementName.equalsIgnoreCase("APPLICATIONIDENTIFIER")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.appId = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.appId = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("APPLICATIONNAME")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.appName = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.appName = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("TVR")) {
                                elementValue = xpp.nextText();
                                tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                this.receiptData.tvr = elementValue;
                            } else if (elementName.equalsIgnoreCase("TSI")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.tsi = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.tsi = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("APPVERSION") || elementName.equalsIgnoreCase("VersionNo")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.appVersion = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.appVersion = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("ISPINVERIFIED")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.isPinVarifed = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.isPinVarifed = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("STAN")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.stan = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.stan = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("CardIssuuer")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.cardIssuer = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.cardIssuer = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("EMI_PM_Amount")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.emiPerMonthAmount = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.emiPerMonthAmount = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("Total_Pay_Amount")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.total_Pay_Amount = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.total_Pay_Amount = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("NoOfEMI")) {
                                elementValue = xpp.nextText();
                                tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                this.receiptData.noOfEmi = elementValue == null ? "" : elementValue;
                            } else if (elementName.equalsIgnoreCase("ApplInttRate")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.interestRate = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.interestRate = elementValue;
                                }
                            } else if (elementName.equalsIgnoreCase("BillNo")) {
                                elementValue = xpp.nextText();
                                tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                this.receiptData.billNo = elementValue;
                            } else if (elementName.equalsIgnoreCase("FirstDigitsOfCard")) {
                                elementValue = xpp.nextText();
                                if (elementValue == null) {
                                    tempStr.append("<" + elementName + ">" + "" + "</" + elementName + ">");
                                    this.receiptData.firstDigitsOfCard = "";
                                } else {
                                    tempStr.append("<" + elementName + ">" + elementValue + "</" + elementName + ">");
                                    this.receiptData.firstDigitsOfCard = elementValue;
                                }
                            }
                        } else {
                            evenType = xpp.next();
                            if (evenType == XmlPullParser.TEXT) {
                                elementValue = xpp.getText();
                                this.responseFields.put(elementName, elementValue == null ? "" : elementValue);

                            } else if (evenType == XmlPullParser.END_TAG) {
                                elementValue = "";
                                this.responseFields.put(elementName, elementValue);
                                if (elementName.equalsIgnoreCase(endTag2)) {
                                    elementName = "";
                                }
                            }
                        }
                    }

                    if (startTxnId > 0) {
                        if (elementName.trim().equalsIgnoreCase(endTag2)) {
                            startTxnId++;
                        }
                    }

                    if (startTxnId == 0) {
                        if (elementName.trim().equalsIgnoreCase(endTag2)) {
                            (this).receiptData = new ReceiptData();
                            (this).receiptXml = "";
                            startTxnId++;
                        }
                    }

                    if (depth > 0) {
                        if (elementName.trim().equalsIgnoreCase("zz")) {
                            depth++;
                        }
                    }


                    if (depth == 0) {
                        if (elementName.toString().equalsIgnoreCase("zz")) {
                            depth++;
                            this.responseFields.put("zz", "");
                        }
                    }
                } else if (evenType == XmlPullParser.END_TAG) {
                    elementName = xpp.getName().toString();
                    if (startTxnId == 1) {
                        if (elementName.equalsIgnoreCase(endTag2)) {
                            try {
                                this.receiptXml = "<ReceiptData>" + tempStr.toString() + "</ReceiptData>";
                            } catch (Exception ed) {
                            }
                            startTxnId--;
                        }
                    }

                    if (depth == 1) {
                        if (elementName.equalsIgnoreCase("zz")) {
                            depth = -1;
                        }
                    }
                    if (depth > 1) {
                        if (elementName.equalsIgnoreCase("zz")) {
                            depth--;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String err = e.toString() + "\n";

            StackTraceElement[] eleArry = e.getStackTrace();

            for (int i = 0; i < eleArry.length; i++) {
                err += eleArry[i].toString() + "\n";
            }

            throw e;
        }

        return "";
    }

    protected String sendTimeoutError() throws Exception {
        if (this.responseFields.get("zz") == null) {
            throw new ClientException(
                WisepadUtils.getErrorMessage(context, 20005),
                103,
                WisepadUtils.getErrorMessage(context, 20001));
        }

        String errMsg = this.responseFields.get("ErrMsg");

        if (errMsg != null && errMsg.length() == 0) {
            throw new ClientException(
                WisepadUtils.getErrorMessage(context, 20005),
                103,
                WisepadUtils.getErrorMessage(context, 20001));
        } else if (errMsg != null && errMsg.length() > 0) {
            throw new ClientException(
                errMsg,
                100,
                WisepadUtils.getErrorMessage(context, 20001));
        }

        String clientCode = this.responseFields.get("a");

        if (clientCode == null) {
            return WisepadUtils.getErrorMessage(context, 20005);
        }

        if (clientCode.trim().equalsIgnoreCase("false")) {
            String errMsg1 = this.responseFields.get("c");

            if (errMsg1 == null) {
                throw new ClientException(
                    WisepadUtils.getErrorMessage(context, 20005),
                    103,
                    WisepadUtils.getErrorMessage(context, 20001));
            } else {
                throw new ClientException(
                    errMsg1,
                    100,
                    WisepadUtils.getErrorMessage(context, 20001));
            }
        } else {
            String clientCode1 = "";
            if (this.responseFields.get("b") == null) {
                clientCode1 = "";
            } else {
                clientCode1 = this.responseFields.get("b");
            }

            if (clientCode1.length() == 0) {
                throw new ClientException(
                    WisepadUtils.getErrorMessage(context, 20016),
                    102,
                    WisepadUtils.getErrorMessage(context, 20012));
            } else if (clientCode1.equalsIgnoreCase("zz") || clientCode1.equalsIgnoreCase("00")) {
                return "";
            } else {
                throw new ClientException(
                    WisepadUtils.getErrorMessage(context, 20016) + " (" + clientCode1 + ")",
                    100,
                    WisepadUtils.getErrorMessage(context, 20012));
            }
        }
    }

    protected String validateOfflineResponse() throws Exception {
        if (this.responseFields.get("zz") == null) {
            throw new ClientException(
                WisepadUtils.getErrorMessage(context, 20005),
                103,
                WisepadUtils.getErrorMessage(context, 20001));
        }

        String errMsg = this.responseFields.get("ErrMsg");

        if (errMsg != null && errMsg.length() == 0) {
            throw new ClientException(
                WisepadUtils.getErrorMessage(context, 20005),
                103,
                WisepadUtils.getErrorMessage(context, 20001));
        } else if (errMsg != null && errMsg.length() > 0) {
            throw new ClientException(
                errMsg,
                100,
                WisepadUtils.getErrorMessage(context, 20001));
        }

        String clientCode = this.responseFields.get("a");
        if (clientCode == null) {
            throw new ClientException(
                WisepadUtils.getErrorMessage(context, 20005),
                103,
                WisepadUtils.getErrorMessage(context, 20001)
            );
        }

        if (clientCode.trim().equalsIgnoreCase("false")) {
            String errMsg1 = this.responseFields.get("c");

            if (errMsg1 == null) {
                throw new ClientException(
                    WisepadUtils.getErrorMessage(context, 20005),
                    103,
                    WisepadUtils.getErrorMessage(context, 20001));
            } else {
                throw new ClientException(
                    errMsg1,
                    100,
                    WisepadUtils.getErrorMessage(context, 20001));
            }
        } else {
            return "";
        }
    }

    void deliverCardSaleResult() {
        this.cardSaleResponse.setTSI(SdkConfig.getUserId());
        this.cardSaleResponse.setTVR(SdkConfig.getUsername());
        this.cardSaleResponse.setCertif(SdkConfig.getMerchantId());

        try {
            this.cardSaleResponse.getReceiptData().tsi = SdkConfig.getUserId();
            this.cardSaleResponse.getReceiptData().tvr = SdkConfig.getUsername();
        } catch (Exception ignored) {
        }

        unregisterAutoReversalReceiver();
        unregisterResponseReceiver();

        this.responseListener.onReponseData(this.cardSaleResponse);
    }

    final void sendIssuerScriptBroadcast(String issuerScript) {
        Intent finishProcessIntent = new Intent("NOTIFICAION_sendOnlineProcessResultNotification");
        finishProcessIntent.setPackage(this.context.getPackageName());
        finishProcessIntent.putExtra("issuerScript", issuerScript);
        this.context.sendBroadcast(finishProcessIntent);
    }

    void notifyCardSale(CardSaleResponseData cardSaleResponseData, boolean status) {
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new CardSaleDeliveryTask(CardSaleController.this, status, cardSaleResponseData));
    }

    private void notifyInvoice(InvoiceTrxData invoiceTrxData, boolean status) {
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new InvoiceDeliveryTask(CardSaleController.this, status, invoiceTrxData));
    }

    private void notifyLastTransaction(LastTransactionResponseData lastTransactionResponse, boolean status) {
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new LastTransactionDeliveryTask(CardSaleController.this, status, lastTransactionResponse));
    }

    protected String parseTxMessage(String response) throws Exception {
        String txtresponse = response;
        try {
            StringBuffer checkfalse = new StringBuffer();
            for (int i = 0; i < 5; i++) {
                if (txtresponse.length() >= 5) {
                    checkfalse.append(txtresponse.charAt(i));
                } else {
                    break;
                }
            }

            if (checkfalse.toString().equalsIgnoreCase("false")) {
                txtresponse = txtresponse.length() > 6 ? txtresponse.substring(6)
                        : WisepadUtils.getErrorMessage(context, 20005);

                throw new ClientException(
                    txtresponse,
                    100,
                    WisepadUtils.getErrorMessage(context, 20001)
                );
            }

            try {
                String tempStr = WisepadUtils.decryptWithMode2(txtresponse, this.context);

                this.responseFields.put("TxMessage", tempStr == null ? "" : tempStr);

            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));

                NetworkException e1 = new NetworkException(
                    WisepadUtils.getErrorMessage(context, 20003),
                    102,
                    WisepadUtils.getErrorMessage(context, 20001));

                e1.setDetail(sw.toString());

                throw e1;
            }
        } catch (ClientException e) {
            e.printStackTrace();

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));

            e.setDetail(sw.toString());

            throw e;
        } catch (Exception e) {
            e.printStackTrace();

            throw e;
        }

        return "";
    }

    private void onIncompleteResponse(MSDataStore mSDataStore) {
        LastTransactionResponseData lastTransactionResponseData;
        boolean responseStatus = false;

        InvoiceTrxData invoiceTrxData = null;

        lastTransactionResponseData = null;

        if (SdkConfig.distributionType == SdkConfig.DistributionType.SDK) {
            invoiceTrxData = ((InvoiceTrxData) mSDataStore);

            responseStatus = invoiceTrxData.getResponseStatus();
        } else if (SdkConfig.distributionType == SdkConfig.DistributionType.APP || SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT) {
            lastTransactionResponseData = ((LastTransactionResponseData) mSDataStore);

            responseStatus = lastTransactionResponseData.getResponseStatus();
        }

        if (responseStatus) {
            if (SdkConfig.distributionType == SdkConfig.DistributionType.APP || SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT) {
                if (!lastTransactionResponseData.getTrxStatus().equalsIgnoreCase("approved")
                    || !lastTransactionResponseData.getTrxAmount().equals(AppPreferences.getClientSecret())
                    || !lastTransactionResponseData.getCardLastFourDigits().equalsIgnoreCase(AppPreferences.getLicenseKey())) {
                    sendCardSaleAgain();
                    return;
                }

                if (this.isOnline && receiversEnabled == true) {
                    sendIssuerScriptBroadcast(null);
                }

                if (SdkConfig.distributionType == SdkConfig.DistributionType.SDK) {
                    notifyInvoice(invoiceTrxData, false);
                } else if (SdkConfig.distributionType == SdkConfig.DistributionType.APP || SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT) {
                    notifyLastTransaction(lastTransactionResponseData, false);
                }
            } else {
                if (this.isOnline && receiversEnabled == true) {
                    sendIssuerScriptBroadcast(null);
                }

                if (SdkConfig.distributionType == SdkConfig.DistributionType.SDK) {
                    notifyInvoice(invoiceTrxData, false);
                } else if (SdkConfig.distributionType == SdkConfig.DistributionType.APP || SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT) {
                    notifyLastTransaction(lastTransactionResponseData, false);
                }
            }
        } else {
            if (SdkConfig.distributionType == SdkConfig.DistributionType.SDK) {
                if (invoiceTrxData.getResponseFailureReason().contains("Invalid invoice or Ref. No.")) {
                    sendCardSaleAgain();
                    return;
                }
            }

            if (this.isOnline && receiversEnabled == true) {
                sendIssuerScriptBroadcast(null);
            }

            if (SdkConfig.distributionType == SdkConfig.DistributionType.SDK) {
                notifyInvoice(invoiceTrxData, false);
            } else if (SdkConfig.distributionType == SdkConfig.DistributionType.APP || SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT) {
                notifyLastTransaction(lastTransactionResponseData, false);
            }
        }
    }

    public void onAutoReversalResponse(MSDataStore mSDataStore) {
        AutoReversalResponseData autoReversalResponse = ((AutoReversalResponseData) mSDataStore);

        boolean responseStatus = autoReversalResponse.getResponseStatus();

        if (!responseStatus) {
            if (autoReversalResponse.getErrorNo() == 0) {
                notifyCardSale(cardSaleResponse, true);
            } else {
                notifyCardSale(cardSaleResponse, false);
            }
        } else if (responseStatus) {
            if (responseListener != null) {
                cardSaleResponse.setResponseStatus(false);
                cardSaleResponse.setResponseFailureReason(WisepadUtils.getErrorMessage(context, 20015));
                cardSaleResponse.setISAutoVoid(true);
                cardSaleResponse.setErrorCode(WisepadUtils.getErrorMessage(context, 20001));
                cardSaleResponse.setErrorNo(100);

                notifyCardSale(cardSaleResponse, true);
            }
        }
    }

    private void onNetworkResponse(MSDataStore mSDataStore) {
        InvoiceTrxData invoiceTrxData = null;
        LastTransactionResponseData lastTransactionResponseData = null;
        boolean responseStatus = false;

        if (SdkConfig.distributionType == SdkConfig.DistributionType.SDK) {
            invoiceTrxData = ((InvoiceTrxData) mSDataStore);
            responseStatus = invoiceTrxData.getResponseStatus();
        } else if (SdkConfig.distributionType == SdkConfig.DistributionType.APP || SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT) {
            lastTransactionResponseData = ((LastTransactionResponseData) mSDataStore);
            responseStatus = lastTransactionResponseData.getResponseStatus();
        }

        if (!responseStatus) {
            if (this.isOnline && receiversEnabled == true) {
                sendIssuerScriptBroadcast(null);
            }

            notifyCardSale(cardSaleResponse, false);
        } else if (responseStatus) {
            if (this.isOnline && receiversEnabled == true) {
                sendIssuerScriptBroadcast(null);
            }

            if (SdkConfig.distributionType == SdkConfig.DistributionType.SDK) {
                this.cardSaleResponse.setDate(invoiceTrxData.getTxnDate());
                this.cardSaleResponse.setTrxAmount(invoiceTrxData.getAmount());
                this.cardSaleResponse.setAuthCode(invoiceTrxData.getAuthCode());
                this.cardSaleResponse.setRRNO(invoiceTrxData.getRRNO());
                this.cardSaleResponse.setLast4Digits(invoiceTrxData.getCard_Last_Digits());
                this.cardSaleResponse.setResponseStatus(true);
                this.cardSaleResponse.setCardSaleApprovedMessage("Approved");
            } else if (SdkConfig.distributionType == SdkConfig.DistributionType.APP || SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT) {
                if (lastTransactionResponseData.getTrxStatus().equalsIgnoreCase("approved")
                    && lastTransactionResponseData.getTrxAmount().equals(AppPreferences.getClientSecret())
                    && lastTransactionResponseData.getCardLastFourDigits().equalsIgnoreCase(AppPreferences.getLicenseKey())) {
                    this.cardSaleResponse.setDate(lastTransactionResponseData.getTrxDate());
                    this.cardSaleResponse.setTrxAmount(lastTransactionResponseData.getTrxAmount());
                    this.cardSaleResponse.setAuthCode(lastTransactionResponseData.getAuthNo());
                    this.cardSaleResponse.setRRNO(lastTransactionResponseData.getRRNo());
                    this.cardSaleResponse.setLast4Digits(lastTransactionResponseData.getCardLastFourDigits());
                    this.cardSaleResponse.setResponseStatus(true);
                    this.cardSaleResponse.setCardSaleApprovedMessage("Approved");
                } else {
                    this.cardSaleResponse.setResponseStatus(false);
                }
            }

            notifyCardSale(cardSaleResponse, true);
        }
    }

    private void sendCardSaleAgain() {
        try {

            if (SdkConfig.getCardSchemeResult() != MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
                sendCardSale(
                    SdkConfig.deviceFirmware,
                    SdkConfig.deviceSerial,
                    this.transactionRequest.getReferenceId(),
                    this.transactionRequest.getCurrency(),
                    this.transactionRequest.getCustCode(),
                    this.transactionRequest.getFirstName(),
                    this.transactionRequest.getImei(),
                    this.transactionRequest.getMerchantAddress(),
                    this.transactionRequest.getAdminUser(),
                    this.transactionRequest.getTipsRequired(),
                    this.transactionRequest.getSessionToken(),
                    this.transactionRequest.getConveniencePercentage(),
                    this.transactionRequest.getServiceTax(),
                    this.transactionRequest.getEmiEnabled(),
                    this.transactionRequest.getVoidEnabled(),
                    this.transactionRequest.getMerchantBankName(),
                    this.transactionRequest.getCashSaleEnabled(),
                    this.transactionRequest.getCity(),
                    this.transactionRequest.getState(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    this.transactionRequest.getMerchantId(),
                    this.transactionRequest.getNetworkSource()
                );
            } else {
                if (this.receiversEnabled == true) {
                    SdkConfig.setCardReadSuccess(true);
                }
                sendOnlineCardSale(
                    SdkConfig.deviceFirmware,
                    SdkConfig.deviceSerial,
                    this.transactionRequest.getReferenceId(),
                    this.transactionRequest.getCurrency(),
                    this.transactionRequest.getCustCode(),
                    this.transactionRequest.getFirstName(),
                    this.transactionRequest.getImei(),
                    this.transactionRequest.getMerchantAddress(),
                    this.transactionRequest.getAdminUser(),
                    this.transactionRequest.getTipsRequired(),
                    this.transactionRequest.getConveniencePercentage(),
                    this.transactionRequest.getServiceTax(),
                    this.transactionRequest.getEmiEnabled(),
                    this.transactionRequest.getVoidEnabled(),
                    this.transactionRequest.getMerchantBankName(),
                    this.transactionRequest.getCashSaleEnabled(),
                    this.transactionRequest.getCity(),
                    this.transactionRequest.getState(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    this.transactionRequest.getMerchantId(),
                    this.transactionRequest.getNetworkSource()
                );
            }
        } catch (NetworkException e) {
            Handler handler = new Handler(Looper.getMainLooper());
            CardSaleResponseData cardSaleResponseData = new CardSaleResponseData();
            cardSaleResponseData.setResponseStatus(false);
            cardSaleResponseData.setResponseFailureReason(e.getLocalizedMessage());
            cardSaleResponseData.setExceptoinStackTrace(e.getDetail());
            cardSaleResponseData.setErrorNo(e.getErrorNo());
            cardSaleResponseData.setErrorCode(e.getErrorCode());

            handler.post(new CardSaleCompletionTask(CardSaleController.this, cardSaleResponseData));
        } catch (Exception e) {
            Handler handler = new Handler(Looper.getMainLooper());
            CardSaleResponseData cardSaleResponseData = new CardSaleResponseData();
            cardSaleResponseData.setResponseStatus(false);
            cardSaleResponseData.setResponseFailureReason(e.getLocalizedMessage());


            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));

            cardSaleResponseData.setExceptoinStackTrace(sw.toString());

            handler.post(new CardSaleRetryCompletionTask(CardSaleController.this, cardSaleResponseData));
        }
    }


    public enum TransactionState {
        INCOMPLETE_TRX,
        NETWORK_INTERUPTED_TRX,
        AUTO_REVERSAL_TRX
    }

    class ResponseDispatcher implements MSWisepadControllerResponseListener {
        ResponseDispatcher() {
        }

        @Override
        public void onReponseData(MSDataStore response) {

            if (CardSaleController.this.transactionState == TransactionState.NETWORK_INTERUPTED_TRX) {
                onNetworkResponse(response);
            } else if (CardSaleController.this.transactionState == TransactionState.INCOMPLETE_TRX) {
                onIncompleteResponse(response);
            } else if (CardSaleController.this.transactionState == TransactionState.AUTO_REVERSAL_TRX) {
                onAutoReversalResponse(response);
            }
        }
    }
}
