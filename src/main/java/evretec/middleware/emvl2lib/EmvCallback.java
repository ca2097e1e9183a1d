/*
 * Hooks the kernel can call during a transaction for choices and checks: application, account and
 * transaction type selection, PIN entry, confirmations, messages and risk management. Most return
 * an int code; getPin and termRiskManage return result objects.
 */
package evretec.middleware.emvl2lib;

//用于emv内核回调
public interface EmvCallback {
    int accountTypeSelect();

    int aidSelect(EmvAidCandidate[] aidCandidate, int aids_sw);

    int certConfirm(int cert_type, byte[] cert_no);

    int confirmEC();

    int ConfirmTransType(byte[] aid, int transType);

    EmvCallbackGetPinResult getPin(int pin_type, int retry_flag);

    int issuerReference(byte[] pan);

    int deleteOfflineFailRec(byte[] pan);

    int lcdMsg(byte[] language, byte[] msg, boolean needConfirm, int timeOut);

    int panConfirm(byte[] pan);

    EmvRiskManageResult termRiskManage(byte[] panData, int panSn);

    int VerifyOfflinePin(byte check_mode, EmvRsaPubkey rsaPubKey, int retry_times);
}
