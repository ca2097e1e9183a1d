/*
 * Turns a hex string of tag-length-value data into an EmvAid. The constructor decodes the string
 * and passes the bytes to AidParamConvertEx. That method parses them with Tlv and builds the
 * EmvAid from tags 9F06, DF01 and 9F09. The private helpers then read further tags and pass them
 * to the matching EmvAid setters. An absent tag becomes null or a zero byte, except DF18, which
 * defaults to 0x01.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.welbera.utils.HexDump;

public class AidParamConvert {
	private  EmvAid aid=null;
	
	
	/**
	 * Can be called again. Each call replaces aid with a new object built from the given bytes.
	 */
	public void  AidParamConvertEx(byte[] aidParam){
		 byte[] value;
		 byte[] res_field8a ={0x00,0x00,0x00,0x10,0x00,0x00};
		 TlvUnit t;
		 Tlv tlv=new Tlv();
		 tlv.parse(aidParam);
		 
		 t=tlv.find(0x9F06);
		 value=  t!=null?t.getValue():null;
		  
		 t=tlv.find(0xDF01);
		 // Uses the first byte of DF01 only when it is present and not empty, otherwise 0x00.
		 byte asi= (byte) ((t!=null&&t.getLen()>=1)?t.getValue()[0]:0x00);
				 
		 t=tlv.find(0x9F09);
		 byte[] appver= t!=null?t.getValue():null;
		 
		 aid=new EmvAid(value, asi, appver);
		 
		
		 // These helpers write into aid, so the EmvAid must already exist here. Calling them
		 // before the construction above would fail on a null aid.
		 setLimit(tlv);
		 setTac(tlv);  
		 setRandomTransactionParam(tlv);
		 setTermAbilities(tlv);
		 t=tlv.find(0xDF14);
		 if(t!=null){
			 aid.setDDOL(t.getValue());
		 }	
		 // Online PIN is supported by default
		 t=tlv.find(0xDF18);
		 // With DF18 absent the value is {0x01}, so online PIN is enabled. When DF18 is present,
		 // only its first byte is used.
		 value = t!=null?t.getValue():new byte[]{0x01};
		 aid.setIsSupportOnlinePin(value[0]);
	}
	
	private void setLimit(Tlv tlv){
		TlvUnit t;
		byte[] floorLimit;
		byte[] ecLimit;
		byte[] clOfflineLimit;
		byte[] clLimit; 
		byte[] cvmLimit;
		
		
		t=tlv.find(0x9F1B);
		floorLimit=t!=null?t.getValue():null;
		
		t=tlv.find(0x9F7B);
		ecLimit=t!=null?t.getValue():null;  
		
		t=tlv.find(0xDF19);
		clOfflineLimit=t!=null?t.getValue():null;  
		
		t=tlv.find(0xDF20);
		clLimit=t!=null?t.getValue():null;
		
		t=tlv.find(0xDF21);
		cvmLimit=t!=null?t.getValue():null;  
		
		
		aid.setLimit(floorLimit,ecLimit,clLimit, clOfflineLimit, cvmLimit);
	}
	
	private void setRandomTransactionParam(Tlv tlv){
		TlvUnit t;
		byte[] thresholdValue;
		byte maxTargetPercent,targetPercent;
		
		t=tlv.find(0xDF15);
		thresholdValue=t!=null?t.getValue():null; 
		
		t=tlv.find(0xDF16);
		// Only the first byte of DF16 is kept. The same holds for DF17 below.
		maxTargetPercent=t!=null?t.getValue()[0] :0x00;  
		
		t=tlv.find(0xDF17);
		targetPercent=t!=null?t.getValue()[0]:0x00;  
		
		aid.setRandomTransactionParam(thresholdValue,maxTargetPercent,targetPercent);
	}
	
	private void  setTac(Tlv tlv){
		TlvUnit t;
		byte[] tacDefault;
		byte[] tacOnline;
		byte[] tacDenial;
		
		t=tlv.find(0xDF11);
		tacDefault= t!=null?t.getValue():null;
		
		t=tlv.find(0xDF12);
		tacOnline=t!=null?t.getValue():null; 
		
		t=tlv.find(0xDF13);
		tacDenial=t!=null?t.getValue():null; 
		
		
		aid.setTac(tacDefault, tacOnline,tacDenial);
	}
	private void  setTermAbilities(Tlv tlv){
		TlvUnit t;
		byte[] transcurrcode;
		byte[] termcountrycode;
		byte[] cap;
		byte[] addcap;
		byte type;
		byte[] termTTQ;
		
		t=tlv.find(0x5F2A);
		transcurrcode= t!=null?t.getValue():null;
		
		t=tlv.find(0x9F1A);
		termcountrycode=t!=null?t.getValue():null; 
		
		t=tlv.find(0x9F33);
		cap=t!=null?t.getValue():null; 
		
		t=tlv.find(0x9F40);
		addcap=t!=null?t.getValue():null; 
		
		t=tlv.find(0x9F35);
		// The value comes from the first byte of 9F35, or 0x00 if the tag is missing.
		type=t!=null?t.getValue()[0]:0x00;  
		
		t=tlv.find(0x9F66);
		termTTQ=t!=null?t.getValue():null; 
		aid.setTermAbilities(transcurrcode, termcountrycode, cap, addcap, type, termTTQ);
	}
	
	public AidParamConvert(String aidParam) { 
		AidParamConvertEx(HexDump.hexStringToByteArray(aidParam));
	}
	
	/**
	 * Not null after normal construction, because the constructor always runs AidParamConvertEx.
	 */
	public EmvAid getData(){
		return this.aid;
	}
}
