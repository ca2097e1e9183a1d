/*
 * Turns a hex string of tag-length-value data into an EmvCapk. CapkConvertEx parses it and reads
 * tags 9F06, 9F22, DF05, DF03, DF02, DF04 and DF07. The first byte of DF07 chooses the key class.
 * If DF07, DF05 or DF03 is missing, or the algorithm byte is neither 0x01 nor 0x04, the method
 * returns early and getCapk returns null.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.middleware.emvl2lib.EmvPubkey;
import com.welbera.middleware.emvl2lib.EmvRsaPubkey;
import com.welbera.middleware.emvl2lib.EmvSm2Pubkey;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.welbera.utils.HexDump;

public class CapkConvert { 
	private EmvCapk capk = null; 

	public CapkConvert(String capk) {
		CapkConvertEx(HexDump.hexStringToByteArray(capk));
		
	}
	
	public EmvCapk getCapk(){
		return this.capk;
	}
	
	public  void CapkConvertEx(byte[] capkParam) {
		
		TlvUnit rid;
		TlvUnit capki;
		TlvUnit expiredDate;
		TlvUnit hash;
		TlvUnit modulus;
		TlvUnit exponent;
		TlvUnit algorithm;

		EmvPubkey pubkey = null;
		
		Tlv tlv=new Tlv();
		tlv.parse(capkParam);

		rid=tlv.find(0x9F06);
		capki=tlv.find(0x9F22);

		expiredDate=tlv.find(0xDF05);
		hash=tlv.find(0xDF03);

		modulus=tlv.find(0xDF02);
		exponent=tlv.find(0xDF04);

		algorithm=tlv.find(0xDF07);
		if (algorithm == null || expiredDate == null || hash == null) {
			return;
		}
		// 0x01 builds an RSA key from DF02 as the modulus and DF04 as the exponent. 0x04 builds an
		// SM2 key from DF02 as XY and DF04 as the flag. EmvCapk maps these key types back to
		// algorithm codes 0x01 and 0x04.
		if (algorithm.getValue()[0] == 0x01) {
			pubkey = new EmvRsaPubkey(modulus.getValue(), exponent.getValue());
		} else if (algorithm.getValue()[0] == 0x04) {
			pubkey = new EmvSm2Pubkey(modulus.getValue(), exponent.getValue());
		} else {
			return;
		}

		// Only the first byte of 9F22 is used as the index.
		this.capk = new EmvCapk(expiredDate.getValue(), rid.getValue(), capki.getValue()[0], pubkey, hash.getValue());
	}

}
