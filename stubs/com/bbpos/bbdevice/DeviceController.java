/*
 * Stand-in for the BBPOS device SDK's controller under its clear name (com.bbpos.bbdevice.DeviceController, not a
 * part of this program): only the enums com.bbpos.codec.ValueConverter converts to, with the constants it names.
 */
package com.bbpos.bbdevice;

public class DeviceController {
    public enum TransactionType { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND, CASH }

    public enum CardEntryMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP, MANUAL_PAN_ENTRY, QR_CODE }

    public enum EmvStartMode { START, START_WITH_FORCE_ONLINE }

    public enum PinKeyMode { BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH, BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY }

    public enum KeyType { TEK, TAK, TPK }

    public enum EncryptionMode { TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2 }

    public enum PaddingType { ZERO_PADDING, PKCS7 }

    public enum ReadMode { READ_1ST, READ_NEXT }

    public enum ReaderMode { VAS, DUAL, SINGLE, PAYMENT }
}
