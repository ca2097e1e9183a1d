/*
 * Builds an EmvCapk from a hex-encoded TLV key record. Tag 57095 selects the key class: 1 makes an
 * RSA key and 4 an SM2 key, both built from the values of tags 57090 and 57092. If the algorithm
 * tag, tag 57093 or the checksum tag is missing, or the algorithm is any other value, the method
 * returns early and getCapk stays null.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvPubkey;
import evretec.middleware.emvl2lib.EmvRsaPubkey;
import evretec.middleware.emvl2lib.EmvSm2Pubkey;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import evretec.middleware.util.HexDump;

public class CapkConvert {

    public CapkConvert(String tlvString) {
       byte[] tlvBytes = HexDump.hexStringToByteArray(tlvString);
        CapkConvertEx(tlvBytes);
    }

    public void CapkConvertEx(byte[] TlvBytes) {
        // 创建TLV对象并解析
        Tlv tlv = new Tlv();
        tlv.parse(TlvBytes);

        // 查找并获取TLV单元
        TlvUnit ridUnit = tlv.find(40710);

        TlvUnit indexUnit = tlv.find(40738);

        TlvUnit itemUnit = tlv.find(57093);

        TlvUnit checkSumUnit = tlv.find(57091);

        TlvUnit modulusUnit = tlv.find(57090);

        TlvUnit exponentUnit = tlv.find(57092);

        EmvPubkey pubkey = null;

        // 1: RSA, 4: SM2
        TlvUnit pkAlgorithmUnit = tlv.find(57095);
        if (pkAlgorithmUnit == null || itemUnit == null || checkSumUnit == null)
            return;
        if (pkAlgorithmUnit.getValue()[0] == 1)
            pubkey = new EmvRsaPubkey(modulusUnit.getValue(), exponentUnit.getValue());

        else if (pkAlgorithmUnit.getValue()[0] == 4)
            pubkey = new EmvSm2Pubkey(modulusUnit.getValue(), exponentUnit.getValue());
        else {
            return;
        }

        // Only the first byte of the index value is used.
        capk = new EmvCapk(itemUnit.getValue(), ridUnit.getValue(), indexUnit.getValue()[0], pubkey, checkSumUnit.getValue());
    }

    private EmvCapk capk = null;

    /**
     * Null when the last conversion returned early.
     */
    public EmvCapk getCapk() {
        return capk;
    }
}
