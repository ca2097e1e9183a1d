package com.evretec.smartposapi.printer;

/** Outcome of a print job or state of the printer. */
public enum PrintRespCode {
    Print_Success,
    Print_NO_CONTENT,
    Printer_Busy,
    Printer_Fail,
    Printer_NO_TTF,
    Printer_PaperLack,
    Printer_PaperTypeError,
    Printer_Vol_LowWarning,
    Printer_Vol_TooLow,
    Printre_TooHot,
    Printer_Bitmap_TooWide,
    print_Unknow
}
