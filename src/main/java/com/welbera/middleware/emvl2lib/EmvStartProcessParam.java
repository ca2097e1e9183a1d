/*
 * Public fields that are handed together to EmvApi.startProcess. Fields the caller does not assign
 * keep Java's defaults: null, zero or false.
 */
package com.welbera.middleware.emvl2lib;

public class EmvStartProcessParam {

    public byte[] mTransDate;
    public byte[] mTransTime;
    public int mSeqNo;
    public int mTransType;
    public long mTransAmt;
    public long mCashbackAmt;
    public int mChannelType;
    public int mProcType;
    public boolean mIsSupportEC;
    public boolean mIsQpbocForceOnline;
    public byte mTag9CValue;
    public byte[] mIfdSerialNum;
  
}
