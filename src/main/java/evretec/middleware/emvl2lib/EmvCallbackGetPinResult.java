/*
 * Carries an error code and result bytes back from EmvCallback.getPin; both are set only by the
 * constructor.
 */
package evretec.middleware.emvl2lib;

public class EmvCallbackGetPinResult {
    private int mErrCode;
    private byte[] mResult;

    public EmvCallbackGetPinResult(int mErrCode, byte[] mResult) {
        this.mErrCode = mErrCode;
        this.mResult = mResult;
    }
}
