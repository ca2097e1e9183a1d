/*
 * Issues printer commands to the terminal through Transfer.getInstance().translate, each a
 * two-byte code starting 0x1B followed by a parameter block. A response code other than
 * SDKException.TERMINAL_CMD_RSP_CODE_OK[0] becomes an SDKException. Setter-style methods return
 * true on success. The status and print methods map the first reply byte through parseStatus to a
 * PrintRespCode, falling back to print_Unknow when the reply has no bytes. Two raw-status methods
 * return that byte undecoded. One lazily created instance is shared through getInstance.
 */
package com.evretec.command.printer;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.PrinterParameter;
import com.evretec.utils.LengthUtil;

public class PrinterCommand extends CommandBase{
	
	private static PrinterCommand instance;
	
	/**
	 * Creates the shared instance on the first call and returns it on every later call.
	 */
	public static PrinterCommand getInstance(){
		if(  instance == null ){
			instance = new PrinterCommand();
		}
		
		return instance;
	}

	
	
	public boolean setDensity( byte d ) throws SDKException{
		byte[] cmdcode = { 0x1B, 0x54 };
		byte  pid = 0;  
		byte[] param = { d };
		Response2 rsp = Transfer.getInstance().translate(cmdcode, param, 5*1000, pid);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException( rsp.getRespCode() );
		}
		return true;
	}
	
	public boolean reset() throws SDKException{
		byte[] cmdcode = { 0x1B, 0x49 };
		byte  pid = 0;  
		Response2 rsp = Transfer.getInstance().translate(cmdcode, null, 5*1000, pid);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException( rsp.getRespCode() );
		}
		return true;
	}
	
	/**
	 * Sends the same command code as setParameter, taking the two bytes directly instead of from a
	 * PrinterParameter.
	 */
	public boolean setParameterValue(byte i , byte j) throws SDKException {
		byte[] cmdcode = { 0x1B, 0x51 };
		byte  pid = 0;  
		byte[] param = { i ,j };
		Response2 rsp = Transfer.getInstance().translate(cmdcode, param, 5*1000, pid);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException( rsp.getRespCode() );
		}
		return true;
	}
	
	/**
	 * 查询打印机状态
	 * @return
	 * @throws SDKException
	 */
	public PrintRespCode getPrintStatus() throws SDKException {
		byte[] cmdcode = { 0x1B, 0x47 };
		byte  pid = 0;  
		// getStatusByte sends this same request; this method decodes the reply, while that one
		// returns the raw byte.
		byte[] param = { 0x53 };
		Response2 rsp = Transfer.getInstance().translate(cmdcode, param, 5*1000, pid);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException( rsp.getRespCode() );
		}
		
		byte[] params = rsp.getParams();
		PrintRespCode retVal = PrintRespCode.print_Unknow;
		if( params!=null && params.length >0 ){
			retVal = parseStatus(params[0]);
		}
		
		return retVal;
	}
	
	/**
	 * 读取打印机状态
	 * @return
	 * @throws SDKException 
	 */
	public PrintRespCode queryStatus() throws SDKException {
		byte[] cmdcode = { 0x1B, 0x55 }; 
		// Sends no parameter bytes and uses a longer timeout argument, 7000, than the other status
		// query.
		Response2 rsp = Transfer.getInstance().translate(cmdcode, null, 7*1000, (byte)0);
		
		//打印成功且打印机回传了status
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}

		byte[] d = rsp.getParams();
		PrintRespCode retVal = PrintRespCode.print_Unknow;
		if( d!=null && d.length > 0 ){
			retVal = parseStatus(d[0]);
		}
		
		return retVal;
	}
	
	/**
	 * 查询打印机状态
	 * @return
	 * @throws SDKException 
	 */
	public byte getStatusByte() throws SDKException {
		byte[] cmdcode = { 0x1B, 0x47 };
		byte  pid = 0;  
		byte[] param = { 0x53 };
		Response2 rsp = Transfer.getInstance().translate(cmdcode, param, 5*1000, pid);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException( rsp.getRespCode() );
		}
		
		byte[] params = rsp.getParams();
		byte retVal = 0x00;
		if( params!=null && params.length >0 ){
			retVal =  params[0];
		}else{
			// Unlike getPrintStatus, an empty reply here is an error, raised with the first
			// COMMUNICATE_ERR_RESULT_NULL code.
			throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL[0]);
		}
		
		return retVal;
	}
	
	/**
	 * 读取打印机状态
	 * @return
	 * @throws SDKException 
	 */
	public byte readStatusByte() throws SDKException {
		byte[] cmdcode = { 0x1B, 0x55 }; 
		Response2 rsp = Transfer.getInstance().translate(cmdcode, null, 7*1000, (byte)0);
		//打印成功且打印机回传了status
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		byte[] d = rsp.getParams();
		// Returns the undecoded first reply byte of the same request queryStatus sends.
		return d[0];
	}
	
	/**
	 * 打印机
	 * @param para
	 * @param parameter_value
	 * @return
	 */
	public boolean configure(byte para, byte parameter_value) throws SDKException {
			byte[] cmdcode = { 0x1B, 0x46 };
			Response2 rsp = Transfer.getInstance().translate(cmdcode, new byte[] { para ,parameter_value}, 5*1000, (byte)0);

			if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
				throw new SDKException(rsp.getRespCode());
			}
			
			return true;
	}
	
	/**
	 * 打印机
	 * @param para
	 * @return
	 */
	public boolean setMode(byte para) throws SDKException {
			byte[] cmdcode = { 0x1B, 0x53 };
			Response2 rsp = Transfer.getInstance().translate(cmdcode, new byte[] { para }, 5*1000, (byte)0);

			if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
				throw new SDKException(rsp.getRespCode());
			}
			
			return true;
	}
	
	/**
	 * 打印机
	 * @return
	 */
	public  PrintRespCode printImage( byte m_Y, byte m_X, byte m_b, 
                    										byte[] file_content, byte[] file_name, byte [] file_type) throws SDKException {
		byte[] cmdcode = { 0x1B, 0x50 };
		// file_name and file_type are required; file_content may be null.
		if( file_name  ==null || file_type==null ){
			throw new SDKException( SDKException.SDK_CMD_ERROR_PARAM );
		}
	
		int len = 0;
		
		if( file_content!=null){
			// Worked size: 100 content bytes, an 8-byte name and a 3-byte type give 3 + 2 + 100 +
			// 8 + 2 + 3 = 118 bytes; without content the same call needs 18.
			len = 1+1+1+2+file_content.length+file_name.length+2+file_type.length;
		}else{
			len = 1+1+1+2+file_name.length+2+file_type.length;
		}
	
		byte[] param = new byte[len];
		param[0] = m_Y;
		param[1] = m_X;
		param[2] = m_b;
		// The layout is m_Y, m_X and m_b, then a two-byte len2LLVAR prefix and the content, then
		// the name bytes with no prefix of their own, then a two-byte prefix and the type bytes.
		// idx tracks the next free position.
		int idx = 3;
		if( file_content!=null ){
			byte[] b =  LengthUtil.len2LLVAR( file_content.length );
			param[idx++] = b[0];
			param[idx++] = b[1];
			System.arraycopy(file_content, 0, param, idx, file_content.length);
			idx += file_content.length;
		}else{
			// A null content is sent as a zero-length prefix, so the name still starts at offset
			// 5.
			param[idx++] = 0x00;
			param[idx++] = 0x00;
		}
	
		System.arraycopy(file_name, 0, param, idx, file_name.length);
		idx+= file_name.length;
		byte[] bb = LengthUtil.len2LLVAR( file_type.length );
		param[idx++] = bb[0];
		param[idx++] = bb[1];
		System.arraycopy(file_type, 0, param, idx, file_type.length);
		
		// Image printing passes the longest timeout argument in this class, 10000.
		Response2 rsp = Transfer.getInstance().translate(cmdcode, param, 10*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		byte[] params = rsp.getParams();
		
		if( params!=null && params.length>0 ){
			return parseStatus(params[0]);
		}else{
			return PrintRespCode.print_Unknow;
		}
	}

	
	/**
	 * 打印机参数配置
	 * @param param
	 * @return
	 */
	public boolean setParameter( PrinterParameter param ) throws SDKException {
		byte[] cmdcode = { 0x1B, 0x51 };
		// parameterType and parameterNumber are cast to byte, so only their low 8 bits are sent;
		// for example, 300 goes out as 44.
		Response2 rsp = Transfer.getInstance().translate(cmdcode, new byte[] { (byte)param.parameterType, (byte)param.parameterNumber }, 5*1000, (byte)0);

		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		return true;
	}
	
	/**
	 * 读取 以前设置好的指定打印参数
	 * @param param
	 */
	public void readParameter( PrinterParameter param ) throws SDKException {
		byte[] cmdcode = { 0x1B, 0x52 };
		Response2 rsp = Transfer.getInstance().translate(cmdcode, new byte[] { (byte)param.parameterType}, 5*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		if( rsp.getParams().length >0 ){
			// The first reply byte is written back into the caller's object, which serves as both
			// input and output; an empty reply leaves parameterNumber unchanged.
			param.parameterNumber = rsp.getParams()[0];
		}
	}
	
	/**
	 * 	数据打印
	 * @param fontType 字体类型
	 * @param fontSize  字体大小
	 * @param printFeedLen 打印走纸的长度
	 * @param interactive  打印数据 
	 * @return
	 * @throws SDKException
	 */
	public PrintRespCode printData(int fontType, int fontSize, byte[] length,
			int printFeedLen,byte interactive[]) throws SDKException {
		byte[] param  = null;
		
		// Without data the block is the 5 header bytes only, with no length prefix; with data it
		// grows by a two-byte prefix plus the data.
		if(interactive != null)
			param = new byte[7+interactive.length];
		else
			param = new byte[5];
		param[0] = (byte)fontType;
		param[1] = (byte)fontSize;
		// length must hold at least two bytes and only the first two are copied; fontType,
		// fontSize and printFeedLen keep only their low 8 bits.
		param[2] = length[0];
		param[3] = length[1];
		param[4] = (byte)printFeedLen;
		if(interactive != null){
			byte[] len = LengthUtil.len2LLVAR( interactive.length );
			param[5] = len[0];
			param[6] = len[1];
			System.arraycopy(interactive, 0, param, 7, interactive.length);
		}
		byte[] cmdcode = { 0x1B, 0x57 }; 
		Response2 rsp = Transfer.getInstance().translate(cmdcode, param, 5*1000, (byte)0);
		if( !SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRespCode() ) ){
			throw new SDKException(rsp.getRespCode());
		}
		
		byte[] params = rsp.getParams();
		if( params!=null && params.length>0 ){
			return parseStatus(params[0]);
		}else{
			return PrintRespCode.print_Unknow;
		}
	}

	private PrintRespCode parseStatus(byte d) {
		// Masking gives a value from 0 to 255, so a byte such as (byte)0x80 compares as 128 rather
		// than -128.
		int status  = ((int)d)&0xFF;
		PrintRespCode retVal = PrintRespCode.print_Unknow; 
		
		// Bits are tested in the order 0x08, 0x10, 0x20, 0x40, 0x80 and the first match wins, so
		// 0x48 reports Printer_PaperLack even though 0x40 is also set. A non-zero status using
		// only bits 0x01-0x07 stays print_Unknow.
		if( status == 0x00 ){
			retVal = PrintRespCode.Print_Success;
		}else if( (status & 0x08) == 0x08 ){
			retVal = PrintRespCode.Printer_PaperLack;
		}else if( (status & 0x10) == 0x10 ){
			retVal = PrintRespCode.Printer_PaperTypeError;
		}else if( (status & 0x20) == 0x20 ){
			retVal = PrintRespCode.Printre_TooHot;
		}else if( (status & 0x40) == 0x40 ){
			retVal = PrintRespCode.Printer_Busy;
		}else if( (status & 0x80) == 0x80 ){
			retVal = PrintRespCode.Printer_Vol_TooLow;
		}
		
		return retVal;
	}

}
