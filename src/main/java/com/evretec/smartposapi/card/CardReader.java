/*
 * Polls the swipe, contact IC and contactless readers on a background thread until one of them
 * finds a card or each reader's own timeout runs out, and reports results through one callback per
 * card type. searchCard turns on the readers chosen by a bit mask and starts a single
 * SearchCardThread. While their open flags are set, that thread calls searchRFCard, searchMagCard
 * and searchInsertCard in that order about every 100 ms. The first reader that finds a card closes
 * the other readers, clears every flag through endSearch and ends the thread. An IC or contactless
 * find also starts CardTimerTask to power that slot off later. stopSearch clears flags, so the
 * thread ends on its next pass.
 */
package com.evretec.smartposapi.card;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.command.rfcard.CmdRfCard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.ByteUtil;

/**
 * Only the shared instance from getInstance exists, so all callers share the same flags, timeouts,
 * callbacks and polling thread.
 */
public class CardReader {

    private static CardReader self =null;

    public static final int OVERTIME = 0x00000001;

    /**
     * 成功.
     */
    public static final int SUCCESS = 	0x00000000;

    /**
     * 失败.
     */
    public static final int FAIL = 	-1;

    /**
     * 遇到 IC 卡
     */
    public static final int IC_CARD = 0x00000002;

    /**
     * 遇到磁条卡
     */
    public static final int MAGNETIC_CARD = 0x00000001;

    /**
     * CPU卡
     */
    public static final byte CARD_TYPE_CPU = 1;

    /**
     * M1卡
     */
    public static final byte CARD_TYPE_M1 = 2;

    /**
     * 遇到磁条卡和IC卡(多卡)
     */
    public static final int MAGNETIC_AND_IC_CARD = 0x00000003;

    /**
     * 遇到非接卡
     */
    public static final int NON_CONTACT_CARD = 0x00000004;

    /**
     * NON_CONTACT_CARD | MAGNETIC_CARD, that is 4 | 1.
     */
    public static final int NON_CONTACT_AND_MAGNETIC_CARD = 0x00000005;

    /**
     * NON_CONTACT_CARD | IC_CARD, that is 4 | 2.
     */
    public static final int NON_CONTACT_AND_IC_CARD = 0x00000006;

    /**
     * 遇到非接和IC和磁条卡(多卡)
     */
    public static final int NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 0x00000007;

    /**
     * searchCard sets these per-reader flags; a timeout, an error, stopSearch or endSearch clears
     * them. The thread polls a reader only while its flag is true.
     */
    private boolean magcOpen = false;
    private boolean icOpen   = false;
    private boolean rfOpen   = false;
    /**
     * Loop condition of SearchCardThread; cleared by endSearch, or by the thread once no reader is
     * open.
     */
    private boolean isStartSearch = false;

    /**
     * Timeouts in milliseconds, compared against System.currentTimeMillis() minus the matching
     * start time below.
     */
    private long magTimeout   =0l;
    private long icTimeout    =0l;
    private long rfTimeout    =0l;

    private long magStartTime =0l;
    private long icStartTime  =0l;
    private long rfStartTime  =0l;
    /**
     * searchCard starts a new thread only while this is null; endSearch or the thread itself sets
     * it back to null.
     */
    private SearchCardThread searchCardThread   =null;

    /**
     * Used when overTimer is 0. The seconds overload turns it into 9999999 * 1000 = 9999999000 ms,
     * while the millisecond overload keeps 9999999 ms, about 2.8 hours.
     */
    private final long MAX_TIMEOUT = 9999999L;



    private MagCardSearchCallback magCardSearchCallback     =null;
    private IcCardSearchCallback icCardSearchCallback      =null;

    private RfSearchCallback rfSearchCallback    =null;

    /**
     * Each SearchCardThread constructor sets this true, and the thread clears it after its first
     * pass.
     */
    private boolean firstSearch =false;



    private CardReader(){
    }


    /**
     * Ends the search by clearing state only and closes no hardware, so callers copy any flag they
     * still need before calling it.
     */
    private void endSearch(){
        icOpen = false;
        rfOpen = false;
        magcOpen = false;
        isStartSearch = false;
        searchCardThread =null;
    }

    public static CardReader getInstance() {
        if (self == null){
            self=new CardReader();
        }
        return self;
    }

    /**
     * Polls the contact slot once and returns true only when the search must end. A timeout or an
     * exception clears only icOpen and returns false, so the other readers keep polling.
     */
    private boolean searchInsertCard( long time,int openInsertCardTimer){
        // Example: if the search started at 1000 with a 60000 ms timeout, a pass at 61001 reports
        // RESULT_TIMEOUT and powers slot 0 off.
        if (time-icStartTime>icTimeout) {
            icOpen = false;
            if(icCardSearchCallback != null) {
                icCardSearchCallback.onSearchResult(IcCardSearchCallback.RESULT_TIMEOUT);
            }
            try {
                Icc.getInstance().close((byte)0);
            } catch (SDKException e) {
                e.printStackTrace();
            }
            return false;
        }
        try {
            int returnV = CmdMagcard.getInstance().getInsertCardStatus();
            // Status 0x02: the swipe reader and, if open, the contactless slot are closed so only
            // the inserted card stays powered. Then slot 0's delayed power-off is armed, unless
            // the timer is 0.
            if(returnV == 0x02) {//Find IC card
                CmdMagcard.getInstance().colsedMagCardReader();
                if(rfOpen){
                    Icc.getInstance().close((byte)4);
                }
                endSearch();
                if(openInsertCardTimer!=0){
                    CardTimerTask.start(openInsertCardTimer,0);
                }
                if(icCardSearchCallback != null) {
                    icCardSearchCallback.onSearchResult(IcCardSearchCallback.RESULT_SUCCESS);
                }
                return true;
            } else if(returnV == 0x04){//Find unknown Card
                CmdMagcard.getInstance().colsedMagCardReader();
                endSearch();
                CardTimerTask.start(30*1000,0);
                if(icCardSearchCallback != null) {
                    icCardSearchCallback.onSearchResult(IcCardSearchCallback.RESULT_FIND_UNKONW_CARD);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            icOpen = false;
            if(icCardSearchCallback != null) {
                icCardSearchCallback.onSearchResult(IcCardSearchCallback.RESULT_OTHER_ERROR);
            }
        }
        // Any other status keeps the IC check running on the next pass.
        return false;
    }

    /**
     * Polls the swipe reader. On timeout it closes the reader, clears magcOpen and reports
     * RESULT_TIMEOUT. It still returns false there, so the other readers keep polling.
     */
    private boolean searchMagCard(long time) {
        if(time-magStartTime> magTimeout) {//timeout
            try {
                CmdMagcard.getInstance().colsedMagCardReader();
            } catch (Exception e) {
                e.printStackTrace();
            }
            magcOpen = false;
            if (null != magCardSearchCallback) {
                magCardSearchCallback
                        .onSearchResult( MagCardSearchCallback.RESULT_TIMEOUT);
            }
        } else {
            try {
                int returnV = CmdMagcard.getInstance().getSwipingCardStatus();
                // Statuses 0x00 and 0x12 are handled alike, and the raw status reaches the
                // callback. icOpen and rfOpen are copied first because endSearch clears them. The
                // copies decide which slots to power off after the callback has run.
                if (returnV == 0x00) {//Find magnetic card
                    boolean closeIc = icOpen;
                    boolean closeRf = rfOpen;
                    endSearch();
                    if (null != magCardSearchCallback) {
                        magCardSearchCallback
                                .onSearchResult(returnV);
                    }
                    if (closeIc) {
                        Icc.getInstance().close((byte) 0);
                    }
                    if (closeRf) {
                        Icc.getInstance().close((byte) 4);
                    }
                    return true;
                } else if (returnV == 0x12) {
                    boolean closeIc = icOpen;
                    boolean closeRf = rfOpen;
                    endSearch();
                    if (null != magCardSearchCallback) {
                        magCardSearchCallback.onSearchResult(
                                returnV);
                    }
                    if (closeIc) {
                        Icc.getInstance().close((byte) 0);
                    }
                    if (closeRf) {
                        Icc.getInstance().close((byte) 4);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                magcOpen = false;
                if (null != magCardSearchCallback) {
                    magCardSearchCallback.onSearchResult(MagCardSearchCallback.RESULT_OTHER_ERROR);
                }
            }
        }
        return false;
    }
    /**
     * Polls the contactless reader. It reports 0 with the card type, ATQA and info on a find, 1 on
     * timeout and -1 on an exception; the last two pass type 0 and null data.
     */
    private boolean searchRFCard(long time,int openInsertCardTimer) {
        if(time-rfStartTime > rfTimeout) {//timeout
            rfOpen =false;
            if (null != rfSearchCallback) {
                rfSearchCallback
                        .onSearchResult(1,0,null,null);
            }
            try {
                Icc.getInstance().close((byte)4);
            } catch (SDKException e) {
                e.printStackTrace();
            }
        } else {
            try {
                RFSearchResult searchResult = CmdMagcard.getInstance().getRFCardStatus();
                // A non-null result means a card answered. The swipe reader and any open contact
                // slot are closed, the search ends, and power-off for slot 4 is armed unless the
                // timer is 0.
                if (searchResult != null) {
                    CmdMagcard.getInstance().colsedMagCardReader();
                    if(icOpen){
                        Icc.getInstance().close((byte) 0);
                    }
                    byte ctype = searchResult.getCaryType();
                    // icOpen was read just above, before endSearch clears it.
                    int type = ByteUtil.byteToInt(ctype);
                    endSearch();
                    if(openInsertCardTimer!=0){
                        CardTimerTask.start(openInsertCardTimer,4);
                    }
                    if (null != rfSearchCallback) {
                        rfSearchCallback
                                .onSearchResult(0, type,
                                        searchResult.getATQA(), searchResult.getInfo());
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                rfOpen = false;
                if (null != rfSearchCallback) {
                    rfSearchCallback.onSearchResult(-1,0, null,null);
                }
            }
        }
        return false;
    }

    /**
     * Failures of the stop command are only printed, never thrown.
     */
    public void closeCardReader(){
        try {
            CmdMagcard.getInstance().stopSearch();
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }
/**
 * 	磁卡是否初始化
 */
    public boolean isMagOpen(){
    return magcOpen;

    }

/**
 * 设置要寻找的非接卡种类
 * @param cardType 卡类型
 */
    public boolean setPreSearchRfCardType(byte cardType){
        // Stays false when the command throws, so false means either a refusal or an error.
        boolean ret =false;
        try {
            ret =  CmdRfCard.getInstance().setRfCardType(cardType);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     *
     * @param cardType 卡类型
     * @param overTimer 自动寻卡超时时间（秒）
     * @param insertCardTimer 用于定时关闭IC/非接电源（秒）
     */
    public synchronized void searchCard(int cardType, int overTimer, int insertCardTimer) {
        // Each bit of cardType enables one reader: 0x07 enables all three, 0x03 only swipe and IC.
        // overTimer is in seconds, so 60 becomes 60000 ms, and 0 means MAX_TIMEOUT. A call while
        // the thread runs just updates flags and timeouts, which the thread reads on its next
        // pass.
        if((cardType & CardReader.NON_CONTACT_CARD)== CardReader.NON_CONTACT_CARD) {
            rfOpen	=true;
            rfTimeout = overTimer!=0? overTimer: MAX_TIMEOUT;
            rfTimeout = rfTimeout*1000;
            rfStartTime = System.currentTimeMillis();
        }
        if ((cardType & CardReader.MAGNETIC_CARD) == CardReader.MAGNETIC_CARD) {
            try {
                // An open failure is only printed, and magcOpen is still set, so polling goes
                // ahead.
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e) {
                e.printStackTrace();
            }
            magcOpen = true;
            magTimeout = overTimer != 0 ? overTimer : MAX_TIMEOUT;
            magTimeout = magTimeout * 1000;
            magStartTime = System.currentTimeMillis();
        }

        if((cardType & CardReader.IC_CARD)== CardReader.IC_CARD) {
            icOpen = true;
            icTimeout = overTimer!=0 ? overTimer: MAX_TIMEOUT;
            icTimeout = icTimeout*1000;
            icStartTime = System.currentTimeMillis();
        }

        // insertCardTimer is used only when a new thread is created. While a thread runs, that
        // thread keeps its own timer value.
        if(searchCardThread == null) {
            isStartSearch = true;
            searchCardThread = new SearchCardThread( insertCardTimer);
            searchCardThread.start();
        }
    } // searchCard()

    private class SearchCardThread extends Thread {

        /**
         * Delay in milliseconds passed to CardTimerTask after an IC or contactless find; 0 skips
         * the power-off timer.
         */
        private int openInsertCardTimer = 0;

        /**
         * Used by the millisecond overload: always 30000 ms.
         */
        public SearchCardThread() {
            firstSearch=true;
            this.openInsertCardTimer = 30*1000;
        }

        public SearchCardThread(int openInsertCardTimer) {
            firstSearch=true;
            // Seconds to milliseconds, e.g. 30 becomes 30000.
            this.openInsertCardTimer = openInsertCardTimer* 1000;
        }

        @Override
        public void run() {
            while(isStartSearch) {
                // With no reader open, clearing these ends the loop after this pass and lets a
                // later searchCard start a new thread.
                if (magcOpen == false && icOpen == false && rfOpen == false) {
                    isStartSearch = false;
                    searchCardThread = null;
                }


                // One timestamp serves every timeout check in this pass.
                long time = System.currentTimeMillis();
                if (rfOpen) {// Non-contact card
                    if (searchRFCard(time, openInsertCardTimer)) {
                        break;
                    }
                }
                if (magcOpen) {// swipe card
                    // On the first pass the contactless reader is polled again before swipe and
                    // again before IC, so up to three RF polls come before the first sleep.
                    if (firstSearch && rfOpen) {
                        if (searchRFCard(time, openInsertCardTimer)) {
                            break;
                        }
                    }
                    if (searchMagCard(time)) {
                        break;
                    }
                }
                if (icOpen) {// Check a card
                    if (firstSearch && rfOpen) {
                        if (searchRFCard(time, openInsertCardTimer)) {
                            break;
                        }
                    }

                    if (searchInsertCard(time, openInsertCardTimer)) {
                        break;
                    }
                }
                // From here on, each open reader is polled once per loop, every 100 ms plus the
                // time the calls take.
                firstSearch = false;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }//searchCardThread


    /**
     *
     * @param cardType  卡类型
     * @param overTimer 自动寻卡超时时间（秒）
     */
    public synchronized void searchCard(int cardType, int overTimer) {
        // Power-off timer defaults to 30 seconds. A plain int such as searchCard(1, 60) binds to
        // this overload; pass a long, e.g. 60L, to reach the millisecond one.
        searchCard(cardType, overTimer, 30);
    } // searchCard()

    /**
     *
     * @param cardType  卡类型
     * @param overTimer 自动寻卡超时时间（ms）
     */
    public synchronized void searchCard(int cardType, long overTimer) {
        // Same steps as the seconds overload, but overTimer is used unscaled as milliseconds, and
        // the thread gets a fixed 30000 ms power-off timer.
        if((cardType & CardReader.NON_CONTACT_CARD)== CardReader.NON_CONTACT_CARD) {
            rfOpen	=true;
            rfTimeout = overTimer!=0? overTimer: MAX_TIMEOUT;
            rfStartTime = System.currentTimeMillis();
        }
        if ((cardType & CardReader.MAGNETIC_CARD) == CardReader.MAGNETIC_CARD) {
            try {
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e) {
                e.printStackTrace();
            }
            magcOpen = true;
            magTimeout = overTimer != 0 ? overTimer : MAX_TIMEOUT;
            magStartTime = System.currentTimeMillis();
        }

        if((cardType & CardReader.IC_CARD)== CardReader.IC_CARD) {
            icOpen = true;
            icTimeout = overTimer!=0 ? overTimer: MAX_TIMEOUT;
            icStartTime = System.currentTimeMillis();
        }

        if(searchCardThread == null) {
            isStartSearch = true;
            searchCardThread = new SearchCardThread();
            searchCardThread.start();
        }
    } // searchCard()

    /**
     *  用于设置IC卡检测回调
     * @param callBack
     */
    public void setIcCardSearchCallback(IcCardSearchCallback callBack){
        // Callbacks are read at each event, so one set during a search is used from then on; while
        // a callback is null, its results go nowhere.
        icCardSearchCallback = callBack;
    }

    /**
     *用于设置磁卡检测回调
     * @param callBack
     */
    public void setMagCardSearchCallback(MagCardSearchCallback callBack){
        magCardSearchCallback = callBack;
    }

    /**
     * 设置非接卡检测回调
     * @param callBack
     */
    public void setRfSearchCallback(RfSearchCallback callBack){
        rfSearchCallback = callBack;
    }

    /**
     * 停止检卡
     * @param type 卡类型
     */
    public void stopSearch(int type) {

        // Only the swipe reader is closed at once; for IC and contactless the cleared flag just
        // stops the polling.
        if((type& CardReader.MAGNETIC_CARD)== CardReader.MAGNETIC_CARD) {
            magcOpen = false;
            try {
                CmdMagcard.getInstance().colsedMagCardReader();
            } catch (SDKException e) {
                e.printStackTrace();
            }
        }

        if((type& CardReader.IC_CARD)== CardReader.IC_CARD) {
            icOpen = false;
        }

        if((type& CardReader.NON_CONTACT_CARD)== CardReader.NON_CONTACT_CARD) {
            rfOpen	=false;
        }

        // 定时任务未启动时关闭读卡器
        if(!CardTimerTask.isStart()){
            // CardTimerTask.isStart stays true after its task has fired, until CardTimerTask.start
            // or stop runs, so this close is skipped in that case too.
            closeCardReader();
        }
    }
}
