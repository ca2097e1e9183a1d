package com.bbpos.codec;

/** One share of the middleware key that decrypts format-0x60 card data (CommandParser.CardData2). */
final class XorKeyB {
    static final byte[] mask = {(byte) 0x0D, (byte) 0x72, (byte) 0xA9, (byte) 0x54};
}
