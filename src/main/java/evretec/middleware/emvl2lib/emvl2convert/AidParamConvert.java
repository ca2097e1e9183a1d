/*
 * Turns a hex-encoded TLV parameter block into an EmvAid. The constructor decodes the hex and
 * hands the bytes to AidParamConvertEx. That method parses them once and builds the EmvAid from
 * tags 40710, 57089 and 40713. The private setters and the remaining lookups then fill in limits,
 * action codes, random-selection values, terminal data and optional lists on that same object.
 * Absent tags become null arrays or zero bytes rather than errors, and the result is read back
 * through getData.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import evretec.middleware.util.HexDump;

public class AidParamConvert {

    public AidParamConvert(String tlvString) {
        byte[] tlvBytes = HexDump.hexStringToByteArray(tlvString);
        AidParamConvertEx(tlvBytes);
    }

    /**
     * Can also be called directly with raw bytes; each call replaces the aid field with a new
     * EmvAid built from this input.
     */
    public void AidParamConvertEx(byte[] TlvBytes) {
        byte[] TvrMask = {0x00, 0x00, 0x00, 0x10, 0x00, 0x00};

        // Stays 1 unless tag 57112 is present, in which case the first byte of its value replaces
        // it.
        byte isSupportOnlinePin = (byte) 0x01;  //默认支持 联机PIN

        // 创建TLV对象并解析
        Tlv tlv = new Tlv();
        tlv.parse(TlvBytes);

        // 查找并获取TLV单元
        TlvUnit  aidUnit = tlv.find(40710);
        byte[] aidValue = (aidUnit != null) ? aidUnit.getValue() : null;

        TlvUnit appSelUnit = tlv.find(57089);

        // Stays zero when tag 57089 is missing or its value has zero length; otherwise only the
        // first byte of the value counts.
        byte appSelIndicator = 0x00;  //默认值
        if (appSelUnit != null && appSelUnit.getLen() >= 1) {
            appSelIndicator = appSelUnit.getValue()[0];
        }

        TlvUnit itemUnit = tlv.find(40713);
        byte[] AppVer = (itemUnit != null) ? itemUnit.getValue() : null;

        // Must come before the setters below, because each of them calls methods on aid and would
        // otherwise act on null.
        aid = new EmvAid(aidValue, appSelIndicator, AppVer);

        setLimit(tlv);
        setTac(tlv);
        setRandomTransactionParam(tlv);
        setTermAbilities(tlv);

        // DDOL, risk data, TDOL and acquirer id are only set when their tags exist, so absent ones
        // leave whatever EmvAid already holds.
        TlvUnit DDOLUnit = tlv.find(57108);
        if(DDOLUnit != null)
            aid.setDDOL(DDOLUnit.getValue());

        TlvUnit onlineOinUnit = tlv.find(57112);
        if(onlineOinUnit != null)
            isSupportOnlinePin = onlineOinUnit.getValue()[0];

        aid.setIsSupportOnlinePin(isSupportOnlinePin);

        TlvUnit riskManaDataUnit = tlv.find(40733);
        if(riskManaDataUnit != null)
            aid.setRiskManaData(riskManaDataUnit.getValue());

        TlvUnit defaultTDOLUnit = tlv.find(151);
        if(defaultTDOLUnit != null)
            aid.setDefaultTDOL(defaultTDOLUnit.getValue());

        TlvUnit acqIdUnit = tlv.find(40705);
        if (acqIdUnit != null)
            aid.setAcq_id(acqIdUnit.getValue());

    }

    /**
     * Holds the result of the latest AidParamConvertEx call; null before that.
     */
    private EmvAid aid = null;


    public EmvAid getData() {
        return aid;
    }

    /**
     * Reads five limit tags and passes each value as is, or null when its tag is absent. The read
     * order differs from the argument order: tag 57113 is read third but passed fourth, after tag
     * 57120.
     */
    private void setLimit(Tlv tlv) {

        TlvUnit floorLimitUnit = tlv.find(40731);
        byte[] floorLimit = (floorLimitUnit != null) ? floorLimitUnit.getValue() : null;

        TlvUnit cardLimitUnit = tlv.find(40827);
        byte[] ecLimit = (cardLimitUnit != null) ? cardLimitUnit.getValue() : null;

        TlvUnit clOfflineLimitUnit = tlv.find(57113);
        byte[] clOfflineLimit = (clOfflineLimitUnit != null) ? clOfflineLimitUnit.getValue() : null;

        TlvUnit clTransLimitUnit = tlv.find(57120);
        byte[] clLimit = (clTransLimitUnit != null) ? clTransLimitUnit.getValue() : null;

        TlvUnit cvmLimitUnit = tlv.find(57121);
        byte[] cvmLimit = (cvmLimitUnit != null) ? cvmLimitUnit.getValue() : null;

        aid.setLimit(floorLimit, ecLimit, clLimit, clOfflineLimit, cvmLimit);
    }

    /**
     * Reads the default, online and denial action codes from tags 57105, 57106 and 57107; any
     * missing one is passed as null.
     */
    private void setTac(Tlv tlv) {
        TlvUnit tacDefaultUnit = tlv.find(57105);
        byte[] tacDefault = (tacDefaultUnit != null) ? tacDefaultUnit.getValue() : null;

        TlvUnit tacOnlineUnit = tlv.find(57106);
        byte[] tacOnline = (tacOnlineUnit != null) ? tacOnlineUnit.getValue() : null;

        TlvUnit tacDenialUnit = tlv.find(57107);
        byte[] tacDenial = (tacDenialUnit != null) ? tacDenialUnit.getValue() : null;

        aid.setTac(tacDefault, tacOnline, tacDenial);
    }

    /**
     * The threshold stays a byte array (null if absent), while both percentages take only the
     * first byte of their value and fall back to 0.
     */
    private void setRandomTransactionParam(Tlv tlv) {

        TlvUnit thresholdValueUnit = tlv.find(57109);
        byte[] thresholdValue = (thresholdValueUnit != null) ? thresholdValueUnit.getValue() : null;

        TlvUnit maxPercentUnit = tlv.find(57110);
        byte maxPercent = (maxPercentUnit != null) ? maxPercentUnit.getValue()[0] : 0;

        TlvUnit TargetPercentUnit = tlv.find(57111);
        byte targetPercent = (TargetPercentUnit != null) ? TargetPercentUnit.getValue()[0] : 0;

        aid.setRandomTransactionParam(thresholdValue, maxPercent, targetPercent);
    }

    /**
     * Gathers the currency, country, capability, additional capability, terminal type and tag
     * 40806 values. Only the type is narrowed to one byte, and it defaults to 0.
     */
    private void setTermAbilities(Tlv tlv) {

        TlvUnit transCurrCodeUnit = tlv.find(24362);
        byte[] transCurrCode = (transCurrCodeUnit != null) ? transCurrCodeUnit.getValue() : null;

        TlvUnit termCountryCodeUnit = tlv.find(40730);
        byte[] termCountryCode = (termCountryCodeUnit != null) ? termCountryCodeUnit.getValue() : null;

        TlvUnit capUnit = tlv.find(40755);
        byte[] cap = (capUnit != null) ? capUnit.getValue() : null;

        TlvUnit addCapUnit = tlv.find(40768);
        byte[] addCap = (addCapUnit != null) ? addCapUnit.getValue() : null;

        TlvUnit typeUnit = tlv.find(40757);
        byte type = (typeUnit != null) ? typeUnit.getValue()[0] : 0;

        TlvUnit termTTQUnit = tlv.find(40806);
        byte[] termTTQ = (termTTQUnit != null) ? termTTQUnit.getValue() : null;

        aid.setTermAbilities(transCurrCode, termCountryCode, cap, addCap, type, termTTQ);
    }
}
