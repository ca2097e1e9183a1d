/*
 * Sends Mifare card operations to the terminal, one request/response per call. Each method packs a
 * block number, key or data into a parameter array, calls Transfer.getInstance().translate, and
 * checks the response code against SDKException.TERMINAL_CMD_RSP_CODE_OK[0]. Four operations come
 * in two forms that send identical bytes. The throwing form raises SDKException on a bad response
 * code, and MifareDriverException with the status byte as hex text when the first reply byte is
 * non-zero. The other form returns that byte, or 0xff on a bad response code. Where arguments are
 * checked, a failed check throws SDKException with SDK_CMD_ERROR_PARAM before anything is sent.
 */
package com.evretec.command.card;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

public class MifareCommand extends CommandBase{

	private static MifareCommand instance;
	private MifareCommand(){
		
	}
	
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static MifareCommand getInstance(){
		if( instance == null ){
			instance = new MifareCommand();
		}
		
		return instance;
	}
	
	/**
	 * 	INCREMENT VALUE OPERATION
	 * @param blockNumber
	 * @param data
	 * @throws SDKException
	 * @throws MifareDriverException
	 */
	public void append( byte blockNumber, byte[] data) throws SDKException, MifareDriverException{
		byte[] cmdcode = { (byte)0xE2, 0x07 };
		// The value operand must be exactly 4 bytes, so the request is always 5 bytes with the
		// block number first.
		if( data == null || data.length!=4){
			throw new SDKException( SDKException.SDK_CMD_ERROR_PARAM );
		}
	
		byte[] cmdData = new byte[1+data.length];
		cmdData[0] = blockNumber;
		appandFIXEDBuffer(cmdData, 1, data);
		
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		// An OK response code is not enough: the first parameter byte is the card operation
		// status, and any non-zero value is raised as a MifareDriverException.
		byte respcode = rsp.getParams()[0];
		if( respcode!=0 ) throw new MifareDriverException( StringUtil.byte2HexStr(new byte[]{respcode}) );
	}
	
	/**
 	 * DECREMENT VALUE OPERATION
	 * 
	 * @param blockNumber
	 * @param data
	 * @throws SDKException
	 * @throws MifareDriverException
	 */
	public void reduction( byte blockNumber, byte[] data) throws SDKException , MifareDriverException {
		byte[] cmdcode = { (byte)0xE2, 0x08 };
		if( data == null || data.length!=4){
			throw new SDKException( SDKException.SDK_CMD_ERROR_PARAM );
		}
	
		byte[] cmdData = new byte[1+data.length];
		cmdData[0] = blockNumber;
		appandFIXEDBuffer(cmdData, 1, data);
		
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		// Same status rule as append; the status byte is read from the response twice.
		if( rsp.getParams()[0]!=0 ) throw new MifareDriverException( StringUtil.byte2HexStr(new byte[]{rsp.getParams()[0]}) );
	}
	
	/**
	 * SET AMK AND LOAD TDES KEY
	 * @param sAMNumber
	 * @param keyGroupNumber
	 * @param key
	 * @return
	 * @throws SDKException
	 */
	public boolean saveKey( byte sAMNumber, byte keyGroupNumber, byte[] key) throws SDKException{
		byte[] cmdcode = { (byte)0xE2, 0x01};
		if( key == null ){
			throw new SDKException( SDKException.SDK_CMD_ERROR_PARAM );
		}
		// The key length is not checked here, so any non-null key is sent after the SAM number and
		// key group; a 16-byte key gives an 18-byte request. The reply status byte is not
		// examined.
		byte[] cmdData = new byte[2+key.length];
		
		cmdData[0] = sAMNumber;
		cmdData[1] = keyGroupNumber;
		appandFIXEDBuffer(cmdData, 2, key);
		
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}

		return true;
	}
	
	/**
	 * INCREMENT VALUE OPERATION
	 * @param blockNumber
	 * @param data
	 * @return
	 * @throws SDKException
	 */
	public byte appendData( byte blockNumber, byte[] data) throws SDKException{
		byte[] cmdcode = { (byte)0xE2, 0x07 };
		if( data == null || data.length!=4){
			throw new SDKException( SDKException.SDK_CMD_ERROR_PARAM );
		}
	
		byte[] cmdData = new byte[1+data.length];
		cmdData[0] = blockNumber;
		appandFIXEDBuffer(cmdData, 1, data);
		
		// Unlike append, a bad terminal response code returns 0xff instead of throwing. Otherwise
		// the caller gets the card status byte, where 0 is the value append treats as success.
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			return (byte)0xff;
		}else{
			return rsp.getParams()[0];
		}
 
	}
	/**
	 * DECREMENT VALUE OPERATION
	 * @param blockNumber
	 * @param data
	 * @throws SDKException
	 */
	public byte reductionData( byte blockNumber, byte[] data) throws SDKException {
		byte[] cmdcode = { (byte)0xE2, 0x08 };
		if( data == null || data.length!=4){
			throw new SDKException( SDKException.SDK_CMD_ERROR_PARAM );
		}
	
		byte[] cmdData = new byte[1+data.length];
		cmdData[0] = blockNumber;
		appandFIXEDBuffer(cmdData, 1, data);
		
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			// Same return rule as appendData: 0xff for a bad response code, otherwise the raw
			// status byte.
			return (byte)0xff;
		}else{
			return rsp.getParams()[0];
		}
	}
	
	/**
	 * TRANSFER OPERATION
	 * @param blockNumber
	 * @return
	 * @throws SDKException
	 */
	public boolean loadKey( byte blockNumber ,byte rfu) throws SDKException{
		byte[] cmdcode = { (byte)0xE2, 0x02};
		
		// Both arguments are sent as given, with no range check, and only the terminal response
		// code is examined.
		Response2 rsp = Transfer.getInstance().translate(cmdcode, new byte[]{blockNumber,rfu}, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		return true;
	} 
	/**
	 * Load Authenticate OPERATION
	 * @param gNumber
	 * @param keyData
	 * @param idx
	 * @return
	 * @throws SDKException
	 */
	public boolean certifyWithLoadKey( byte gNumber,byte[] keyData, byte idx) throws SDKException{
		byte[] cmdcode = { (byte)0xE2, 0x03};
		if( keyData == null  || keyData.length!=4 ){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		// idx is a signed byte, so this range check also rejects 0x80-0xFF, which arrive as -128
		// to -1.
		if( idx < 0 || idx > 63 ){	//0-63
			throw new SDKException( SDKException.SDK_CMD_ERROR_PARAM );
		}
		
		byte[] cmdData = new byte[2+keyData.length];
		cmdData[0] = gNumber;
		// appandFIXEDBuffer returns the index following the appended data
		int len = appandFIXEDBuffer(cmdData, 1, keyData);
	    // With the required 4-byte key the request is 6 bytes: gNumber at 0, the key at 1-4, then
	    // len comes back as 5 and idx fills the last slot.
	    cmdData[len] = idx;
		// The authentication commands here pass a timeout argument of 5000, against 2000 for the
		// block and value commands.
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 5*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		return true;
	}
	
	/**
	 * AUTHENTICATE OPERATION
	 * @param gNumber
	 * @param keyData
	 * @param idx
	 * @param cardId
	 * @throws SDKException
	 * @throws MifareDriverException
	 */
	public void certifyWithExternalKey( byte gNumber,byte[] keyData, byte idx, byte[] cardId) throws SDKException, MifareDriverException{
		byte[] cmdcode = { (byte)0xE2, 0x04};
		if( keyData == null  || keyData.length!=6 ){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if( cardId == null  || cardId.length!=4 ){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}   
		if( idx < 0 || idx > 63 ){
			throw new SDKException( SDKException.SDK_CMD_ERROR_PARAM );
		}
		
		// For the checked sizes this is 12 bytes: gNumber at 0, the 6-byte key at 1-6, idx at 7
		// (len is 7), and the 4-byte card id at 8-11.
		byte[] cmdData = new byte[1+keyData.length+1+cardId.length];
		cmdData[0] = gNumber;
		int len = appandFIXEDBuffer(cmdData, 1, keyData);
	    cmdData[len] = idx;
		appandFIXEDBuffer(cmdData, len + 1, cardId);
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 5*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
	
		if( rsp.getParams()[0]!=0 ) throw new MifareDriverException( StringUtil.byte2HexStr(new byte[]{rsp.getParams()[0]}) );
	}
	
	/**
	 * AUTHENTICATE OPERATION
	 * @param gNumber
	 * @param keyData
	 * @param idx
	 * @param cardId
	 * @return
	 * @throws SDKException
	 * @throws MifareDriverException
	 */
	public byte authWithExternalKey( byte gNumber,byte[] keyData, byte idx, byte[] cardId ) throws SDKException, MifareDriverException{
		byte[] cmdcode = { (byte)0xE2, 0x04};
		if( keyData == null  || keyData.length!=6 ){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if( cardId == null  || cardId.length!=4 ){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}   
		if( idx < 0 || idx > 63 ){
			throw new SDKException( SDKException.SDK_CMD_ERROR_PARAM );
		}
		
		byte[] cmdData = new byte[1+keyData.length+1+cardId.length];
		cmdData[0] = gNumber;
		int len = appandFIXEDBuffer(cmdData, 1, keyData);
	    cmdData[len] = idx;
		appandFIXEDBuffer(cmdData, len + 1, cardId);
		// Sends exactly the same request as certifyWithExternalKey; only the way the outcome
		// reaches the caller differs.
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 5*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			// Returns 0xff for a bad terminal response code and otherwise the raw status byte,
			// which certifyWithExternalKey would raise as an exception when non-zero.
			return (byte)0xff;
		}else{
			return rsp.getParams()[0];
		}
	}
	
	
	/**
	 * READ BLOCK OPERATION
	 * @param blockNumber
	 * @return
	 * 		The 16 bytes of block data; a non-zero status byte raises MifareDriverException.
	 * @throws SDKException
	 */
	public byte[] read( byte blockNumber) throws SDKException, MifareDriverException{
		byte[] cmdcode = { (byte)0xE2, 0x05};
		
		Response2 rsp = Transfer.getInstance().translate(cmdcode, new byte[]{blockNumber}, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		// The status byte is checked first, so a non-zero status throws before getFIXBuffer takes
		// the 16 bytes that follow it.
		byte respcode = rsp.getParams()[0];
		if( respcode!=0 ){
			throw new MifareDriverException( StringUtil.byte2HexStr(new byte[]{rsp.getParams()[0]}) );
		}
		
		FIXBuffer fixBuffer = getFIXBuffer(rsp.getParams(), 16, 1);
		
		return fixBuffer.data;
	}
	
	/**
	 * WRITE BLOCK OPERATION
	 * @param blockNumber
	 * @param data
	 * @throws SDKException
	 */
	public void write( byte blockNumber, byte[] data) throws SDKException, MifareDriverException{
		//WRITE BLOCK OPERATION
		
		byte[] cmdcode = { (byte)0xE2, 0x06 };
		// Block writes need exactly 16 bytes, giving a 17-byte request with the block number
		// first.
		if( data==null || data.length!=16 ){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] cmdData = new byte[1+data.length];
		cmdData[0] = blockNumber;
		appandFIXEDBuffer(cmdData, 1, data);
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		if( rsp.getParams()[0]!=0 ) throw new MifareDriverException( StringUtil.byte2HexStr(new byte[]{rsp.getParams()[0]}) );
	}
	
	/**
	 * WRITE BLOCK OPERATION
	 * @param blockNumber
	 * @param data
	 * @throws SDKException
	 */
	public byte writeData( byte blockNumber, byte[] data) throws SDKException, MifareDriverException{
		//WRITE BLOCK OPERATION
		
		byte[] cmdcode = { (byte)0xE2, 0x06 };
		if( data==null || data.length!=16 ){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] cmdData = new byte[1+data.length];
		cmdData[0] = blockNumber;
		appandFIXEDBuffer(cmdData, 1, data);
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			// As in appendData, 0xff is returned for a bad response code and the card status byte
			// otherwise.
			return (byte)0xff;
		}else{
			return  rsp.getParams()[0];
		}
	}
	
	/**
	 * SET VALUE BLOCK CONFIGURATION OPERATION
	 * @param blockNumber
	 * @param isValueBlocks
	 * @throws SDKException
	 * @throws MifareDriverException
	 */
	public void backup( byte blockNumber, byte isValueBlocks) throws SDKException, MifareDriverException{
		byte[] cmdcode = { (byte)0xE2, 0x09};

		// Two bytes, the block number and then the caller's flag, sent without any range check.
		byte[] cmdData = { blockNumber, isValueBlocks };
	
		Response2 rsp = Transfer.getInstance().translate(cmdcode, cmdData, 2*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		// A non-zero status byte is raised as a MifareDriverException, as in write.
		if( rsp.getParams()[0]!=0 ) throw new MifareDriverException( StringUtil.byte2HexStr(new byte[]{rsp.getParams()[0]}) );
	}
	
	
}
