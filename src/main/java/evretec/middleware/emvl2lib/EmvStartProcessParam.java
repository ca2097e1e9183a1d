/*
 * Plain public fields describing one transaction for EmvApi.startProcess: type and sequence,
 * channel, feature switches, terminal abilities, date, time, amounts and currency. Nothing is
 * checked, and unset fields keep Java's defaults of zero, false or null.
 */
package evretec.middleware.emvl2lib;

public class EmvStartProcessParam {
    public int mTransType;
    public int mSeqNo;
    public int mChannelType;
    public int mProcType;
    public byte[] mType;

    public boolean mIsSupportEC;
    public boolean mIsPbocForceOnline;
    public boolean mIsQpbocForceOnline;

    public byte mSupportSM;
    public byte mTag9CValue;

    public byte[] mCap;
    public byte[] mAddCap;
    public byte[] mTermCountryCode;

    public byte[] mTransDate;
    public byte[] mTransTime;
    public long mTransAmt;
    public long mCashbackAmt;

    public byte[] mTransCurrCode;

    public byte[] mIfdSerialNum;
}
