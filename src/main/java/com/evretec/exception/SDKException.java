package com.evretec.exception;

/**
 * Error raised by the SDK layer and by the link to the secure processor.
 * <p>
 * Every known error is a String[] {code, message}. The code is what the
 * secure processor puts in the respCode of a reply ("00" means success) or a
 * code the SDK itself uses for link and parameter errors. The message of the
 * exception always starts with the code, so it can be read back both from
 * {@link #getErrCode()} and from {@link #getMessage()}.
 */
public class SDKException extends Exception {

    private static final long serialVersionUID = 1L;

    /** reply codes of the secure processor */
    public static final String[] TERMINAL_CMD_RSP_CODE_OK = {"00", "success"};
    public static final String[] TERMINAL_CMD_RSP_CODE_ERR_PARAM = {"02", "terminal: parameter error"};
    public static final String[] TERMINAL_CMD_RSP_CODE_ERR_OTHER = {"06", "terminal: other error"};
    public static final String[] TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT = {"07", "terminal: timeout"};

    /** errors found while reading a reply */
    public static final String[] COMMUNICATE_ERR_RESULT_NULL = {"21", "communication: empty result"};
    public static final String[] COMMUNICATE_ERR_IMG_WIDTH = {"22", "communication: image width out of range"};

    /** errors of the serial link */
    public static final String[] COMMUNICATE_ERROR_STX_ERROR = {"31", "communication: STX error"};
    public static final String[] COMMUNICATE_ERROR_ETX_ERROR = {"32", "communication: ETX error"};
    public static final String[] COMMUNICATE_ERROR_TIMEOUT = {"33", "communication: timeout"};
    public static final String[] COMMUNICATE_ERROR_IO_ERROR = {"34", "communication: IO error"};
    public static final String[] COMMUNICATE_ERROR_BACK_CMD_ERROR = {"35", "communication: reply command does not match the request"};
    public static final String[] COMMUNICATE_ERROR_LRC_ERROR = {"36", "communication: LRC error"};
    public static final String[] COMMUNICATE_ERROR_OTHER = {"37", "communication: other error"};
    public static final String[] COMMUNICATE_ERROR_STOP = {"38", "communication: stopped"};

    /** errors of the SDK itself */
    public static final String[] SDK_CMD_ERROR_PARAM = {"70", "sdk: parameter error"};
    public static final String[] SDK_CMD_TERMINAL_RESULT = {"71", "sdk: unexpected terminal result"};

    private static final String[][] KNOWN_ERRORS = {
            TERMINAL_CMD_RSP_CODE_OK,
            TERMINAL_CMD_RSP_CODE_ERR_PARAM,
            TERMINAL_CMD_RSP_CODE_ERR_OTHER,
            TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT,
            COMMUNICATE_ERR_RESULT_NULL,
            COMMUNICATE_ERR_IMG_WIDTH,
            COMMUNICATE_ERROR_STX_ERROR,
            COMMUNICATE_ERROR_ETX_ERROR,
            COMMUNICATE_ERROR_TIMEOUT,
            COMMUNICATE_ERROR_IO_ERROR,
            COMMUNICATE_ERROR_BACK_CMD_ERROR,
            COMMUNICATE_ERROR_LRC_ERROR,
            COMMUNICATE_ERROR_OTHER,
            COMMUNICATE_ERROR_STOP,
            SDK_CMD_ERROR_PARAM,
            SDK_CMD_TERMINAL_RESULT
    };

    private final String errCode;

    /**
     * @param errCode error code, the message is looked up from it
     */
    public SDKException(String errCode) {
        this(errCode, lookupMessage(errCode));
    }

    /**
     * @param codeAndMsg one of the constants of this class: {code, message}
     */
    public SDKException(String[] codeAndMsg) {
        this(codeAndMsg[0], codeAndMsg[1]);
    }

    public SDKException(String errCode, String errMsg) {
        super("[" + errCode + "] " + errMsg);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }

    private static String lookupMessage(String errCode) {
        for (String[] error : KNOWN_ERRORS) {
            if (error[0].equals(errCode)) {
                return error[1];
            }
        }
        return "error code " + errCode;
    }
}
