/*
 * Serializes an EmvCapk into TLV bytes with the tags CapkConvert reads, plus a hash-algorithm unit
 * under 57094. The index and both algorithm bytes are written as one-byte units. Tags 57090 and
 * 57092 serve both key kinds: they hold the RSA modulus and exponent, or the SM2 point and ECC
 * parameter flag.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvPubkeyType;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class CapkPacket {

    /**
     * Returns the encoding of the units built in the constructor.
     */
    public byte[] packet() {
        return tlv.packet();
    }

    public CapkPacket(EmvCapk capk) {
        tlv = new Tlv();
        tlv.add(new TlvUnit(40710, capk.getRid().length, capk.getRid()));
        tlv.add(new TlvUnit(40738, 1,  new byte[]{capk.getIndex()}));
        tlv.add(new TlvUnit(57093, capk.getExpiredDate().length, capk.getExpiredDate()));
        tlv.add(new TlvUnit(57091, capk.getHashValue().length, capk.getHashValue()));
        tlv.add(new TlvUnit(57095, 1,  new byte[]{capk.getPkAlgorithm()}));
        tlv.add(new TlvUnit(57094, 1,  new byte[]{capk.getHashAlgorithm()}));

        // Any key type other than RSA takes the SM2 branch.
        if (capk.getPubkey().getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            tlv.add(new TlvUnit(57090, capk.getRsaModulus().length, capk.getRsaModulus()));
            tlv.add(new TlvUnit(57092, capk.getRsaExp().length, capk.getRsaExp()));
        } else {
            tlv.add(new TlvUnit(57090, capk.getSm2KeyXY().length, capk.getSm2KeyXY()));
            tlv.add(new TlvUnit(57092, capk.getSm2EccParamFlag().length, capk.getSm2EccParamFlag()));
        }
    }

    private Tlv tlv = null;
}
