/*
 * Base for classes that talk to the terminal-management server. baseConnect puts the request
 * header in front of a packet, sends it over a ConnectionHelper with connect and send retries,
 * returns the raw reply and closes the stream and connection. baseAnalyze then strips the fixed
 * 11-byte header from a reply and decodes the rest as TLV. The stream and connection are instance
 * fields, so one instance must not run two requests at once.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.Context;

import com.evretec.smartposapi.systemupdate.tlv.Pair;
import com.evretec.smartposapi.systemupdate.tlv.TlvUtil;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.evretec.smartposapi.systemupdate.util.CommonConfig;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.ConnectionHelper;
import com.evretec.smartposapi.systemupdate.util.Constant;
import com.evretec.utils.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.concurrent.Semaphore;

public abstract class BaseThread {
	
	private final Logger logger = Logger.getLogger(BaseThread.class);
	
	/**
	 * Single-permit semaphore shared by every subclass; nothing in this class acquires or releases
	 * it.
	 */
	public static final Semaphore semaphore = new Semaphore(1);  // 信号量
	
	/**
	 * TLV tag names as hex strings, used as keys for the map that baseAnalyze returns.
	 */
	public static final String TLV_9F06 = "9F06";
	public static final String TLV_9F0C = "9F0C";
	public static final String TLV_9F0D = "9F0D";
	public static final String TLV_9F0E = "9F0E";
	public static final String TLV_9F0F = "9F0F";
	public static final String TLV_9F11 = "9F11";
	public static final String TLV_9F19 = "9F19";
	public static final String TLV_9F1A = "9F1A";
	public static final String TLV_9F1C = "9F1C";
	public static final String TLV_9F27 = "9F27";
	public static final String TLV_9F28 = "9F28";
	public static final String TLV_9F29 = "9F29";
	public static final String TLV_9F2A = "9F2A";
	public static final String TLV_9F2B = "9F2B";
	public static final String TLV_9F2C = "9F2C";
	public static final String TLV_9F2D = "9F2D";
	public static final String TLV_9F2E = "9F2E";
	public static final String TLV_9F2F = "9F2F";
	public static final String TLV_9F30 = "9F30";
	public static final String TLV_9F31 = "9F31";
	public static final String TLV_9F32 = "9F32";
	public static final String TLV_9F33 = "9F33";
	public static final String TLV_9F34 = "9F34";
	public static final String TLV_9F35 = "9F35";
	public static final String TLV_9F36 = "9F36";
	public static final String TLV_9F37 = "9F37";
	public static final String TLV_9F38 = "9F38";
	public static final String TLV_9F39 = "9F39";
	public static final String TLV_9F3A = "9F3A";
	public static final String TLV_9F3B = "9F3B";
	public static final String TLV_9F3C = "9F3C";
	public static final String TLV_9F3D = "9F3D";
	public static final String TLV_9F3E = "9F3E";
	public static final String TLV_9F3F = "9F3F";
	
	public static final String TLV_9F40 = "9F40";
	public static final String TLV_9F41 = "9F41";
	public static final String TLV_9F42 = "9F42";
	public static final String TLV_9F43 = "9F43";
	public static final String TLV_9F44 = "9F44";
	public static final String TLV_BF45 = "BF45";
	
	/**
	 * Opened anew by each baseConnect call and closed in its finally block; close does not set
	 * them back to null.
	 */
	private ByteArrayOutputStream ostream = null;
	private ConnectionHelper conn = null;
	
	/**
	 * Returns false if either close throws; the connection is not closed when the stream close
	 * fails first.
	 */
	private boolean close(){
		try {
			if(null != this.ostream){
				this.ostream.close();
			}
			
			if(null != this.conn){
				this.conn.close();
			}
			
			return true;
		} catch (Exception e) {
			this.logger.error("关闭连接发生异常",e);
		} 
		
		return false;
	} 
	
	/**
	 * 
	 * 静止等待
	 */
	private void rest(){
		CommonHelper.commonWait();
	}
	
	/**
	 * 
	 * 发送报文到服务器并接收响应
	 */
	protected byte[] baseConnect(Context context,byte[] packet ,String mesg) {
		
		try {
			String ip = CommonConfig.getMtmsServAddr();
			int port = CommonConfig.getMtmsServPort();
			int timeout = CommonConfig.getUpTimeout();
			int count = CommonConfig.getUpReNum();
			this.ostream = new ByteArrayOutputStream();  // 创建输出流对象
		    
			this.ostream.write(BytesUtil.getBytes(Constant.getRequestHead()));  // 先写入报文头
			
			this.logger.info(mesg+":"+BytesUtil.bcdToString(packet));
		    
			this.ostream.write(packet);  // 再写入本体
			
			byte[] snd = this.ostream.toByteArray();  // 转换成字节
			
			if(null == snd){
				this.logger.error(mesg+"上送请求报文不正确");
				return null;
			}
			 // 开始发送报文
		    this.conn = new ConnectionHelper(ip,port,timeout,context);
		    
		    // 失败重试
		    int i = -1;
		    do {
		    	
		    	if(!this.conn.connect()){
		    		// In a do-while, continue jumps to the condition, so a failed connect still
		    		// uses up one attempt.
		    		continue;  // 连接服务器不成功则重试
		    	}
				
				if(this.conn.send(snd,mesg)){
					byte[] response = this.conn.receive();  // 开始接收数据
					// The finally block closes the stream and connection after this value is
					// taken, so the reply must be fully read here.
					return response;
				}else{
					this.logger.error(mesg+"发送数据失败");  // 网络通讯失败尝试重新发送
				}
			} while (++i < count);
		    
		} catch (Exception e) {
			this.logger.error(mesg+"线程发生异常",e);
		} finally {
			this.close();  // 关闭连接对象
		}
		
		
		return null;
		
	}
	
	
	/**
	 * 
	 * 发送文件并接收响应
	 */
	private byte[] baseConnect(Context context,byte[] packet ,String mesg,File file) {
		
		try {
			String ip = CommonConfig.getMtmsServAddr();
			int port = CommonConfig.getMtmsServPort();
			int timeout = CommonConfig.getUpTimeout();
			int count = CommonConfig.getUpReNum();
			
			this.ostream = new ByteArrayOutputStream();  // 创建输出流对象
		    
			this.ostream.write(BytesUtil.getBytes(Constant.getRequestHead()));  // 先写入报文头
			
			this.logger.info(mesg+":"+BytesUtil.bcdToString(packet));
		    
			this.ostream.write(packet);  // 再写入本体
			
			byte[] snd = this.ostream.toByteArray();  // 转换成字节
			
			
			if(null == snd){
				this.logger.error(mesg+"上送请求报文不正确");
				return null;
			}
			 // 开始发送报文
		    this.conn = new ConnectionHelper(ip,port,timeout,context);
		    
		    // 失败重试
		    int i = -1;
		    do {  
		    	
		    	if(!this.conn.connect()){
		    		continue;
		    	}
				
		    	// 调用上送文件的接口
				if(this.conn.send(snd,mesg,file)){
					byte[] response = this.conn.receive();  // 开始接收数据
					return response;
				}else{
					this.logger.error(mesg+"发送数据失败");  // 网络通讯失败尝试重新发送
				}
				
			} while (++i < count);
		    
		} catch (Exception e) {
			this.logger.error(mesg+"线程发生异常",e);
		} finally {
			this.close();
		}
		
		return null;
	}
	
	/**
	 * 
	 * 解析响应的密文
	 * 
	 */
	protected Map<String, Pair<Integer, byte[]>> baseAnalyze(byte[] res,String mesg){
		
		// A reply shorter than 11 bytes cannot hold the header; exactly 11 bytes leaves an empty
		// TLV body.
		if(null == res || res.length < 11){
			this.logger.error("报文长度错误");
			return null;
		}

		// 5 + 4 + 2 = 11, matching the copy offset: a 30-byte reply gives a 19-byte body copied
		// from index 11.
		byte[] contentText = new byte[res.length - 5 - 4 - 2];
		
		System.arraycopy(res, 11, contentText, 0, contentText.length);  // 抽出tlv正文部分
		
		// The returned map, keyed by the tag strings above, is what callers read values from; the
		// log line below only records the body.
		Map<String, Pair<Integer, byte[]>> treeMap = TlvUtil.decodingTLV(contentText);
		
		String tlv = TlvUtil.printLogStr(contentText);  // 输出收到的TLV文本串
		
		this.logger.info(mesg + "服务端应答日志"+ ":" + tlv);
		
		return treeMap;  // 返回解析完成的map表
		
	}
	
}
