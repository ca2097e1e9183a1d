/*
 * Static entry points for NTAG page reads, writes, fast reads and password authentication. Each
 * call is forwarded to the NtagManager singleton and returns its NtagInfo with a status tag and
 * data.
 */
package com.evretec.smartposapi.card.rf;

public class NtagDriver {
	public static NtagInfo compatibilityWrite(byte page, byte[] data) {
		return NtagManager.getIntance().compatibilityWrite(page, data);
	}

	public static NtagInfo fastRead(byte startPage, byte endPage) {
		return NtagManager.getIntance().fastRead(startPage, endPage);
	}

	public static NtagInfo pwdAuth(byte[] data) {
		return NtagManager.getIntance().pwdAuth(data);
	}

	public static NtagInfo read(byte page) {
		return NtagManager.getIntance().read(page);
	}

	public static NtagInfo write(byte page, byte[] data) {
		return NtagManager.getIntance().write(page, data);
	}
}
