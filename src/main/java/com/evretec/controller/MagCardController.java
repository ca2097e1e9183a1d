package com.evretec.controller;

import android.content.Context;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.magcard.CardInfo;

public class MagCardController {
    private Context context = null;
    private static MagCardController magCardController = null;

    private MagCardController(Context context) {
        this.context = context;
    }

    private MagCardController() {
    }

    public static MagCardController getInstance(Context context) {
        if (magCardController == null) {
            synchronized (MagCardController.class) {
                if (magCardController == null) {
                    // On the first call the context must be non-null. Only its application context
                    // is kept.
                    magCardController = new MagCardController(
                            context.getApplicationContext());
                }
            }
        }
        return magCardController;
    }

    public static MagCardController getInstance() {
        if (magCardController == null) {
            synchronized (MagCardController.class) {
                if (magCardController == null) {
                    magCardController = new MagCardController();
                }
            }
        }
        return magCardController;
    }

    /**
     * 读取磁条卡
     */
    public CardInfo read() throws SDKException {
        return CmdMagcard.getInstance().readTrackUnEncrypt(false);
    }

    /**
     * 开启读卡器，寻卡
     *
     * @param timeOut 超时时间2S---60S
     * @return cardFlag 卡状态 = 0x00( 无卡 );
     * = 0x02( 芯片卡插入 IC卡 ) = 0x04( 卡折叠 );
     * = 0x08( ICC 卡等效成 PICC 卡 );
     * = 0x20( PICC 卡 A 卡插入 RF卡 );
     * = 0x24( PICC 卡 B 卡插入 RF卡 );
     * = 0x28( PICC 卡 C 卡插入 RF卡 );
     * = 0x44( PICC Mifare one/ultra 卡插入RF卡 M1 );
     * = 0x84( PICC JUP 卡插入 RF卡 );
     */
    public int search(int timeOut) throws SDKException {
        // Uses command 0x01, the magnetic swipe command.
        return search(1, timeOut);
    }

    /**
     * 开启读卡器，寻卡
     *
     * @param cardCmd 命令
     *                =0x01 ( 刷磁条卡，刷卡状态需要保持)
     *                =0x02 ( 插入IC卡 )
     *                =0x04 ( 刷/挥卡 )
     * @param timeOut 超时时间 ：范围 2S---60S
     * @return cardFlag 卡状态 = 0x00( 无卡 ) 刷磁条卡
     * = 0x01( 刷卡 ) 刷磁条卡
     * = 0x02( 插入芯片卡 IC卡 )
     * = 0x04( 卡折叠 )
     * = 0x08( 刷/挥卡) ICC 卡等效成 PICC 卡
     * = 0x20( PICC 卡 A 卡插入 RF卡 )
     * = 0x24( PICC 卡 B 卡插入 RF卡 )
     * = 0x28( PICC 卡 C 卡插入 RF卡 )
     * = 0x44( PICC Mifare one / ultra 卡插入RF卡  M1)
     * = 0x84( PICC JUP 卡插入 RF卡  )
     */
    public int search(int cardCmd, int timeOut) throws SDKException {
        int cardFlag = 0;
        // The timeout is in seconds and sent in milliseconds, for example 30 becomes 30000.
        byte[] data = CmdMagcard.getInstance().searchCard((byte) cardCmd,
                timeOut * 1000);
        // The card flag is the second byte of the reply. It is widened with its sign, so 0x84 is
        // returned as -124; a reply shorter than two bytes throws.
        cardFlag = data[1];
        return cardFlag;
    }

    /**
     * 检测刷卡器刷卡状态
     *
     * @return 刷卡状态，0 表示已刷卡
     * @throws SDKException
     */
    private int getSwipingCardStatus() throws SDKException {
        return CmdMagcard.getInstance().getSwipingCardStatus();

    }

    /**
     * 打开读卡器---下点
     *
     * @throws SDKException
     */
    private void openMagCardReader() throws SDKException {
        CmdMagcard.getInstance().openMagCardReader();
    }


    /**
     * 关闭读卡器----下电
     *
     * @throws SDKException
     */
    private void colsedMagCardReader() throws SDKException {
        CmdMagcard.getInstance().colsedMagCardReader();
    }

    /**
     * 检查芯片卡是否插入
     *
     * @return 0x00--无卡
     * 2---接触式CPU卡
     * 4——SLE4442卡
     * 5——SLE4428卡
     * @throws SDKException
     */
    private int getInsertCardStatus() throws SDKException {
        return CmdMagcard.getInstance().getInsertCardStatus();
    }

    /**
     * 检测射频卡卡状态
     *
     * @return 卡类型，未检测到时为 0
     * @throws SDKException
     */
    private byte getRFIDCardStatus() throws SDKException {
        RFSearchResult rf = CmdMagcard.getInstance().getRFCardStatus();
        if (rf != null) {
            return rf.getCaryType();
        } else {
            return 0x00;
        }

    }

    /**
     * Polls each source selected in cardCmd (0x01 swipe, 0x02 inserted chip, 0x04 RF) in that
     * order, sleeping about 50 ms before each poll, and returns the first hit. The timeout is in
     * seconds.
     */
    public int search2(int cardCmd, int timeOut) throws SDKException {
        int flag = 0;
        long timeout_temp = timeOut * 1000;
        long startcmd = System.currentTimeMillis();
        // Only bit 0x01 decides whether the magnetic reader is opened here and closed on both the
        // timeout and the success exit.
        int cardCmd_temp = cardCmd & 0x01;
        if (cardCmd_temp == 0x01) {
            openMagCardReader();
        }
        do {
            // The time is checked before each pass, so a timeout of 0 throws before any poll.
            if ((System.currentTimeMillis() - startcmd) >= timeout_temp) {
                System.out.println("超时啦" + flag);
                if (cardCmd_temp == 0x01) {
                    colsedMagCardReader();
                }
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
            }
            if (cardCmd_temp == 0x01) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                flag = getSwipingCardStatus();
                // A status of 0 means a card was swiped; it is reported as 1, matching the 0x01
                // swipe flag.
                if (flag == 0) {
                    flag = 1;
                    break;
                }
            }
            // If cardCmd sets none of 0x01, 0x02 or 0x04, no branch sleeps and the loop spins
            // until the timeout throws.
            if ((cardCmd & 0x02) == 0x02) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                flag = getInsertCardStatus();
                // Only 0x02 (contact CPU) and 0x04 (SLE4442) end the wait; other statuses,
                // including 0x05, keep polling.
                if (flag == 0x02 || flag == 0x04) {
                    break;
                }
            }
            if ((cardCmd & 0x04) == 0x04) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // An empty RF result is reported as 0, which matches none of the accepted types,
                // so polling goes on.
                flag = getRFIDCardStatus();

                // the card type is a signed byte, so 0x84 arrives sign-extended
                if (flag == 0x14 || flag == 0x24 || flag == 0x44 || flag == (byte) 0x84) {
                    break;
                } else {
                    continue;
                }
            }
        } while (true);
        if (cardCmd_temp == 0x01) {
            colsedMagCardReader();
        }
        return flag;
    }

}
