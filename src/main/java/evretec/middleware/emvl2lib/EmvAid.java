/*
 * Holds one application's terminal-side parameters as raw byte values, in the form passed to
 * EmvApi.addAid and returned by EmvApi.getAid. The constructor fixes the application identity.
 * Grouped setters fill related values together: limits, random-selection values, action codes and
 * terminal abilities, so each group is replaced as a whole. Getters and setters hand over the same
 * array references without copying, so a caller that edits an array after passing it changes what
 * this object holds.
 */
package evretec.middleware.emvl2lib;

public class EmvAid {
    //应用标识
    private byte[] aid;
    //应用选择指示器
    private byte appSelIndicator;
    //终端应用版本号
    private byte[] appVer;
    //收单行标识
    private byte[] acq_id;

    //终端风险管理数据
    private byte[] riskManaData;

    //交易货币代码
    private byte[] transcurrcode;
    //终端国家代码
    private byte[] termcountrycode;
    //终端性能
    private byte[] cap;
    /**
     * Set only together with cap, type and termTTQ through setTermAbilities; type is a single byte
     * while the others are arrays.
     */
    private byte[] addcap;
    private byte type;
    private byte[] termTTQ;

    //最低限额
    private byte[] floorLimit;
    //电子现金最低限额
    private byte[] ecLimit;
    /**
     * Both are replaced only through setLimit, together with floorLimit, ecLimit and cvmLimit.
     */
    private byte[] clLimit;
    private byte[] clOfflineLimit;
    //CVM所需限额
    private byte[] cvmLimit;

    //阈值
    private byte[] thresholdValue;
    //目标偏移百分比
    private byte maxTargetPercent;
    //随机选择目标百分比
    private byte targetPerent;

    //TAC/IAC-缺省
    private byte[] tacDefault;
    //TAC/IAC-联机
    private byte[] tacOnline;
    //TAC/IAC-拒绝
    private byte[] tacDenial;

    //非接触是否支持联机密码
    private byte isSupportOnlinePin;

    //缺省交易证书数据对象列表
    private byte[] defaultTDOL;
    //缺省动态数据认证数据对象列表DDOL
    private byte[] defaultDDOL;

    /**
     * Only the identity values are set here; every other array stays null and every other byte
     * stays 0 until its setter runs.
     */
    public EmvAid(byte[] mAid, byte mAppSelIndicator, byte[] mAppVer) {
        aid = mAid;
        appSelIndicator = mAppSelIndicator;
        appVer = mAppVer;
    }


    /**
     * Like every getter here, returns the stored reference itself, or null if the matching setter
     * was never called.
     */
    public byte[] getAcq_id() {
        return acq_id;
    }

    public byte[] getAddcap() {
        return addcap;
    }

    public byte[] getAid() {
        return aid;
    }

    public byte getAppSelIndicator() {
        return appSelIndicator;
    }

    public byte[] getAppVer() {
        return appVer;
    }

    public byte[] getCap() {
        return cap;
    }

    public byte[] getClLimit() {
        return clLimit;
    }

    public byte[] getClOfflineLimit() {
        return clOfflineLimit;
    }

    public byte[] getCvmLimit() {
        return cvmLimit;
    }

    public byte[] getDefaultDDOL() {
        return defaultDDOL;
    }

    public byte[] getDefaultTDOL() {
        return defaultTDOL;
    }

    public byte[] getEcLimit() {
        return ecLimit;
    }

    public byte[] getFloorLimit() {
        return floorLimit;
    }

    public byte getIsSupportOnlinePin() {
        return isSupportOnlinePin;
    }

    public byte getMaxTargetPercent() {
        return maxTargetPercent;
    }

    public byte[] getRiskManaData() {
        return riskManaData;
    }

    public byte[] getTacDefault() {
        return tacDefault;
    }

    public byte[] getTacDenial() {
        return tacDenial;
    }

    public byte[] getTacOnline() {
        return tacOnline;
    }

    public byte getTargetPerent() {
        return targetPerent;
    }

    public byte[] getTermcountrycode() {
        return termcountrycode;
    }

    public byte[] getThresholdValue() {
        return thresholdValue;
    }

    public byte[] getTranscurrcode() {
        return transcurrcode;
    }

    public byte getType() {
        return type;
    }

    /**
     * Returns the array stored as term_ttq by setTermAbilities.
     */
    public byte[] gettermTTQ() {
        return termTTQ;
    }

    public void setAcq_id(byte[] mAcq_id) {
        acq_id = mAcq_id;
    }

    /**
     * Stores the array that getDefaultDDOL returns.
     */
    public void setDDOL(byte[] mDefaultDDOL) {
        defaultDDOL = mDefaultDDOL;
    }

    public void setDefaultTDOL(byte[] mDefaultTDOL) {
        defaultTDOL = mDefaultTDOL;
    }

    public void setIsSupportOnlinePin(byte mIsSupportOnlinePin) {
        isSupportOnlinePin = mIsSupportOnlinePin;
    }

    /**
     * Replaces all five limits at once, so a caller changing one must pass the current values of
     * the other four, or they become whatever is passed, null included.
     */
    public void setLimit(byte[] mFloorLimit,
                         byte[] mEcLimit,
                         byte[] mClLimit,
                         byte[] mClOfflineimit,
                         byte[] mCvmlimit) {
        floorLimit = mFloorLimit;
        ecLimit = mEcLimit;
        clLimit = mClLimit;
        clOfflineLimit = mClOfflineimit;
        cvmLimit = mCvmlimit;
    }

    /**
     * Sets the threshold array and the two percentage bytes in one call; the percentages are
     * signed bytes, so (byte) 150 reads back as -106 from the getters.
     */
    public void setRandomTransactionParam(byte[] mThreshold,
                                          byte mMaxTargetPercent,
                                          byte mTargetPerent) {
        thresholdValue = mThreshold;
        maxTargetPercent = mMaxTargetPercent;
        targetPerent = mTargetPerent;
    }

    public void setRiskManaData(byte[] mRiskManaData) {
        riskManaData = mRiskManaData;
    }

    /**
     * Sets the default, online and denial action codes together, keeping each caller array as its
     * own reference.
     */
    public void setTac(byte[] mTacDefault,
                       byte[] mTacOnline,
                       byte[] mTacDenial) {
        tacDefault = mTacDefault;
        tacOnline = mTacOnline;
        tacDenial = mTacDenial;
    }

    /**
     * Stores all six terminal values in one call, including type and termTTQ, which have no
     * separate setter.
     */
    public void setTermAbilities(byte[] mTranscurrcode,
                                 byte[] mTermcountrycode,
                                 byte[] mCap,
                                 byte[] mAddcap, byte mType, byte[] term_ttq) {
        transcurrcode = mTranscurrcode;
        termcountrycode = mTermcountrycode;
        cap = mCap;
        addcap = mAddcap;
        type = mType;
        this.termTTQ = term_ttq;
    }
}
