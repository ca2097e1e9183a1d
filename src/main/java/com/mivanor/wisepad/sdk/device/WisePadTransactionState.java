/*
 * Stages of a card transaction, stored on the controller through setTransactionState. The tasks in
 * this package set Pin_Entry_Request before a PIN prompt, Pin_Entry_Results after PIN entry or
 * bypass, and MAG_Online_Process before asking for online processing.
 */
package com.mivanor.wisepad.sdk.device;

public enum WisePadTransactionState {
    WisePadTransactionState_Ready,
    WisePadTransactionState_CheckCard,
    WisePadTransactionState_CancelCheckCard,
    WisePadTransactionState_WaitingForCard,
    WisePadTransactionState_MAG_Card,
    WisePadTransactionState_ICC_Card,
    WisePadTransactionState_MAG_Card_TAP,
    WisePadTransactionState_ICC_Card_TAP,
    WisePadTransactionState_Pin_Entry_Request,
    WisePadTransactionState_Pin_Entry_Asterisk,
    WisePadTransactionState_Pin_Entry_Results,
    WisePadTransactionState_ICC_SetAmount,
    WisePadTransactionState_MAG_Online_Process,
    WisePadTransactionState_ICC_Online_Process
}
