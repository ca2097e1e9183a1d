/*
 * Drives an EMV card transaction on an attached terminal by packing request bytes and sending them
 * through Transfer.getInstance().translate, keyed by two-byte command codes mostly in the 1C
 * group. startTransaction or startQuickTransaction opens a flow and starts an EmvEventThread,
 * which waits for one device event, sets the matching pending flag and calls the shared callback.
 * The app answers through the matching confirm method, which clears the flag, sends the reply and
 * starts the next event thread. The static busy flag is set while a step is in flight and cleared
 * by the event thread. The other methods are standalone request and response calls.
 */
package com.evretec.command.emv;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.HexUtil;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EMV指令
 * 
 */
public class EmvCommand extends CommandBase {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static EmvCommand instance;
	/**
	 * 终端流程是否有交易在执行
	 */
	public static boolean busy;
	/**
	 * EmvEventThread sets one of these flags when the device asks for that step, and only then
	 * does the matching confirm method send its reply. Each confirm method clears its flag before
	 * sending, so a repeat call returns true without sending again.
	 */
	boolean appChoosePending = false;
	boolean cardNoCheckPending = false;
	boolean pinPending = false;
	boolean riskPending = false;
	boolean idCheckPending = false;
	/**
	 * Emv事件回调
	 */
	static EMVL2Callback callback;
	private final static String EMPTY = "";
	private Map<String, String> dataMap = new EmvDataMap(this);
	
	/**
	 * Lazily creates the instance on first use and returns the same object afterwards.
	 */
	public static EmvCommand getInstance() {
		if (instance == null) {
			instance = new EmvCommand();
		}
		return instance;
	}

	/**
	 * 开始执行
	 * @param timeOut 流程等待时间（秒）
	 * @param transData Emv流程所需参数
	 * @throws SDKException 
	 */
	public boolean startTransaction(int timeOut, byte[] transData, EMVL2Callback callback) throws SDKException {
		// Clears every pending flag so that a reply left over from an earlier flow cannot be sent
		// in this one, then marks the flow busy and resets the terminal before the new request.
		appChoosePending = false;
		cardNoCheckPending = false;
		pinPending = false;
		riskPending = false;
		idCheckPending = false;
		busy = true;
		TerminalManager.getInstance().reset();
		
		byte[] cmdType = new byte[]{0x1C,0x14};
		
		if (transData == null)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		
		// The two extra bytes hold the LLVAR length that appendLLVARBuffer writes ahead of
		// transData.
		byte[] data = new byte[transData.length + 2];
		this.appendLLVARBuffer(data, 0, transData);
		
		// The timeout is given in seconds and multiplied before it is passed to translate, e.g. 60
		// becomes 60000.
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, timeOut * 1000, 0);
		
		// Any response code other than the OK code becomes an SDKException carrying that code; the
		// callback is stored and the event thread started only on success.
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		} else {
			// Writes the static field that EmvEventThread reads, so this replaces the callback of
			// any earlier flow.
			this.callback = callback;
			startEventThread();
			return true;
		}
	}
	
	/**
	 * 继续执行
	 * @param transData 交易入参数据
	 * @throws SDKException 
	 */
	public boolean sendOnlineResult(byte[] transData) throws SDKException {
		// Shares command code 1C25 with transmitEncryptedData; the first data byte tells the two
		// apart, 0x00 here against 0x01 there.
		byte[] cmdType = new byte[]{0x1C,0x25};
		
		byte[] indicators = new byte[2];
		indicators[0] = (byte)0x00;
		indicators[1] = (byte)0xFF;
		
		// With null transData, null is passed to translate instead of a payload.
		byte[] data = null;
		if (transData != null) {
			// Layout: two indicator bytes, a two-byte LLVAR length, then transData.
			data = new byte[transData.length + 2 + 2];
			data[0] = indicators[0];
			data[1] = indicators[1];
			this.appendLLVARBuffer(data, 2, transData);
		}
		
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 5000, 0);
		
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
		// True only when the first response parameter byte is 0x00.
		if (rsp.getParams()[0] == (byte)0x00) 
			return true;
		
		return false;
	}

	/**
	 * 发送APDU指令
	 * @param timeOut 超时时间（秒）
	 * @param apdu APDU指令
	 * @return
	 * @throws SDKException
	 */
	public byte[] transmitApdu(int timeOut, byte[] apdu) throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x05};
		
		byte[] data = null;
		if (apdu != null) {
			data = new byte[apdu.length + 2];
			this.appendLLVARBuffer(data, 0, apdu);
		}
		
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, timeOut * 1000, 0);
		
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
		// The response carries its own LLVAR length prefix, which cutOffLLVARLength removes before
		// the bytes are returned.
		return this.cutOffLLVARLength(rsp.getParams());
	}	
	
	/**
	 * 发送控制指令
	 * @param timeOut 超时时间（秒）
	 * @param command 控制指令
	 * @return
	 * @throws SDKException
	 */
	public byte[] sendCommand(int timeOut, byte[] command) throws SDKException {
		// Same request and response shape as transmitApdu, under command code 1C08.
		byte[] cmdType = new byte[]{0x1C,0x08};
		
		byte[] data = null;
		if (command != null) {
			data = new byte[command.length + 2];
			this.appendLLVARBuffer(data, 0, command);
		}
		
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, timeOut * 1000, 0);
		
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
		return this.cutOffLLVARLength(rsp.getParams());
	}
	
	/**
	 * 选择应用
	 * @param choice 所选应用index
	 * @throws SDKException
	 */
	public boolean confirmAppChoice(byte actionType, int choice) throws SDKException {
		// Without a pending app-selection event nothing is sent and true is returned.
		if (appChoosePending) {
			appChoosePending = false;
			busy = true;
			byte[] cmdType = new byte[]{0x1c,0x15};
			// The choice index is narrowed to one byte, so only 0 to 255 arrive unchanged; e.g.
			// 256 is sent as 0.
			byte[] data = new byte[] {actionType, (byte) choice};
			
			// The confirm methods pass 3 or 5 and mode 1 to translate, and judge success by
			// getExecuteId() == 0 rather than by the response code.
			Response2 rsp = Transfer.getInstance()
					.translate(cmdType, data, 3, 1);
			if (rsp.getExecuteId() == 0) {
				// Starts a new event thread to wait for the device's next step; on failure no
				// thread is started.
				startEventThread();
				return true;
			} else {
				return false;
			}
			
		} else {
			return true;
		}

	}
	
	/**
	 * 卡号确认
	 * @param switchControl 终端卡号旁路控制标志位
	 * @throws SDKException
	 */
	public boolean confirmCardNoCheck(byte switchControl) throws SDKException {
		// Same pattern as confirmAppChoice, answering a 0x16 event with one control byte under
		// command 1C16.
		if (cardNoCheckPending) {
			busy = true;
			cardNoCheckPending = false;
			byte[] cmdType = new byte[]{0x1c,0x16};
			byte[] data = new byte[] {switchControl};
			
			Response2 rsp = Transfer.getInstance().translate(cmdType, data, 5, 1);
			if (rsp.getExecuteId() == 0) {
				startEventThread();
				return true;
			} else {
				return false;
			}
			
		} else {
			return true;
		}
	}
	
	/**
	 * 密码输入
	 * @param pinMode 密码控制标志位
	 * @param pinStyle PIN键盘类型
	 * @param desMode 对密码进行加密的密钥拼装标志位
	 * @param cardNo PAN（卡号）
	 * @param pinData PIN数据体（明文或密文）
	 * @param keylen PIN数据体长度
	 * @param message 终端交易参数
	 * @throws SDKException
	 */
	public boolean confirmPin(byte pinMode, byte pinStyle, byte desMode, String cardNo, String pinData, byte keylen, byte[] message) throws SDKException {
		// Answers a 0x17 event; when none is pending it returns true without sending.
		if (pinPending) {
			busy = true;
			pinPending = false;
			byte[] cmdType = new byte[]{0x1c,0x17};
			
			// An empty card number or a null PIN means an empty PIN body is sent.
			if(StringUtil.isEmpty(cardNo) || pinData == null){
				pinData = EMPTY;
			}
			byte[] pin = HexUtil.toByte(pinData);
			// A null conversion result counts as length zero.
			int pinlength = pin == null ? 0 : pin.length;
			int messagelength = message == null ? 0 : message.length;
			// The 28 fixed bytes are three flag bytes, 20 for the padded card number, one
			// key-length byte and two 2-byte LLVAR prefixes for the PIN and the message.
			byte[] data = new byte[pinlength + 28 + messagelength];
			int offset = 0;
			data[offset++] = pinMode;
			data[offset++] = pinStyle;
			data[offset++] = desMode;
		
			// 卡号补足20位
			String pan = cardNo == null ? EMPTY : cardNo;
			// Right-pads the card number with F to 20 characters, e.g. a 16-digit number gets FFFF
			// appended; a null or empty number becomes 20 F characters.
			int padlen = 20 - pan.length();
			if (padlen > 0) {
				String pad = EMPTY;
				for (int i = 0; i < padlen; i++)
					pad += "F";
				pan += pad;
			}
			System.arraycopy(HexUtil.toByte(pan), 0, data, offset,
					pan.length());
			offset += pan.length();
			// A key length of 0x00 is sent as 0x01; any other value goes through unchanged.
			if (keylen == 0x00) {
				data[offset++] = 0x01;
			} else {
				data[offset++] = keylen;
			}
		
			// appendLLVARBuffer returns the offset after what it wrote, so the message block
			// follows the PIN block.
			offset = appendLLVARBuffer(data, offset, pin);
			offset = appendLLVARBuffer(data, offset, message);
			
			Response2 rsp = Transfer.getInstance().translate(cmdType, data, 5, 1);
			if (rsp.getExecuteId() == 0) {
				startEventThread();
				return true;
			} else {
				return false;
			}
			
		} else {
			return true;
		}
	}
	
	/**
	 * 身份证验证
	 * @param switchControl 终端身份证验证旁路控制
	 * @throws SDKException
	 */
	public boolean confirmIdCheck(byte switchControl) throws SDKException {
		// Same pattern for a 0x18 event, sending one bypass byte under command 1C18.
		if (idCheckPending) {
			busy = true;
			idCheckPending = false;
			byte[] cmdType = new byte[]{0x1c,0x18};
			byte[] data = new byte[] {switchControl};
			Response2 rsp = Transfer.getInstance().translate(cmdType, data, 5, 1);
			if (rsp.getExecuteId() == 0) {
				startEventThread();
				return true;
			} else {
				return false;
			}
			
		} else {
			return true;
		}
	}
	
	/**
	 * 风险确认
	 * @param switchControl 终端风险管理控制标志位
	 * @param randomData 随机数
	 * @throws SDKException
	 */
	public boolean confirmRiskManage(byte switchControl, byte[] randomData) throws SDKException {
		if (riskPending) {
			busy = true;
			riskPending = false;
			byte[] cmdType = new byte[]{0x1c,0x19};
			// Three extra bytes: the control byte plus the two-byte LLVAR length.
			byte[] data = new byte[(randomData == null ? 0 : randomData.length) + 3];
			data[0] = switchControl;
			// Without randomData the two length bytes stay zero.
			if (randomData != null) {
				this.appendLLVARBuffer(data, 1, randomData);
			}
			Response2 rsp = Transfer.getInstance().translate(cmdType, data, 5, 1);
			if (rsp.getExecuteId() == 0) {
				startEventThread();
				return true;
			} else {
				return false;
			}
			
		} else {
			return true;
		}
	}

    /**
     * 计算校验值
     * @param calcuFlag 计算标志
     * @param data1 定长数据
     * @param data2 变长数据
     * @return 2字节校验值
     * @throws SDKException
     */
	public byte[] calcCheckValue(byte calcuFlag, byte[] data1, byte[] data2) throws SDKException {
		// Command 8F01 stands outside the EMV flow and needs no pending event or callback.
		byte[] cmdType = new byte[]{(byte)0x8F,0x01};
		byte[] data;
		int idx = 0 ;
		// Layout: flag byte, data1 as is, the two-byte length of data2, then data2; e.g. 8 bytes
		// of data1 and 5 of data2 give 1 + 8 + 2 + 5 = 16 bytes.
		if(data2 == null){
			data = new byte[data1.length + 1 + 2];
		}else{
			data = new byte[data1.length + 1 + 2 + data2.length];
		}
		data[idx]  = calcuFlag;
		
		idx++;
		System.arraycopy(data1, 0, data, idx, data1.length);
		
		idx += data1.length;
		// A null data2 is sent as length 0 with no body.
		byte[] dd2len = LengthUtil.len2LLVAR(data2 == null ? 0 : data2.length);
		System.arraycopy(dd2len, 0, data, idx, dd2len.length);
		
		idx += dd2len.length;
		if(data2 !=null){
			System.arraycopy(data2, 0, data, idx, data2.length);
		}
		
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 5000, 0);
		
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
			throw new SDKException(rsp.getRespCode());
		} else {
			byte[] retdata = rsp.getParams();
			// A non-zero first response byte is a device error and is thrown with that byte's
			// decimal value as the code; otherwise bytes 1 and 2 are the check value.
			if(retdata[0] != 0){
				throw new SDKException(String.valueOf(retdata[0]),String.valueOf(retdata[0]));
			}
			byte[] checkVal = new byte[2];
			System.arraycopy(retdata, 1, checkVal, 0, 2);
			return checkVal;
		}
	}

	/**
	 * 下发参数数据（指令 1C11）
	 * @param params 参数数据
	 * @return
	 * @throws SDKException
	 */
	public boolean setTerminalParams(byte[] params) throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x11};

		byte[] data = null;
		if (params != null) {
			data = new byte[params.length + 2];
			this.appendLLVARBuffer(data, 0, params);
		}

		// Returns true whenever the response code is OK; the reply body is not inspected.
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);

		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
			throw new SDKException(rsp.getRespCode());
		}
		return true;
	}

	/**
	 * 更新应用参数（指令 1C12）
	 * @param operation 操作类型
	 * @param appData 参数数据
	 * @return
	 * @throws SDKException
	 */
	public boolean updateAppParams(byte operation, byte[] appData) throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x12};

		byte[] data;
		// A null appData still sends the operation byte, followed by two zero length bytes.
		if (appData == null) {
			data = new byte[3];
			data[0] = operation;
		} else {
			data = new byte[appData.length + 3];
			data[0] = operation;
			this.appendLLVARBuffer(data, 1, appData);
		}

		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);

		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
			throw new SDKException(rsp.getRespCode());
		}
		// True only when the first response byte is 0x00; a non-OK response code throws instead.
		return rsp.getParams()[0] == 0x00;
	}

	/**
	 * 更新公钥（指令 1C13）
	 * @param operation 操作类型
	 * @param keyData 公钥数据
	 * @return
	 * @throws SDKException
	 */
	public boolean updatePublicKey(byte operation, byte[] keyData) throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x13};

		byte[] data;
		// Same layout as updateAppParams: the operation byte, then either an LLVAR key block or
		// two zero bytes.
		if (keyData == null) {
			data = new byte[3];
			data[0] = operation;
		} else {
			data = new byte[keyData.length + 3];
			data[0] = operation;
			this.appendLLVARBuffer(data, 1, keyData);
		}

		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);

		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
			throw new SDKException(rsp.getRespCode());
		}
		return rsp.getParams()[0] == 0x00;
	}
	
	/**
	 * 读卡号
	 * @throws SDKException
	 */
	public String getCardNumber() throws SDKException {
		// Sends an empty command code with the single byte 4 and gathers the TLV reply through
		// readTlvResult.
		return readTlvResult(new byte[]{},new byte[]{4},3);
	}
	
	/**
	 * 读卡片详细信息
	 * @throws SDKException
	 */
	public String readCardDetail() throws SDKException{
		// Reuses command code 1C12, which updateAppParams sends with an operation byte, here with
		// the byte 4 alone.
		return readTlvResult(new byte[]{0x1C,0x12},new byte[]{4},3);
	}

	/**
	 * 读公钥（RID）列表
	 * @throws SDKException
	 */
	public String readRidList() throws SDKException {
		// Likewise reuses 1C13 from updatePublicKey, with the byte 4.
		return readTlvResult(new byte[]{0x1C,0x13},new byte[]{4},3);
	}
	
	/**
	 * 读IC卡数据
	 * @param arrayTag 读数据TTL数据体
	 * @return
	 * @throws SDKException
	 */
	public byte[] readIcData(byte[] arrayTag) throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x22};
	
		// arrayTag is sent with an LLVAR prefix, and the reply's own prefix is stripped before
		// returning.
		byte[] data = null;
		if (arrayTag != null) {
			data = new byte[arrayTag.length + 2];
			this.appendLLVARBuffer(data, 0, arrayTag);
		}
		
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);
	
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
		return this.cutOffLLVARLength(rsp.getParams());
	}
	
	/**
	 * 读离线数据
	 * @param data 读数据TTL数据体
	 * @return
	 * @throws SDKException
	 */
	public byte[] readOfflineData(byte[] data) throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x21};
	
		byte[] inputData = null;
		if (data != null) {
			inputData = new byte[data.length + 2];
			this.appendLLVARBuffer(inputData, 0, data);
		}
		
		Response2 rsp = Transfer.getInstance().translate(cmdType, inputData, 3000, 0);

		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
		return this.cutOffLLVARLength(rsp.getParams());
	}
	
	/**
	 * 读卡数据
	 * @param tag 数据标识
	 * @return
	 * @throws SDKException
	 */
	public byte[] readCardData(byte tag) throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x23};
		// The tag goes as a single raw byte with no length prefix.
		byte[] data = new byte[] {tag};
		
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);
		
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}

		return this.cutOffLLVARLength(rsp.getParams());
	}
	/**
	 * 终止交易
	 * @throws SDKException
	 */
	public void abortTransaction() throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x28};
	
		// Sends no payload and checks only the response code; busy and the pending flags are left
		// as they are.
		Response2 rsp = Transfer.getInstance().translate(cmdType, null, 3000, 0);
	
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
	}
	
	/**
	 * 快速交易
	 * @param processTimeLimit 流程时间判定阀值
	 * @param outerPinTimeLimit 外置密码输入最长等待时间
	 * @param agreeOnlineLimit 联机判定参数
	 * @return
	 * @throws SDKException
	 */
	public boolean startQuickTransaction(byte processTimeLimit, byte outerPinTimeLimit, byte agreeOnlineLimit, EMVL2Callback callback) throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x24};
	
		byte[] data = new byte[] {processTimeLimit,outerPinTimeLimit,agreeOnlineLimit};
		
		// Marks the flow busy before the three limit bytes are sent.
		busy = true;
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		} else {
			this.callback = callback;
			startEventThread();
			return true;
		}
	}
	
	/**
	 * 初始化EMV内核处理模块
	 * @throws SDKException 指令错误
	 */
	public boolean initEmvKernel() throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x27};

		// Two zero bytes form the whole payload.
		byte[] data = new byte[2];
		data[0] = 0;
		data[1] = 0;
		
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);
		
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
		return true;
	}
	
	/**
	 * 分段传送数据
	 * @param data 待传送数据
	 * @param transmitFlag 传送标志位
	 * @throws SDKException
	 */
	public byte[] transmitEncryptedData(byte[] data, byte transmitFlag) throws SDKException {
		byte[] cmdType = new byte[]{0x1C,0x25};
	
		byte[] wdata = null;
		if (data != null) {
			// Layout: a 0x01 marker, transmitFlag, a two-byte length, then data; the 0x01 marker
			// is what separates this from sendOnlineResult on 1C25.
			wdata = new byte[data.length + 2 + 2];
			wdata[0] = 0X01;
			wdata[1] = transmitFlag;
			this.appendLLVARBuffer(wdata, 2, data);
		}
		Response2 rsp = Transfer.getInstance().translate(cmdType, wdata, 5000, 0);
		
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {			
			throw new SDKException(rsp.getRespCode());
		}
		// Status 0x00 means the rest of the reply, after the status byte and with its LLVAR length
		// removed, is returned; any other status returns null.
		if (rsp.getParams()[0] == 0x00) {
			byte[] result = new byte[rsp.getParams().length - 1];
			System.arraycopy(rsp.getParams(), 1, result, 0, rsp.getParams().length - 1);
			return this.cutOffLLVARLength(result);
		} else {
			return null;
		}
	}
	
	/**
	 * Each call creates a new thread that waits for exactly one device event, so the flow advances
	 * one thread per step.
	 */
	private void startEventThread() throws SDKException {
		new EmvEventThread(this).start();
	}

	/**
	 * Sets the callback without starting a flow; startTransaction and startQuickTransaction
	 * overwrite it on success.
	 */
	public static void setCallback(EMVL2Callback callback) {
		EmvCommand.callback = callback;
	}

	/**
	 * Turns the hex card-log string from the 0x26 event into ICCardLog entries; null or empty
	 * input gives an empty list.
	 */
	List<ICCardLog> parseCardLogs(String logStr) throws SDKException {
		if(!StringUtil.isEmpty(logStr)){
			List<ICCardLog> list = new ArrayList<ICCardLog>();
			String[] logItems;
			try {
				// Records are separated by the hex text FFFF, and each record is a TLV hex string
				// parsed into a tag map.
				logItems = logStr.split("FFFF");
				for (int i = 0; i < logItems.length; i++) {
					ICCardLog log = new ICCardLog();
					String rspData = logItems[i];
					Map<String, String> resultMap = new HashMap<String, String>();
	
					// 解析交易日志返回数据
					resultMap = TlvUtil.tlvToMap(rspData);
	
					log.setTransAmount(CommonUtil.unformatAmount(resultMap.get("9F02")));
					log.setOtherAmount(CommonUtil.unformatAmount(resultMap.get("9F03")));
					log.setTransDate(resultMap.get("9A"));
					log.setTransTime(resultMap.get("9F21"));
					log.setTermCountryCode(resultMap.get("9F1A"));
					log.setTransCurrencyCode(resultMap.get("5F2A"));
					log.setTransCount(resultMap.get("9F36"));
					byte[] temp = null;
					// Only the first byte of tag 9C is kept as the transaction type; a missing tag
					// leaves it unset.
					String transtype = resultMap.get("9C");
					if (transtype != null)
						temp = StringUtil.hexStr2Bytes(transtype);
					if (temp != null && temp.length > 0)
						log.setTransTypeInt(temp[0]);
					
					String merchantName = resultMap.get("9F4E");
					// Every 00 in the hex name is removed, and the rest is converted to bytes and
					// decoded as GBK; a missing or all-00 name becomes an empty string.
					merchantName = merchantName == null ? "" : merchantName.replace("00", "");
					if(!StringUtil.isEmpty(merchantName)){
						log.setMerchantName(new String((HexUtil.toBCD(merchantName)), "GBK"));
					}else{
						log.setMerchantName("");
					}
					
					
					list.add(log);
				}
				return list;
			} catch (Exception e) {
				throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
			}
		}else{
			return new ArrayList<ICCardLog>();
		}
		
	}

	/**
	 * Reads a TLV reply that may come in parts: byte 0 of the params is the status, bytes 1 and 2
	 * are skipped, and the rest is the TLV chunk.
	 */
	private String readTlvResult(byte[] cmdType, byte[] data, int timeout)
			throws SDKException {
		Response2 rsp = Transfer.getInstance().translate(cmdType, data, 3000, 0);


		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRespCode())) {
			throw new SDKException(rsp.getRespCode());
		}
		byte resultCode = rsp.getParams()[0];
		// The chunk length is the params length minus 3, e.g. 10 response bytes give 7 TLV bytes.
		byte[] tlvValue = new byte[rsp.getParams().length - 1 - 2];
		System.arraycopy(rsp.getParams(), 3, tlvValue, 0, tlvValue.length);

		if (0x01 == resultCode) { // 成功
			return StringUtil.byte2HexStr(tlvValue);

		} else if (resultCode == 0x00) { // 还有后续数据，继续读取
			// Status 0x00 means more data follows, so the same request is sent again and the
			// chunks are joined with a bar, e.g. AABB and then CC with status 0x01 give AABB|CC;
			// any other status yields null.
			return StringUtil.byte2HexStr(tlvValue)
					+ "|"
					 + readTlvResult(
					cmdType, data, timeout);
		}
		return null;
	}
}
