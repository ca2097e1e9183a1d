package com.evretec.exception;

/**
 * Error of the PIN pad (PED) functions.
 * <p>
 * Raised either by the SDK itself, with one of the constants below, or by the
 * PED commands with the status byte that the secure processor put in the first
 * byte of its reply, written as two upper-case hex digits ("01" .. "FF").
 * The constants are String[] {code, message}; the message of the exception
 * always starts with the code.
 */
public class PINPADException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final String[] PINPAD_CODE_ERR_KEYIDX_INVALID = {"01", "pinpad: invalid key index"};
    public static final String[] PINPAD_CODE_ERR_KEY_LENGTH = {"02", "pinpad: wrong key length"};
    /** checked by the master key update: the original (default) master key is still in place */
    public static final String[] PINPAD_CODE_ERR_ORIGIN_KEY_EXIST = {"03", "pinpad: original key still in place"};
    public static final String[] PINPAD_CODE_ERR_PAN_ERROR = {"04", "pinpad: wrong card number"};
    public static final String[] PINPAD_CODE_ERR_PARAM_ERROR = {"05", "pinpad: parameter error"};
    public static final String[] PINPAD_CODE_ERR_PARAM_NO_INIT = {"06", "pinpad: parameters not set"};
    public static final String[] PINPAD_CODE_ERR_OTHER = {"FF", "pinpad: other error"};

    private static final String[][] KNOWN_ERRORS = {
            PINPAD_CODE_ERR_KEYIDX_INVALID,
            PINPAD_CODE_ERR_KEY_LENGTH,
            PINPAD_CODE_ERR_ORIGIN_KEY_EXIST,
            PINPAD_CODE_ERR_PAN_ERROR,
            PINPAD_CODE_ERR_PARAM_ERROR,
            PINPAD_CODE_ERR_PARAM_NO_INIT,
            PINPAD_CODE_ERR_OTHER
    };

    private final String errCode;

    /**
     * @param errCode error code (status byte as hex), the message is looked up from it
     */
    public PINPADException(String errCode) {
        this(errCode, lookupMessage(errCode));
    }

    /**
     * @param codeAndMsg one of the constants of this class: {code, message}
     */
    public PINPADException(String[] codeAndMsg) {
        this(codeAndMsg[0], codeAndMsg[1]);
    }

    private PINPADException(String errCode, String errMsg) {
        super("[" + errCode + "] " + errMsg);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }

    private static String lookupMessage(String errCode) {
        for (String[] error : KNOWN_ERRORS) {
            if (error[0].equalsIgnoreCase(errCode)) {
                return error[1];
            }
        }
        return "pinpad error code " + errCode;
    }
}
