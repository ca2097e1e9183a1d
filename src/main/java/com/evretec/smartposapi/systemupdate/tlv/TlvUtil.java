/*
 * Encodes and decodes TLV byte strings. decodingTLV walks a buffer into an insertion-ordered map
 * from tag string to a (length, value) pair, and encodingTLV writes such a map back out in map
 * order. packArray and unpackArray build on these two to carry a list of byte arrays or strings as
 * numbered tags, and printLogStr renders a decoded buffer as text. Tags pass through BytesUtil in
 * both directions, so a decoded tag re-encodes unchanged only if bcd2str and str2Bcd invert each
 * other.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import android.annotation.SuppressLint;

import com.evretec.smartposapi.systemupdate.util.BytesUtil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TlvUtil {

    /**
     * Public and non-final, so any caller can change this shared default of WithTlv.YES for every
     * user of the class.
     */
    public static WithTlv withTlv = WithTlv.YES;

    /**
     * 解析TLV
     *
     * @param buffer
     * @param len
     * @return 返回Key为标签,Value为长度和值的MAP
     */
    @SuppressLint("NewApi")
    public static Map<String, Pair<Integer, byte[]>> decodingTLV(
            byte[] buffer, int len) {
        int offset;

        // A len shorter than the array decodes only a prefix of it; a longer len is refused up
        // front.
        if (buffer == null || len > buffer.length) {
            throw new RuntimeException("Invalid tlv, null or err length");
        }
        ByteBuffer v = ByteBuffer.wrap(buffer);

        String tag;
        Map<String, Pair<Integer, byte[]>> map = new LinkedHashMap<String, Pair<Integer, byte[]>>();
        // Empty input (len 0) skips the loop and yields an empty map; each pass consumes one whole
        // tag-length-value item.
        while (v.position() < len) {
            try {
                byte[] tagBuffer = new byte[4];
                v.get(tagBuffer, 0, 1);
                // A first tag byte whose low five bits are all set announces more tag bytes, and
                // each following byte with its top bit set announces yet another. Example: for 9F
                // 26, the byte 0x26 has bit 7 clear, so the loop breaks at offset 1 and offset++
                // makes the tag two bytes long.
                if ((tagBuffer[0] & 0x1F) == 0x1F) {
                    for (offset = 1; offset < 4; offset++) {
                        v.get(tagBuffer, offset, 1);
                        if ((tagBuffer[offset] & 0x80) != 0x80) {
                            break;
                        }
                    }
                    offset++;
                    tag = BytesUtil.bcd2str(Arrays.copyOf(tagBuffer, offset));
                } else {
                    tag = BytesUtil.bcd2str(Arrays.copyOf(tagBuffer, 1));
                }
                // Length is one byte below 0x80, or 0x81 plus one byte, or 0x82 plus two
                // big-endian bytes; e.g. 82 01 2C gives (1 << 8) + 0x2C = 300. Any other value
                // from 0x80 up is rejected.
                int dateLen = byte2Int(v.get());
                if ((dateLen == 0x82)) {
                    dateLen = byte2Int(v.get()) << 8;
                    dateLen += byte2Int(v.get());
                } else if (dateLen == 0x81) {
                    dateLen = byte2Int(v.get());
                } else if (dateLen >= 0x80) // length type error
                    throw new RuntimeException("Invalid tlv length");

                // Keeps the value inside the first len bytes, not merely inside the array.
                if (v.position() + dateLen > len)
                    throw new RuntimeException("Invalid tlv length");

                byte[] lenBuffer = new byte[dateLen];
                v.get(lenBuffer, 0, dateLen);
                // A repeated tag replaces the earlier pair but keeps its first position in the
                // LinkedHashMap.
                map.put(tag, new Pair<Integer, byte[]>(dateLen, lenBuffer));
            } catch (NumberFormatException e) {
                throw new RuntimeException("Error parsing number", e);
            } catch (IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            } catch (BufferUnderflowException e) {
                throw new RuntimeException("Invalid tlv length");
            }
        }
        return map;
    }

    /**
     * Decodes the whole array; a null buffer fails here on buffer.length with NullPointerException
     * before the two-argument form's null check is reached.
     */
    public static Map<String, Pair<Integer, byte[]>> decodingTLV(byte[] buffer) {
        return decodingTLV(buffer, buffer.length);
    }

    /**
     * 组装TLV
     */
    public static byte[] encodingTLV(Map<String, Pair<Integer, byte[]>> map) {
        // Total output must fit in 100000 bytes, or put throws BufferOverflowException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(100000);
        Set<Entry<String, Pair<Integer, byte[]>>> values = map.entrySet();
        Iterator<Entry<String, Pair<Integer, byte[]>>> iter = values.iterator();
        while (iter.hasNext()) {
            Entry<String, Pair<Integer, byte[]>> entry = iter.next();
            Pair<Integer, byte[]> pair = entry.getValue();
            int len = pair.getKey();
            byte[] value = pair.getValue();
            byte[] lenBuffer;
            if (len > value.length) {
                throw new RuntimeException("Invalid tlv length");
            }
            // Mirrors the decoder's length forms: e.g. 200 is written as 81 C8 and 300 as 82 01
            // 2C, while 65536 or more is refused.
            if (len < 0x80) {
                lenBuffer = new byte[]{(byte) len};
            } else if (len < 0x100) {
                lenBuffer = new byte[]{(byte) 0x81, (byte) len};
            } else if (len < 0x10000) {
                lenBuffer = new byte[]{(byte) 0x82, (byte) (len >> 8),
                        (byte) (len & 0xFF)};
            } else {
                throw new RuntimeException("Invalid tlv length");
            }
            // Each item is written as the tag bytes from BytesUtil.str2Bcd, then the length bytes,
            // then the value.
            byteBuffer.put(BytesUtil.str2Bcd(entry.getKey()));
            byteBuffer.put(lenBuffer);
            byteBuffer.put(value);
        }
        // flip sets the limit to the bytes actually written, so the result holds only the encoded
        // data and not the whole 100000-byte buffer.
        byteBuffer.flip();
        byte[] res = new byte[byteBuffer.limit()];
        try {
            byteBuffer.get(res, 0, res.length);
        } catch (NullPointerException e) {
            throw new RuntimeException("Invalid tlv length");
        }
        return res;
    }

    /**
     * Demonstration run: round-trips two strings through packArray and unpackArray, then decodes a
     * fixed sample and prints it re-encoded.
     */
    public static void main(String[] args) {
        System.out.println(Integer.toHexString(129));
        List<byte[]> list = new ArrayList<byte[]>();
        list.add("1".getBytes());
        list.add("2".getBytes());
        byte[] temp = TlvUtil.packArray(list);
        List<Pair<String, byte[]>> dataList = TlvUtil.unpackArray(temp);
        System.out.println(dataList.get(0).getKey());
        Map<String, Pair<Integer, byte[]>> map = TlvUtil
                .decodingTLV(BytesUtil
                        .str2Bcd("9F8681010844A1A44F9059FD439F2701809F101307020103A02000010A01000000000013996E5B9F37041AFDE0859F3602000C9505080004E8009A031601159C01009F02060000000192005F2A0201569F1A02015682027C009F03060000000000009F3303E0F9C89F34030203009F3501229F1E0838313333323132309F4104000074169F09020020"));
        System.out.println(BytesUtil.bcd2str(TlvUtil.encodingTLV(map)));
    }

    public enum WithTlv {
        NO,
        YES
    }

    /**
     * 组装数组, 标签从0x81开始依次递增
     */
    public static byte[] packArray(List<?> buf) {
        // Element n (counting from 1) gets the tag text of 0x80 + n from Integer.toHexString, so
        // the first is "81" and the second "82". byte[] elements are stored as given and Strings
        // as getBytes() in the platform default charset; a null or any other type throws.
        String tag;
        Map<String, Pair<Integer, byte[]>> map = new LinkedHashMap<String, Pair<Integer, byte[]>>();
        ListIterator<?> it = buf.listIterator();
        int i = 0x80;
        while (it.hasNext()) {
            i = i + 1;
            tag = Integer.toHexString(i);
            Object o = it.next();
            if (o instanceof byte[]) {
                map.put(tag, new Pair<Integer, byte[]>(((byte[]) o).length, (byte[]) o));// 组装
            } else if (o instanceof String) {
                map.put(tag, new Pair<Integer, byte[]>(((String) o).getBytes().length,
                        ((String) o).getBytes()));// 组装
            } else {
                throw new RuntimeException("invalid value's type");
            }
        }
        return TlvUtil.encodingTLV(map);
    }

    /**
     * 打印日志
     *
     * @param data
     * @return
     */
    public static String printLogStr(byte[] data) {
        // Output starts with a CRLF and gives each decoded item one CRLF-terminated line of tag,
        // declared length and the value through BytesUtil.bcdToString; malformed data throws from
        // decodingTLV.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\r\n");
        Map<String, Pair<Integer, byte[]>> map = TlvUtil.decodingTLV(data);
        Iterator<?> i = map.entrySet().iterator();
        while (i.hasNext()) {
            @SuppressWarnings("unchecked")
            Entry<String, Pair<Integer, byte[]>> e = (Entry<String, Pair<Integer, byte[]>>) i
                    .next();
            stringBuilder.append("tag:").append(e.getKey()).append(",length:")
                    .append(e.getValue().getKey()).append(",value:")
                    .append(BytesUtil.bcdToString(e.getValue().getValue()))
                    .append("\r\n");
        }
        return stringBuilder.toString();
    }

    public static List<Pair<String, byte[]>> unpackArray(byte[] enData) {
        // Returns (tag, value) pairs in first-seen tag order and drops the length; a repeated tag
        // yields a single pair holding its last value.
        List<Pair<String, byte[]>> dataList = new ArrayList<Pair<String, byte[]>>();
        Map<String, Pair<Integer, byte[]>> map = TlvUtil.decodingTLV(enData);
        Iterator<?> i = map.entrySet().iterator();
        while (i.hasNext()) {
            @SuppressWarnings("unchecked")
            Entry<String, Pair<Integer, byte[]>> e = (Entry<String, Pair<Integer, byte[]>>) i
                    .next();
            dataList.add(new Pair<String, byte[]>(e.getKey(), e.getValue()
                    .getValue()));
        }
        return dataList;
    }

    private static int byte2Int(byte i) {
        // Reads a byte as unsigned: (byte) 0x82 is -126 as a Java byte, and masking gives 130 so
        // it can match the 0x82 length marker.
        return i & 0xFF;
    }

}
