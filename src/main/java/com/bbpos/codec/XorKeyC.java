package com.bbpos.codec;

/** One share of the middleware key that decrypts format-0x60 card data (CommandParser.CardData2). */
final class XorKeyC {
    static final byte[] mask = {(byte) 0xE6, (byte) 0x39, (byte) 0x85, (byte) 0x12};
}
