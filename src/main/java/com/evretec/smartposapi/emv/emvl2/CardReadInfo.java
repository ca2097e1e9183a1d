/*
 * Holds a card read's result: stripe track data, the EMV result and the input type. Each field
 * stays null, or 0 for inputType, until its setter is called.
 */
package com.evretec.smartposapi.emv.emvl2;

import com.evretec.smartposapi.magcard.CardInfo;

/**
 * CardInfo,PBOCResult
 */
public class CardReadInfo {
    private CardInfo cardInfo;//磁道
    private PBOCResult pbocResult;//emv
    private int inputType;

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public int getInputType() {
        return inputType;
    }

    public PBOCResult getPbocResult() {
        return pbocResult;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setPbocResult(PBOCResult pbocResult) {
        this.pbocResult = pbocResult;
    }
}
