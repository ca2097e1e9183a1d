/*
 * Serializes an EmvAid into TLV bytes, using the same tag numbers that AidParamConvert reads. The
 * constructor builds the whole Tlv up front and packet() only encodes it, so the aid's values are
 * captured at construction. Fields the code reads without a check (AID, version, the three action
 * codes, floor limit, threshold, DDOL) must be non-null. The other arrays are written only when
 * present.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class AidParamPacket {

    public AidParamPacket(EmvAid aid) {

        tlv = new Tlv();
        // Each unit's length comes from the array itself, so an empty array yields a zero-length
        // unit.
        tlv.add(new TlvUnit(40710, aid.getAid().length, aid.getAid()));
        byte selIndication = aid.getAppSelIndicator();
        // The indicator is always written as a single byte, even when the converter defaulted it
        // to 0.
        tlv.add(new TlvUnit(57089, 1, new byte[]{selIndication}));
        tlv.add(new TlvUnit(40713, aid.getAppVer().length, aid.getAppVer()));
        tlv.add(new TlvUnit(57105, aid.getTacDefault().length, aid.getTacDefault()));
        tlv.add(new TlvUnit(57106, aid.getTacOnline().length, aid.getTacOnline()));
        tlv.add(new TlvUnit(57107, aid.getTacDenial().length, aid.getTacDenial()));

        tlv.add(new TlvUnit(40731, aid.getFloorLimit().length, aid.getFloorLimit()));
        tlv.add(new TlvUnit(57109, aid.getThresholdValue().length, aid.getThresholdValue()));

        // For optional fields, a null getter result drops the tag entirely instead of writing an
        // empty value.
        if (aid.getEcLimit() != null)
            tlv.add(new TlvUnit(40827, aid.getEcLimit().length, aid.getEcLimit()));
        if (aid.getClOfflineLimit() != null)
            tlv.add(new TlvUnit(57113, aid.getClOfflineLimit().length, aid.getClOfflineLimit()));
        if (aid.getClLimit() != null)
            tlv.add(new TlvUnit(57120, aid.getClLimit().length, aid.getClLimit()));
        if (aid.getCvmLimit() != null)
            tlv.add(new TlvUnit(57121, aid.getCvmLimit().length, aid.getCvmLimit()));
        if (aid.getTranscurrcode() != null)
            tlv.add(new TlvUnit(24362, aid.getTranscurrcode().length, aid.getTranscurrcode()));
        if (aid.getTermcountrycode() != null)
            tlv.add(new TlvUnit(40730, aid.getTermcountrycode().length, aid.getTermcountrycode()));
        if (aid.getCap() != null)
            tlv.add(new TlvUnit(40755, aid.getCap().length, aid.getCap()));
        if (aid.getAddcap() != null)
            tlv.add(new TlvUnit(40768, aid.getAddcap().length, aid.getAddcap()));
        if (aid.gettermTTQ() != null)
            tlv.add(new TlvUnit(40806, aid.gettermTTQ().length, aid.gettermTTQ()));

        // Wrapped in a one-byte array because TlvUnit takes its value as a byte array.
        byte[] type = {aid.getType()};
        tlv.add(new TlvUnit(40757, type.length, type));

        tlv.add(new TlvUnit(57109, (aid.getThresholdValue().length), aid.getThresholdValue()));
        tlv.add(new TlvUnit(57110, 1, new byte[]{aid.getMaxTargetPercent()}));
        tlv.add(new TlvUnit(57111, 1, new byte[]{aid.getTargetPerent()}));

        // Written from getDefaultDDOL under tag 57108, the tag AidParamConvert reads back through
        // setDDOL.
        tlv.add(new TlvUnit(57108, aid.getDefaultDDOL().length, aid.getDefaultDDOL()));
        tlv.add(new TlvUnit(57112, 1, new byte[]{aid.getIsSupportOnlinePin()}));

        if (aid.getRiskManaData() != null)
            tlv.add(new TlvUnit(40733, aid.getRiskManaData().length, aid.getRiskManaData()));
        if (aid.getDefaultTDOL() != null)
            tlv.add(new TlvUnit(151, aid.getDefaultTDOL().length, aid.getDefaultTDOL()));
        if (aid.getAcq_id() != null)
            tlv.add(new TlvUnit(40705, aid.getAcq_id().length, aid.getAcq_id()));

    }

    /**
     * Encodes the units in the order the constructor added them.
     */
    public byte[] packet() {
        return tlv.packet();
    }

    private Tlv tlv = null;
}
