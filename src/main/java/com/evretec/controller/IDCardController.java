/*
 * Drives the ID card reader through the shared IccCommand: SAM power on and off, readiness
 * polling, card search and reading, and raw SAM APDUs. Most public wrappers catch any failure and
 * throw a fresh SDKException. That exception carries only the error code when the failure was an
 * SDKException, and only the message otherwise. readIDCard2 chains these steps under one deadline:
 * it powers on, polls isReady until it is true, then polls searchCard until it returns data, and
 * calls powerOff in a finally block. One lazily created instance is shared by all callers.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.icc.IccCommand;
import com.evretec.smartposapi.icc.IDCardInfo;
import com.evretec.exception.SDKException;

import java.io.IOException;

public class IDCardController {
    /**
     * Set only when the first getInstance call is the context overload; no method in this class
     * reads it.
     */
    public Context context;

    private static IDCardController idCardController = null;

    private IDCardController(Context context) {
        this.context = context;
    }

    private IDCardController() {
    }

    /**
     * Whichever overload runs first creates the instance; this one stores the passed context
     * exactly as given.
     */
    public static IDCardController getInstance(Context context) {
        if (idCardController == null) {
            synchronized (IDCardController.class) {
                if (idCardController == null) {
                    idCardController = new IDCardController(context);
                }
            }
        }
        return idCardController;
    }

    public static IDCardController getInstance() {
        if (idCardController == null) {
            synchronized (IDCardController.class) {
                if (idCardController == null) {
                    idCardController = new IDCardController();
                }
            }
        }
        return idCardController;
    }

    /**
     * 向SAM卡迪书ISO指令
     *
     * @param cardType     卡类型
     * @param samAisleFlag 卡槽位置
     * @param apdu         16进制INS指令
     * @return <接口返回码>-<卡应答数据>-<cos返回码>
     * @throws SDKException
     */
    public byte[] SAMCommond(ICCardController.CardType cardType, byte samAisleFlag, byte[] apdu) throws SDKException {
        // Only cardType is converted; samAisleFlag and apdu go through unchanged, and the raw
        // reply bytes are returned without parsing.
        return IccCommand.getInstance().samCommand((byte) cardType.getValue(), samAisleFlag, apdu);
    }

    /*
     * SAM上电
     *
     * @return <接口返回码>
     */
    public boolean isPowerUpForIDCard() throws SDKException {
        try {
            return IccCommand.getInstance().isPowerUpForIDCard();
        } catch (Exception e) {
            // A new exception is built from the error code alone, so the original exception is not
            // passed on to the caller.
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /*
     * 监测身份证是否就绪 --- 身份证轮询检测
     */
    public boolean isReady() throws SDKException {
        try {
            return IccCommand.getInstance().isReady();
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /*
     * SAM下点
     */
    public boolean powerOff() throws SDKException {
        try {
            return IccCommand.getInstance().powerOff();
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /*
     * SAM上电
     */
    public boolean powerOn() throws SDKException {
        try {
            return IccCommand.getInstance().powerOn();
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /**
     * 获取用户身份证信息
     *
     * @param type 安信证书参数
     * @return sign返回码--身份证基本信息---签发机关---有效期开始---有效期截止---身份证头像
     * @throws SDKException
     * @throws IOException
     */
    public IDCardInfo readIDCard(int type) throws SDKException, IOException {
        try {
            return IccCommand.getInstance().readIDCard(type);
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }

    }

    /**
     * 检测身份证寻卡
     *
     * @return 信息
     * @throws SDKException
     */
    public IDCardInfo searchCard() throws SDKException {
        try {
            return IccCommand.getInstance().searchCard();
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /**
     * timeout is in seconds and is turned into milliseconds. The remaining budget shrinks between
     * stages: with timeout 5 and a detect stage that takes 1200 ms, readIDcardInfoWhile gets 3800
     * ms.
     */
    public IDCardInfo readIDCard2(int timeout) throws SDKException {
        try {
            long timeout_temp = timeout * 1000;
            long starttime = System.currentTimeMillis();
            long startcmd = System.currentTimeMillis();
            // startcmd is read straight after starttime, so this check mostly trips when timeout
            // is 0 or negative; with 0, the test 0 >= 0 throws at once.
            if (startcmd - starttime >= timeout_temp) {
                System.out.println("超时啦1");
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
            }
            detectIDCardWhile(timeout_temp - (startcmd - starttime));
            long readinfotime = System.currentTimeMillis();
            // Checks the deadline again after detection, so the search stage never starts with a
            // budget of zero or less.
            if (readinfotime - starttime >= timeout_temp) {
                System.out.println("超时啦2");
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
            }
            IDCardInfo response = readIDcardInfoWhile((timeout_temp - (readinfotime - starttime)));
            if (response == null) {
                return null;
            }
            return response;
        } catch (Exception e) {
            // Timeout exceptions thrown by the polling loops also come through here and are
            // rethrown with the same error code.
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        } finally {
            // Runs on success, timeout and error alike; if powerOff itself throws, its exception
            // replaces the result or the exception that was in flight.
            powerOff();
        }
    }

    /**
     * SAM上电后等待身份证就绪
     *
     * @return 1 身份证已就绪
     * @throws SDKException 超时
     */
    private int detectIDCardWhile(long timeout) throws SDKException {
        int sign = 0;
        // The SAM is powered on before polling. isReady is checked before the deadline in each
        // round, so a card that becomes ready in the last round still counts, and an exception
        // from isReady ends the loop at once.
        powerOn();
        long starttime = System.currentTimeMillis();
        do {
            try {
                // An interrupt only prints the trace; polling continues until the card is ready or
                // the deadline passes.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isReady()) {
                sign = 1;
                break;
            }
            long timeover = System.currentTimeMillis();
            if ((timeover - starttime) >= timeout) {
                System.out.println("超时啦");
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
            }
        } while (true);
        // This return is only reached with the value 1; every other path throws.
        return sign;
    }

    /**
     * Polls searchCard every 50 ms until it returns non-null card data. It powers nothing on
     * itself, so it depends on detectIDCardWhile having powered on the SAM first.
     */
    private IDCardInfo readIDcardInfoWhile(long timeout) throws SDKException {
        IDCardInfo rrm;
        long starttime = System.currentTimeMillis();
        do {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            rrm = searchCard();
            if (rrm != null) {
                break;
            }
            long timeover = System.currentTimeMillis();
            // With a 3800 ms budget there are at most about 3800 / 50 = 76 polls, and fewer in
            // practice because each searchCard call also takes time.
            if ((timeover - starttime) >= timeout) {
                System.out.println("超时啦");
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
            }
        } while (true);
        return rrm;
    }

}
