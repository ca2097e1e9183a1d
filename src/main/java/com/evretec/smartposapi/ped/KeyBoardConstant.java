/*
 * Holds the string keys for a bundle of keyboard input parameters, such as timeout, length limit,
 * key index, DES type and PAN, plus the error codes for input failures. The error codes run from
 * -1 to -5, and 255 marks any other failure.
 */
package com.evretec.smartposapi.ped;

public class KeyBoardConstant {
    public static final String BUNDLE_KEY_RANDOM = "random";
    public static final String BUNDLE_KEY_TIMEOUT = "timeout";
    public static final String BUNDLE_KEY_LENLIMIT = "lenLimit";
    public static final String BUNDLE_KEY_DISPLAYKEYVALUE = "displaykeyvalue";
    public static final String BUNDLE_KEY_PINALGMODE = "pinAlgMode";
    public static final String BUNDLE_KEY_ENCRYPTED = "encrypted";
    public static final String BUNDLE_KEY_KEYINDEX = "keyIndex";
    public static final String BUNDLE_KEY_DESTYPE = "desType";
    public static final String BUNDLE_KEY_PAN = "pan";
    public static final String BUNDLE_KEY_KEYSTYPE = "keysType";
    public static final int ERROR_CODE_INPUT_EXECPTION = -1;
    public static final int ERROR_CODE_TIME_OUT = -2;
    public static final int ERROR_CODE_PLAIN_NULL = -3;
    public static final int ERROR_CODE_ENCRYPT_FAIL = -4;
    public static final int ERROR_CODE_CIPHER_NULL = -5;
    public static final int ERROR_CODE_OTHER = 255;
}
