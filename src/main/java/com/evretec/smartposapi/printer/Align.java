package com.evretec.smartposapi.printer;

/** Where a text, an image or a code lies on the paper (TOP / BOTTOM: vertical, for codes side by side). */
public enum Align {
    LEFT,
    CENTER,
    RIGHT,
    TOP,
    BOTTOM
}
