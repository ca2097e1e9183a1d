/*
 * Sends the 0x2B command group to the terminal through Transfer and turns each reply into a
 * boolean or an SDKException. exitMainMode, resetMainMode, sendMessage, queryStatus and
 * sendPayload each send one request and succeed only when the reply code matches the first OK code
 * in SDKException. dispatchEvent waits for frames the terminal sends on its own, hands them to the
 * callback stored by setCallback and acknowledges them. For events 9 and 10 it then calls itself
 * to wait for the next frame. Without a callback, events are read but neither acknowledged nor
 * forwarded.
 */
package com.evretec.command.gmalgorithm;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.gmalgorithm.GMSSLK21MainModeCallback;
import com.evretec.utils.StringUtil;

/**
 * GMSSLK21主模式指令集
 * */
public class GmAlgorithmCommand extends CommandBase{

	private GmAlgorithmCommand(){};
	private static GmAlgorithmCommand instance;
	private GMSSLK21MainModeCallback callback;
	/**
     * 获取实例
     * 单例模式
     * @return GmAlgorithmCommand instance
     * */
    public static GmAlgorithmCommand getInstance(){
        if(instance == null){
            instance = new GmAlgorithmCommand();
        }
        return instance;
    }
	
    /**
     * 退出主模式
     * */
    public boolean exitMainMode() throws SDKException {
    	
    	//发送指令
    	byte[] bytes = {(byte) 0x2b,(byte) 0x05};
    	Response2 response = Transfer.getInstance().translate(bytes,null,2000,0);
    	// Any reply code other than OK is thrown, so this method never returns false.
    	if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode()))
    		return true;
    	throw new SDKException(response.getRespCode());
    }
    
    /**
     * 退出主模式并复位从模式
     * */
    public boolean resetMainMode() throws SDKException {
    	
    	//发送指令
    	byte[] bytes = {(byte) 0x2b,(byte) 0x08};
    	Response2 response = Transfer.getInstance().translate(bytes,null,2000,0);
    	if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode()))
    		return true;
    	throw new SDKException(response.getRespCode());
    }
    
    /**
     * 发送消息
     * @param type 消息类型{ReceiveMessageType}
     * @param message 消息，一般为从模式产生
     * @return 发送结果
     * */
    public boolean sendMessage(byte type,byte[] message) throws SDKException {
    	
    	//发送指令
    	byte[] bytes = {(byte) 0x2b,(byte) 0x01};
    	// Room for the type byte, a two-byte length and the message, with the length-prefixed
    	// block written from offset 1: a 5-byte message gives an 8-byte buffer.
    	byte[] params = new byte[message.length + 3];
    	params[0] = type;
		appendLLVARBuffer(params, 1, message);
    	Response2 response = Transfer.getInstance().translate(bytes, params,10000,0);
    	if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode()))
    		return true;
    	throw new SDKException(response.getRespCode());
    }
    
    /**
     * 查询GMSSL 协议栈状态
     * @return 查询结果
     * */
    public boolean queryStatus() throws SDKException {
    	
    	//发送指令
    	byte[] bytes = {(byte) 0x2b,(byte) 0x02};
    	Response2 response = Transfer.getInstance().translate(bytes,null,2000,0);
    	if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){
    		byte[] bytes2 = response.getParams();
    		// A reply with no parameters or a non-zero first byte yields false rather than an
    		// error; only a non-OK reply code throws.
    		if(bytes2 != null && bytes2.length > 0 && bytes2[0] == 0){
    			return true;
    		}else{
    			return false;
    		}
    	}
    	throw new SDKException(response.getRespCode());
    }
    
    /**
     * 发送要传输的数据到应用层
     * @param data 要传输的数据
     * @return 发送结果
     * */
    public boolean sendPayload(byte[] data) throws SDKException {
    	//发送指令
    	byte[] bytes = {(byte) 0x2b,(byte) 0x04};
    	byte[] params = new byte[data.length + 2];
    	appendLLVARBuffer(params, 0, data);
    	Response2 response = Transfer.getInstance().translate(bytes,params,2000,0);
    	if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode()))
    		return true;
    	throw new SDKException(response.getRespCode());
    }
    /**
     * 设置回调
     * @param callback 回调
     * */
    public void setCallback(GMSSLK21MainModeCallback callback){
        this.callback = callback;
    }
    /**
     * 事件分发
     * */
    public void dispatchEvent() throws SDKException {
    	// Blocks for a frame started by the terminal without sending command bytes; the command
    	// byte of that frame selects the event below.
    	Response2 response = Transfer.getInstance().translate(null,null,30000,2);
    	byte cmd = response.getCmd();
    	byte[] bytes = new byte[0];
    	switch (cmd) {
		case 3://初始化结果返回
			if(callback != null){
				// Only the first parameter byte is read, and 0 means success.
				boolean result = response.getParams()[0] == 0 ? true : false;
				// Here the acknowledgement goes out before the callback runs, while events 5, 7
				// and 9 run the callback first.
				Transfer.getInstance().translate(bytes,null,30,1);
				callback.onInitResultCallback(result);
			}
			break;
		case 5://发送结果返回
			if(callback != null){
				CommandBase.ParsedBuffer buffer = getLLVARBuffer(response.getParams(), 0);
				callback.onSendResultCallback(buffer.data);
				Transfer.getInstance().translate(bytes,null,30,1);
			}
			break;
		case 7://接收结果返回
			if(callback != null){
				CommandBase.ParsedBuffer buffer = getLLVARBuffer(response.getParams(), 0);
				callback.onReceiveResultCallback(buffer.data);
				Transfer.getInstance().translate(bytes,null,30,1);
			}
			break;
		case 9://从模式产生数据需要发送回调
			if(callback != null){
				CommandBase.ParsedBuffer buffer = getLLVARBuffer(response.getParams(), 0);
				callback.onSendCallback(buffer.data);
				Transfer.getInstance().translate(bytes,null,30,1);
				// Waits for the next event after answering; each chained 9 or 10 event adds a
				// stack frame until a non-recursing event ends the chain.
				dispatchEvent();
			}
			break;
		case 10://从模式需要接收数据回调
			if(callback != null){
				// The first four parameter bytes are turned into a string and parsed as a decimal
				// integer, so non-numeric content throws NumberFormatException.
				int length = Integer.valueOf(StringUtil.byteToStr(getFIXBuffer(response.getParams(), 4, 0).data));
				// 数据需放入两字节长度域的发送帧中（LLVAR 长度 2 字节 + 指令 2 字节）
				if (length < 0 || length > 0xFFFF - 4) {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
				}
				byte[] data = new byte[length];
				// The callback gets a zeroed array of the requested size, and whatever it writes
				// there is sent back as is.
				callback.onReceiveCallback(length,data);
				byte[] bytes2 = {(byte) 0x2b,(byte) 0x0a};
				byte[] params = new byte[data.length + 2];
				appendLLVARBuffer(params, 0, data);
				// Answers with command 0x2B 0x0A and the length-prefixed data: a 16-byte request
				// produces an 18-byte parameter block.
				Transfer.getInstance().translate(bytes2, params, 30, 1);
				dispatchEvent();
			}
			break;
    	// Unknown event codes are dropped without an acknowledgement.
    	default:
    		break;
		}
    }
}
