/*
 * SM2 key held as parameter-flag bytes and coordinate bytes, tagged EMV_PK_SM2 so that EmvCapk
 * assigns codes 4 and 7.
 */
package evretec.middleware.emvl2lib;

public class EmvSm2Pubkey extends EmvPubkey {
    private byte[] mEccParamFlag;

    private byte[] mXY;

    private byte[] mX = null;
    private byte[] mY = null;

    public byte[] getEccParamFlag() {
        return mEccParamFlag;
    }

    /**
     * When both mX and mY are set, builds a new array of X followed by Y; for example, 32 bytes
     * each give 64 bytes, with Y at indexes 32 to 63. Otherwise it returns the stored mXY
     * reference itself.
     */
    public byte[] getXY() {
        int i;

        if (mX == null || mY == null) {
            return mXY;
        }
        byte[] val = new byte[mX.length + mY.length];
        for (i = 0; i < mX.length; i++) {
            val[i] = mX[i];
        }
        for (i = mX.length; i < mY.length + mX.length; i++) {
            val[i] = mY[i - mX.length];
        }
        return val;
    }

    public EmvSm2Pubkey(byte[] xy, byte[] Param) {
        super(EmvPubkeyType.EMV_PK_SM2);
        this.mEccParamFlag = Param;
        this.mXY = xy;
    }
}
