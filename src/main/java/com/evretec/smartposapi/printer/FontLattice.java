package com.evretec.smartposapi.printer;

/** Font size in dots (the height of one character). */
public enum FontLattice {
    EIGHT,
    SIXTEEN,
    TWENTY_FOUR,
    TWENTY_SIX,
    TWENTY_EIGHT,
    THIRTY,
    THIRTY_TWO,
    THIRTY_SIX,
    FORTY,
    FORTY_FOUR,
    FORTY_EIGHT
}
