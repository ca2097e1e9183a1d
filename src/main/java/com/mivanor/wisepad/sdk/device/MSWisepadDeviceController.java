package com.mivanor.wisepad.sdk.device;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.bbpos.codec.EmvSwipeController;
import com.evretec.smartposapi.emv2.AsyncEmvCallback;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.Printer2;
import com.evretec.utils.DateUtil;
import com.evretec.utils.StringUtil;
import com.mivanor.wisepad.sdk.codec.EmvTlvReader;
import com.mivanor.wisepad.sdk.codec.HexUtil2;
import com.mivanor.wisepad.sdk.data.CardData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CheckCardProcess;
import com.mivanor.wisepad.sdk.view.pinpad.ActivityPinPad;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;

import evretec.middleware.emvl2lib.EmvAidCandidate;

/** The card reader service the card screens bind: the WisePad through the BBPOS engine, the smart POS through its API. */
public class MSWisepadDeviceController extends Service {
    public enum DeviceType { WISEPAD, WISEPOS, WISEPOS_PLUS }
    public enum MswipeDeviceType { DEVICE_WISEPAD, DEVICE_WISEPOS, DEVICE_WELBERA }
    public enum WisepadCheckCardMode { SWIPE_OR_INSERT, SWIPE_OR_INSERT_OR_TAP }
    public enum Orientation { POTRAIT }

    /** The EMV tags the smart POS's kernel gives for the online request. */
    private static final String ICC_TAGS = "4F505A5F205F245F2A5F305F3457828495999A9B9C9F029F039F109F1A9F269F279F339F349F369F37";
    public static Hashtable<String, Rect> mPinButtonLayout = new Hashtable<String, Rect>();
    public CardData cardData = new CardData();
    public ArrayList<String> applicationList = new ArrayList<String>();
    public MSWisepadDeviceControllerResponseListener mMswipeWisepadDeviceControllerResponseListener;
    public MswipeDeviceType deviceType = MswipeDeviceType.DEVICE_WISEPAD;
    EmvSwipeController wisepadDevice;
    CardCheckCallbacks wisePosDevice;
    boolean issuerScriptPresent = false;
    boolean magCard = false;
    com.evretec.smartposapi.emv2.EmvL2.GetPinHandler pinResultListener;
    com.welbera.smartposapi.emv2.EmvL2.GetPinHandler pinResultCallback;
    Hashtable<String, Object> nfcData = new Hashtable<String, Object>();
    WisepadCheckCardMode cardType = WisepadCheckCardMode.SWIPE_OR_INSERT;

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new ControllerMessageHandler(this, Looper.getMainLooper());
    private IssuerScriptReceiver issuerScriptReceiver;
    private WisePadConnection connectionState = WisePadConnection.WisePadConnection_NOT_CONNECTED;
    private WisePadTransactionState transactionState = WisePadTransactionState.WisePadTransactionState_Ready;
    private boolean checkCardOnConnect = false;
    private boolean onlineProcess = false;
    private String amount = "";
    private EmvSwipeController.TransactionType transactionType = EmvSwipeController.TransactionType.GOODS;
    private String batchData = "";
    private int channel = 0;
    private EmvL2.AidSelectHandler aidSelectHandler;

    public class LocalBinder extends Binder {
        public MSWisepadDeviceController getService() {
            return MSWisepadDeviceController.this;
        }
    }

    /** The smart POS models, told by their maker; any other phone drives a WisePad. */
    public static DeviceType getDeviceType() {
        if ("evretec".equalsIgnoreCase(Build.MANUFACTURER)) return DeviceType.WISEPOS;
        if ("welbera".equalsIgnoreCase(Build.MANUFACTURER)) return DeviceType.WISEPOS_PLUS;
        return DeviceType.WISEPAD;
    }

    public static void setTransactionState(MSWisepadDeviceController controller, WisePadTransactionState state) {
        controller.transactionState = state;
    }

    public static void updateTransactionState(MSWisepadDeviceController controller, WisePadTransactionState state) {
        setTransactionState(controller, state);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceType type = getDeviceType();
        deviceType = type == DeviceType.WISEPOS ? MswipeDeviceType.DEVICE_WISEPOS
                : type == DeviceType.WISEPOS_PLUS ? MswipeDeviceType.DEVICE_WELBERA : MswipeDeviceType.DEVICE_WISEPAD;
        issuerScriptReceiver = new IssuerScriptReceiver(this);
        IntentFilter filter = new IntentFilter("NOTIFICAION_sendOnlineProcessResultNotification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(issuerScriptReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(issuerScriptReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(issuerScriptReceiver);
        if (wisepadDevice != null) {
            wisepadDevice.stopAudio();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The card sale screen connects and checks a card at once; the EMI screen checks one after its token, the signature screen never. */
    public void initMswipeWisepadDeviceController(MSWisepadDeviceControllerResponseListener listener, boolean connectOnInit,
                                                  boolean nfc, boolean checkCardOnConnect, boolean alreadyRunning, WisepadCheckCardMode mode) {
        mMswipeWisepadDeviceControllerResponseListener = listener;
        this.checkCardOnConnect = checkCardOnConnect;
        if (mode != null) {
            cardType = mode;
        }
        if (connectOnInit) {
            connect();
        }
    }

    public void connect() {
        setConnectionState(WisePadConnection.WisePadConnection_CONNECTING);
        if (deviceType == MswipeDeviceType.DEVICE_WISEPAD) {
            wisepadDevice = EmvSwipeController.getInstance(this, (EmvSwipeController.EmvSwipeControllerListener) Proxy.newProxyInstance(
                    getClassLoader(), new Class<?>[]{EmvSwipeController.EmvSwipeControllerListener.class}, new CheckCardCallbacks()));
            wisepadDevice.startAudio();
            wisepadDevice.isDeviceHere();
        } else {
            wisePosDevice = new CardCheckCallbacks();
            Magcard.getInstance().Mag_Open();
            onDeviceHere(true);
        }
    }

    public void connect(BluetoothDevice device) {
        connect();
    }

    void onDeviceHere(boolean here) {
        setConnectionState(here ? WisePadConnection.WisePadConnection_CONNECTED : WisePadConnection.WisePadConnection_DEVICE_NOTFOUND);
        if (here && checkCardOnConnect) {
            checkCardOnConnect = false;
            checkCard(cardType);
        }
    }

    private void setConnectionState(final WisePadConnection state) {
        connectionState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mMswipeWisepadDeviceControllerResponseListener != null) {
                    mMswipeWisepadDeviceControllerResponseListener.onReturnWisepadConnection(state, null);
                }
            }
        });
    }

    public void checkCard(WisepadCheckCardMode mode) {
        cardType = mode;
        cardData = new CardData();
        onlineProcess = false;
        issuerScriptPresent = false;
        setTransactionState(this, WisePadTransactionState.WisePadTransactionState_WaitingForCard);
        if (deviceType == MswipeDeviceType.DEVICE_WISEPAD) {
            wisepadDevice.checkCard();
        } else {
            new Thread(new ControllerInvokeTask(this)).start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mMswipeWisepadDeviceControllerResponseListener != null) {
                    mMswipeWisepadDeviceControllerResponseListener.onRequestWisePadCheckCardProcess(CheckCardProcess.CheckCardProcess_WAITING_FOR_CARD, null);
                }
            }
        });
    }

    /** The smart POS's card search (on a worker thread): a swiped card goes on to the PIN pad. */
    void processRequest() {
        CardCheckCallbacks callbacks = wisePosDevice;
        try {
            Magcard magcard = Magcard.getInstance();
            int found = magcard.search(cardType == WisepadCheckCardMode.SWIPE_OR_INSERT_OR_TAP
                    ? Magcard.NON_CONTACT_AND_MAGNETIC_AND_IC_CARD : Magcard.MAGNETIC_AND_IC_CARD, 30000);
            if (found == Magcard.SEARCH_RESULT_IC_CARD_INSERTED || found == Magcard.SEARCH_RESULT_SERCH_NON_CONTACT) {
                channel = found == Magcard.SEARCH_RESULT_IC_CARD_INSERTED ? 0 : 1;
                magCard = false;
                send(5000);
                return;
            }
            if (found != Magcard.SEARCH_RESULT_READ_CARD_SUCCESS) {
                setTransactionState(this, WisePadTransactionState.WisePadTransactionState_Ready);
                handler.post(new NoCardNotifier(callbacks));
                return;
            }
            CardInfo info = magcard.read(Magcard.KEY_MODE_MK_SK);
            SdkConfig.cardInfo = info;
            String track2 = info.getTk2() == null ? "" : info.getTk2();
            int separator = track2.indexOf('=');
            String pan = separator > 0 ? track2.substring(0, separator) : track2;
            String expiry = separator > 0 ? track2.substring(separator + 1, separator + 5) : "";
            String service = separator > 0 ? track2.substring(separator + 5, separator + 8) : "";
            String name = "";
            String track1 = info.getTk1() == null ? "" : info.getTk1();
            if (track1.split("\\^").length > 1) name = track1.split("\\^")[1].trim();
            magCard = true;
            fillCard(pan.length() >= 10 ? pan.substring(0, 6) + "XXXXXX" + pan.substring(pan.length() - 4) : pan, name, expiry, service,
                    "", track2, track1, "", pan.startsWith("34") || pan.startsWith("37") ? CARDSCHEMERRESULTS.MAG_AMEXCARD : CARDSCHEMERRESULTS.MAG_CARD);
            setTransactionState(this, WisePadTransactionState.WisePadTransactionState_MAG_Card);
            handler.post(new ProcessingStatusNotifier(callbacks));
            handler.post(new PinEntryRequestTask(this));
        } catch (Exception e) {
            handler.post(new UnknownErrorNotifier(callbacks));
        }
    }

    /** Puts what the reader read into the card data and the SdkConfig fields the card sale sends. */
    void fillCard(String maskedPan, String name, String expiry, String serviceCode, String ksn, String data, String data2,
                  String iccTlv, CARDSCHEMERRESULTS scheme) {
        String digits = maskedPan.replaceAll("[^0-9]", "");
        cardData.setCreditCardNo(maskedPan);
        cardData.setCardHolderName(name);
        cardData.setExpiryDate(expiry);
        cardData.setFirst4Digits(digits.length() >= 6 ? digits.substring(0, 6) : digits);
        cardData.setLast4Digits(maskedPan.length() >= 4 ? maskedPan.substring(maskedPan.length() - 4) : maskedPan);
        cardData.setServiceCode(serviceCode);
        cardData.setEPBKsn(ksn);
        cardData.setTlvData(iccTlv);
        cardData.setCardSchemeResults(scheme);
        SdkConfig.setTrxAmount(maskedPan);
        SdkConfig.setCardType(name);
        SdkConfig.setAuthCode(expiry);
        SdkConfig.setReferenceNo(cardData.getFirst4Digits());
        SdkConfig.setInvoiceNo(cardData.getLast4Digits());
        SdkConfig.customerMobile = serviceCode;
        SdkConfig.stanNo = ksn;
        SdkConfig.rrNo = data;
        SdkConfig.batchNo = data2;
        SdkConfig.receiptNo = iccTlv;
        SdkConfig.setCardSchemeResult(scheme);
        SdkConfig.setPinRequired(cardData.isPin());
        SdkConfig.setReadyForTrx(!cardData.isPin());
    }

    public void setAmount(String amount, MSWisepadDeviceControllerResponseListener.TransactionType type) {
        this.amount = amount;
        try {
            transactionType = EmvSwipeController.TransactionType.valueOf(type.name());
        } catch (Exception e) {
            transactionType = EmvSwipeController.TransactionType.GOODS;
        }
        if (transactionState == WisePadTransactionState.WisePadTransactionState_ICC_SetAmount) {
            continueProcessing();
        }
    }

    /** A chip card is in the reader: its EMV transaction starts (on the smart POS with the amount). */
    void startProcessing() {
        setTransactionState(this, WisePadTransactionState.WisePadTransactionState_ICC_Card);
        if (deviceType == MswipeDeviceType.DEVICE_WISEPAD) {
            wisepadDevice.startEmv(new Hashtable<String, Object>());
        } else {
            requestAmount();
        }
    }

    private void requestAmount() {
        setTransactionState(this, WisePadTransactionState.WisePadTransactionState_ICC_SetAmount);
        if (amount.length() > 0) continueProcessing();
        else handler.post(new SetAmountRequestTask(this));
    }

    /** The reader asked for the amount: it gets the one the screen set; the smart POS's kernel starts with it. */
    void continueProcessing() {
        if (amount.length() > 0) {
            if (deviceType == MswipeDeviceType.DEVICE_WISEPAD) {
                wisepadDevice.setAmount(amount, "", "356", transactionType);
            } else {
                startKernel(Math.round(Double.parseDouble(amount.replace(",", "")) * 100));
            }
            setTransactionState(this, WisePadTransactionState.WisePadTransactionState_CheckCard);
        }
    }

    private void startKernel(long cents) {
        byte[] date = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
        byte[] time = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("HHmmss"));
        if (deviceType == MswipeDeviceType.DEVICE_WELBERA) {
            com.welbera.middleware.emvl2lib.EmvStartProcessParam param = new com.welbera.middleware.emvl2lib.EmvStartProcessParam();
            param.mTransAmt = cents;
            param.mTransDate = date;
            param.mTransTime = time;
            param.mChannelType = channel;
            com.welbera.smartposapi.emv2.EmvL2.getInstance(this, getPackageName()).startProcess(param, wisePosDevice);
        } else {
            evretec.middleware.emvl2lib.EmvStartProcessParam param = new evretec.middleware.emvl2lib.EmvStartProcessParam();
            param.mTransAmt = cents;
            param.mTransDate = date;
            param.mTransTime = time;
            param.mChannelType = channel;
            EmvL2 emv = EmvL2.getInstance(this, getPackageName());
            emv.init();
            emv.startProcess(param, wisePosDevice);
        }
    }

    /** The data of the card and the transaction, as the smart POS's kernel holds them. */
    private String kernelTlv() {
        byte[] tlv = deviceType == MswipeDeviceType.DEVICE_WELBERA
                ? com.welbera.smartposapi.emv2.EmvL2.getInstance(this, getPackageName()).getTag(HexUtil2.hexToBytes(ICC_TAGS), 1)
                : EmvTlvReader.getTlvData(this, getPackageName(), ICC_TAGS);
        return tlv == null ? "" : HexUtil2.bytesToHex(tlv);
    }

    private void send(int action) {
        Message message = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("action", action);
        message.setData(data);
        handler.sendMessage(message);
    }

    public void selectApplication(int index) {
        if (deviceType == MswipeDeviceType.DEVICE_WISEPAD) {
            wisepadDevice.selectApplication(index);
        } else {
            aidSelectHandler.onAidSelect(index);
        }
    }

    public void sendOnlineProcessResult(String script) {
        if (deviceType == MswipeDeviceType.DEVICE_WISEPAD) {
            wisepadDevice.sendOnlineProcessResult(script);
        } else {
            wisePosDevice.sendOnlineProcessResult(script);
        }
    }

    /** The host's answer to the smart POS's kernel: its second GENERATE AC ends the sale. */
    void sendWelberaResult(final String code, final String script) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean approved;
                try {
                    approved = deviceType == MswipeDeviceType.DEVICE_WELBERA
                            ? "00".equals(com.welbera.smartposapi.emv2.EmvL2.getInstance(MSWisepadDeviceController.this, getPackageName())
                            .twiceAuthorization(code, script).getStatus())
                            : "01".equals(EmvL2.getInstance(MSWisepadDeviceController.this, getPackageName()).twiceAuthorization(code, script).getStatus());
                } catch (Exception e) {
                    approved = false;
                }
                batchData = kernelTlv();
                onTransactionResult(approved ? EmvSwipeController.TransactionResult.APPROVED : EmvSwipeController.TransactionResult.DECLINED);
            }
        }).start();
    }

    public void cancelOnlineProcess() {
        if (wisepadDevice != null) {
            wisepadDevice.cancelCheckCard();
        }
        setTransactionState(this, WisePadTransactionState.WisePadTransactionState_CancelCheckCard);
    }

    public void getDeviceInfo() {
        if (wisepadDevice != null) {
            wisepadDevice.getDeviceInfo();
        }
    }

    public boolean isDevicePresent() {
        return connectionState == WisePadConnection.WisePadConnection_CONNECTED;
    }

    public WisePadConnection getWisepadConnectionState() {
        return connectionState;
    }

    public WisePadTransactionState getWisePadTransactionState() {
        return transactionState;
    }

    public CheckCardProcess getCheckCardProcess() {
        return cardType == WisepadCheckCardMode.SWIPE_OR_INSERT_OR_TAP ? CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT_OR_TAP
                : CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT;
    }

    public CARDSCHEMERRESULTS getCardSchemeResults() {
        return cardData.getCardSchemeResults();
    }

    public ArrayList<BluetoothDevice> getMswipeWisepadPairedDevices() {
        ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            devices.addAll(adapter.getBondedDevices());
        }
        return devices;
    }

    /** The smart POS's PIN pad: the screen draws the keys, the PIN service reads them. */
    public void showPinPad(Orientation orientation) {
        String[] keys = {"key1", "key2", "key3", "key4", "key5", "key6", "key7", "key8", "key9", "cancel", "key0", "enter"};
        for (int i = 0; i < keys.length; i++) {
            mPinButtonLayout.put(keys[i], new Rect(i % 3 * 240, 880 + i / 3 * 100, i % 3 * 240 + 230, 970 + i / 3 * 100));
        }
        startActivity(new Intent(this, ActivityPinPad.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Bundle extras = new Bundle();
        extras.putString("pan", SdkConfig.getTrxAmount());
        try {
            Ped.getInstance().startPinInput(this, 1, extras, new PinPadListener(this));
        } catch (Exception e) {
            handler.post(new PinCancelNotifier(new PinPadListener(this)));
        }
    }

    /** Tells the PIN pad screen the digits entered so far, or 200 when the entry is done. */
    void pinPadKey(int key) {
        sendBroadcast(new Intent("android.intent.action.BBPOSPINACTION").putExtra("key", key).setPackage(getPackageName()));
    }

    void processPinBlock(String pinHex, String ksnHex) {
        pinPadKey(200);
        cardData.setEPB(pinHex);
        cardData.setEPBKsn(ksnHex);
        cardData.setPin(pinHex.length() > 0);
        SdkConfig.stanNo = ksnHex;
        SdkConfig.setPinRequired(pinHex.length() > 0);
        SdkConfig.setReadyForTrx(pinHex.length() == 0);
        setTransactionState(this, WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results);
        PinEntryCallbacks callbacks = new PinEntryCallbacks();
        handler.post(pinHex.length() > 0 ? new PinEnteredNotifier(this) : new PinBypassTask(callbacks));
        if (pinResultListener != null) {
            pinResultListener.onGetPin(0, HexUtil2.hexToBytes(pinHex));
            pinResultListener = null;
        } else {
            handler.postDelayed(new MagOnlineProcessTask(callbacks), 500L);
        }
    }

    public void print(final ArrayList<byte[]> data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Printer2 printer = Printer2.getInstance();
                for (byte[] part : data) {
                    printer.appendImage(BitmapFactory.decodeByteArray(part, 0, part.length));
                }
                final boolean printed = printer.startPrint() == PrintRespCode.Print_Success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMswipeWisepadDeviceControllerResponseListener != null) {
                            mMswipeWisepadDeviceControllerResponseListener.onPrintResult(printed
                                    ? MSWisepadDeviceControllerResponseListener.PrintResult.PRINT_SUCCESS
                                    : MSWisepadDeviceControllerResponseListener.PrintResult.PRINT_PRINTER_ERROR);
                        }
                    }
                });
            }
        }).start();
    }

    /** The end of a card's EMV transaction: the sale is delivered, or reversed when the card declines a sale the host approved. */
    private void onTransactionResult(EmvSwipeController.TransactionResult result) {
        TransactionCallbacks callbacks = new TransactionCallbacks();
        setTransactionState(this, WisePadTransactionState.WisePadTransactionState_Ready);
        if (onlineProcess) {
            onlineProcess = false;
            if (result != EmvSwipeController.TransactionResult.APPROVED && issuerScriptPresent) {
                sendBroadcast(new Intent("NOTIFICAION_processAutoReversalCardSaleNotification").putExtra("aOfflineDeclineTag", batchData)
                        .setPackage(getPackageName()));
            } else {
                sendBroadcast(new Intent("NOTIFICATION_sendMSResponseListener").setPackage(getPackageName()));
            }
        } else if (result == EmvSwipeController.TransactionResult.DECLINED) {
            handler.post(new TransactionDeclinedTask(callbacks));
        } else if (result == EmvSwipeController.TransactionResult.NOT_ICC) {
            handler.post(new NotIccTask(callbacks));
        } else if (result == EmvSwipeController.TransactionResult.CANCELED || result == EmvSwipeController.TransactionResult.CANCELED_OR_TIMEOUT) {
            send(5021);
        } else if (result != EmvSwipeController.TransactionResult.APPROVED) {
            handler.post(new TransactionFailedTask(callbacks));
        }
    }

    /** A chip card's EMV data for the host: the card data and the SdkConfig fields the sale sends; the screen goes online. */
    void onlineRequest(String tlv, String ksn) {
        String pan = tag(tlv, "5A").replace("F", "");
        magCard = false;
        fillCard(pan.length() >= 10 ? pan.substring(0, 6) + "XXXXXX" + pan.substring(pan.length() - 4) : pan, text(tag(tlv, "5F20")),
                tag(tlv, "5F24").length() >= 4 ? tag(tlv, "5F24").substring(0, 4) : "", tag(tlv, "5F30"), ksn,
                "", "", tlv, CARDSCHEMERRESULTS.ICC_CARD);
        cardData.setTVR(tag(tlv, "95"));
        cardData.setTSI(tag(tlv, "9B"));
        cardData.setAppIdentifier(tag(tlv, "4F"));
        cardData.setApplicationName(text(tag(tlv, "50")));
        cardData.setCertif(tag(tlv, "9F26"));
        SdkConfig.setUsername(cardData.getTVR());
        SdkConfig.setUserId(cardData.getTSI());
        SdkConfig.setTerminalId(cardData.getAppIdentifier());
        SdkConfig.setSdkVersion(cardData.getApplicationName());
        SdkConfig.setMerchantId(cardData.getCertif());
        onlineProcess = true;
        send(5041);
    }

    private static String tag(String tlv, String tag) {
        int i = 0;
        while (tlv != null && i + 4 <= tlv.length()) {
            int tagLength = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            String name = tlv.substring(i, i + tagLength);
            int length = Integer.parseInt(tlv.substring(i + tagLength, i + tagLength + 2), 16);
            int start = i + tagLength + 2;
            if ((length & 0x80) != 0) {
                int n = length & 0x7F;
                length = Integer.parseInt(tlv.substring(start, start + 2 * n), 16);
                start += 2 * n;
            }
            if (name.equalsIgnoreCase(tag)) return tlv.substring(start, start + 2 * length);
            i = start + 2 * length;
        }
        return "";
    }

    private static String text(String hex) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i + 2 <= hex.length(); i += 2) s.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        return s.toString().trim();
    }

    /** The WisePad's answers (the BBPOS engine's listener). */
    class CheckCardCallbacks implements InvocationHandler {
        final MSWisepadDeviceController controller = MSWisepadDeviceController.this;

        @SuppressWarnings("unchecked")
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("onDeviceHere")) {
                onDeviceHere((Boolean) args[0]);
            } else if (name.equals("onReturnCardSwipeResult")) {
                onSwipeResult((EmvSwipeController.SwipeStatus) args[0], (Hashtable<String, String>) args[1]);
            } else if (name.equals("onRequestSetAmount")) {
                requestAmount();
            } else if (name.equals("onRequestSelectApplication")) {
                applicationList = (ArrayList<String>) args[0];
                send(5003);
            } else if (name.equals("onRequestPinEntry")) {
                magCard = false;
                handler.post(new PinEntryRequestTask(controller));
            } else if (name.equals("onRequestOnlineProcess")) {
                String tlv = ((String) args[0]).toUpperCase();
                onlineRequest(tlv, cardData.getEPBKsn());
            } else if (name.equals("onReturnBatchData")) {
                batchData = (String) args[0];
            } else if (name.equals("onReturnTransactionResult")) {
                onTransactionResult((EmvSwipeController.TransactionResult) args[0]);
            } else if (name.equals("onReturnDeviceInfo")) {
                final Hashtable<String, String> info = (Hashtable<String, String>) args[0];
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMswipeWisepadDeviceControllerResponseListener != null) {
                            mMswipeWisepadDeviceControllerResponseListener.onReturnDeviceInfo(info);
                        }
                    }
                });
            } else if (name.equals("onReturnError")) {
                handler.post(new UnknownErrorTask(new SelectionCallbacks()));
            }
            return null;
        }

        private void onSwipeResult(EmvSwipeController.SwipeStatus status, Hashtable<String, String> data) {
            if (status == EmvSwipeController.SwipeStatus.MCR) {
                String pan = data.get("maskedPAN");
                magCard = true;
                fillCard(pan, data.get("cardholderName") == null ? "" : data.get("cardholderName").trim(), data.get("expiryDate"),
                        data.get("serviceCode"), data.get("ksn"), data.get("encTrack2"), data.get("encTrack1"), "",
                        pan.startsWith("34") || pan.startsWith("37") ? CARDSCHEMERRESULTS.MAG_AMEXCARD : CARDSCHEMERRESULTS.MAG_CARD);
                setTransactionState(controller, WisePadTransactionState.WisePadTransactionState_MAG_Card);
                handler.post(new OnlineProcessRequestTask(this));
            } else if (status == EmvSwipeController.SwipeStatus.INSERTED_CARD) {
                send(5000);
            } else if (status == EmvSwipeController.SwipeStatus.BAD_SWIPE) {
                new Thread(new DelayedCheckCardTask(this)).start();
            } else if (status == EmvSwipeController.SwipeStatus.NONE) {
                setTransactionState(controller, WisePadTransactionState.WisePadTransactionState_Ready);
                handler.post(new NoCardResultTask(new StatusCallbacks()));
            } else if (status == EmvSwipeController.SwipeStatus.USE_ICC_CARD) {
                handler.post(new UseIccCardTask(controller));
            }
        }
    }

    /** The smart POS's card reader: the cardholder's steps its EMV kernel asks for, and the host's answer back to it. */
    class CardCheckCallbacks implements AsyncEmvCallback, com.welbera.smartposapi.emv2.AsyncEmvCallback {
        final MSWisepadDeviceController controller = MSWisepadDeviceController.this;

        void sendOnlineProcessResult(String script) {
            sendWelberaResult(script == null ? "FFFF" : "00", script);
        }

        @Override
        public void aidSelect(EmvAidCandidate[] candidates, int count, EmvL2.AidSelectHandler selectHandler) {
            applicationList = new ArrayList<String>();
            for (EmvAidCandidate candidate : candidates) {
                applicationList.add(candidate.mLabel != null ? new String(candidate.mLabel).trim() : HexUtil2.bytesToHex(candidate.mAid));
            }
            aidSelectHandler = selectHandler;
            send(5003);
        }

        @Override
        public void panCofirm(byte[] pan, EmvL2.PanConfirmHandler confirmHandler) {
            confirmHandler.onPanConfirm(0);
        }

        @Override
        public void getPin(int keyId, int type, EmvL2.GetPinHandler pinHandler) {
            pinResultListener = pinHandler;
            handler.post(new PinEntryRequestTask(controller));
        }

        /** 3: the card goes online; 1 approved, 2 declined offline; -7 the PIN cancelled (the PIN pad tells it too). */
        @Override
        public void processResult(int result) {
            if (result == 3) {
                onlineRequest(kernelTlv(), cardData.getEPBKsn());
            } else {
                onTransactionResult(result == 1 ? EmvSwipeController.TransactionResult.APPROVED
                        : result == 2 ? EmvSwipeController.TransactionResult.DECLINED
                        : result == -7 ? EmvSwipeController.TransactionResult.CANCELED : EmvSwipeController.TransactionResult.TERMINATED);
            }
        }

        @Override
        public void confirmEC(EmvL2.ConfirmEcHandler confirmHandler) {
        }

        @Override
        public void termRiskManager(byte[] field9f66, int uid, EmvL2.TermRiskManageHandler riskHandler) {
        }

        @Override
        public int onVerifyOfflinePin(byte verifyTimes, int retryTimes) {
            return 0;
        }

        @Override
        public void lcdMsg(byte[] pin1, byte[] pin2, boolean beep, int keepTimeout, EmvL2.LcdMsgHandler msgHandler) {
        }

        @Override
        public void confirmTransType(byte[] tranType1, int index, EmvL2.ConfirmTransTypeHandler typeHandler) {
        }

        @Override
        public void issuerReference(byte[] reference, EmvL2.IssuerReferenceHandler referenceHandler) {
        }

        @Override
        public void accountTypeSelect(EmvL2.AccountTypeSelectHandler typeHandler) {
        }

        @Override
        public void certConfirm(int type, byte[] info, EmvL2.CertConfirmHandler confirmHandler) {
        }
    }

    class TransactionCallbacks {
        final MSWisepadDeviceController controller = MSWisepadDeviceController.this;
    }

    class PinEntryCallbacks {
        final MSWisepadDeviceController controller = MSWisepadDeviceController.this;
    }

    class SelectionCallbacks {
        final MSWisepadDeviceController controller = MSWisepadDeviceController.this;
    }

    class StatusCallbacks {
        final MSWisepadDeviceController controller = MSWisepadDeviceController.this;
    }
}
