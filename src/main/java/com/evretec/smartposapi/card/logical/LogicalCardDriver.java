/*
 * Drives memory cards through ParamCommand: power up and down go through setParamFlag, detection
 * polls getParamFlag, and read, write, password check and erase share one communicate exchange.
 * That exchange's reply is a status byte followed by a buffer parsed by getLLVARBuffer from offset
 * 1. One shared instance from getInstance holds the search state. The asynchronous searchCard
 * starts a SearchThread that polls every 100 ms until it finds a card, hits an error or timeout,
 * or stopSearch is called. A thread reports only if finish confirms it is still the current
 * search, so a stopped thread stays silent. The boolean and array wrappers treat status 0 as
 * success and log and swallow SDKException.
 */
package com.evretec.smartposapi.card.logical;

import com.evretec.command.CommandBase;
import com.evretec.command.param.ParamCommand;
import com.evretec.exception.SDKException;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class LogicalCardDriver extends CommandBase {

    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    public static final int OVERTIME = 1;
    // power on return value

    public static final int LOGICAL_CARD_POWER_SUCCESS = 0x0;
    public static final int LOGICAL_CARD_POWER_UP_FAILED = 0x1;
    public static final int LOGICAL_CARD_POWER_DOWN_FAILED = 0x2;
    public static final int LOGICAL_CARD_NO_CARD = 0xff;

    public static final int LOGICAL_CARD_FIND_442 = 0x02;

    public static final int LOGICAL_CARD_FIND_102 = 0x04;

    public static final int LOGICAL_CARD_FIND_1608 = 0x06;

    public static final int LOGICAL_CARD_POWER_NOT_SUPPORTED_CARD = 0x0f;
    public static final int LOGICAL_CARD_NOT_SUPPORT = 0x0f;
    public static final int LOGICAL_CARD_POWER_DATA_ERROR = 0xfe;
    public static final int LOGICAL_CARD_DATA_ERROR = 0xfe;

    /**
     * Same value as LOGICAL_CARD_NO_CARD; the search loop treats 0xFF as no card yet and keeps
     * polling.
     */
    public static final int LOGICAL_CARD_POWER_FAILED = 0xff;

    // card type
    public static final byte LOGICAL_CARD_TYPE_AT24 = 0x1;
    public static final byte LOGICAL_CARD_TYPE_SLE44X2 = 0x2;
    public static final byte LOGICAL_CARD_TYPE_SLE44X8 = 0x3;
    public static final byte LOGICAL_CARD_TYPE_AT88SC102 = 0x4;
    public static final byte LOGICAL_CARD_TYPE_AT88SC1604 = 0x5;
    public static final byte LOGICAL_CARD_TYPE_AT88SC1608 = 0x6;

    // communicate type
    public static final byte LOGICAL_CARD_COMMUNICATE_READ = 0x1;
    public static final byte LOGICAL_CARD_COMMUNICATE_WRITE = 0x2;
    public static final byte LOGICAL_CARD_COMMUNICATE_READ_AUTHENTICATE_1608 = 0x14;
    public static final byte LOGICAL_CARD_COMMUNICATE_WRITE_AUTHENTICATE_1608 = 0x24;
    public static final byte LOGICAL_CARD_COMMUNICATE_PASSWORD_AUTHENTICATE = 0x4;
    public static final byte LOGICAL_CARD_COMMUNICATE_PASSWORD_MODIFIED = 0x8;
    public static final byte LOGICAL_CARD_COMMUNICATE_ERASE_CARD_102_FLASH = 0x10;

    // card area type
    public static final byte LOGICAL_CARD_AREA_TYPE_PRIMAERY = 0x1;
    public static final byte LOGICAL_CARD_AREA_TYPE_PROTECTED = 0x2;
    public static final byte LOGICAL_CARD_AREA_TYPE_SAFE = 0x3;
    public static final byte LOGICAL_CARD_AREA_TYPE_VENDOR_CODE = 0x4;
    public static final byte LOGICAL_CARD_AREA_TYPE_MERCHANT_CODE = 0x5;
    public static final byte LOGICAL_CARD_AREA_TYPE_PASSWORD_CHECK_COUNTING = 0x6;

    public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_1 = 0x7;
    public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_2 = 0x8;
    public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_ANY = 0x9;

    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_0 = 0x10;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_1 = 0x11;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_2 = 0x12;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_3 = 0x13;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_4 = 0x14;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_5 = 0x15;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_6 = 0x16;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_7 = 0x17;

    private static LogicalCardDriver logicCard = null;
    /**
     * Volatile because the search thread reads both fields in its loop while other threads change
     * them under the instance lock.
     */
    private volatile boolean isSearching = false;
    private volatile SearchThread innerSearchThread;

    private boolean changePassword(byte[] oldPassword, byte[] newPassword) {
        return false;
    }

    /**
     * Callers hold the instance lock. Clearing innerSearchThread makes the running thread's loop
     * condition fail at its next check.
     */
    private void endSearch() {
        isSearching = false;
        innerSearchThread = null;
    }

    /**
     * Lazily created shared instance; the synchronized method keeps two threads from building
     * separate drivers.
     */
    public static synchronized LogicalCardDriver getInstance() {
        if (logicCard == null) {
            logicCard = new LogicalCardDriver();
        }
        return logicCard;
    }

    public boolean certification(byte atr, byte areaType, byte[] password) {
        boolean result = false;
        try {
            // The password travels as the data payload with offset and length both 0; only status
            // byte 0 counts as passed.
            CommunicateResult communicateResult = communicate(atr,
                    LOGICAL_CARD_COMMUNICATE_PASSWORD_AUTHENTICATE, areaType, 0, 0, password);
            if (communicateResult.getCode() == 0x00) {
                result = true;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return result;

    }

    public CommunicateResult communicate(byte atr, byte communicateType, byte areaType, int offset, int length, byte[] data)
            throws SDKException {
        // Offset and length are cut to a 16-bit short before conversion, so 70000 would be sent as
        // 4464.
        byte[] offsetByte = StringUtil.shortToByteArrayTwo((short) offset);
        byte[] lengthBtye = StringUtil.shortToByteArrayTwo((short) length);
        byte[] item = ParamCommand.getInstance().exchangeParams(atr, communicateType, areaType, offsetByte, lengthBtye, data);
        CommunicateResult result = new CommunicateResult();
        // A null or empty reply leaves the result's code and data unset rather than raising an
        // error.
        if (item != null && item.length > 0) {
            result.setCode(item[0]);
            result.setResult(getLLVARBuffer(item, 1).data);
        }
        return result;
    }

    public boolean deleteCertification(byte atr, byte areaType, byte[] password) {
        boolean result = false;
        try {
            // Same exchange as certification but with the erase command, again succeeding only on
            // status 0.
            CommunicateResult communicateResult = communicate(atr,
                    LOGICAL_CARD_COMMUNICATE_ERASE_CARD_102_FLASH, areaType, 0, 0, password);
            if (communicateResult.getCode() == 0x00) {
                result = true;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return result;

    }

    public int powerDown(byte atr) throws SDKException {
        // Flag 0x02 here and 0x01 in powerUp select the two power operations; the int from
        // setParamFlag is returned unchanged.
        return ParamCommand.getInstance().setParamFlag(atr, (byte) 0x02);
    }

    public int powerUp(byte atr) throws SDKException {
        return ParamCommand.getInstance().setParamFlag(atr, (byte) 0x01);
    }

    /**
     * Returns null both on a non-zero status and on SDKException, so callers cannot tell the two
     * apart.
     */
    public byte[] read(byte atr, byte areaType, int offset, int length) {
        byte[] result = null;
        try {
            CommunicateResult communicateResult = communicate(atr, LOGICAL_CARD_COMMUNICATE_READ,
                    areaType, offset, length, null);
            if (communicateResult.getCode() == 0x00) {
                result = communicateResult.getResult();
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A call made while a search thread is active is ignored, and its callback is never invoked.
     */
    public synchronized void searchCard(SearchCardCallback callback, long timeout) {
        if (innerSearchThread == null) {
            isSearching = true;
            innerSearchThread = new SearchThread(callback, timeout);
            innerSearchThread.start();
        }
    }

    /**
     * Polling form used by SearchThread, always passing 0x02, unlike the public overload that
     * takes the argument from the caller.
     */
    private int searchCard() throws SDKException {
        return ParamCommand.getInstance().getParamFlag((byte) 0x02);
    }

    public int searchCard(byte atr) throws SDKException {
        return ParamCommand.getInstance().getParamFlag(atr);
    }

    public synchronized void stopSearch() {
        endSearch();
    }

    public boolean write(byte atr, byte areaType, int offset, byte[] data) {
        boolean result = false;
        try {
            // Length is sent as 0; the content travels only in the data array.
            CommunicateResult commnicateResult = communicate(atr, LOGICAL_CARD_COMMUNICATE_WRITE,
                    areaType, offset, 0, data);
            if (commnicateResult.getCode() == 0x00) {
                result = true;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return result;
    }

    private class SearchThread extends Thread {

        private SearchCardCallback callback;

        private long startTime;

        private long timeout;

        /**
         * startTime is wall-clock milliseconds, so the timeout argument is also read in
         * milliseconds.
         */
        private SearchThread(SearchCardCallback callback, long timeout) {
            this.callback = callback;
            this.timeout = timeout;
            startTime = System.currentTimeMillis();
        }

        /**
         * Ends the search under the instance lock and returns true only for the thread that is
         * still current. At most one callback is made per search, and a thread replaced or stopped
         * meanwhile exits quietly.
         */
        private boolean finish() {
            synchronized (LogicalCardDriver.this) {
                if (innerSearchThread != this) {
                    return false;
                }
                endSearch();
                return true;
            }
        }

        @Override
        public void run() {
            while (isSearching && innerSearchThread == this) {
                long currTime = System.currentTimeMillis();
                // Strictly greater: with timeout 5000, a poll exactly 5000 ms after start still
                // searches once more.
                if ((currTime - startTime) > timeout) {
                    if (!finish()) {
                        break;
                    }
                    if (callback != null) {
                        callback.onSearchResult(OVERTIME, (byte) 0xff);
                    }
                    break;
                }
                try {
                    int searchResult = searchCard();
                    // 0xFE or 0x0F ends the search as FAILED and passes that code through in the
                    // atr argument.
                    if (searchResult == LOGICAL_CARD_POWER_DATA_ERROR
                            || searchResult == LOGICAL_CARD_POWER_NOT_SUPPORTED_CARD) {
                        Log.e("searchResult:" + searchResult);
                        if (!finish()) {
                            break;
                        }
                        callback.onSearchResult(FAILED, (byte) searchResult);
                    } else if (searchResult != 0xFF) {
                        if (!finish()) {
                            break;
                        }
                        if (callback != null) {
                            callback.onSearchResult(SUCCESS, (byte) searchResult);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from polling ends the search and is reported as FAILED with
                    // atr 0xff.
                    e.printStackTrace();
                    if (!finish()) {
                        break;
                    }
                    if (callback != null) {
                        callback.onSearchResult(FAILED, (byte) 0xff);
                    }
                }
                try {
                    // The delay between polls. After finish has run, the loop condition fails once
                    // this sleep ends and the thread exits.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * resultCode is SUCCESS, FAILED or OVERTIME, and atr carries the polled byte or 0xff.
     */
    public interface SearchCardCallback {

        public void onSearchResult(int resultCode, byte atr);
    }
}
