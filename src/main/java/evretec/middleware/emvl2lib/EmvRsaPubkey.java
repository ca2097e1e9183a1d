/*
 * RSA key made of modulus and exponent bytes. The constructor tags it EMV_PK_RSA, which makes
 * EmvCapk assign algorithm codes 1 and 1 and expose both arrays through getRsaModulus and
 * getRsaExp.
 */
package evretec.middleware.emvl2lib;

public class EmvRsaPubkey extends EmvPubkey {
    //公钥模
    private byte[] mPkModulus;

    //公钥指数
    private byte[] mPkExponent;

    public byte[] getPubkeyExp() {
        return mPkExponent;
    }

    public byte[] getPubkeyModulus() {
        return mPkModulus;
    }


    public EmvRsaPubkey(byte[] mod, byte[] exp) {
        super(EmvPubkeyType.EMV_PK_RSA);
        mPkModulus = mod;
        mPkExponent = exp;
    }
}
