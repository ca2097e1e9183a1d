package com.bbpos.codec;

/** One share of the middleware key that decrypts format-0x60 card data (CommandParser.CardData2). */
final class XorKeyF {
    static final byte[] mask = {(byte) 0x37, (byte) 0xCA, (byte) 0x5E, (byte) 0x09};
}
