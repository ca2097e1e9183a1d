/*
 * Returned by EmvCallback.termRiskManage; holds a logged amount and the isInBlack flag, both set
 * only by the constructor.
 */
package evretec.middleware.emvl2lib;

public class EmvRiskManageResult {
    private long logAmount;
    private int isInBlack;

    public EmvRiskManageResult(long logAmount, int isInBlack) {
        this.isInBlack = isInBlack;
        this.logAmount = logAmount;
    }
}
