package com.evretec.exception;

/**
 * Raised by the Mifare card commands with the status byte of the reply,
 * written as two upper-case hex digits.
 */
public class MifareDriverException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param status status byte of the reply as hex
     */
    public MifareDriverException(String status) {
        super("mifare status " + status);
    }
}
