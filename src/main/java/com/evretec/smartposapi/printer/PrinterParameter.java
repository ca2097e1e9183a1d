package com.evretec.smartposapi.printer;

/** One printer parameter: its type and its value. */
public class PrinterParameter {
    public int parameterType;
    public int parameterNumber;
}
