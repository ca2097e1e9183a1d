package com.evretec.smartposapi.printer;

/** Typeface of a text: the system fonts of Printer2's SYSTEM_FONTS_* files, or the ones the app gives. */
public enum FontType {
    DEFAULT,
    SIMSUM,
    SIMKAI,
    FZZDX,
    MSYH,
    MSGOTHIC,
    IMPACT_REGULAR,
    AVENIR_NEXT_CONDENSED_BLOD,
    APP_SELF_DEFINE
}
