package com.evretec.utils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * EMV BER-TLV packing and parsing.
 * <p>
 * Maps are keyed by the tag as upper-case hex ("9F02") and hold the value as
 * upper-case hex ("000000001234").
 * <ul>
 * <li>Tag: one byte, or more when the low 5 bits of the first byte are all 1
 * (0x1F); each following byte with bit 8 set is followed by another one.</li>
 * <li>Length: one byte 0x00 .. 0x7F, or 0x81 + 1 byte, or 0x82 + 2 bytes.</li>
 * </ul>
 */
public class TlvUtil {

    /**
     * @param tlv TLV data as hex
     * @return tag -> value, both as upper-case hex
     */
    public static Map<String, String> tlvToMap(String tlv) {
        return tlvToMap(StringUtil.hexStr2Bytes(tlv));
    }

    /**
     * Parses TLV objects one after the other until the data ends. A last
     * object that is cut short is dropped.
     *
     * @return tag -> value, both as upper-case hex
     */
    public static Map<String, String> tlvToMap(byte[] tlv) {
        Map<String, String> map = new HashMap<String, String>();
        int pos = 0;
        while (pos < tlv.length) {
            // tag
            int tagStart = pos;
            if ((tlv[pos++] & 0x1F) == 0x1F) {
                while (pos < tlv.length && (tlv[pos] & 0x80) == 0x80) {
                    pos++;
                }
                pos++;
            }
            if (pos >= tlv.length) {
                break;
            }
            byte[] tag = new byte[pos - tagStart];
            System.arraycopy(tlv, tagStart, tag, 0, tag.length);

            // length
            int len = tlv[pos++] & 0xFF;
            if ((len & 0x80) != 0) {
                int lenBytes = len & 0x7F;
                if (pos + lenBytes > tlv.length) {
                    break;
                }
                len = 0;
                for (int i = 0; i < lenBytes; i++) {
                    len = (len << 8) | (tlv[pos++] & 0xFF);
                }
            }

            // value
            if (pos + len > tlv.length) {
                break;
            }
            byte[] value = new byte[len];
            System.arraycopy(tlv, pos, value, 0, len);
            pos += len;

            map.put(StringUtil.byte2HexStr(tag), StringUtil.byte2HexStr(value));
        }
        return map;
    }

    /**
     * Packs every entry of the map as a TLV object. Entries without a value
     * (null) are left out.
     *
     * @param map tag -> value, both as hex
     * @return the TLV data
     */
    public static byte[] mapToTlv(Map<String, String> map) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            byte[] tag = StringUtil.hexStr2Bytes(entry.getKey());
            byte[] value = StringUtil.hexStr2Bytes(entry.getValue());
            out.write(tag, 0, tag.length);
            if (value.length < 0x80) {
                out.write(value.length);
            } else if (value.length <= 0xFF) {
                out.write(0x81);
                out.write(value.length);
            } else {
                out.write(0x82);
                out.write(value.length >> 8);
                out.write(value.length & 0xFF);
            }
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    /**
     * Same as {@link #mapToTlv(Map)}, returned as upper-case hex.
     */
    public static String mapToTlvStr(Map<String, String> map) {
        return StringUtil.byte2HexStr(mapToTlv(map));
    }
}
