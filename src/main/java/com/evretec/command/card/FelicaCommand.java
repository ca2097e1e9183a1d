/*
 * Drives a contactless FeliCa reader through single request/response exchanges. Each method sends
 * a two-byte command code and its parameters via Transfer.getInstance().translate. Any response
 * code other than SDKException.TERMINAL_CMD_RSP_CODE_OK[0] is thrown as an SDKException. search
 * turns the reply into FelicaInfo records, and communicate sends caller bytes behind a two-byte
 * length prefix and returns the reply payload.
 */
package com.evretec.command.card;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.rf.FelicaInfo;
import com.evretec.utils.LengthUtil;

import java.util.ArrayList;
import java.util.List;

public class FelicaCommand extends CommandBase{

	private static FelicaCommand instance;
	
	private FelicaCommand(){
		
	}
	
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call; the private constructor leaves this as the only way to get one.
	 */
	public static FelicaCommand getInstance(){
		if( instance == null ){
			instance = new FelicaCommand();
		}
		
		return instance;
	}
	
	/**
	 * 非接触IC卡下电。
	 * @return
	 * @throws SDKException
	 */
	public boolean powerOff() throws SDKException {
		byte[] cmdcode = {  0x4F, 0x04 };
		Response2 rsp = Transfer.getInstance().translate(cmdcode, null, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
			
		return true;
	}
	/**
	 * 非接触IC卡上电。
	 * @return
	 * @throws SDKException
	 */
	public boolean init() throws SDKException {
		byte[] cmdcode = {  0x4F, 0x01 };
		Response2 rsp = Transfer.getInstance().translate(cmdcode, null, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}

		return true;
	}
	
	/**
	 * 打开Feli-Ca卡，寻找当前板上所有的Feli-Ca卡；
	 * @param request_code
	 * @param number_of_slots
	 * @param time_slot_number
	 * @return
	 * @throws SDKException
	 */
	public List<FelicaInfo> search(byte request_code, byte number_of_slots, byte time_slot_number, byte rfu) throws SDKException{
		byte[] cmdcode = {  0x4F, 0x02 };
		byte pid = 0x00;
		Response2 rsp = Transfer.getInstance().translate(cmdcode, new byte[] { request_code, number_of_slots, time_slot_number, rfu}, 2*1000, pid);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		List<FelicaInfo> retList = new ArrayList<FelicaInfo>();
		byte rsp_status = rsp.getParams()[0];
		// Only these two status values lead to parsing; any other status returns an empty list
		// rather than throwing.
		if( rsp_status == 0x02 || rsp_status==(byte)0x84 ){
			LLVARBuffer llvBuffer = getLLVARBuffer(rsp.getParams(), 3);
			byte[] d = llvBuffer.data;
			
			// Records are 20 bytes each, and integer division drops a trailing partial record, so
			// 45 data bytes give 2 cards and 5 ignored bytes.
			int nCards = d.length / 20;
			
			for( int i = 0; i < nCards; i++ ){
				//LEN(1) + RSP_CODE(1) + IDm(8) + PM(8) + Response_data(2)
				byte[] idm = new byte[8];
				byte[] pm = new byte[8];
				byte[] rdata = new byte[2];
				FelicaInfo felica = new FelicaInfo();
				
				// The offsets skip the two leading bytes of each record: for card 1 the IDm is
				// bytes 22-29 of d, the PM is 30-37 and the response data is 38-39.
				System.arraycopy(d, i*20+2, idm, 0, 8);
				felica.setIdm(idm);
				
				System.arraycopy(d, i*20+2+8, pm, 0, 8);
				felica.setpMm(pm);
				
				System.arraycopy(d, i*20+2+8+8, rdata, 0, 2);
				felica.setResponseData(rdata);
				
				retList.add(felica);
			}
			
		}
		
		return retList;
	}
	
	public byte[] communicate( byte[] in_buf ) throws SDKException{
		byte[] cmdcode = { 0x4F, 0x03 };
		byte[] param = null;
		// The parameter is the two bytes from len2LLVAR followed by the input; a null input still
		// sends a two-byte prefix, made of zeros.
		if( in_buf != null ){
			param = new byte[in_buf.length+2];
			byte[] len = LengthUtil.len2LLVAR( in_buf.length );
			param[0] = len[0];
			param[1] = len[1];
			System.arraycopy(in_buf, 0, param, 2, in_buf.length);
		}else{
			param = new byte[]{ 0x00, 0x00 };
		}
		
		Response2 rsp = Transfer.getInstance().translate(cmdcode, param, 5*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}

		// A missing or empty parameter block, or a non-zero leading status byte, yields null
		// instead of an exception, so callers must check for null.
		if( rsp.getParams()==null || rsp.getParams().length == 0 ||  rsp.getParams()[0] != 0x00 ){
			return null;
		}
		
		// Passes offset 1 to getLLVARBuffer, past the status byte checked above.
		LLVARBuffer llvBuffer = getLLVARBuffer(rsp.getParams(), 1);
		return llvBuffer.data;
	}
	
	private boolean hasPayload( byte[] d ){
		return d!=null && d.length > 0;
	}
}
