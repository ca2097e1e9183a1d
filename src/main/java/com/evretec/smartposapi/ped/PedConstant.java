/*
 * Holds the string keys for a bundle of input parameters, such as timeout, length limit, PIN block
 * type, algorithm type, key index, key storage type and PAN, plus the error codes. The codes share
 * KeyBoardConstant's values, -1 to -5 and 255, but plain-null -3 and cipher-null -5 are deprecated
 * here.
 */
package com.evretec.smartposapi.ped;

public class PedConstant {
    public static final String BUNDLE_KEY_RANDOM = "random";
    public static final String BUNDLE_KEY_TIMEOUT = "timeout";
    public static final String BUNDLE_KEY_LENLIMIT = "lenLimit";
    public static final String BUNDLE_KEY_DISPLAYKEYVALUE = "displaykeyvalue";
    public static final String BUNDLE_KEY_PINBLOCKTYPE = "pinblockType";
    public static final String BUNDLE_KEY_ALGORITHMTYPE = "algorithmType";
    public static final String BUNDLE_KEY_ENCRYPTED = "encrypted";
    public static final String BUNDLE_KEY_KEYINDEX = "keyIndex";
    public static final String BUNDLE_KEY_KEYSTORTYPE = "keyStorageType";
    public static final String BUNDLE_KEY_CONFIRM_RETURN_TAG = "confirmReturnTag";
    public static final String BUNDLE_KEY_PAN = "pan";
    @Deprecated
    public static final int ERROR_CODE_PLAIN_NULL = -3;
    @Deprecated
    public static final int ERROR_CODE_CIPHER_NULL = -5;
    public static final int ERROR_CODE_INPUT_EXECPTION = -1;
    public static final int ERROR_CODE_TIME_OUT = -2;
    public static final int ERROR_CODE_ENCRYPT_FAIL = -4;
    public static final int ERROR_CODE_OTHER = 255;
}
