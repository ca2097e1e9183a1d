/*
 * Converts values between the EmvSwipeController types and Capk on one side and the
 * com.bbpos.bbdevice and com.bbpos.bbdevice001 types on the other, and supplies the hex, hashing
 * and validation helpers that the CAPK record checks rely on. Each enum mapping takes null to
 * null, switches on the input constant, and leaves the result null for any constant its switch
 * does not list. hexToBytes is the base decoder: isHex, hashRecord and splitTagValues call it, and
 * isValidRecord and isValidFieldSet reach it through isHex. byteToHex and bytesToHex encode bytes
 * back to lowercase hex. normalizeResponseMap and toResultCodeMap both send their enum values
 * through toResultCode. The only shared state is the static tagGroups table, which is filled once
 * when the class loads; no method here writes to it.
 */
package com.bbpos.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Has only static members, so it is used through the class name, and nothing but tagGroups lasts
 * beyond a single call.
 */
final class ValueConverter {

    /**
     * Static lookup from four-character digit strings to the group numbers 0x00, 0x02 or 0x03. As
     * a Hashtable it rejects null keys and values. get returns null for a key that is not listed,
     * and a caller must tell that apart from the Integer 0 of group 0x00. The field is final, but
     * the table itself stays mutable, so a put from elsewhere in the package would change it for
     * every user.
     */
    final static Hashtable<String, Integer> tagGroups = new Hashtable<String, Integer>();

    static {
        // Entries are inserted in runs by group, and insertion order does not matter to a
        // Hashtable. Putting an existing key again replaces its group, so each key should appear
        // in only one run.
        tagGroups.put("0108", 0x00);
        tagGroups.put("0152", 0x00);
        tagGroups.put("0174", 0x00);
        tagGroups.put("0218", 0x00);
        tagGroups.put("0262", 0x00);
        tagGroups.put("0324", 0x00);
        tagGroups.put("0352", 0x00);
        tagGroups.put("0392", 0x00);
        tagGroups.put("0410", 0x00);
        tagGroups.put("0548", 0x00);
        tagGroups.put("0600", 0x00);
        tagGroups.put("0646", 0x00);
        tagGroups.put("0704", 0x00);
        tagGroups.put("0800", 0x00);
        tagGroups.put("0940", 0x00);
        tagGroups.put("0950", 0x00);
        tagGroups.put("0952", 0x00);
        tagGroups.put("0953", 0x00);
        tagGroups.put("0974", 0x00);
        tagGroups.put("0990", 0x00);
        // Start of the 0x02 run. Its keys are in ascending order except 0933, which is added last,
        // so search the whole run before adding a key that may already be present.
        tagGroups.put("0008", 0x02);
        tagGroups.put("0012", 0x02);
        tagGroups.put("0032", 0x02);
        tagGroups.put("0036", 0x02);
        tagGroups.put("0044", 0x02);
        tagGroups.put("0050", 0x02);
        tagGroups.put("0051", 0x02);
        tagGroups.put("0052", 0x02);
        tagGroups.put("0060", 0x02);
        tagGroups.put("0064", 0x02);
        tagGroups.put("0068", 0x02);
        tagGroups.put("0072", 0x02);
        tagGroups.put("0084", 0x02);
        tagGroups.put("0090", 0x02);
        tagGroups.put("0096", 0x02);
        tagGroups.put("0104", 0x02);
        tagGroups.put("0116", 0x02);
        tagGroups.put("0124", 0x02);
        tagGroups.put("0132", 0x02);
        tagGroups.put("0136", 0x02);
        tagGroups.put("0144", 0x02);
        tagGroups.put("0156", 0x02);
        tagGroups.put("0170", 0x02);
        tagGroups.put("0188", 0x02);
        tagGroups.put("0191", 0x02);
        tagGroups.put("0192", 0x02);
        tagGroups.put("0203", 0x02);
        tagGroups.put("0208", 0x02);
        tagGroups.put("0214", 0x02);
        tagGroups.put("0222", 0x02);
        tagGroups.put("0230", 0x02);
        tagGroups.put("0232", 0x02);
        tagGroups.put("0238", 0x02);
        tagGroups.put("0242", 0x02);
        tagGroups.put("0270", 0x02);
        tagGroups.put("0292", 0x02);
        tagGroups.put("0320", 0x02);
        tagGroups.put("0328", 0x02);
        tagGroups.put("0332", 0x02);
        tagGroups.put("0340", 0x02);
        tagGroups.put("0344", 0x02);
        tagGroups.put("0348", 0x02);
        tagGroups.put("0356", 0x02);
        tagGroups.put("0360", 0x02);
        tagGroups.put("0364", 0x02);
        tagGroups.put("0376", 0x02);
        tagGroups.put("0388", 0x02);
        tagGroups.put("0398", 0x02);
        tagGroups.put("0404", 0x02);
        tagGroups.put("0408", 0x02);
        tagGroups.put("0417", 0x02);
        tagGroups.put("0418", 0x02);
        tagGroups.put("0422", 0x02);
        tagGroups.put("0426", 0x02);
        tagGroups.put("0428", 0x02);
        tagGroups.put("0430", 0x02);
        tagGroups.put("0440", 0x02);
        tagGroups.put("0446", 0x02);
        tagGroups.put("0454", 0x02);
        tagGroups.put("0458", 0x02);
        tagGroups.put("0462", 0x02);
        tagGroups.put("0478", 0x02);
        tagGroups.put("0480", 0x02);
        tagGroups.put("0484", 0x02);
        tagGroups.put("0496", 0x02);
        tagGroups.put("0498", 0x02);
        tagGroups.put("0504", 0x02);
        tagGroups.put("0516", 0x02);
        tagGroups.put("0524", 0x02);
        tagGroups.put("0532", 0x02);
        tagGroups.put("0533", 0x02);
        tagGroups.put("0554", 0x02);
        tagGroups.put("0558", 0x02);
        tagGroups.put("0566", 0x02);
        tagGroups.put("0578", 0x02);
        tagGroups.put("0586", 0x02);
        tagGroups.put("0590", 0x02);
        tagGroups.put("0598", 0x02);
        tagGroups.put("0604", 0x02);
        tagGroups.put("0608", 0x02);
        tagGroups.put("0634", 0x02);
        tagGroups.put("0643", 0x02);
        tagGroups.put("0654", 0x02);
        tagGroups.put("0678", 0x02);
        tagGroups.put("0682", 0x02);
        tagGroups.put("0690", 0x02);
        tagGroups.put("0694", 0x02);
        tagGroups.put("0702", 0x02);
        tagGroups.put("0706", 0x02);
        tagGroups.put("0710", 0x02);
        tagGroups.put("0728", 0x02);
        tagGroups.put("0748", 0x02);
        tagGroups.put("0752", 0x02);
        tagGroups.put("0756", 0x02);
        tagGroups.put("0760", 0x02);
        tagGroups.put("0764", 0x02);
        tagGroups.put("0776", 0x02);
        tagGroups.put("0780", 0x02);
        tagGroups.put("0784", 0x02);
        tagGroups.put("0807", 0x02);
        tagGroups.put("0818", 0x02);
        tagGroups.put("0826", 0x02);
        tagGroups.put("0834", 0x02);
        tagGroups.put("0840", 0x02);
        tagGroups.put("0858", 0x02);
        tagGroups.put("0860", 0x02);
        tagGroups.put("0882", 0x02);
        tagGroups.put("0886", 0x02);
        tagGroups.put("0901", 0x02);
        tagGroups.put("0928", 0x02);
        tagGroups.put("0931", 0x02);
        tagGroups.put("0932", 0x02);
        tagGroups.put("0934", 0x02);
        tagGroups.put("0936", 0x02);
        tagGroups.put("0937", 0x02);
        tagGroups.put("0938", 0x02);
        tagGroups.put("0941", 0x02);
        tagGroups.put("0943", 0x02);
        tagGroups.put("0944", 0x02);
        tagGroups.put("0946", 0x02);
        tagGroups.put("0947", 0x02);
        tagGroups.put("0948", 0x02);
        tagGroups.put("0949", 0x02);
        tagGroups.put("0951", 0x02);
        tagGroups.put("0967", 0x02);
        tagGroups.put("0968", 0x02);
        tagGroups.put("0969", 0x02);
        tagGroups.put("0970", 0x02);
        tagGroups.put("0971", 0x02);
        tagGroups.put("0972", 0x02);
        tagGroups.put("0973", 0x02);
        tagGroups.put("0975", 0x02);
        tagGroups.put("0976", 0x02);
        tagGroups.put("0977", 0x02);
        tagGroups.put("0978", 0x02);
        tagGroups.put("0979", 0x02);
        tagGroups.put("0980", 0x02);
        tagGroups.put("0981", 0x02);
        tagGroups.put("0984", 0x02);
        tagGroups.put("0985", 0x02);
        tagGroups.put("0986", 0x02);
        tagGroups.put("0997", 0x02);
        tagGroups.put("0998", 0x02);
        tagGroups.put("0933", 0x02);
        tagGroups.put("0048", 0x03);
        tagGroups.put("0368", 0x03);
        tagGroups.put("0400", 0x03);
        tagGroups.put("0414", 0x03);
        tagGroups.put("0434", 0x03);
        tagGroups.put("0512", 0x03);
        tagGroups.put("0788", 0x03);
        "0123456789ABCDEF".toCharArray();
    }

    /**
     * Narrows an arbitrary Object to EmvSwipeController.TransactionType using instanceof only. The
     * enum itself comes back unchanged, while null and every other type give null, including a
     * String that holds a constant name. Nothing is parsed, so passing "GOODS" returns null, not
     * GOODS.
     */
    static EmvSwipeController.TransactionType asTransactionType(final Object value) {

        final EmvSwipeController.TransactionType transactionType;
        try {
            if (value == null) {
                return null;
            } else if (value instanceof EmvSwipeController.TransactionType) {
                transactionType = (EmvSwipeController.TransactionType) value;
            } else {
                transactionType = null;
            }
            return transactionType;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Translates the public transaction type to the device library constant of the same name, with
     * one case per constant. A constant added to EmvSwipeController.TransactionType without a
     * matching case here falls through the switch and returns null instead of failing, so both
     * enums must be extended together.
     */
    static com.bbpos.bbdevice.DeviceController.TransactionType toTransactionType(EmvSwipeController.TransactionType transactionType) {

        if (transactionType == null) {
            return null;
        }
        com.bbpos.bbdevice.DeviceController.TransactionType deviceTransactionType = null;

        switch (transactionType) {
            case CASHBACK:
                deviceTransactionType = com.bbpos.bbdevice.DeviceController.TransactionType.CASHBACK;
                break;
            case GOODS:
                deviceTransactionType = com.bbpos.bbdevice.DeviceController.TransactionType.GOODS;
                break;
            case INQUIRY:
                deviceTransactionType = com.bbpos.bbdevice.DeviceController.TransactionType.INQUIRY;
                break;
            case PAYMENT:
                deviceTransactionType = com.bbpos.bbdevice.DeviceController.TransactionType.PAYMENT;
                break;
            case REFUND:
                deviceTransactionType = com.bbpos.bbdevice.DeviceController.TransactionType.REFUND;
                break;
            case CASH:
                deviceTransactionType = com.bbpos.bbdevice.DeviceController.TransactionType.CASH;
                break;
            case SERVICES:
                deviceTransactionType = com.bbpos.bbdevice.DeviceController.TransactionType.SERVICES;
                break;
            case TRANSFER:
                deviceTransactionType = com.bbpos.bbdevice.DeviceController.TransactionType.TRANSFER;
                break;
        }
        return deviceTransactionType;
    }

    /**
     * Decodes a hex string two characters at a time into bytes and accepts both upper and lower
     * case digits, so "0aF1" becomes {0x0A, (byte) 0xF1}. Any other character throws
     * IllegalArgumentException. The string must be non-null and of even length: with an odd
     * length, charAt(i + 1) on the last pair throws StringIndexOutOfBoundsException. An empty
     * string returns an empty array.
     */
    static byte[] hexToBytes(String value) {
        int len = value.length();
        // len / 2 rounds down, so the array has room for whole pairs only.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int upperCaseCharInt, lowerCaseCharInt;
            char c1 = value.charAt(i);
            char c2 = value.charAt(i + 1);

            // The first character of the pair gives the high nibble, from 0 to 15.
            if (c1 >= '0' && c1 <= '9')
                upperCaseCharInt = c1 - '0';
            else if (c1 >= 'A' && c1 <= 'F')
                upperCaseCharInt = c1 - 'A' + 10;
            else if (c1 >= 'a' && c1 <= 'f')
                upperCaseCharInt = c1 - 'a' + 10;
            else
                throw new IllegalArgumentException();

            // The second character gives the low nibble, decoded the same way.
            if (c2 >= '0' && c2 <= '9')
                lowerCaseCharInt = c2 - '0';
            else if (c2 >= 'A' && c2 <= 'F')
                lowerCaseCharInt = c2 - 'A' + 10;
            else if (c2 >= 'a' && c2 <= 'f')
                lowerCaseCharInt = c2 - 'a' + 10;
            else
                throw new IllegalArgumentException();

            // Combining the nibbles gives 0..255, and narrowing to byte wraps values from 128 up
            // to negative numbers: F1 gives (15 << 4) + 1 = 241, which is stored as -15.
            data[i / 2] = (byte) ((upperCaseCharInt << 4) + lowerCaseCharInt);
        }
        return data;
    }

    /**
     * Reports whether the string is non-empty, even-length hex by trying a full decode. The null,
     * empty and odd-length checks run first, so the decoder only sees inputs it can split into
     * pairs. Any exception it throws becomes false: "ABC" fails on length and "0G" fails on the G.
     */
    static boolean isHex(String value) {

        if (value == null || value.length() == 0 || value.length() % 2 != 0) {
            return false;
        }
        try {
            hexToBytes(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks a Capk first by exact hex-character lengths, then by content. index and location need
     * 2 characters (1 byte), rid needs 10 (5 bytes), exponent needs 2 or 6 (1 or 3 bytes),
     * checksum needs 40 (20 bytes, the length hashRecord produces) and size needs 4 (2 bytes).
     * modulus has no length limit but must pass isHex, so it must be non-empty and of even length.
     * The record and every field except modulus are read without null checks, so they must be set
     * before this call.
     */
    static boolean isValidRecord(Capk record) {
        if (record.index.length() != 2) {
            return false;
        } else if (record.rid.length() != 10) {
            return false;
        } else if (record.exponent.length() != 2 && record.exponent.length() != 6) {
            return false;
        } else if (record.checksum.length() != 40) {
            return false;
        } else if (record.size.length() != 4) {
            return false;
        } else if (record.location.length() != 2) {
            return false;
        } else if (!isHex(record.index)) {
            return false;
        } else if (!isHex(record.rid)) {
            return false;
        } else if (!isHex(record.exponent)) {
            return false;
        } else if (!isHex(record.checksum)) {
            return false;
        } else if (!isHex(record.size)) {
            return false;
        } else if (!isHex(record.location)) {
            return false;
        } else if (!isHex(record.modulus)) {
            return false;
        }
        return true;
    }

    /**
     * Copies the seven Capk fields one by one into a new device-library CapkRecord. Nothing is
     * validated here, and isValidRecord is a separate call. Null in gives null out.
     */
    static com.bbpos.bbdevice.CapkRecord toDeviceRecord(Capk capk) {

        if (capk == null) {
            return null;
        }
        com.bbpos.bbdevice.CapkRecord deviceCapk = new com.bbpos.bbdevice.CapkRecord();
        deviceCapk.checksum = capk.checksum;
        deviceCapk.exponent = capk.exponent;
        deviceCapk.location = capk.location;
        deviceCapk.index = capk.index;
        deviceCapk.modulus = capk.modulus;
        deviceCapk.rid = capk.rid;
        deviceCapk.size = capk.size;
        return deviceCapk;
    }

    /**
     * Maps the device library's bbb037zz value to the public CardEntryMode of the same name, and
     * an unlisted constant returns null. This is the reverse of toDeviceCardEntryMode; both
     * switches list the same nine names, so a new mode needs a case in each.
     */
    static EmvSwipeController.CardEntryMode toCardEntryMode(com.bbpos.bbdevice001.aaa015zz.bbb037zz deviceCardEntryMode) {

        if (deviceCardEntryMode == null) {
            return null;
        }
        EmvSwipeController.CardEntryMode cardEntryMode = null;
        switch (deviceCardEntryMode) {
            case INSERT:
                cardEntryMode = EmvSwipeController.CardEntryMode.INSERT;
                break;
            case INSERT_OR_TAP:
                cardEntryMode = EmvSwipeController.CardEntryMode.INSERT_OR_TAP;
                break;
            case SWIPE_OR_INSERT:
                cardEntryMode = EmvSwipeController.CardEntryMode.SWIPE_OR_INSERT;
                break;
            case SWIPE_OR_INSERT_OR_TAP:
                cardEntryMode = EmvSwipeController.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
                break;
            case SWIPE:
                cardEntryMode = EmvSwipeController.CardEntryMode.SWIPE;
                break;
            case MANUAL_PAN_ENTRY:
                cardEntryMode = EmvSwipeController.CardEntryMode.MANUAL_PAN_ENTRY;
                break;
            case QR_CODE:
                cardEntryMode = EmvSwipeController.CardEntryMode.QR_CODE;
                break;
            case SWIPE_OR_TAP:
                cardEntryMode = EmvSwipeController.CardEntryMode.SWIPE_OR_TAP;
                break;
            case TAP:
                cardEntryMode = EmvSwipeController.CardEntryMode.TAP;
                break;
        }
        return cardEntryMode;
    }

    /**
     * Builds a new table that holds only two kinds of value: String values, copied as they are,
     * and bbb068zz values, converted through toResultCode. Entries with any other value type are
     * dropped. Each key is cast, so keys must be Strings, and they must be mutually comparable for
     * the sort. Sorting only fixes the order of visits, because the result is a Hashtable whose
     * iteration order does not follow it.
     */
    static Hashtable<String, Object> normalizeResponseMap(Hashtable<String, Object> responseMap) {
        Hashtable<String, Object> normalizedMap = new Hashtable<String, Object>();
        Object[] keys = responseMap.keySet().toArray();
        Arrays.sort(keys);
        for (Object key : keys) {
            if (responseMap.get(key) instanceof String) {
                normalizedMap.put((String) key, (String) responseMap.get(key));
            } else if (responseMap.get(key) instanceof com.bbpos.bbdevice001.aaa015zz.bbb068zz) {
                // Hashtable.put rejects a null value with NullPointerException, so every bbb068zz
                // constant that arrives here must be one that toResultCode maps.
                normalizedMap.put((String) key, toResultCode((com.bbpos.bbdevice001.aaa015zz.bbb068zz) responseMap.get(key)));
            }
        }
        return normalizedMap;
    }

    /**
     * Validates a table of named CAPK fields, matching key names without regard to case. Expected
     * sizes are given in bytes and compared against half the string length, so rid (5 bytes) needs
     * 10 hex characters. Keys not listed pass unchecked and no field is required, so an empty
     * table returns true. Unlike isValidRecord, exponent here must be exactly one byte, so a
     * six-character exponent is rejected.
     */
    static boolean isValidFieldSet(Hashtable<String, String> record) {
        Object[] keys = record.keySet().toArray();

        Arrays.sort(keys);
        for (Object okey : keys) {
            String key = (String) okey;
            String value = record.get(key);
            int expectedFieldSize = 0;
            boolean performFieldSizeCheck = false;

            // Each branch records the expected byte count and switches on the shared
            // length-and-hex test below.
            if (key.equalsIgnoreCase("index")) {
                expectedFieldSize = 1;
                performFieldSizeCheck = true;
            } else if (key.equalsIgnoreCase("rid")) {
                expectedFieldSize = 5;
                performFieldSizeCheck = true;
            } else if (key.equalsIgnoreCase("exponent")) {
                expectedFieldSize = 1;
                performFieldSizeCheck = true;
            } else if (key.equalsIgnoreCase("checksum")) {
                expectedFieldSize = 20;
                performFieldSizeCheck = true;
            } else if (key.equalsIgnoreCase("size")) {
                expectedFieldSize = 2;
                performFieldSizeCheck = true;
            } else if (key.equalsIgnoreCase("location")) {
                expectedFieldSize = 1;
                performFieldSizeCheck = true;
            } else if (key.equalsIgnoreCase("modulus")) {
                // modulus has no fixed size, so it gets only the hex test, which still needs a
                // non-empty, even-length string. It returns from here directly because
                // performFieldSizeCheck stays false for it.
                if (!isHex(value)) {
                    return false;
                }
            }

            if (performFieldSizeCheck) {
                // The length is tested first, then the characters: an index of "ZZ" has the right
                // length but still fails on the isHex call.
                if (expectedFieldSize * 2 != value.length()) {
                    return false;
                } else if (!isHex(value)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Translates public card entry modes to the device library constants, the inverse of
     * toCardEntryMode. Unlisted constants give null.
     */
    static com.bbpos.bbdevice.DeviceController.CardEntryMode toDeviceCardEntryMode(EmvSwipeController.CardEntryMode cardEntryMode) {

        if (cardEntryMode == null) {
            return null;
        }
        com.bbpos.bbdevice.DeviceController.CardEntryMode deviceCardEntryMode = null;
        switch (cardEntryMode) {
            case INSERT:
                deviceCardEntryMode = com.bbpos.bbdevice.DeviceController.CardEntryMode.INSERT;
                break;
            case INSERT_OR_TAP:
                deviceCardEntryMode = com.bbpos.bbdevice.DeviceController.CardEntryMode.INSERT_OR_TAP;
                break;
            case SWIPE_OR_INSERT:
                deviceCardEntryMode = com.bbpos.bbdevice.DeviceController.CardEntryMode.SWIPE_OR_INSERT;
                break;
            case SWIPE_OR_INSERT_OR_TAP:
                deviceCardEntryMode = com.bbpos.bbdevice.DeviceController.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
                break;
            case SWIPE:
                deviceCardEntryMode = com.bbpos.bbdevice.DeviceController.CardEntryMode.SWIPE;
                break;
            case MANUAL_PAN_ENTRY:
                deviceCardEntryMode = com.bbpos.bbdevice.DeviceController.CardEntryMode.MANUAL_PAN_ENTRY;
                break;
            case QR_CODE:
                deviceCardEntryMode = com.bbpos.bbdevice.DeviceController.CardEntryMode.QR_CODE;
                break;
            case SWIPE_OR_TAP:
                deviceCardEntryMode = com.bbpos.bbdevice.DeviceController.CardEntryMode.SWIPE_OR_TAP;
                break;
            case TAP:
                deviceCardEntryMode = com.bbpos.bbdevice.DeviceController.CardEntryMode.TAP;
                break;
        }
        return deviceCardEntryMode;
    }

    /**
     * Renders String, Integer and Long values as text, so Integer 42 becomes "42". Every other
     * type, including Double and Boolean, gives null. toStringValue does the same and also accepts
     * Double and Float, so choose the one whose accepted types fit the caller.
     */
    static String toText(final Object value) {
        if (value == null) {
            return null;
        }
        try {
            if (value instanceof String) {
                return (String) value;
            } else if (value instanceof Integer) {
                return Integer.toString((Integer) value);
            } else if (value instanceof Long) {
                return Long.toString((Long) value);
            }
        } catch (Exception e) {
            // ignore as not a text
        }
        return null;
    }

    /**
     * Stricter than toText: only an actual String comes back, so Integer 42 gives null here
     * instead of "42".
     */
    static String asText(final Object value) {

        if (value == null) {
            return null;
        }
        try {
            String text = null;
            if (value instanceof String) {
                text = (String) value;
            }
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps START and START_WITH_FORCE_ONLINE to the device constants of the same names. Null, or
     * any other constant, gives null.
     */
    static com.bbpos.bbdevice.DeviceController.EmvStartMode toDeviceStartMode(EmvSwipeController.EmvStartMode startMode) {

        if (startMode == null) {
            return null;
        }
        com.bbpos.bbdevice.DeviceController.EmvStartMode deviceStartMode = null;
        switch (startMode) {
            case START:
                deviceStartMode = com.bbpos.bbdevice.DeviceController.EmvStartMode.START;
                break;
            case START_WITH_FORCE_ONLINE:
                deviceStartMode = com.bbpos.bbdevice.DeviceController.EmvStartMode.START_WITH_FORCE_ONLINE;
                break;
        }
        return deviceStartMode;
    }

    /**
     * Reverse of toDeviceRecord: copies the same seven fields from the device library's aaa019zz
     * record into a new Capk. Nothing is checked here, so a caller that needs a well-formed record
     * can pass the result to isValidRecord.
     */
    static Capk toCapk(com.bbpos.bbdevice001.aaa019zz dRecord) {

        if (dRecord == null) {
            return null;
        }
        Capk record = new Capk();
        record.checksum = dRecord.checksum;
        record.exponent = dRecord.exponent;
        record.location = dRecord.location;
        record.index = dRecord.index;
        record.modulus = dRecord.modulus;
        record.rid = dRecord.rid;
        record.size = dRecord.size;
        return record;
    }

    /**
     * Passes the PIN key mode to the device enum by name. Each of the six listed modes has a
     * device constant of the same name, and any other mode yields null.
     */
    static com.bbpos.bbdevice.DeviceController.PinKeyMode toDeviceKeyMode(EmvSwipeController.PinKeyMode keyMode) {

        if (keyMode == null) {
            return null;
        }
        com.bbpos.bbdevice.DeviceController.PinKeyMode deviceKeyMode = null;
        switch (keyMode) {
            case BOTH:
                deviceKeyMode = com.bbpos.bbdevice.DeviceController.PinKeyMode.BOTH;
                break;
            case BY_DEVICE_16_BYTES_RANDOM_NUMBER:
                deviceKeyMode = com.bbpos.bbdevice.DeviceController.PinKeyMode.BY_DEVICE_16_BYTES_RANDOM_NUMBER;
                break;
            case BY_DEVICE_8_BYTES_RANDOM_NUMBER:
                deviceKeyMode = com.bbpos.bbdevice.DeviceController.PinKeyMode.BY_DEVICE_8_BYTES_RANDOM_NUMBER;
                break;
            case BY_SERVER_16_BYTES_WORKING_KEY:
                deviceKeyMode = com.bbpos.bbdevice.DeviceController.PinKeyMode.BY_SERVER_16_BYTES_WORKING_KEY;
                break;
            case BY_SERVER_8_BYTES_WORKING_KEY:
                deviceKeyMode = com.bbpos.bbdevice.DeviceController.PinKeyMode.BY_SERVER_8_BYTES_WORKING_KEY;
                break;
            case STORED_IN_DEVICE_16_BYTES_KEY:
                deviceKeyMode = com.bbpos.bbdevice.DeviceController.PinKeyMode.STORED_IN_DEVICE_16_BYTES_KEY;
                break;
        }
        return deviceKeyMode;
    }

    /**
     * Maps the three key types TAK, TEK and TPK by name, and null stays null.
     */
    static com.bbpos.bbdevice.DeviceController.KeyType toDeviceKeyType(EmvSwipeController.KeyType keyType) {

        if (keyType == null) {
            return null;
        }
        com.bbpos.bbdevice.DeviceController.KeyType deviceKeyType = null;
        switch (keyType) {
            case TAK:
                deviceKeyType = com.bbpos.bbdevice.DeviceController.KeyType.TAK;
                break;
            case TEK:
                deviceKeyType = com.bbpos.bbdevice.DeviceController.KeyType.TEK;
                break;
            case TPK:
                deviceKeyType = com.bbpos.bbdevice.DeviceController.KeyType.TPK;
                break;
        }
        return deviceKeyType;
    }

    /**
     * Maps each listed encryption or MAC mode to the device constant of the same name. A mode
     * missing from the switch returns null rather than throwing.
     */
    static com.bbpos.bbdevice.DeviceController.EncryptionMode toDeviceCipherMode(EmvSwipeController.EncryptionMode encryptionMode) {

        if (encryptionMode == null) {
            return null;
        }
        com.bbpos.bbdevice.DeviceController.EncryptionMode devCipherMode = null;
        switch (encryptionMode) {
            case AES_CBC:
                devCipherMode = com.bbpos.bbdevice.DeviceController.EncryptionMode.AES_CBC;
                break;
            case AES_ECB:
                devCipherMode = com.bbpos.bbdevice.DeviceController.EncryptionMode.AES_ECB;
                break;
            case MAC_ANSI_X9_19:
                devCipherMode = com.bbpos.bbdevice.DeviceController.EncryptionMode.MAC_ANSI_X9_19;
                break;
            case MAC_ANSI_X9_9:
                devCipherMode = com.bbpos.bbdevice.DeviceController.EncryptionMode.MAC_ANSI_X9_9;
                break;
            case MAC_METHOD_2:
                devCipherMode = com.bbpos.bbdevice.DeviceController.EncryptionMode.MAC_METHOD_2;
                break;
            case MAC_METHOD_1:
                devCipherMode = com.bbpos.bbdevice.DeviceController.EncryptionMode.MAC_METHOD_1;
                break;
            case TDES_CBC:
                devCipherMode = com.bbpos.bbdevice.DeviceController.EncryptionMode.TDES_CBC;
                break;
            case TDES_ECB:
                devCipherMode = com.bbpos.bbdevice.DeviceController.EncryptionMode.TDES_ECB;
                break;
        }
        return devCipherMode;
    }

    /**
     * Maps the two padding types, PKCS7 and ZERO_PADDING, by name, and null stays null.
     */
    static com.bbpos.bbdevice.DeviceController.PaddingType toDevicePaddingMode(EmvSwipeController.PaddingType paddingType) {

        if (paddingType == null) {
            return null;
        }
        com.bbpos.bbdevice.DeviceController.PaddingType devPaddingType = null;
        switch (paddingType) {
            case PKCS7:
                devPaddingType = com.bbpos.bbdevice.DeviceController.PaddingType.PKCS7;
                break;
            case ZERO_PADDING:
                devPaddingType = com.bbpos.bbdevice.DeviceController.PaddingType.ZERO_PADDING;
                break;
        }
        return devPaddingType;
    }

    /**
     * Turns a device bbb068zz status into the public TerminalSettingResult. Most names carry over,
     * but three change: BOOTLOADER_NOT_SUPPORTED becomes BOOTLOADER_NOT_SUPPORT, INVALID_LENGTH
     * becomes LENGTH_INCORRECT and INVALID_TLV_FORMAT becomes TLV_INCORRECT. A constant that is
     * not listed returns null, which the Hashtable-based callers cannot store.
     */
    static EmvSwipeController.TerminalSettingResult toResultCode(com.bbpos.bbdevice001.aaa015zz.bbb068zz settingStatus) {

        if (settingStatus == null) {
            return null;
        }
        EmvSwipeController.TerminalSettingResult resultCode = null;
        switch (settingStatus) {
            case BOOTLOADER_NOT_SUPPORTED:
                resultCode = EmvSwipeController.TerminalSettingResult.BOOTLOADER_NOT_SUPPORT;
                break;
            case INVALID_LENGTH:
                resultCode = EmvSwipeController.TerminalSettingResult.LENGTH_INCORRECT;
                break;
            case INVALID_TLV_FORMAT:
                resultCode = EmvSwipeController.TerminalSettingResult.TLV_INCORRECT;
                break;
            case SUCCESS:
                resultCode = EmvSwipeController.TerminalSettingResult.SUCCESS;
                break;
            case TAG_NOT_FOUND:
                resultCode = EmvSwipeController.TerminalSettingResult.TAG_NOT_FOUND;
                break;
            case TAG_NOT_ALLOWED_TO_ACCESS:
                resultCode = EmvSwipeController.TerminalSettingResult.TAG_NOT_ALLOWED_TO_ACCESS;
                break;
            case USER_DEFINED_DATA_NOT_ENALBLED:
                resultCode = EmvSwipeController.TerminalSettingResult.USER_DEFINED_DATA_NOT_ENALBLED;
                break;
            case TAG_NOT_WRITTEN_CORRECTLY:
                resultCode = EmvSwipeController.TerminalSettingResult.TAG_NOT_WRITTEN_CORRECTLY;
                break;
            case INVALID_VALUE:
                resultCode = EmvSwipeController.TerminalSettingResult.INVALID_VALUE;
                break;
        }
        return resultCode;
    }

    /**
     * Runs each status value of the device map through toResultCode into a new map with the same
     * String keys. The source Hashtable holds no null values, and the output refuses them too, so
     * an unmapped status throws NullPointerException at put. The sort only orders the visits; the
     * result's order is the Hashtable's own.
     */
    static Hashtable<String, EmvSwipeController.TerminalSettingResult> toResultCodeMap(Hashtable<String, com.bbpos.bbdevice001.aaa015zz.bbb068zz> dResultCodeMap) {
        Hashtable<String, EmvSwipeController.TerminalSettingResult> resultCodeMap = new Hashtable<String, EmvSwipeController.TerminalSettingResult>();
        Object[] keys = dResultCodeMap.keySet().toArray();
        Arrays.sort(keys);
        for (Object okey : keys) {
            String key = (String) okey;
            resultCodeMap.put(key, toResultCode(dResultCodeMap.get(key)));
        }
        return resultCodeMap;
    }

    /**
     * Maps READ_1ST and READ_NEXT to the device read modes of the same names.
     */
    static com.bbpos.bbdevice.DeviceController.ReadMode toDeviceReadMode(EmvSwipeController.ReadMode readMode) {

        if (readMode == null) {
            return null;
        }
        com.bbpos.bbdevice.DeviceController.ReadMode devReadMode = null;
        switch (readMode) {
            case READ_1ST:
                devReadMode = com.bbpos.bbdevice.DeviceController.ReadMode.READ_1ST;
                break;
            case READ_NEXT:
                devReadMode = com.bbpos.bbdevice.DeviceController.ReadMode.READ_NEXT;
                break;
        }
        return devReadMode;
    }

    /**
     * Maps the device library's bbb058zz card-detection state to the public CardDetectionStatus of
     * the same name for the seven listed states. Any other state gives null.
     */
    static EmvSwipeController.CardDetectionStatus toNfcDetectCardResult(com.bbpos.bbdevice001.aaa015zz.bbb058zz deviceCardStatus) {

        if (deviceCardStatus == null) {
            return null;
        }
        EmvSwipeController.CardDetectionStatus cardStatus = null;
        switch (deviceCardStatus) {
            case WAITING_FOR_CARD:
                cardStatus = EmvSwipeController.CardDetectionStatus.WAITING_FOR_CARD;
                break;
            case CARD_DETECTED:
                cardStatus = EmvSwipeController.CardDetectionStatus.CARD_DETECTED;
                break;
            case WAITING_CARD_REMOVAL:
                cardStatus = EmvSwipeController.CardDetectionStatus.WAITING_CARD_REMOVAL;
                break;
            case CARD_REMOVED:
                cardStatus = EmvSwipeController.CardDetectionStatus.CARD_REMOVED;
                break;
            case TIMEOUT:
                cardStatus = EmvSwipeController.CardDetectionStatus.TIMEOUT;
                break;
            case CARD_NOT_SUPPORTED:
                cardStatus = EmvSwipeController.CardDetectionStatus.CARD_NOT_SUPPORTED;
                break;
            case MULTIPLE_CARD_DETECTED:
                cardStatus = EmvSwipeController.CardDetectionStatus.MULTIPLE_CARD_DETECTED;
                break;
        }
        return cardStatus;
    }

    /**
     * Maps the device bbb067zz session status to SessionError by dropping the SessionError_ prefix
     * and switching to upper snake case, so SessionError_InvalidVendorToken becomes
     * INVALID_VENDOR_TOKEN. The last case ends without a break, so a case added below it must be
     * preceded by one, or control falls into it.
     */
    static EmvSwipeController.SessionError toSessionError(com.bbpos.bbdevice001.aaa015zz.bbb067zz sessionStatus) {
        if (sessionStatus == null) {
            return null;
        }
        EmvSwipeController.SessionError result = null;

        switch (sessionStatus) {
            case SessionError_FirmwareNotSupported:
                result = EmvSwipeController.SessionError.FIRMWARE_NOT_SUPPORTED;
                break;
            case SessionError_InvalidSession:
                result = EmvSwipeController.SessionError.INVALID_SESSION;
                break;
            case SessionError_InvalidVendorToken:
                result = EmvSwipeController.SessionError.INVALID_VENDOR_TOKEN;
                break;
            case SessionError_SessionNotInitialized:
                result = EmvSwipeController.SessionError.SESSION_NOT_INITIALIZED;
        }

        return result;
    }

    /**
     * Maps DUAL, SINGLE, VAS and PAYMENT from the public ReaderMode to the device ReaderMode of
     * the same names, and null stays null.
     */
    static com.bbpos.bbdevice.DeviceController.ReaderMode toDeviceVasType(EmvSwipeController.ReaderMode vasType) {
        if (vasType == null) {
            return null;
        }

        com.bbpos.bbdevice.DeviceController.ReaderMode result = null;

        switch (vasType) {
            case DUAL:
                result = com.bbpos.bbdevice.DeviceController.ReaderMode.DUAL;
                break;
            case SINGLE:
                result = com.bbpos.bbdevice.DeviceController.ReaderMode.SINGLE;
                break;
            case VAS:
                result = com.bbpos.bbdevice.DeviceController.ReaderMode.VAS;
                break;
            case PAYMENT:
                result = com.bbpos.bbdevice.DeviceController.ReaderMode.PAYMENT;
                break;
        }
        return result;
    }

    /**
     * Maps the device bbb071zz result to the public VasResult of the same name for the seven
     * listed values.
     */
    static EmvSwipeController.VasResult toStatus(com.bbpos.bbdevice001.aaa015zz.bbb071zz vasResult) {
        if (vasResult == null) {
            return null;
        }

        EmvSwipeController.VasResult result = null;

        switch (vasResult) {
            case INCORRECT_COMMAND_DATA:
                result = EmvSwipeController.VasResult.INCORRECT_COMMAND_DATA;
                break;
            case NON_VAS_CARD_DETECTED:
                result = EmvSwipeController.VasResult.NON_VAS_CARD_DETECTED;
                break;
            case SUCCESS:
                result = EmvSwipeController.VasResult.SUCCESS;
                break;
            case USER_INTERVENTION_REQUIRED:
                result = EmvSwipeController.VasResult.USER_INTERVENTION_REQUIRED;
                break;
            case VAS_DATA_NOT_ACTIVATED:
                result = EmvSwipeController.VasResult.VAS_DATA_NOT_ACTIVATED;
                break;
            case VAS_DATA_NOT_FOUND:
                result = EmvSwipeController.VasResult.VAS_DATA_NOT_FOUND;
                break;
            case UNSUPPORTED_APP_VERSION:
                result = EmvSwipeController.VasResult.UNSUPPORTED_APP_VERSION;
                break;
        }
        return result;
    }

    /**
     * Formats one byte as exactly two lowercase hex digits. Masking with 0xFF turns the signed
     * byte into 0..255. Adding 0x100 makes the base-16 string always three characters long,
     * starting with 1. substring(1) keeps the last two, including any leading zero: 0x0A gives
     * 266, then "10a", then "0a", and -1 gives 511, then "1ff", then "ff".
     */
    static String byteToHex(byte value) {
        return Integer.toString((value & 0xFF) + 0x100, 16).substring(1);
    }

    /**
     * Encodes a byte array as lowercase hex, two digits per byte, formatted the same way as
     * byteToHex. {0x0A, -1} gives "0aff" and an empty array gives "". Output is lowercase even
     * when the bytes came from uppercase hex, so a round trip through hexToBytes does not keep the
     * original case.
     */
    static String bytesToHex(byte[] value) {
        String str = "";
        for (int i = 0; i < value.length; i++) {
            String hex = Integer.toString((value[i] & 0xFF) + 0x100, 16).substring(1);
            str += hex;
        }
        return str;
    }

    // Splits a hex string into tags: a first byte with all low five bits set
    // continues the tag, as does any following byte with its high bit set.
    static List<String> splitTagValues(String str) {
        // For "9F3382": 9F has all five low bits set, so it opens a multi-byte tag. 33 lacks the
        // high bit and closes that tag as "9f33". 82 has low bits 00010, so it stands alone as
        // "82". The result is ["9f33", "82"], always in lowercase.
        List<String> result = new ArrayList<String>();
        byte[] data = hexToBytes(str);
        String tempStr = "";
        int counter = 0;
        // counter counts the bytes already taken into the current unfinished tag, and it is reset
        // together with tempStr each time a tag is emitted.
        for (int i = 0; i < data.length; i++) {
            tempStr += byteToHex(data[i]);
            // The first test applies only to a tag's first byte and the second only to later
            // bytes, so "9F8101" stays one tag: 9F opens it, 81 has the high bit and continues it,
            // and 01 ends it.
            if ((counter == 0 && (data[i] & 0x1F) == 0x1F) || ((counter > 0) && ((data[i] & 0x80) == 0x80))) {
                counter++;
            } else {
                // Tags are added only here, so bytes still pending at the end of the input, such
                // as a lone "9F", never reach the result. Odd-length or non-hex input has already
                // thrown in hexToBytes.
                result.add(tempStr);
                tempStr = "";
                counter = 0;
            }
        }
        return result;
    }

    /**
     * Computes a SHA-1 digest over the hex concatenation of rid, index, modulus and exponent,
     * decoded to bytes, and returns it as 40 lowercase hex characters, the checksum length
     * isValidRecord requires. Non-hex or odd-length content makes hexToBytes throw, and that
     * exception is not caught here. If SHA-1 is unavailable, the stack trace is printed and the
     * undigested concatenation is returned instead.
     */
    static String hashRecord(Capk record) {
        String ridIndex = record.rid + record.index + record.modulus + record.exponent;
        try {
            // getInstance returns a new digest object on each call, so no digest state is shared
            // between calls.
            byte[] tempBuffer = MessageDigest.getInstance("SHA-1").digest(hexToBytes(ridIndex));
            ridIndex = bytesToHex(tempBuffer);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ridIndex;
    }

    /**
     * The widest of the text converters: a String comes back as is, Integer and Long in decimal,
     * and Double and Float through their toString. So 100.0 gives "100.0", and 1.0E7 stays in
     * exponent form as "1.0E7". Any other type, such as Short or Boolean, returns null, as does
     * null itself.
     */
    static String toStringValue(final Object value) {
        if (value == null) {
            return null;
        }
        try {
            if (value instanceof String) {
                return (String) value;
            } else if (value instanceof Integer) {
                return Integer.toString((Integer) value);
            } else if (value instanceof Long) {
                return Long.toString((Long) value);
            } else if (value instanceof Double) {
                return Double.toString((Double) value);
            } else if (value instanceof Float) {
                return Float.toString((Float) value);
            }
        } catch (Exception e) {
            // ignore as not a text
        }
        return null;
    }
}
