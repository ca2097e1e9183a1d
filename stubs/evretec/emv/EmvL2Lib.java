/*
 * Stand-in for the native EMV kernels outside this program: libemvL2 behind evretec.middleware.emvl2lib.EmvApi
 * and libemv behind com.welbera.middleware.emvl2lib.EmvApi. Their JNI functions (stubs/native/emvL2.c, emv.c)
 * forward here with the EmvApi object first. Like the libraries it keeps the AIDs, CAPKs, terminal configuration
 * and the data of the transaction under way. A transaction selects the application among the AIDs (asking the
 * cardholder when the card wants a choice), reads it through the ICC driver callback, has the PAN confirmed, asks
 * for the online PIN when the card's CVM list wants one, and sends the first GENERATE AC: an ARQC answers 3
 * (online), a query of the EC balance 12 (contact) or 17 (contactless). The issuer's answer (onlineProcess) leads
 * to the second GENERATE AC: 1 approved (TC) or 2 declined (AAC). The welbera library drives the reader itself
 * (IccCommand), has no cardholder callbacks and answers 0 for approved. The stand-in card keeps no transaction log.
 */
package evretec.emv;

import com.evretec.exception.SDKException;
import com.evretec.command.icc.IccCommand;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvApi;
import evretec.middleware.emvl2lib.EmvCallback;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvDriverCallback;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.middleware.emvl2lib.EmvTermConfig;

public class EmvL2Lib {
    static final int ONLINE = 3, APPROVED = 1, DECLINED = 2, CANCELLED = -7, NO_APP = -1328, GPO_FAILED = -1444, COMMAND_FAILED = -1504;

    private static final List<EmvAid> aids = new ArrayList<>();
    private static final List<EmvCapk> capks = new ArrayList<>();
    private static EmvTermConfig termConfig = new EmvTermConfig();
    private static EmvKernel kernel;
    private static boolean contact;
    private static final List<byte[]> welberaAids = new ArrayList<>();
    private static EmvKernel welberaKernel;

    public static int init(EmvApi api, byte[] sha) {
        return 0;
    }

    public static void restProcess(EmvApi api) {
        kernel = null;
    }

    public static int addAid(EmvApi api, EmvAid aid) {
        if (aid == null || aid.getAid() == null) {
            return -2;
        }
        deleteAid(api, aid.getAid());
        aids.add(aid);
        return 0;
    }

    public static int addCapk(EmvApi api, EmvCapk capk) {
        if (capk == null || capk.getRid() == null) {
            return -2;
        }
        deleteCapk(api, capk.getRid(), capk.getIndex() & 0xFF);
        capks.add(capk);
        return 0;
    }

    public static int getAidsNum(EmvApi api) {
        return aids.size();
    }

    public static int getCapksNum(EmvApi api) {
        return capks.size();
    }

    public static EmvCapk getCapk(EmvApi api, int index) {
        return index >= 0 && index < capks.size() ? capks.get(index) : null;
    }

    public static EmvAid getAid(EmvApi api, int index) {
        return index >= 0 && index < aids.size() ? aids.get(index) : null;
    }

    public static int deleteAid(EmvApi api, byte[] aid) {
        return aids.removeIf(a -> Arrays.equals(a.getAid(), aid)) ? 0 : -1;
    }

    public static int deleteCapk(EmvApi api, byte[] rid, int index) {
        return capks.removeIf(c -> Arrays.equals(c.getRid(), rid) && (c.getIndex() & 0xFF) == index) ? 0 : -1;
    }

    public static int clearAids(EmvApi api) {
        aids.clear();
        return 0;
    }

    public static int clearCapk(EmvApi api) {
        capks.clear();
        return 0;
    }

    public static byte[] getCurrencyCode(EmvApi api, boolean isTrans) {
        return kernel == null ? null : kernel.data.get(isTrans ? 0x5F2A : 0x9F51);
    }

    public static int startProcess(EmvApi api, EmvStartProcessParam param) {
        EmvCallback callback = field(api, "mCallBack");
        EmvDriverCallback driver = field(api, "mDriverCallBack");
        contact = param.mChannelType == 0;
        if (contact && driver.ICCPowerOn() != 0) {
            return -1;
        }
        kernel = new EmvKernel(apdu -> {
            byte[] out = new byte[258];
            int n = contact ? driver.ICCApduExchange(apdu, out) : driver.RFApduExchange(apdu, out);
            return n < 0 ? null : Arrays.copyOf(out, n);
        });
        Map<Integer, byte[]> data = kernel.data;
        data.put(0x9F02, EmvKernel.amount(param.mTransAmt));
        data.put(0x9F03, EmvKernel.amount(param.mCashbackAmt));
        data.put(0x9C, new byte[] {param.mTag9CValue});
        data.put(0x9A, last(param.mTransDate, 3));
        data.put(0x9F21, last(param.mTransTime, 3));
        data.put(0x9F41, last(EmvKernel.amount(param.mSeqNo), 4));
        data.put(0x5F2A, param.mTransCurrCode != null ? param.mTransCurrCode : termConfig.getTransCurrCode());
        data.put(0x9F1A, param.mTermCountryCode != null ? param.mTermCountryCode : termConfig.getCountryCode());
        data.put(0x9F33, param.mCap != null ? param.mCap : termConfig.getCapability());
        data.values().removeIf(value -> value == null);
        List<byte[]> terminalAids = new ArrayList<>();
        for (EmvAid aid : aids) {
            terminalAids.add(aid.getAid());
        }
        List<Map<Integer, byte[]>> candidates = kernel.candidates(terminalAids);
        if (candidates.isEmpty()) {
            return end(driver, contact, NO_APP);
        }
        int index = 0;
        if (EmvKernel.confirmationRequired(candidates)) {
            EmvAidCandidate[] list = new EmvAidCandidate[candidates.size()];
            for (int i = 0; i < list.length; i++) {
                list[i] = new EmvAidCandidate();
                list[i].mAid = candidates.get(i).get(0x84);
                list[i].mLabel = candidates.get(i).get(0x50);
                list[i].mPreferredName = candidates.get(i).get(0x9F12);
            }
            index = callback.aidSelect(list, 0);
            if (index < 0 || index >= list.length) {
                return end(driver, contact, CANCELLED);
            }
        }
        if (!kernel.readApplication(candidates.get(index).get(0x84))) {
            return end(driver, contact, GPO_FAILED);
        }
        if (param.mTransType == 1) {
            data.put(0x9F79, kernel.getData(0x9F79));
            data.put(0x9F51, kernel.getData(0x9F51));
            return end(driver, contact, data.get(0x9F79) == null ? COMMAND_FAILED : contact ? 12 : 17);
        }
        if (callback.panConfirm(data.get(0x5A)) < 0) {
            return end(driver, contact, CANCELLED);
        }
        if (kernel.onlinePin()) {
            EmvCallbackGetPinResult pin = callback.getPin(3, 3);
            int error = field(pin, "mErrCode");
            if (error == CANCELLED || error == -1) {
                return end(driver, contact, CANCELLED);
            }
            if (error == 0) {
                data.put(0x99, field(pin, "mResult"));
            } else {
                data.get(0x95)[2] |= 0x08;
            }
        }
        int type = kernel.generateAc(EmvKernel.ARQC, false);
        return type == EmvKernel.ARQC ? ONLINE : end(driver, contact, type == EmvKernel.TC ? APPROVED : type == EmvKernel.AAC ? DECLINED : COMMAND_FAILED);
    }

    public static int onlineProcess(EmvApi api, int onlineResult, byte[] respData) {
        if (kernel == null) {
            return -1;
        }
        int type = secondAc(kernel, onlineResult == 1 ? "00" : onlineResult == 0 ? "Z3" : "05", respData);
        return end(field(api, "mDriverCallBack"), contact, type == EmvKernel.TC ? APPROVED : type == EmvKernel.AAC ? DECLINED : COMMAND_FAILED);
    }

    public static int setKernelData(EmvApi api, int tag, byte[] data) {
        if (kernel == null || data == null) {
            return -1;
        }
        kernel.data.put(tag, data);
        return 0;
    }

    public static byte[] getKernelData(EmvApi api, int[] tags, int len) {
        return objects(kernel, tags, len);
    }

    public static byte[] getDataFromIcc(EmvApi api, int tag) {
        return kernel == null ? null : kernel.getData(tag);
    }

    public static int startGetIccLog(EmvApi api, int type) {
        return 0;
    }

    public static byte[] readIccLog(EmvApi api, int getLogLimit, int type) {
        return null;
    }

    public static void setDebugFlag(EmvApi api, byte flag) {
    }

    public static EmvTermConfig getTermConfig(EmvApi api) {
        return termConfig;
    }

    public static void setTermConfig(EmvApi api, EmvTermConfig config) {
        termConfig = config;
    }

    public static long getECBalance(EmvApi api, boolean isTrans) {
        byte[] balance = kernel == null ? null : kernel.data.get(0x9F79);
        return balance == null ? -1 : Long.parseLong(EmvKernel.hex(balance));
    }

    // The welbera library.

    public static void initFlash(com.welbera.middleware.emvl2lib.EmvApi api) {
    }

    public static int clearAids(com.welbera.middleware.emvl2lib.EmvApi api) {
        welberaAids.clear();
        return 0;
    }

    public static int addAid(com.welbera.middleware.emvl2lib.EmvApi api, com.welbera.middleware.emvl2lib.EmvAid aid) {
        byte[] name = aid == null ? null : field(aid, "aid");
        if (name == null) {
            return -2;
        }
        welberaAids.add(name);
        return 0;
    }

    public static int clearCapk(com.welbera.middleware.emvl2lib.EmvApi api) {
        return 0;
    }

    public static int addCapk(com.welbera.middleware.emvl2lib.EmvApi api, com.welbera.middleware.emvl2lib.EmvCapk capk,
                              com.welbera.middleware.emvl2lib.EmvRsaPubkey key) {
        return capk == null ? -2 : 0;
    }

    public static void restProcess(com.welbera.middleware.emvl2lib.EmvApi api) {
        welberaKernel = null;
    }

    public static int startProcess(com.welbera.middleware.emvl2lib.EmvApi api, com.welbera.middleware.emvl2lib.EmvStartProcessParam param) {
        try {
            IccCommand.getInstance().init((byte) 0);
        } catch (SDKException e) {
            return -1;
        }
        welberaKernel = new EmvKernel(apdu -> {
            try {
                return IccCommand.getInstance().isoCommand((byte) 0, apdu);
            } catch (SDKException e) {
                return null;
            }
        });
        welberaKernel.data.put(0x9F02, EmvKernel.amount(param.mTransAmt));
        welberaKernel.data.put(0x9F03, EmvKernel.amount(param.mCashbackAmt));
        welberaKernel.data.put(0x9C, new byte[] {param.mTag9CValue});
        welberaKernel.data.put(0x9A, last(param.mTransDate, 3));
        welberaKernel.data.values().removeIf(value -> value == null);
        List<Map<Integer, byte[]>> candidates = welberaKernel.candidates(welberaAids);
        if (candidates.isEmpty()) {
            return welberaEnd(NO_APP);
        }
        if (!welberaKernel.readApplication(candidates.get(0).get(0x84))) {
            return welberaEnd(GPO_FAILED);
        }
        int type = welberaKernel.generateAc(EmvKernel.ARQC, false);
        return type == EmvKernel.ARQC ? ONLINE : welberaEnd(type == EmvKernel.AAC ? DECLINED : COMMAND_FAILED);
    }

    public static int onlineProcess(com.welbera.middleware.emvl2lib.EmvApi api, byte[] authorCode, byte[] tlv) {
        if (welberaKernel == null) {
            return -1;
        }
        int type = secondAc(welberaKernel, authorCode == null ? "Z3" : new String(authorCode), tlv);
        return welberaEnd(type == EmvKernel.TC ? 0 : type == EmvKernel.AAC ? DECLINED : COMMAND_FAILED);
    }

    public static byte[] getDataFromIcc(com.welbera.middleware.emvl2lib.EmvApi api, int tag) {
        return welberaKernel == null ? null : welberaKernel.getData(tag);
    }

    public static byte[] getKernelData(com.welbera.middleware.emvl2lib.EmvApi api, int[] tags, int len) {
        return objects(welberaKernel, tags, len);
    }

    /** The second GENERATE AC after the issuer's answer: a TC asked for when the response code (8A) is "00". */
    private static int secondAc(EmvKernel kernel, String responseCode, byte[] issuerData) {
        if (issuerData != null) {
            EmvKernel.parse(issuerData, kernel.data);
        }
        kernel.data.putIfAbsent(0x8A, responseCode.getBytes());
        boolean approved = Arrays.equals(kernel.data.get(0x8A), "00".getBytes());
        return kernel.generateAc(approved ? EmvKernel.TC : EmvKernel.AAC, true);
    }

    private static byte[] objects(EmvKernel kernel, int[] tags, int len) {
        if (kernel == null || tags == null) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int tag : tags) {
            list.add(tag);
        }
        byte[] out = kernel.objects(list);
        return out.length == 0 ? null : Arrays.copyOf(out, Math.min(out.length, len));
    }

    private static int end(EmvDriverCallback driver, boolean contact, int result) {
        if (contact) {
            driver.ICCPowerDown();
        }
        return result;
    }

    private static int welberaEnd(int result) {
        try {
            IccCommand.getInstance().close((byte) 0);
        } catch (SDKException e) {
            return -1;
        }
        return result;
    }

    private static byte[] last(byte[] data, int length) {
        return data == null || data.length < length ? data : Arrays.copyOfRange(data, data.length - length, data.length);
    }

    /** A field of an object of the library's interface, as the JNI side reads it. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
