/*
 * Forwards IC card slot operations (presence check, power-up, power-down and APDU exchange) to the
 * shared IccCommand instance. Each call turns a CardType into the slot byte that the command layer
 * takes. The class keeps no per-card state between calls, so the caller decides the order of
 * detect, power-up, APDU and power-down. start and stop do nothing.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.Response2;
import com.evretec.command.icc.IccCommand;
import com.evretec.exception.SDKException;

public class ICCardController {
    private Context context = null;

    public static final int ICC_CARD_0 = 1;

    /**
     * Slot numbers 0 to 3, plus ICC_CARD_NO with value 4; getValue is cast to a byte before every
     * IccCommand call.
     */
    public enum CardType {
        ICC_CARD_0(0),
        ICC_CARD_1(1),
        ICC_CARD_2(2),
        ICC_CARD_3(3),
        ICC_CARD_NO(4);
        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    private static ICCardController icCardController = null;

    private ICCardController() {
    }

    private ICCardController(Context context) {
        this.context = context;
    }

    /**
     * The first call of either getInstance overload creates the one instance, and later calls
     * return it whatever they pass, so if this overload runs first, context stays null for good.
     */
    public static ICCardController getInstance() {
        if (icCardController == null) {
            synchronized (IDCardController.class) {
                if (icCardController == null) {
                    icCardController = new ICCardController();
                }
            }
        }
        return icCardController;
    }

    public static ICCardController getInstance(Context context) {
        if (icCardController == null) {
            synchronized (IDCardController.class) {
                if (icCardController == null) {
                    // Keeps the application context, which lives as long as the process, rather
                    // than the caller's context; a null context throws NullPointerException here.
                    icCardController = new ICCardController(
                            context.getApplicationContext());
                }
            }
        }
        return icCardController;
    }

    public void start() {
    }

    public void stop() {

    }

    /*
     *
     * 检查IC卡是否插入
     */
    public byte[] checkCard(CardType cardType, int t) throws SDKException {
        // t is narrowed to a byte, so values outside -128..127 wrap; for example 300 is passed as
        // 44.
        return IccCommand.getInstance().detect((byte) cardType.getValue(), (byte) t);
    }

    /*
     * IC卡下电
     */
    public boolean iccPowerDown(CardType cardType) throws SDKException {
        return IccCommand.getInstance()
                .close((byte) cardType.getValue());
    }

    /*
     * IC卡复位 切换到命令模式
     */
    public byte[] iccPowerUp(CardType cardType) throws SDKException {
        return IccCommand.getInstance().init((byte) cardType.getValue());
    }


    /**
     * 向IC卡发送ISO指令
     *
     * @param cardType
     * @param apdu     ISO cmd
     * @return 卡应答
     * @throws SDKException
     */
    public Response2 isoCommand(CardType cardType, byte[] apdu) throws SDKException {
      // When the card answers with nothing, the caller gets an empty Response2 rather than null;
      // otherwise the whole reply goes into setParams.
      Response2 response2 =  new Response2();
        byte [] responses =IccCommand.getInstance().isoCommand((byte) cardType.getValue(), apdu);
        if(responses == null || responses.length==0){
            return response2;
        }
        response2.setParams(responses);

        return response2;
    }
}
