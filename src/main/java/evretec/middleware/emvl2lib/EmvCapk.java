/*
 * Describes one certificate authority public key: its identifier, index, expiry date, hash value
 * and the key itself as an RSA or SM2 object. The constructor derives the algorithm codes from the
 * key's type tag. The typed getters read through to the key after checking that tag. The pubkey
 * passed in must not be null, since the constructor calls its getEmvType.
 */
package evretec.middleware.emvl2lib;

import java.util.Arrays;

public class EmvCapk {
    @Override
    public String toString() {
        // mPubkey is printed through its own toString, which none of the key classes override, so
        // it shows a class name and hash code rather than key bytes.
        return "EmvCapk{" +
                "mExpiredDate=" + Arrays.toString(mExpiredDate) +
                ", mRid=" + Arrays.toString(mRid) +
                ", mIndex=" + mIndex +
                ", mPkAlgorithm=" + mPkAlgorithm +
                ", mHashAlgorithm=" + mHashAlgorithm +
                ", mDisable=" + mDisable +
                ", mHashValue=" + Arrays.toString(mHashValue) +
                ", mPubkey=" + mPubkey +
                '}';
    }

    //CAPK有效期
    private byte[] mExpiredDate = null;

    //应用提供标识符
    private byte[] mRid = null;

    //公钥索引
    private byte mIndex;

    //公钥算法
    private byte mPkAlgorithm;

    //哈希算法
    private byte mHashAlgorithm;

    private byte mDisable;

    //哈希值
    private byte[] mHashValue;

    //公钥数据
    private EmvPubkey mPubkey;

    public byte[] getExpiredDate() {
        return mExpiredDate;
    }

    public byte getHashAlgorithm() {
        return mHashAlgorithm;
    }

    public byte[] getHashValue() {
        return mHashValue;
    }

    public byte getIndex() {
        return mIndex;
    }

    public byte getPkAlgorithm() {
        return mPkAlgorithm;
    }

    public EmvPubkey getPubkey() {
        return mPubkey;
    }

    public byte[] getRid() {
        return mRid;
    }

    /**
     * Returns null unless the key's tag is EMV_PK_RSA; the two SM2 getters below follow the same
     * pattern with the EMV_PK_SM2 tag.
     */
    public byte[] getRsaExp() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            return ((EmvRsaPubkey) mPubkey).getPubkeyExp();
        } else {
            return null;
        }
    }

    public byte[] getRsaModulus() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            return ((EmvRsaPubkey) mPubkey).getPubkeyModulus();
        } else {
            return null;
        }
    }

    public byte[] getSm2EccParamFlag() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)) {
            return ((EmvSm2Pubkey) mPubkey).getEccParamFlag();
        } else {
            return null;
        }
    }

    public byte[] getSm2KeyXY() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)) {
            return ((EmvSm2Pubkey) mPubkey).getXY();
        } else {
            return null;
        }

    }


    public EmvCapk(
            byte[] mExpiredDate,
            byte[] mRid,
            byte mIndex,
            EmvPubkey pubkey,
            byte[] mHashValue
    ) {

        this.mExpiredDate = mExpiredDate;
        this.mRid = mRid;
        this.mIndex = mIndex;
        this.mPubkey = pubkey;
        this.mHashValue = mHashValue;
        // Any tag other than RSA, EMV_PK_UNKNOW included, gets the SM2 and SM3 codes: an
        // EmvRsaPubkey yields 1 and 1, an EmvSm2Pubkey yields 4 and 7.
        if (this.mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            this.mPkAlgorithm = 1;
            this.mHashAlgorithm = 1;
        } else {
            this.mPkAlgorithm = 4;//SM2
            this.mHashAlgorithm = 7;//SM3

        }
    }
}
