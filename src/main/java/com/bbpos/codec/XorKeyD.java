package com.bbpos.codec;

/** One share of the middleware key that decrypts format-0x60 card data (CommandParser.CardData2). */
final class XorKeyD {
    static final byte[] mask = {(byte) 0x4B, (byte) 0xF0, (byte) 0x2C, (byte) 0xD7};
}
