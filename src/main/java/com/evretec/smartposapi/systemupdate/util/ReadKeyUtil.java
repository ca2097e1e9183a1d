/*
 * Assembles a path string by appending segments to an initially empty string and returns it; any
 * exception is rethrown wrapped in RuntimeException.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;

public class ReadKeyUtil {

	public static String readKey(Context context){
		try {
			String path = "";
			path += "";
			path += "";
			path += "";
			path += "";
			path += "";
			path += "";
			path += "";
			path += "";
			
			return path;
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
