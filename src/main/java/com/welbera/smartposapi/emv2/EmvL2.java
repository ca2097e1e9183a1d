/*
 * Wraps a single EmvApi kernel instance behind a process-wide singleton. getInstance must be
 * called first, because it builds the instance, the main-looper Handler and the EmvApi, and sets
 * init. While init is false, most entry points return -33 or null. AIDs and CAPKs are converted
 * from strings and loaded into the kernel. getTag reads tag data from the card or the kernel, and
 * after setDukptParam it encrypts the 40811 and 87 values with DUKPT. startProcess runs the
 * transaction on a ProcessThread and reports through the AsyncEmvCallback. twiceAuthorization then
 * passes the host's reply back to the kernel.
 */
package com.welbera.smartposapi.emv2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.gmalgorithm.Dukpt;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.HexDump;
import com.evretec.utils.StringUtil;
import com.welbera.keypos.Util.Util;
import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.emvl2lib.EmvApi;
import com.welbera.middleware.emvl2lib.EmvCallback;
import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.middleware.emvl2lib.EmvRsaPubkey;
import com.welbera.middleware.emvl2lib.EmvStartProcessParam;
import com.welbera.middleware.emvl2lib.emvl2convert.AidParamConvert;
import com.welbera.middleware.emvl2lib.emvl2convert.CapkConvert;
import com.welbera.middleware.tlv.Tlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

public class EmvL2 {
    private static Context mContext;
    private static Handler mHandler;
    private static EmvApi mEmvApi;
    /**
     * Set only when the singleton is first built; it is the flag behind the -33 and null early
     * returns.
     */
    private static boolean init;
    private static String mPackageName;
    private EmvL2.ProcessThread mProcessThread = null;
    private SyncEmvCallback mSyncEmvCallback = null;
    private AsyncEmvCallback mAsyncEmvCallback = null;
    private EmvL2.AsyncEmvCallbackAdapter mInserAsyncEmvCallback = null;
    private EmvL2.SyncEmvCallbackAdapter mInserSyncEmvCallback = null;
    private EmvStartProcessParam processParam = null;
    private final int SYNC_TYPE_SYNC = 1;
    private final int SYNC_TYPE_ASYNC = 2;
    private int panConfirmSelect = -1;
    private int getPinTag = -1;
    private byte[] getPinResult = null;
    private int aidSelect = -1;
    private long termRiskManagerAmount = 0L;
    private int termRiskManagerInBlack = -1;
    private int issuerReferenceSelect = -1;
    private int accountTypeSelect = -1;
    private int certConfirmSelect = -1;
    private int lcdMsgSelect = -1;
    private int confirmSelect = -1;
    private boolean mIsSupportEC;
    private String mPan = null;
    private byte mDukptId;
    private byte mDukptEncryptType;
    private byte mDUkptAlgorithmModel;
    private byte[] mCBCInitVec;
    /**
     * Becomes true in setDukptParam and is not reset anywhere in this class, so encryption stays
     * on for the singleton's lifetime.
     */
    private boolean mSecFlag = false;
    private static EmvL2 self;
    private Ped ped = Ped.getInstance();
    private Semaphore semaphore = new Semaphore(1);
    private int checkedItem = 0;
    private final Object lock = new Object();

    private EmvL2() {
    }

    /**
     * Double-checked creation under the class lock. Context and package name are overwritten on
     * every call, but the Handler and EmvApi are bound to the context passed on the first call.
     */
    public static EmvL2 getInstance(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
        if (self == null) {
            synchronized (EmvL2.class) {
                if (self == null) {
                    self = new EmvL2();
                    init = true;
                    Looper mainLooper = mContext.getMainLooper();
                    mHandler = new Handler(mainLooper);
                    mEmvApi = new EmvApi(new NativeEmvDriverCallback());
                }
            }
        }

        return self;
    }

    /**
     * AIDs are loaded in order and the loop stops at the first nonzero kernel result, which is
     * returned. Entries before it stay loaded. An empty array returns the initial -1.
     */
    public int addAids(String[] aids) {
        Log.d("EmvL2", "addAids(String[] aids)");
        if (aids != null) {
            Log.d("EmvL2", "aids.length:" + aids.length + "  aids:" + Arrays.toString(aids));
        }

        if (!init) {
            return -33;
        } else if (aids == null) {
            return -2;
        } else {
            int ilegal_aid = -1;

            for (int i = 0; i < aids.length; ++i) {
                Log.i("EmvL2", i+"");
                AidParamConvert convert = new AidParamConvert(aids[i]);
                EmvAid aid = convert.getData();
                ilegal_aid = this.getEmvApi().addAid(aid);
                if (ilegal_aid != 0) {
                    break;
                }
            }

            return ilegal_aid;
        }
    }

    /**
     * If a string converts to null, ilegal_capk keeps its previous value. When null is the first
     * entry, -1 is returned at once. After a success (0) the null entry is skipped and the loop
     * continues. An empty array returns -1.
     */
    public int addCapks(String[] capks) {
        Log.d("EmvL2", "addCapks(String[] capks)");
        if (capks != null) {
            Log.d("EmvL2", "capks.length:" + capks.length + "  aids:" + Arrays.toString(capks));
        }

        if (!init) {
            return -33;
        } else if (capks == null) {
            return -2;
        } else {
            int ilegal_capk = -1;

            for (int i = 0; i < capks.length; ++i) {
                CapkConvert convert = new CapkConvert(capks[i].trim());
                EmvCapk capk = convert.getCapk();
                if (capk != null) {
                    EmvRsaPubkey Rsa_pubkey = (EmvRsaPubkey) capk.getPubkey();
                    Log.d("EmvL2", "EmvCapk :Rid:" + Util.BytesToString(capk.getRid()) + " index:" + Integer.toHexString(capk.getIndex() & 255) + " pubkey exp:" + Util.BytesToString(Rsa_pubkey.getPubkeyExp()) + " pubkey modlus:" + Util.BytesToString(Rsa_pubkey.getPubkeyModulus()));
                    ilegal_capk = this.getEmvApi().addCapk(capk, capk.getRsaKey());
                }

                if (ilegal_capk != 0) {
                    break;
                }
            }

            return ilegal_capk;
        }
    }

    public int clearAids() {
        Log.d("EmvL2", "clearAids()");
        return !init ? -33 : mEmvApi.clearAids();
    }

    public int clearCapks() {
        Log.d("EmvL2", "clearCapks()");
        return !init ? -33 : mEmvApi.clearCapk();
    }

    /**
     * Reads the 40811 tag from the kernel with the same two-slot array shape that getTag uses. A
     * null reply becomes the single byte {-1}.
     */
    public byte[] getClear9F6B() {
        int[] tags = new int[2];
        tags[0] = 40811;
        byte[] encryTags = mEmvApi.getKernelData(tags, 1024);
        if (encryTags == null) {
            return new byte[]{-1};
        } else {
            return encryTags;
        }
    }

    public EmvApi getEmvApi() {
        return mEmvApi;
    }

    public byte[] getTLVData(byte[] tlv) {
        byte[] ret = null;
        Log.d("EmvL2", "getTLVData(byte[] tlv)");
        if (tlv != null) {
            Log.d("EmvL2", "tlv:" + StringUtil.byte2HexStr(tlv));
        }

        if (!init) {
            return ret;
        } else {
            ret = this.getTag(tlv, 1);
            return ret;
        }
    }

    /**
     * flag 0 reads each tag from the card one by one. Any other flag reads from the kernel:
     * without DUKPT parameters this is one batched request, and with them it is one request per
     * tag so that the values of 40811 and 87 can be encrypted.
     */
    public byte[] getTag(byte[] tag, int flag) {
        byte[] ret = null;
        if (tag != null) {
            Log.d("EmvL2", "tag:" + StringUtil.byte2HexStr(tag) + "  type:" + flag);
        }

        if (!init) {
            return ret;
        } else if (tag == null) {
            return ret;
        } else {
            List<Integer> tag_list = Tlv.getAllTag(tag);
            int i;
            if (flag == 0) {
                for (i = 0; i < tag_list.size(); ++i) {
                    byte[] temp = mEmvApi.getDataFromIcc(tag_list.get(i));
                    // ret starts as null, so the first append supplies the initial buffer.
                    ret = ByteUtil.append(ret, temp);
                }
            } else {
                byte[] temp;
                if (!this.mSecFlag) {
                    int[] data_iTag = new int[tag_list.size()];

                    for (i = 0; i < tag_list.size(); ++i) {
                        data_iTag[i] = tag_list.get(i);
                    }

                    temp = mEmvApi.getKernelData(data_iTag, 1024);
                    ret = temp;
                } else {
                    // Slot 0 is overwritten for each tag, and slot 1 stays 0 throughout.
                    int[] dataTag = new int[2];
                    ByteArrayOutputStream ret_steam = new ByteArrayOutputStream();

                    byte[] encryTags;
                    for (i = 0; i < tag_list.size(); ++i) {
                        dataTag[0] = tag_list.get(i);
                        encryTags = null;
                        temp = mEmvApi.getKernelData(dataTag, 1024);
                        // Values that are null or 8 bytes or shorter skip both encryption branches
                        // and are copied as returned by the final else.
                        if (dataTag[0] == 40811 && temp != null && temp.length > 8) {
                            // The value is padded to a multiple of 8 and its length byte is raised
                            // to match. Example: 19 bytes gives 19 % 8 = 3 and a pad of 5, so
                            // temp[2] grows by 5 and ten F hex characters are appended, making 24
                            // bytes. The 87 branch adjusts temp[1] because its tag is one byte
                            // long.
                            if (temp.length % 8 != 0) {
                                temp[2] = (byte) (temp[2] + 8 - temp.length % 8);
                            }

                            String data_str = HexDump.toHexString(temp, 0, temp.length);
                            if (temp.length % 8 != 0) {
                                data_str = data_str + "FFFFFFFFFFFFFFFFFFFF".substring(0, (8 - temp.length % 8) * 2);
                            }

                            Log.d("EmvL2", "getTag: encrypt data length=" + data_str.length() / 2);
                            Dukpt.EncryptDataResult res = null;

                            try {
                                res = Dukpt.getInstance().encryptData(this.mDukptId, this.mDukptEncryptType, this.mDUkptAlgorithmModel, data_str, this.mCBCInitVec);
                            } catch (SDKException e) {
                                e.printStackTrace();
                            } catch (PINPADException e) {
                                e.printStackTrace();
                            }

                            if (res != null && res.getCiphertext() != null) {
                                // The ciphertext is rewrapped as a TLV with the prefix 9F6B,
                                // followed by its byte count in hex and then the ciphertext hex.
                                encryTags = StringUtil.hexStr2Bytes("9F6B" + Integer.toHexString((byte) (res.getCiphertext().length() / 2)) + res.getCiphertext());
                            }
                        } else if (dataTag[0] == 87 && temp != null && temp.length > 8) {
                            if (temp.length % 8 != 0) {
                                temp[1] = (byte) (temp[1] + 8 - temp.length % 8);
                            }

                            String data_str = HexDump.toHexString(temp, 0, temp.length);
                            if (temp.length % 8 != 0) {
                                data_str = data_str + "FFFFFFFFFFFFFFFFFFFF".substring(0, (8 - temp.length % 8) * 2);
                            }

                            Log.d("EmvL2", "getTag: encrypt data length=" + data_str.length() / 2);
                            Dukpt.EncryptDataResult res = null;

                            try {
                                res = Dukpt.getInstance().encryptData(this.mDukptId, this.mDukptEncryptType, this.mDUkptAlgorithmModel, data_str, this.mCBCInitVec);
                            } catch (SDKException e) {
                                e.printStackTrace();
                            } catch (PINPADException e) {
                                e.printStackTrace();
                            }

                            if (res != null && res.getCiphertext() != null) {
                                encryTags = StringUtil.hexStr2Bytes("57" + Integer.toHexString((byte) (res.getCiphertext().length() / 2)) + res.getCiphertext());
                            }
                        } else {
                            encryTags = temp;
                        }

                        // If encryption threw or returned no ciphertext, encryTags is null and
                        // that tag is left out of the output.
                        if (encryTags != null) {
                            try {
                                ret_steam.write(encryTags);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    ret = ret_steam.toByteArray();
                }
            }

            return ret;
        }
    }

    public void init() {
        mEmvApi.initFlash();
    }

    /**
     * Must be called before getTag with a nonzero flag for encryption to take place. The IV array
     * reference is stored as given.
     */
    public void setDukptParam(byte DukptId, byte DukptEncryptType, byte AlgorithmModel, byte[] CBCInitVec) {
        this.mSecFlag = true;
        this.mDukptId = DukptId;
        this.mDukptEncryptType = DukptEncryptType;
        this.mDUkptAlgorithmModel = AlgorithmModel;
        this.mCBCInitVec = CBCInitVec;
    }

    /**
     * Without init, the callback gets -33 synchronously on the caller's thread. Otherwise the
     * adapter is registered with EmvApi before the thread starts, so kernel callbacks have a
     * target.
     */
    public void startProcess(EmvStartProcessParam processParam, final AsyncEmvCallback callback) {
        Log.d("EmvL2", "startProcess async");
        if (!init) {
            callback.processResult(-33);
        } else {
            this.mAsyncEmvCallback = callback;
            this.mInserAsyncEmvCallback = new AsyncEmvCallbackAdapter(callback);
            this.getEmvApi().setCallback(this.mInserAsyncEmvCallback);
            // A previous thread causes restProcess and the reference is dropped without waiting
            // for the thread to finish. Because the worker method is synchronized, a new run waits
            // until the old one leaves it.
            if (this.mProcessThread != null) {
                mEmvApi.restProcess();
                Log.d("EmvL2", "reset process success 1");
                this.mProcessThread = null;
            }

            this.processParam = processParam;
            this.mIsSupportEC = processParam.mIsSupportEC;
            this.mProcessThread = new EmvL2.ProcessThread();
            this.mProcessThread.start();
            Log.d("EmvL2", "start process thread 1");
        }
    }

    /**
     * Returns null without init. An empty or null authorCode gives status FF with result -1 from
     * the two-argument constructor. Otherwise the kernel's onlineProcess result is stored, and
     * status is 00 only when that result is 0.
     */
    public TwiceAuthorResult twiceAuthorization(String authorCode, String tlv) throws Exception {
        Log.d("EmvL2", "twiceAuthorization(String respCode, String tlv)   respCode:" + authorCode + "  tlv:" + tlv);
        if (!init) {
            return null;
        } else if (authorCode != null && authorCode.length() != 0) {
            byte[] authorCodeB = null;
            byte[] tlvB = new byte[0];
            // getBytes uses the platform default charset.
            authorCodeB = authorCode.getBytes();
            if (tlv != null) {
                tlvB = StringUtil.hexStr2Bytes(tlv);
            }

            int retOnlineProcess = this.getEmvApi().onlineProcess(authorCodeB, tlvB);
            String status = "FF";
            if (retOnlineProcess == 0) {
                status = "00";
            }

            TwiceAuthorResult result = new TwiceAuthorResult();
            result.setStatus(status);
            result.setTlv("");
            result.setResult(retOnlineProcess);
            return result;
        } else {
            return new TwiceAuthorResult("FF", "");
        }
    }

    /**
     * Runs on ProcessThread with syncType 2. synchronized on the instance, so overlapping runs are
     * serialized.
     */
    private synchronized void startProcess(int syncType) {
        // For channel type 1, the card reader must initialise before the kernel starts. A null
        // init result or an SDKException leaves errLabel nonzero.
        if (this.processParam.mChannelType == 1) {
            int errLabel = -1;
            Icc icc = null;

            try {
                icc = Icc.getInstance();
                if (icc.init((byte) 4) != null) {
                    errLabel = 0;
                } else {
                    errLabel = -2;
                }
            } catch (SDKException e) {
                e.printStackTrace();
            }

            // A reader failure reports -7788 through whichever callback matches syncType, and the
            // kernel is never started.
            if (errLabel != 0) {
                if (syncType == 2) {
                    if (this.mAsyncEmvCallback != null) {
                        this.mAsyncEmvCallback.processResult(-7788);
                    }
                } else if (syncType == 1 && this.mSyncEmvCallback != null) {
                    this.mSyncEmvCallback.processResult(-7788);
                }

                return;
            }
        }

        int ret = mEmvApi.startProcess(this.processParam);
        Log.i("", "startProcess ret =" + ret);
        if (syncType == 2) {
            if (this.mAsyncEmvCallback != null) {
                this.mAsyncEmvCallback.processResult(ret);
            }
        } else if (syncType == 1 && this.mSyncEmvCallback != null) {
            // In the synchronous flow, a kernel return of 3 leads to a request for the online
            // result. Result code 0 maps to the bytes of "00" and any other code to "FF". Field 55
            // is passed back through onlineProcess, and that call's result is reported.
            if (ret == 3) {
                EmvOnlineResult onlineResult = this.mSyncEmvCallback.onOnlineProc();
                int result = onlineResult.getResultCode();
                Log.d("EmvL2", "mSyncEmvCallback--intput onlineResult.getResultCode():" + result);
                byte[] authorResultCode = null;
                if (result == 0) {
                    authorResultCode = "00".getBytes();
                } else {
                    authorResultCode = "FF".getBytes();
                }

                byte[] inputBlobB = onlineResult.getField55();
                int processResult = this.getEmvApi().onlineProcess(authorResultCode, inputBlobB);
                this.mSyncEmvCallback.processResult(processResult);
            } else {
                this.mSyncEmvCallback.processResult(ret);
            }
        }

    }

    private class SyncEmvCallbackAdapter implements EmvCallback {
    }

    public interface GetPinHandler {
        void onGetPin(int result, byte[] data);
    }

    public interface AidSelectHandler {
        void onAidSelect(int index);
    }

    /**
     * Only enters the synchronized startProcess with syncType 2. super.run() does nothing, because
     * no Runnable was supplied.
     */
    private class ProcessThread extends Thread {
        private ProcessThread() {
        }

        @Override
        public void run() {
            super.run();
            Log.d("EmvL2", "run in emv process thread");
            EmvL2.this.startProcess(2);
        }
    }

    /**
     * Registered with EmvApi in the async startProcess and keeps the caller's callback.
     */
    private class AsyncEmvCallbackAdapter implements EmvCallback {
        private final AsyncEmvCallback callback;

        private AsyncEmvCallbackAdapter(AsyncEmvCallback callback) {
            this.callback = callback;
        }

    }
}
