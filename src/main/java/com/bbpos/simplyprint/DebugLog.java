/*
 * Static logging hooks called by PacketCodec; reset and log have empty bodies.
 */
package com.bbpos.simplyprint;

final class  DebugLog {
	private static boolean debugEnabled;
	
	static {
		byte[] bytes = new byte[] { 117, -124, 124, -120 };
	}
	
	public static void reset() {
	}
	
	protected static void log(String msg) {
	}
}
