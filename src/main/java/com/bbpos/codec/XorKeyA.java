package com.bbpos.codec;

/** One share of the middleware key that decrypts format-0x60 card data (CommandParser.CardData2). */
final class XorKeyA {
    static final byte[] mask = {(byte) 0x61, (byte) 0xC4, (byte) 0x1B, (byte) 0x8E};
}
