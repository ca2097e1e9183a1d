package com.evretec.smartposapi.systemupdate.util;

/** Fixed values of the update protocol. */
public class Constant {
    /** Connect and read time limit of a download, in seconds. */
    public static int timeout = 20;

    /** Head of each request: the 5-byte TPDU and the 4 reserved bytes; the server answers with the same head. */
    public static String getRequestHead() {
        return "60000" + RequestCodeConst.SAVE;
    }
}
