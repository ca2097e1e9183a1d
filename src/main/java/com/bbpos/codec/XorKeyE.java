package com.bbpos.codec;

/** One share of the middleware key that decrypts format-0x60 card data (CommandParser.CardData2). */
final class XorKeyE {
    static final byte[] mask = {(byte) 0x98, (byte) 0x15, (byte) 0x63, (byte) 0xAE};
}
