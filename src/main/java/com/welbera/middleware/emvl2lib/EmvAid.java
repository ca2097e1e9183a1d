package com.welbera.middleware.emvl2lib;

/**
 * Holds one application's terminal parameters. Every array is stored as the caller passed it.
 */
public class EmvAid {

    private byte[] aid;				//AID
    private byte appSelIndicator;	//ASI
    private byte[] appVer;			//Application Version Number
    private byte[] defaultDDOL;		//Default DDOL

    // Whether support online PIN
    private byte isSupportOnlinePin;

    /**
     * Floor Limit is for requesting online authorization.
     * If the transaction amount is above Floor Limit,
     * an authorization request is required.
     * In PBOC, its default value is zero.
     */
    private byte[] floorLimit;

    /**
     * Threshold Value for Biased Random Selection.
     * If the transaction amount is above the Threshold Value,
     * the transaction may be randomly selected to go through online authorization
     * regardless whether its satisfies to the random selection requirement.
     */
    private byte[] thresholdValue;

    // Terminal Action Code
    private byte[] tacDefault;	//TAC Default
    private byte[] tacOnline;	//TAC Online
    private byte[] tacDenial;	//TAC Denial

    /**
     * Maximum Target Percentage to be used
     * for Biased Random Selection
     */
    private byte maxTargetPercent;

    /**
     * Target Percentage to be used
     * for Rundom Selection
     */
    private byte targetPercent;

    /**
     * Terminal Transaction Qualifiers(Max=4)
     * Used by PayWave Kernel(PAYWEAVE and QPBOC)
     */
    private byte[] termTTQ;

    /// clesspart

    //contactless limit
    private byte[] clLimit;

    //No CVM limit
    private byte[] cvmLimit;

    // Contactless floor limit
    private byte[] clOfflineLimit;

    //EC limit
    private byte[] ecLimit;

    // Transaction currency code
    private byte[] transcurrcode;

    // Terminal Country Code
    private byte[] termcountrycode;

    // Terminal Capabilities (Max=3)
    private byte[] cap;

    // Terminal Additional Capabilities (Max=5)
    private byte[] addcap;

    // Terminal Transaction Type
    private byte type;

    /**
     * Only the identity fields are set here; limits, TACs and abilities stay null or zero until
     * their setters run.
     */
    public EmvAid(byte[] aid, byte appSelIndicator, byte[] appVer) {
        this.aid = aid;
        this.appSelIndicator = appSelIndicator;
        this.appVer = appVer;
    }

    public void setTac(byte[] tacDefault, byte[] tacOnline, byte[] tacDenial) {
        this.tacDefault = tacDefault;
        this.tacOnline = tacOnline;
        this.tacDenial = tacDenial;
    }

    /**
     * The parameter order differs from the field order: ecLimit comes second and clLimit comes
     * before clOfflineLimit. All five are byte[], so a swapped argument still compiles.
     */
    public void setLimit(byte[] floorLimit, byte[] ecLimit, byte[] clLimit, byte[] clOfflineLimit,byte[] cvmLimit) {
        this.floorLimit = floorLimit;
        this.ecLimit = ecLimit;
        this.clLimit = clLimit;
        this.clOfflineLimit = clOfflineLimit;
        this.cvmLimit = cvmLimit;

    }

    /**
     * maxTargetValue and targetValue are stored in the fields maxTargetPercent and targetPercent.
     */
    public void setRandomTransactionParam(byte[] thresholdValue, byte maxTargetValue, byte targetValue) {
        this.thresholdValue = thresholdValue;
        this.maxTargetPercent = maxTargetValue;
        this.targetPercent = targetValue;
    }

    public void setIsSupportOnlinePin(byte isSupportOnlinePin) {
        this.isSupportOnlinePin = isSupportOnlinePin;
    }

    /**
     * type is a single byte and the rest are arrays; the argument order must match these
     * positions.
     */
    public void setTermAbilities(byte[] transcurrcode,byte[] termcountrycode,byte[] cap,byte[] addcap,byte type,byte[] termTTQ) {
        this.transcurrcode= transcurrcode;
        this.termcountrycode=termcountrycode;
        this.cap=cap;
        this.addcap=addcap;
        this.type=type;
        this.termTTQ=termTTQ;
    }

    public void setDDOL(byte[] defaultDDOL) {
        this.defaultDDOL = defaultDDOL;
    }
    

}
