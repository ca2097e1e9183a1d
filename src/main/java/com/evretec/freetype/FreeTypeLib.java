/*
 * Declares native font calls, and loads their library from a fixed device path when that file
 * exists, otherwise by library name.
 */
package com.evretec.freetype;

import java.io.File;

public class FreeTypeLib {

static {
    if(new File("/data/cloudpossdk/libFreeTypelib.so").exists()) {
        System.load("/data/cloudpossdk/libFreeTypelib.so");
    }else{
        System.loadLibrary("FreeTypelib");
    }
}

	public native int init(String ttf);
	public native int deinit();
	public native byte[] getCharMonoBitmap(int unicode, int size);
}
