/*
 * Runs EMV level-2 card transactions through one shared EmvApi kernel, loading AID and CA public
 * key parameters, starting the card flow, reading card logs and tag data, and passing the kernel's
 * prompts to the application. getInstance must be called first, and most public methods return
 * ERROR_UNINITIALIZED or null, or do nothing, until init() has returned 0. A transaction runs
 * either on the caller's thread through SyncCallbackAdapter, or on a ProcessThread through
 * AsyncCallbackAdapter, which calls the application and polls shared step flags and result fields
 * until an answer arrives or TimeoutTask sets isTimeout. IccDriverCallback carries the kernel's
 * card I/O to Icc, and getIccLogNumber fills a record cache that getIccLogWithIndex reads by
 * position.
 */
package com.evretec.smartposapi.emv2;

import android.content.Context;
import android.util.Log;

import com.evretec.command.emv.EmvCommand;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.gmalgorithm.Dukpt;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.DateUtil;
import com.evretec.utils.HexDump;
import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvApi;
import evretec.middleware.emvl2lib.EmvCallback;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvDriverCallback;
import evretec.middleware.emvl2lib.EmvRiskManageResult;
import evretec.middleware.emvl2lib.EmvRsaPubkey;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.middleware.emvl2lib.EmvTermConfig;
import evretec.middleware.emvl2lib.emvl2convert.AidParamConvert;
import evretec.middleware.emvl2lib.emvl2convert.AidParamPacket;
import evretec.middleware.emvl2lib.emvl2convert.CapkConvert;
import evretec.middleware.emvl2lib.emvl2convert.CapkPacket;
import com.welbera.middleware.tlv.Tlv;

/**
 * One instance per process, built by getInstance; all callback adapters, step flags and the
 * timeout timer are fields of that instance, so only one transaction's state exists at a time.
 */
public class EmvL2 {
    // 输入密码超时时间
    public static final int GETPIN_TIMEOUT = 60;
    // 错误码，未初始化
    public static final int ERROR_UNINITIALIZED = -33;

    /**
     * Created once under the class lock in getInstance.
     */
    private static EmvL2 self;
    /**
     * Becomes true only when init() gets 0 from the kernel; no code in this class sets it back to
     * false.
     */
    private static boolean init;
    /**
     * Built once, together with self, wired to IccDriverCallback so kernel card I/O goes through
     * Icc.
     */
    private static EmvApi mEmvApi;
    /**
     * Both statics are overwritten by every getInstance call, including calls made after the
     * instance exists.
     */
    private static Context mContext = null;
    private static String mPackageName = null;
    private static final String TAG = "EmvL2";

    /**
     * Thread running the current asynchronous flow; replaced, not joined, when a new flow starts.
     */
    private ProcessThread mProcessThread = null;
    /**
     * Application callbacks for the current flow; the adapters below read these fields each time
     * the kernel calls back.
     */
    private SyncEmvCallback mSyncEmvCallback = null;
    private AsyncEmvCallback mAsyncEmvCallback = null;
    private AsyncCallbackAdapter mInserAsyncEmvCallback = null;
    private SyncCallbackAdapter mInserSyncEmvCallback = null;
    // 从芯片中读取记录的列表
    private List<byte[]> logsList = new ArrayList();

    /**
     * Log type of the records now held in logsList, checked by getIccLogWithIndex.
     */
    private int logType = 0;
    /**
     * Read by startProcess(int); each public startProcess overload stores it before the flow
     * starts.
     */
    private EmvStartProcessParam processParam = null;
    /**
     * 同步 ， 异步
     */
    private final int SYNC_TYPE_SYNC = 1;
    private final int SYNC_TYPE_ASYNC = 2;

    private boolean isPinInput = false;

    // 回调步骤的状态与结果，由回调适配器等待、由上层回调写入
    boolean stepPanConfirm = false;
    /**
     * Each result field is reset before its wait, to -1 for most steps, so a wait that ends on
     * timeout returns that preset value to the kernel.
     */
    int panConfirmSelect = -1;
    boolean stepGetPin = false;
    int getPinTag = -1;
    byte[] getPinResult = null;
    int aidSelect = -1;
    boolean stepAidSelect = false;
    long termRiskManagerAmount = 0;
    int termRiskManagerInBlack = -1;
    boolean stepTermRiskManager = false;
    int issuerReferenceSelect = -1;
    boolean stepIssuerReference = false;
    int accountTypeSelect = -1;
    boolean stepAccountType = false;
    int certConfirmSelect = -1;
    boolean stepCertConfirm = false;
    int lcdMsgSelect = -1;
    boolean stepLcdMsg = false;
    int confirmTransType = -1;
    boolean stepConfirmTransType = false;
    int confirmSelect = -1;
    boolean stepConfirmEC = false;

    /**
     * Private so that getInstance is the only way to create the instance.
     */
    private EmvL2() {
    }

    /**
     * Description：初始化EmvL2 <br>
     */
    public static EmvL2 getInstance(Context mContext, String mPackageName) {
        // Stored before the null check, so the latest caller's context and package name are used
        // by later init() and PIN callbacks.
        EmvL2.mContext = mContext;
        EmvL2.mPackageName = mPackageName;

        // Double-checked locking: the outer test skips the lock once created, the inner test stops
        // a second thread that waited on the lock from creating another instance.
        if (self == null) {
            synchronized (EmvL2.class) {
                if (self == null) {
                    self = new EmvL2();
                    // A fresh instance starts uninitialised; the caller must still call init() or
                    // load parameters successfully.
                    init = false;

                    mEmvApi = new EmvApi(new IccDriverCallback());
                }
            }
        }
        return self;
    }

    /**
     * Description：将获取的日志解析成对象 <br>
     */
    private ICCardLog parseBytesToICCardLog(byte[] log) {
        // Builds an ICCardLog from one raw record: the bytes become a hex string, TlvUtil turns
        // that into a tag-to-hex-value map, and each setter takes its value from one tag.
        ICCardLog iccLog = new ICCardLog();

        String temp = StringUtil.bytesToHexString(log);

        Map<String, String> tlvMap = new HashMap<>();
        tlvMap = TlvUtil.tlvToMap(temp);

        iccLog.setTransAmount(CommonUtil.unformatAmount((tlvMap.get("9F02"))));
        iccLog.setOtherAmount(CommonUtil.unformatAmount((tlvMap.get("9F03"))));
        iccLog.setTransDate(tlvMap.get("9A"));
        iccLog.setTransTime(tlvMap.get("9F21"));
        iccLog.setTermCountryCode(tlvMap.get("9F1A"));
        iccLog.setTransCurrencyCode(tlvMap.get("5F2A"));

        iccLog.setTransCount(tlvMap.get("9F36"));

        // Only the first byte of the 9C value is kept as the transaction type; when the tag is
        // missing the type is left unset.
        String transCodeStr = tlvMap.get("9C");
        if (transCodeStr != null) {
            byte[] transCodeBytes = StringUtil.hexStr2Bytes(transCodeStr);
            iccLog.setTransTypeInt(transCodeBytes[0]);
        }

        String nameaa = tlvMap.get("9F4E");
        // All "00" pairs are removed from the hex text before decoding, and a missing tag becomes
        // an empty string.
        nameaa = nameaa == null ? "" : nameaa.replace("00", "");

        // A name left empty after stripping gives an empty merchant name rather than a decoding
        // attempt.
        if (!StringUtil.isEmpty(nameaa)) {
            try {
                // The hex text is turned into bytes with HexUtil.toBCD and read as GBK text; if
                // either step throws, the error is only printed and the merchant name stays unset.
                nameaa = new String(HexUtil.toBCD(nameaa), "GBK");
                iccLog.setMerchantName(nameaa);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            iccLog.setMerchantName("");
        }
        return iccLog;
    }

    /**
     * Set to true by TimeoutTask on the timer thread and polled by the AsyncCallbackAdapter wait
     * loops.
     */
    private boolean isTimeout = false;
    Timer timer = null;
    private TimeoutTask timeoutTask = null;

    /**
     * Arms a one-shot timeout for the next wait: clears isTimeout, cancels any earlier timer and
     * task, then schedules a new task after timer1 seconds, for example 60 gives 60000 ms.
     */
    private void setTimeoutTask(int timer1) {
        isTimeout = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        timer = new Timer();
        timeoutTask = new TimeoutTask();
        timer.schedule(timeoutTask, timer1 * 1000);
    }

    /**
     * Adds one AID to the kernel; returns ERROR_UNINITIALIZED before init, -2 for null, else the
     * kernel's code, and unlike the array versions it does not call init() afterwards.
     */
    public int addAid(EmvAid aid) {
        Log.d(TAG, "addAid(EmvAid aid)");

        if (!init)
            return ERROR_UNINITIALIZED;

        if (aid == null)
            return -2;

        return getEmvApi().addAid(aid);
    }

    /**
     * Parses each string with AidParamConvert and adds it, stopping at the first non-zero kernel
     * code; only when every add returns 0 is init() run again and its result returned.
     */
    public int addAids(String[] aids) {
        Log.d(TAG, "addAids(String[] aids)");
        if (aids != null) {
            Log.d(TAG, "aids.length:" + aids.length + "  aids:"
                    + Arrays.toString(aids));
        }

        if (!init)
            return ERROR_UNINITIALIZED;

        if (aids == null)
            return -2;

        // Starts at -1, so an empty array adds nothing, skips init() and returns -1.
        int ret = -1;
        for (int i = 0; i < aids.length; i++) {
            // 一条AID参数
            String aid = aids[i];
            AidParamConvert emvAid = new AidParamConvert(aid);

            EmvAid mAid = emvAid.getData();
            ret = getEmvApi().addAid(mAid);

            if (ret != 0)
                break;
        }
        if (ret == 0) {
            ret = init();
        }

        return ret;
    }

    /**
     * Description：添加公钥 <br>
     */
    public int addCapk(EmvCapk capk) {
        Log.d(TAG, "addCapk(EmvCapk capk)");
        if (!init)
            return ERROR_UNINITIALIZED;

        if (capk == null)
            return -2;

        return getEmvApi().addCapk(capk);
    }

    /**
     * Description：添加公钥 <br>
     */
    public int addCapks(String[] capks) {
        // Parses each string, trimmed, with CapkConvert and adds the key; a full success re-runs
        // init().
        Log.d(TAG, "addCapks(String[] capks)");
        if (capks != null) {
            Log.d(TAG, "capks.length:" + capks.length + "  aids:"
                    + Arrays.toString(capks));
        }
        if (!init)
            return ERROR_UNINITIALIZED;

        if (capks == null)
            return -2;

        // A string that parses to null skips addCapk and leaves ret as it was: if it is first, ret
        // stays -1 and the loop stops; after a successful key, ret is still 0 and loading goes on.
        // For example, for two strings where the second parses to null, the first add returns 0,
        // the second is skipped, and init() still runs.
        int ret = -1;
        for (int i = 0; i < capks.length; i++) {
            CapkConvert getCapk = new CapkConvert(capks[i].trim());
            EmvCapk capk = getCapk.getCapk();

            if (capk != null) {
                Log.d(TAG, "EmvCapk :" + capk.toString());
                ret = getEmvApi().addCapk(capk);
            }

            if (ret != 0)
                break;
        }

        if (ret == 0) {
            ret = init();
        }

        return ret;
    }

    /**
     * Clears all AIDs in the kernel and returns the kernel's code.
     */
    public int clearAids() {
        Log.d(TAG, "clearAids()");
        if (!init)
            return ERROR_UNINITIALIZED;

        return mEmvApi.clearAids();
    }

    public int clearCapks() {
        Log.d(TAG, "clearCapks()");
        if (!init)
            return ERROR_UNINITIALIZED;

        return mEmvApi.clearCapk();
    }

    /**
     * Card number as hex, filled from tag 5A during PIN callbacks and returned by getPanOfPinPad
     * until clearPanOfPinPad sets it to null.
     */
    private String mPan = null;
    /**
     * DUKPT settings stored by setDukptParam and used only when getTag encrypts tag 57.
     */
    byte mDukptId;
    byte mDukptEncryptType;
    byte mDUkptAlgorithmModel;
    byte[] mCBCInitVec;
    /**
     * Once set by setDukptParam, nothing in this class clears it, so every later kernel read in
     * getTag takes the per-tag path.
     */
    boolean mSecFlag = false;

    public void clearPanOfPinPad() {
        mPan = null;
    }

    /**
     * Returns each kernel AID packed as bytes by AidParamPacket; the result is null, not empty,
     * when uninitialised or when the kernel holds no AIDs, and null entries are skipped, so the
     * list can be shorter than the count.
     */
    public List<byte[]> getAids() {
        Log.d(TAG, "getAids()");
        if (!init)
            return null;

        int aidsNum = mEmvApi.getAidsNum();
        List<byte[]> aids = null;
        if (aidsNum > 0) {
            aids = new ArrayList<>();
            for (int i = 0; i < aidsNum; i++) {
                Log.i("", " i =" + i);
                EmvAid mEmvAid = mEmvApi.getAid(i);
                Log.i("", "aid =" + mEmvAid);
                if (mEmvAid != null) {
                    AidParamPacket aidParamPacket = new AidParamPacket(mEmvAid);
                    byte[] packet = aidParamPacket.packet();
                    aids.add(packet);
                }
            }
        }
        return aids;
    }

    /**
     * Same pattern as getAids for CA public keys, packed with CapkPacket.
     */
    public List<byte[]> getCapks() {
        Log.d(TAG, "getCapks()");
        if (!init)
            return null;

        int capksNum = mEmvApi.getCapksNum();
        List<byte[]> capks = null;
        if (capksNum > 0) {
            capks = new ArrayList<>();
            for (int i = 0; i < capksNum; i++) {
                EmvCapk capkInAPI = mEmvApi.getCapk(i);
                if (capkInAPI != null) {
                    CapkPacket capkPacket = new CapkPacket(capkInAPI);
                    capks.add(capkPacket.packet());
                }
            }
        }

        return capks;
    }

    /**
     * Returns null before init; otherwise forwards firstFlag and returns the kernel's bytes.
     */
    public byte[] getCurrencyCode(boolean firstFlag) {
        Log.d(TAG, "getCurrencyCode(boolean second)  second:" + firstFlag);
        if (!init)
            return null;

        return mEmvApi.getCurrencyCode(firstFlag);
    }

    /**
     * Returns the kernel's EC balance, or -33 as a long before init.
     */
    public long getECBalance(boolean firstFlag) {
        Log.d(TAG, "getECBalance(boolean second)  second:" + firstFlag);
        if (!init)
            return -33;

        return mEmvApi.getECBalance(firstFlag);
    }

    public EmvApi getEmvApi() {
        return mEmvApi;
    }

    /**
     * Relies on a prior getIccLogNumber with the same type to fill the cache that
     * getIccLogWithIndex reads.
     */
    public ICCardLog getICCardMedelWithIndex(int type, int index) {
        byte[] log = getIccLogWithIndex(type, index);
        return parseBytesToICCardLog(log);
    }

    /**
     * Reads the card's log records into logsList and returns how many were kept; the cache is
     * emptied before the init check, so even an uninitialised call discards old records.
     */
    public int getIccLogNumber(int type) {
        Log.d(TAG, "getIccLogNumber(int type)  type:" + type);

        logsList = new ArrayList();
        if (!init)
            return ERROR_UNINITIALIZED;

        int recordNum = mEmvApi.startGetIccLog(type);
        // 把交易记录存起来
        for (int i = 0; i < recordNum; i++) {
            byte[] temp = mEmvApi.readIccLog(type, i);

            Log.e(TAG, "log:" + StringUtil.byte2HexStr(temp));
            if (temp == null
                    || StringUtil.byte2HexStr(temp).equalsIgnoreCase("6A83")) {
                break;
            }
            logsList.add(temp);
        }

        // Saved so getIccLogWithIndex can refuse reads under a different log type.
        this.logType = type;
        return logsList.size();
    }

    /**
     * Returns a cached record, or null when uninitialised, when type differs from the last
     * getIccLogNumber call, or when index is past the end.
     */
    public byte[] getIccLogWithIndex(int type, int index) {
        Log.d(TAG, "getIccLogWithIndex(int type, int index)  type:" + type
                + "  index:" + index);
        if (!init)
            return null;

        if (logType != type)
            return null;

        // 判断index 是否越界了
        if (index > logsList.size() - 1)
            return null;

        return logsList.get(index);
    }

    public String getPanOfPinPad() {
        return mPan;
    }

    /**
     * Reads the value of tag DF35 from the given TLV as a list of tags and returns their kernel
     * values via getTag with type 1.
     */
    public byte[] getTLVData(byte[] tlv) {
        Log.d(TAG, "getTLVData(byte[] tlv)");
        if (tlv != null) {
            Log.d(TAG, "tlv:" + StringUtil.byte2HexStr(tlv));
        }
        if (!init)
            return null;

        Map tlvMap = TlvUtil.tlvToMap(tlv);
        Log.d(TAG, "DF35:" + (String) tlvMap.get("DF35"));
        return getTag(StringUtil.hexStr2Bytes((String) tlvMap.get("DF35")), 1);
    }

    /**
     * @Description 获取tag对应的值
     */
    public byte[] getTag(byte[] tags, int type) {
        Log.d(TAG, "getTag(byte[] tag, int type)");
        if (tags != null) {
            Log.d(TAG, "tag:" + StringUtil.byte2HexStr(tags) + "  type:" + type);
        }
        if (!init)
            return null;

        if (tags == null)
            return null;

        List<Integer> listTag = Tlv.getAllTag(tags);

        byte[] out = null;
        if (type == 0) {// icc
            for (int i = 0; i < listTag.size(); i++) {
                int tag = listTag.get(i);
                out = ByteUtil.append(out, mEmvApi.getDataFromIcc(tag));
            }
        } else {// kernel
            // With DUKPT set, tags are fetched one by one so that tag 57 can be encrypted alone
            // before it joins the output.
            if (mSecFlag) {
                ByteArrayOutputStream outBufferStream = new ByteArrayOutputStream();
                int[] tempTagList = null;
                for (int i = 0; i < listTag.size(); i++) {
                    tempTagList = new int[1];
                    tempTagList[0] = listTag.get(i);
                    byte[] tmp = mEmvApi.getKernelData(tempTagList, 1024);

                    // Tag 57 longer than 8 bytes is padded to a multiple of 8: the length byte
                    // after the tag grows by the pad count and the hex text gets that many "FF"
                    // bytes. For example, 21 bytes gives 21 % 8 = 5, pad 3, so 42 hex chars plus 6
                    // "F" chars make 24 bytes.
                    if (tempTagList[0] == 0x57 && tmp != null && tmp.length > 8) {
                        if (tmp.length % 8 != 0) {
                            tmp[1] += 8 - tmp.length % 8;
                        }
                        String trackData = HexDump.toHexString(tmp, 0, tmp.length);

                        if (tmp.length % 8 != 0) {
                            trackData += "FFFFFFFFFFFFFFFFFFFF".substring(0, (8 - tmp.length % 8) * 2);
                        }

                        Log.d(TAG, "getTag: encrypt data length=" + trackData.length());

                        Dukpt.EncryptDataResult encryptTracktResult = null;

                        try {
                            // Encrypts with the stored DUKPT id, encryption type, algorithm and
                            // CBC vector; an exception is only printed.
                            encryptTracktResult = Dukpt.getInstance().encryptData(mDukptId, mDukptEncryptType, mDUkptAlgorithmModel, trackData, mCBCInitVec);
                        } catch (SDKException e) {
                            e.printStackTrace();
                        } catch (PINPADException e) {
                            e.printStackTrace();
                        }
                        // If encryption fails, this tag is left out of the output and the loop
                        // goes on with the next tag.
                        if (encryptTracktResult == null || encryptTracktResult.getCiphertext() == null)
                            continue;

                        // Rebuilds tag 57 with a length byte equal to half the ciphertext's hex
                        // length, written as hex, so 48 hex chars give length 24, written "18".
                        tmp = StringUtil.hexStr2Bytes("57" + Integer.toHexString((byte) (encryptTracktResult.getCiphertext().length() / 2)) + encryptTracktResult.getCiphertext());
                    }
                    // A tag the kernel has no value for (null) adds nothing.
                    if (tmp != null) {
                        try {
                            outBufferStream.write(tmp);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                out = outBufferStream.toByteArray();
            } else {
                // Without DUKPT all tags are sent in one kernel call and its result is returned as
                // is.
                int[] tag = new int[listTag.size()];
                for (int i = 0; i < listTag.size(); i++) {
                    tag[i] = listTag.get(i);
                }
                out = mEmvApi.getKernelData(tag, 1024);
            }
        }

        return out;
    }

    /**
     * Returns null before init, else the kernel's terminal configuration.
     */
    public EmvTermConfig getTermConfig() {
        Log.d(TAG, "getTermConfig()");
        if (!init)
            return null;

        return mEmvApi.getTermConfig();
    }

    /**
     * Initialises the kernel with the stored package name as GBK bytes; a non-zero result leaves
     * the flag as it was. addAids and addCapks call it again after loading.
     */
    public int init() {
        Log.d(TAG, "init");

        int ret = mEmvApi.init(StringUtil.str2bytesGBK(mPackageName));
        if (ret == 0)
            init = true;

        return ret;
    }

    /**
     * Runs even before init; the local shadows the static field, and a null kernel is skipped.
     */
    public void resetProcess() {
        Log.d(TAG, "resetProcess");
        EmvApi mEmvApi = getEmvApi();
        if (mEmvApi != null)
            mEmvApi.restProcess();
    }

    /**
     * Description：设置debug状态 <br>
     */
    public void setDebugFlag(byte param) {
        // Ignored without error before init.
        if (!init)
            return;

        mEmvApi.setDebugFlag(param);
    }

    /**
     * Turns on tag 57 encryption in getTag and stores the DUKPT settings it uses.
     */
    public void setDukptParam(byte dukptId, byte dukptEncryptType, byte algorithmModel, byte[] cbcInitVec) {
        mSecFlag = true;
        mDukptId = dukptId;
        mDukptEncryptType = dukptEncryptType;
        mDUkptAlgorithmModel = algorithmModel;
        mCBCInitVec = cbcInitVec;
    }

    /**
     * Writes one value into the kernel under tag and returns the kernel's code, or
     * ERROR_UNINITIALIZED before init.
     */
    public int setTLV(int tag, byte[] value) {
        Log.d(TAG, "setTLV(int tag, byte[] value)");
        if (value != null) {
            Log.d(TAG, "tag:" + tag + "  value:"
                    + StringUtil.byte2HexStr(value));
        }

        if (!init)
            return ERROR_UNINITIALIZED;

        return mEmvApi.setKernelData(tag, value);
    }

    /**
     * Ignored without error before init.
     */
    public void setTermConfig(EmvTermConfig cfg) {
        Log.d(TAG, "setTermConfig(EmvTermConfig config)");
        if (!init)
            return;

        mEmvApi.setTermConfig(cfg);
    }

    /**
     * Starts a log-reading flow with no amount: channel 0 uses process type 0, any other channel
     * uses 2, the sequence number is always 100, and the result goes to the synchronous callback.
     */
    public void startGetIccLogProcess(int channelType, int transTpye,
                                      SyncEmvCallback syncEmvCallback) {
        Log.d(TAG, "startGetIccLogProcess(int channelType, int transTpye, SyncEmvCallback syncEmvCallback)");
        if (!init && syncEmvCallback != null) {
            // Before init a non-null callback gets ERROR_UNINITIALIZED and the flow is not
            // started.
            syncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        EmvStartProcessParam processParam = new EmvStartProcessParam();

        processParam.mCashbackAmt = 0;
        processParam.mChannelType = channelType;
        processParam.mIsQpbocForceOnline = false;
        processParam.mIsSupportEC = false;

        if (channelType == 0) {
            processParam.mProcType = 0;
        } else {
            processParam.mProcType = 2;
        }

        processParam.mTransAmt = 0;
        // Each two digits of the formatted date or time become one byte, so "134501" gives 0x13
        // 0x45 0x01.
        processParam.mTransDate = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
        processParam.mTransTime = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("HHmmss"));
        processParam.mTransType = transTpye;
        processParam.mSeqNo = 100;

        startProcess(processParam, syncEmvCallback);
    }

    /**
     * Asynchronous entry point: installs a new AsyncCallbackAdapter on the kernel, stops any
     * previous flow with restProcess, and starts a ProcessThread, so this method returns before
     * the card flow finishes.
     */
    public void startProcess(EmvStartProcessParam processParam,
                             AsyncEmvCallback slEmvCallback) {
        Log.d(TAG, "startProcess(EmvStartProcessParam processParam, AsyncEmvCallback slEmvCallback) 异步");
        if (!init && slEmvCallback != null) {
            slEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        mAsyncEmvCallback = slEmvCallback;
        mInserAsyncEmvCallback = new AsyncCallbackAdapter();
        getEmvApi().setCallback(mInserAsyncEmvCallback);
        if (slEmvCallback == null) {
            throw new RuntimeException(" SLEmvCallback 回调不能为空");
        }

        // The earlier thread is not joined; the kernel reset is what ends its flow.
        if (mProcessThread != null) {
            mEmvApi.restProcess();
            mProcessThread = null;
        }
        this.processParam = processParam;
        mProcessThread = new ProcessThread();
        mProcessThread.start();
    }

    /**
     * @param processParam  流程参数
     * @param syncEmvCallback 联机回调监听
     */
    public void startProcess(EmvStartProcessParam processParam,
                             SyncEmvCallback syncEmvCallback) {
        Log.d(TAG, "startProcess(EmvStartProcessParam processParam, SyncEmvCallback syncEmvCallback) 同步");
        if (!init && syncEmvCallback != null) {
            syncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        this.mSyncEmvCallback = syncEmvCallback;
        mInserSyncEmvCallback = new SyncCallbackAdapter();
        getEmvApi().setCallback(mInserSyncEmvCallback);
        if (syncEmvCallback == null) {
            throw new RuntimeException(" SLEmvCallback 回调不能为空");
        }

        if (mProcessThread != null) {
            mEmvApi.restProcess();
            mProcessThread = null;
        }
        this.processParam = processParam;
        startProcess(SYNC_TYPE_SYNC);
    }

    /**
     * Same zero-amount set-up as startGetIccLogProcess, but the transaction type is fixed at 1.
     */
    public void startQueryECBalanceProcess(int channelType,
                                           SyncEmvCallback syncEmvCallback) {
        Log.d(TAG, "startQueryECBalanceProcess(int channelType, SyncEmvCallback syncEmvCallback)");
        if (!init && syncEmvCallback != null) {
            syncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        EmvStartProcessParam processParam = new EmvStartProcessParam();

        processParam.mCashbackAmt = 0;
        processParam.mChannelType = channelType;
        processParam.mIsQpbocForceOnline = false;
        processParam.mIsSupportEC = false;

        if (channelType == 0) {
            processParam.mProcType = 0;
        } else {
            processParam.mProcType = 2;
        }

        processParam.mTransAmt = 0;
        processParam.mTransDate = StringUtil.hexStr2Bytes(DateUtil
                .getCurDateStr("yyyyMMdd"));
        processParam.mTransTime = StringUtil.hexStr2Bytes(DateUtil
                .getCurDateStr("HHmmss"));
        processParam.mTransType = 1;
        processParam.mSeqNo = 100;

        startProcess(processParam, syncEmvCallback);
    }

    /**
     * Passes the host's answer to the kernel and maps its result: "00" uses method 1, "01" method
     * 3, "FFFF" method 0, any other code method 2; a null field55 is sent as an empty array.
     */
    public TwiceAuthorResult twiceAuthorization(String status, String field55)
            throws Exception {
        Log.e(TAG, "twiceAuthorization(String respCode, String tlv)   respCode:" + status + "  tlv:" + field55);
        if (!init)
            return null;

        int methodId = 0, resultCode = -100;
        if ("00".equals(status)) {
            methodId = 1;
        } else if ("01".equals(status)) {
            methodId = 3;
        } else if ("FFFF".equals(status)) {
            methodId = 0;
        } else {
            methodId = 2;
        }

        byte[] extData = new byte[0];
        if (field55 != null) {
            extData = StringUtil.hexStr2Bytes(field55);
        }

        resultCode = getEmvApi().onlineProcess(methodId, extData);

        // The kernel result sets the returned status: 1 and 13 give "01", 2 and 14 give "02",
        // anything else "FF". For example, status "05" sends method 2, and a result of 14 returns
        // "02". The TLV in the result is always empty.
        status = "FF";

        switch (resultCode) {
            case 1:
                status = "01";
                break;
            case 2:
                status = "02";
                break;
            case 14:
                status = "02";
                break;
            case 13:
                status = "01";
                break;
        }
        TwiceAuthorResult authorResult = new TwiceAuthorResult();
        authorResult.setStatus(status);
        authorResult.setTlv("");
        return authorResult;
    }

    /**
     * Adds ready-made AIDs in order, stopping at the first non-zero code; an empty array returns
     * -1 without calling init().
     */
    public int addAids(EmvAid[] emvAid) {
        Log.d(TAG, "addAids(EmvAid[] aids)");
        if (!init)
            return ERROR_UNINITIALIZED;
        if (emvAid == null)
            return -2;
        int ret = -1;
        for (int i = 0; i < emvAid.length; i++) {
            EmvAid mAid = emvAid[i];
            ret = getEmvApi().addAid(mAid);
            if (ret != 0)
                break;
        }
        if (ret == 0) {
            ret = init();
        }

        return ret;
    }

    /**
     * Description：添加公钥 <br>
     */
    public int addCapks(EmvCapk[] ecs) {
        Log.d(TAG, "addCapks(EmvCapk[] capks)");
        if (!init)
            return ERROR_UNINITIALIZED;
        if (ecs == null)
            return -2;

        int ret = -1;
        for (int i = 0; i < ecs.length; i++) {
            ret = getEmvApi().addCapk(ecs[i]);

            if (ret != 0)
                break;
        }

        if (ret == 0) {
            ret = init();
        }

        return ret;
    }

    /**
     * Asynchronous version of startGetIccLogProcess, with the same parameter defaults.
     */
    public void startGetIccLogProcess(int channelType, int transTpye,
                                      AsyncEmvCallback asyncEmvCallback) {
        Log.d(TAG, "startGetIccLogProcess(int channelType, int transTpye, SyncEmvCallback syncEmvCallback)");
        if (!init && asyncEmvCallback != null) {
            asyncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        EmvStartProcessParam processParam = new EmvStartProcessParam();

        processParam.mCashbackAmt = 0;
        processParam.mChannelType = channelType;
        processParam.mIsQpbocForceOnline = false;
        processParam.mIsSupportEC = false;

        if (channelType == 0) {
            processParam.mProcType = 0;
        } else {
            processParam.mProcType = 2;
        }

        processParam.mTransAmt = 0;
        processParam.mTransDate = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
        processParam.mTransTime = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("HHmmss"));
        processParam.mTransType = transTpye;
        processParam.mSeqNo = 100;

        startProcess(processParam, asyncEmvCallback);
    }

    /**
     * 执行交易流程，结果按同步或异步方式回调
     */
    private void startProcess(int syncType) {
        int channelType = processParam.mChannelType;
        int methodId = 2;
        // Channel 1 first powers the contactless reader: a null result becomes -2 and an exception
        // -1; either makes the flow end at once with -7788 sent to the callback.
        if (channelType == 1) {
            // 非接通道先上电
            int powerRet;
            try {
                powerRet = Icc.getInstance().init((byte) 4) != null ? 0 : -2;
            } catch (SDKException e) {
                e.printStackTrace();
                powerRet = -1;
            }
            if (powerRet != 0) {
                if (syncType == SYNC_TYPE_ASYNC) {
                    AsyncEmvCallback asyncCallback = this.mAsyncEmvCallback;
                    if (asyncCallback != null)
                        asyncCallback.processResult(-7788);
                } else if (syncType == SYNC_TYPE_SYNC) {
                    SyncEmvCallback syncCallback = this.mSyncEmvCallback;
                    if (syncCallback != null)
                        syncCallback.processResult(-7788);
                }
                return;
            }
        }

        // Blocks until the kernel flow finishes; kernel callbacks come in on this same thread.
        int ret = mEmvApi.startProcess(processParam);
        Log.i("", "startProcess ret =" + ret);
        if (syncType == SYNC_TYPE_ASYNC) {
            AsyncEmvCallback asyncCallback = this.mAsyncEmvCallback;
            if (asyncCallback != null)
                asyncCallback.processResult(ret);
        } else if (syncType == SYNC_TYPE_SYNC) {
            SyncEmvCallback syncCallback = this.mSyncEmvCallback;
            if (syncCallback != null) {
                // Result 3 makes the application run the online step; its result code picks the
                // kernel method: 0 gives 1, -2 gives 0, -3 gives 3, and -1 or any other code keeps
                // 2. For example, -3 sends method 3 with the returned field 55.
                if (ret == 3) {
                    // 需要联机
                    EmvOnlineResult onlineResult = syncCallback.onOnlineProc();
                    int resultCode = onlineResult.getResultCode();
                    Log.d(TAG, "mSyncEmvCallback--intput onlineResult.getResultCode():" + resultCode);
                    if (resultCode == 0) {
                        methodId = 1;
                    } else if (resultCode != -1) {
                        if (resultCode == -2) {
                            methodId = 0;
                        } else if (resultCode == -3) {
                            methodId = 3;
                        }
                    }
                    int onlineRet = getEmvApi().onlineProcess(methodId, onlineResult.getField55());
                    this.mSyncEmvCallback.processResult(onlineRet);
                } else {
                    syncCallback.processResult(ret);
                }
            }
        }
    }

    /**
     * One-method receivers for an answer to a single kernel step; nothing in this class implements
     * or calls them.
     */
    public interface ConfirmTransTypeHandler {
        void onConfirmTransType(int transType);
    }

    public interface ConfirmEcHandler {
        void onConfirmEc(int select);
    }

    public interface LcdMsgHandler {
        void onLcdMsg(int select);
    }

    public interface CertConfirmHandler {
        void onCertConfirm(int select);
    }

    public interface AccountTypeSelectHandler {
        void onAccountType(int accountType);
    }

    public interface IssuerReferenceHandler {
        void onIssuerReference(int select);
    }

    public interface TermRiskManageHandler {
        void onTermRiskManager(long amount, int inBlack);
    }

    public interface AidSelectHandler {
        void onAidSelect(int index);
    }

    public interface GetPinHandler {
        void onGetPin(int result, byte[] pinResult);
    }

    public interface PanConfirmHandler {
        void onPanConfirm(int select);
    }

    /**
     * 异步
     */
    private class ProcessThread extends Thread {

        public ProcessThread() {
        }

        @Override
        public void run() {
            // Thread.run does nothing here because the thread was created without a Runnable.
            super.run();
            startProcess(SYNC_TYPE_ASYNC);
        }

    }

    /**
     * 同步流程的回调，转发给 SyncEmvCallback
     */
    class SyncCallbackAdapter implements EmvCallback {
        final EmvL2 emvL2 = EmvL2.this;

        private SyncCallbackAdapter() {
        }

        @Override
        public int accountTypeSelect() {
            return mSyncEmvCallback.accountTypeSelect();
        }

        @Override
        public int aidSelect(EmvAidCandidate[] aidCandidate, int aids_sw) {
            return mSyncEmvCallback.aidSelect(aidCandidate, aids_sw);
        }

        @Override
        public int certConfirm(int cert_type, byte[] cert_no) {
            return mSyncEmvCallback.certConfirm(cert_type, cert_no);
        }

        @Override
        public int confirmEC() {
            return mSyncEmvCallback.confirmEC();
        }


        @Override
        public int ConfirmTransType(byte[] aid, int transType) {
            return transType;
        }


        @Override
        public EmvCallbackGetPinResult getPin(int pin_type, int retry_flag) {
            return mSyncEmvCallback.getPin(pin_type, retry_flag);
        }

        @Override
        public int issuerReference(byte[] pan) {
            return mSyncEmvCallback.issuerReference(pan);
        }


        @Override
        public int deleteOfflineFailRec(byte[] pan) {
            return 0;
        }

        @Override
        public int lcdMsg(byte[] language, byte[] msg, boolean needConfirm, int timeOut) {
            return mSyncEmvCallback.lcdMsg(language, msg, needConfirm, timeOut);
        }

        @Override
        public int panConfirm(byte[] pan) {
            return mSyncEmvCallback.panCofirm(pan);
        }

        @Override
        public EmvRiskManageResult termRiskManage(byte[] panData, int termType) {
            return mSyncEmvCallback.termRiskManager(panData, termType);
        }

        @Override
        public int VerifyOfflinePin(final byte check_mode,
                                    final EmvRsaPubkey rsaPubKey, final int retry_times) {
            // Logs the key exponent and modulus as hex before any check.
            Log.d(TAG, "VerifyOfflinePin: type=" + check_mode + ", pubkey=" + StringUtil.byte2HexStr(rsaPubKey.getPubkeyExp()) + ", " + StringUtil.byte2HexStr(rsaPubKey.getPubkeyModulus()) + ", retry_times=" + retry_times);

            if (mAsyncEmvCallback == null)
                return -4;

            stepGetPin = false;

            // Reads tag 5A from the kernel, which comes back as tag, one length byte, then value.
            EmvL2 sl = EmvL2.getInstance(mContext, mContext.getPackageName());
            byte[] tagByte = sl.getTag(new byte[]{(byte) 0x5A}, 1);
            // The length byte must fit the bytes read: for 5A 08 and 8 value bytes, the array is
            // 10 long, 8 <= 8 passes, and the 8 bytes become a 16-character hex PAN in mPan.
            if (tagByte != null && tagByte.length > 2
                    && tagByte[1] >= 0 && tagByte[1] <= tagByte.length - 2) {
                byte[] panbyte = new byte[tagByte[1]];
                System.arraycopy(tagByte, 2, panbyte, 0, tagByte[1]);
                mPan = StringUtil.byte2HexStr(panbyte);
            }

            // Asks for a PIN of type 5 when the high bit of check_mode is set, else 6, then polls
            // without a timer until stepGetPin becomes true.
            mAsyncEmvCallback.getPin((byte) ((check_mode & 0x80) != 0 ? 5 : 6), retry_times, new GetPinAdapter3(this));

            while (!stepGetPin) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "VerifyOfflinePin: onPin=" + getPinTag);

            int ret = 0;
            String verifyOfflinePlainPinResult = null;

            try {
                // When getPinTag is 0, the PIN is checked with the public key and a mode of 1 or 0
                // from the same bit; the response bytes as hex parsed base 16 must equal 0x9000,
                // which is then returned as is, so bytes 90 00 give 36864. Any other value, or an
                // SDKException, gives -4.
                if (getPinTag == 0) {
                    verifyOfflinePlainPinResult = StringUtil.bytesToHexString(EmvCommand.getInstance().calcCheckValue((byte) ((check_mode & 0x80) != 0 ? 0x01 : 0x00), rsaPubKey.getPubkeyExp(), rsaPubKey.getPubkeyModulus()));
                    ret = Integer.parseInt(verifyOfflinePlainPinResult, 16);

                    if (ret != 0x9000) {
                        ret = -4;
                    }
                } else {
                    // A non-zero PIN result is returned to the kernel unchanged.
                    ret = getPinTag;
                }
            } catch (SDKException e) {
                e.printStackTrace();
                ret = -4;
            }

            return ret;
        }

    }

    /**
     * Kernel callbacks for the asynchronous flow: each step resets its flag and result, arms the
     * timeout, calls the AsyncEmvCallback with a step adapter, polls every 100 ms until the flag
     * is set or the timer fires, and returns the result field.
     */
    class AsyncCallbackAdapter implements EmvCallback {
        final EmvL2 emvL2 = EmvL2.this;

        private AsyncCallbackAdapter() {
        }

        @Override
        public int ConfirmTransType(byte[] aid, int transType) {
            Log.d(TAG, "ConfirmTransType ");
            stepConfirmTransType = false;
            // Preset to the kernel's own type, so a timeout or a missing callback returns it
            // unchanged.
            confirmTransType = transType;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(GETPIN_TIMEOUT);
                mAsyncEmvCallback.confirmTransType(aid, transType, new ConfirmTransTypeAdapter(this));

                while (!isTimeout && !stepConfirmTransType) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            return confirmTransType;
        }

        @Override
        public int accountTypeSelect() {
            Log.d(TAG, "accountTypeSelect");
            stepAccountType = false;
            accountTypeSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(GETPIN_TIMEOUT);
                mAsyncEmvCallback.accountTypeSelect(new AccountTypeSelectAdapter(this));
                while (!stepAccountType && !isTimeout) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return accountTypeSelect;
        }

        // 异步

        @Override
        public int aidSelect(EmvAidCandidate[] aidCandidate, int aids_sw) {
            Log.d(TAG, "aidSelect");
            // Returns -1 on timeout or when no asynchronous callback is set.
            aidSelect = -1;
            stepAidSelect = false;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(GETPIN_TIMEOUT);
                mAsyncEmvCallback.aidSelect(aidCandidate, aids_sw, new AidSelectAdapter(this));
                while (!isTimeout && !stepAidSelect) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return aidSelect;
        }

        @Override
        public int certConfirm(int cert_type, byte[] cert_no) {
            Log.d(TAG, "certConfirm");
            stepCertConfirm = false;
            certConfirmSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(GETPIN_TIMEOUT);
                mAsyncEmvCallback.certConfirm(cert_type, cert_no, new CertConfirmAdapter(this));
                while (!stepCertConfirm && !isTimeout) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return certConfirmSelect;
        }

        @Override
        public int confirmEC() {
            Log.d(TAG, "confirmEC ");
            stepConfirmEC = false;
            confirmSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(GETPIN_TIMEOUT);
                mAsyncEmvCallback.confirmEC(new ConfirmEcAdapter(this));

                while (!isTimeout && !stepConfirmEC) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return confirmSelect;
        }

        /**
         * Returns the PIN outcome as getPinTag and getPinResult; with no callback it returns -1
         * and null at once, and otherwise it waits with no timer.
         */
        @Override
        public EmvCallbackGetPinResult getPin(int pin_type, int tries) {
            Log.d(TAG, "getPin type =" + pin_type);
            stepGetPin = false;
            getPinTag = -1;
            getPinResult = null;

            if (mAsyncEmvCallback != null) {

                EmvL2 sl = EmvL2.getInstance(mContext, mContext.getPackageName());
                // Same tag 5A check as in VerifyOfflinePin, storing the card number in mPan before
                // the application is asked for the PIN.
                byte[] tagByte = sl.getTag(new byte[]{(byte) 0x5A}, 1);
                if (tagByte != null && tagByte.length > 2
                        && tagByte[1] >= 0 && tagByte[1] <= tagByte.length - 2) {
                    byte[] panbyte = new byte[tagByte[1]];
                    System.arraycopy(tagByte, 2, panbyte, 0, tagByte[1]);
                    mPan = StringUtil.byte2HexStr(panbyte);
                }
                mAsyncEmvCallback.getPin(pin_type, tries,
                        new GetPinAdapter(this));
                while (!stepGetPin) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return new EmvCallbackGetPinResult(getPinTag, getPinResult);
        }

        @Override
        public int issuerReference(byte[] pan) {
            Log.d(TAG, "issuerReference");
            stepIssuerReference = false;
            issuerReferenceSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(GETPIN_TIMEOUT);
                mAsyncEmvCallback.issuerReference(pan, new IssuerReferenceAdapter(this));
                while (!stepIssuerReference && !isTimeout) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return issuerReferenceSelect;

        }

        /**
         * Always reports 0 without calling the application.
         */
        @Override
        public int deleteOfflineFailRec(byte[] pan) {
            return 0;
        }

        @Override
        public int lcdMsg(byte[] language, byte[] msg, boolean needConfirm, int timeout) {
            Log.d(TAG, "lcdMsg");
            lcdMsgSelect = -1;
            stepLcdMsg = false;
            if (mAsyncEmvCallback != null) {
                // The kernel's own timeout is passed to the application, but this wait ends after
                // GETPIN_TIMEOUT seconds.
                setTimeoutTask(GETPIN_TIMEOUT);
                mAsyncEmvCallback.lcdMsg(language, msg, needConfirm, timeout, new LcdMsgAdapter(this));
                while (!isTimeout && !stepLcdMsg) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return lcdMsgSelect;
        }

        @Override
        public int panConfirm(byte[] pan) {
            Log.d(TAG, "panConfirm");
            stepPanConfirm = false;
            panConfirmSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(GETPIN_TIMEOUT);
                mAsyncEmvCallback.panCofirm(pan, new PanConfirmAdapter(this));
                while (!isTimeout && !stepPanConfirm) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return panConfirmSelect;
        }

        /**
         * Same sequence as the synchronous version: read the PAN, wait without a timer for the
         * PIN, then check it with the public key; the wait-step adapter differs.
         */
        @Override
        public int VerifyOfflinePin(final byte check_mode,
                                    final EmvRsaPubkey rsaPubKey, final int retry_times) {
            Log.d(TAG, "VerifyOfflinePin: type=" + check_mode + ", pubkey=" + StringUtil.byte2HexStr(rsaPubKey.getPubkeyExp()) + ", " + StringUtil.byte2HexStr(rsaPubKey.getPubkeyModulus()) + ", retry_times=" + retry_times);

            if (mAsyncEmvCallback == null)
                return -4;

            stepGetPin = false;

            EmvL2 sl = EmvL2.getInstance(mContext, mContext.getPackageName());
            byte[] tagByte = sl.getTag(new byte[]{(byte) 0x5A}, 1);
            if (tagByte != null && tagByte.length > 2
                    && tagByte[1] >= 0 && tagByte[1] <= tagByte.length - 2) {
                byte[] panbyte = new byte[tagByte[1]];
                System.arraycopy(tagByte, 2, panbyte, 0, tagByte[1]);
                mPan = StringUtil.byte2HexStr(panbyte);
            }

            mAsyncEmvCallback.getPin((byte) ((check_mode & 0x80) != 0 ? 5 : 6), retry_times, new GetPinAdapter2(this));

            while (!stepGetPin) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "VerifyOfflinePin: onPin=" + getPinTag);

            int ret = 0;
            String verifyOfflinePlainPinResult = null;

            try {
                if (getPinTag == 0) {
                    verifyOfflinePlainPinResult = StringUtil.bytesToHexString(EmvCommand.getInstance().calcCheckValue((byte) ((check_mode & 0x80) != 0 ? 0x01 : 0x00), rsaPubKey.getPubkeyExp(), rsaPubKey.getPubkeyModulus()));
                    ret = Integer.parseInt(verifyOfflinePlainPinResult, 16);

                    if (ret != 0x9000) {
                        ret = -4;
                    }
                } else {
                    ret = getPinTag;
                }
            } catch (SDKException e) {
                e.printStackTrace();
                ret = -4;
            }

            return ret;
        }

        /**
         * The second argument goes to the application as is; on timeout the kernel gets amount 0
         * and inBlack -1.
         */
        @Override
        public EmvRiskManageResult termRiskManage(byte[] panData, int panSn) {
            Log.d(TAG, "termRiskManage panSn =" + panSn);
            termRiskManagerAmount = 0;
            termRiskManagerInBlack = -1;
            stepTermRiskManager = false;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(GETPIN_TIMEOUT);
                Log.e(TAG, "test11 ");
                mAsyncEmvCallback.termRiskManager(panData, panSn, new TermRiskManageAdapter(this));
                Log.e(TAG, "test22 ");
                while (!isTimeout && !stepTermRiskManager) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return new EmvRiskManageResult(termRiskManagerAmount, termRiskManagerInBlack);
        }

    }

    /**
     * Static and stateless: the ICC methods use Icc channel 0 and the RF methods channel 4.
     */
    private static class IccDriverCallback implements EmvDriverCallback {

        /**
         * Returns how many response bytes were copied into receive, or -2 for null or empty
         * buffers, -3 for no response, -4 if receive is too short, -5 on SDKException. A 12-byte
         * response into a 256-byte buffer returns 12; into a 10-byte buffer it returns -4.
         */
        @Override
        public int ICCApduExchange(byte[] send, byte[] receive) {
            int ret = 0;

            if (receive == null || send == null || send.length == 0
                    || receive.length == 0) {
                ret = -2;
            } else {
                try {
                    byte[] recvData = Icc.getInstance().IsoCommand((byte) 0, send);
                    if (recvData == null) {
                        ret = -3;
                    } else {
                        ret = recvData.length;
                        int rspLen = receive.length;
                        Log.e("IsoCommand", "recvLen:" + ret);
                        Log.e("IsoCommand", "rspLen:" + rspLen);
                        if (rspLen < ret)
                            ret = -4;
                        else
                            System.arraycopy(recvData, 0, receive, 0, ret);
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                    ret = -5;
                }
            }

            return ret;
        }

        /**
         * Returns 0 when close succeeds, -2 when it returns false, -1 on SDKException.
         */
        @Override
        public int ICCPowerDown() {
            int ret = 0;

            try {
                if (!Icc.getInstance().close((byte) 0))
                    ret = -2;
            } catch (SDKException e) {
                e.printStackTrace();
                ret = -1;
            }

            return ret;
        }

        /**
         * Returns 0 when init gives a non-null result, -2 for null, -1 on SDKException.
         */
        @Override
        public int ICCPowerOn() {
            int ret = 0;

            try {
                if (Icc.getInstance().init(
                        (byte) 0) == null)
                    ret = -2;
            } catch (SDKException e) {
                e.printStackTrace();
                ret = -1;
            }

            return ret;
        }

        /**
         * Same argument checks, copy rule and return codes as ICCApduExchange, on channel 4.
         */
        @Override
        public int RFApduExchange(byte[] send, byte[] receive) {
            int ret = 0;

            if (receive == null || send == null || send.length == 0
                    || receive.length == 0) {
                ret = -2;
            } else {
                try {
                    byte[] recvData = Icc.getInstance().IsoCommand(
                            (byte) 4, send);
                    if (recvData == null) {
                        ret = -3;
                    } else {
                        ret = recvData.length;
                        if (receive.length < ret)
                            ret = -4;
                        else
                            System.arraycopy(recvData, 0, receive, 0, ret);
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                    ret = -5;
                }
            }

            return ret;
        }

        @Override
        public int RFPowerDown() {
            // Always -1; the reader is never powered down here.
            return -1;
        }

        @Override
        public int RFPowerUp() {
            // Same result codes as ICCPowerOn, on channel 4; startProcess(int) also powers this
            // channel up before contactless flows.
            int ret = 0;

            try {
                if (Icc.getInstance().init(
                        (byte) 4) == null)
                    ret = -2;
            } catch (SDKException e) {
                e.printStackTrace();
                ret = -1;
            }

            return ret;
        }

    }

    /**
     * One-shot task scheduled by setTimeoutTask; it runs on the Timer's thread and only raises
     * isTimeout for the wait loop to see.
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            isTimeout = true;
        }

    }

}
