package com.evretec.smartposapi.systemupdate.util;

import com.evretec.utils.StringUtil;

/** Byte helpers of the update protocol: tags and dumps as hex text, text fields as ASCII bytes. */
public class BytesUtil {

    /** Hex text of the bytes, e.g. a tag {0x9F, 0x1A} as "9F1A". */
    public static String bcd2str(byte[] bytes) {
        return StringUtil.byte2HexStr(bytes);
    }

    /** Hex text of the bytes, for the logs. */
    public static String bcdToString(byte[] bytes) {
        return StringUtil.byte2HexStr(bytes);
    }

    /** The bytes of hex text, e.g. "9F1A" as {0x9F, 0x1A}. */
    public static byte[] str2Bcd(String hex) {
        return StringUtil.hexStr2Bytes(hex);
    }

    /** The ASCII bytes of a text field. */
    public static byte[] getBytes(String text) {
        return text == null ? new byte[0] : text.getBytes();
    }
}
