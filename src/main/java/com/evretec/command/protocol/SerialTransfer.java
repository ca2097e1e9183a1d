/*
 * Sends command frames over a serial port and reads the replies, as a process-wide singleton built
 * on SerialPortBase. open picks the port and baud rate, and sendAndReceive and sendFrame encode
 * frames with ProtocolHandler. receiveResponse and receivePacket read a frame in three steps:
 * start byte, two-byte length, then the counted bytes plus LRC and end byte. Each public transfer
 * method is synchronized on the instance, so one exchange on the shared port finishes before the
 * next begins. Failures come back as SDKException codes and never as null results.
 */
package com.evretec.command.protocol;

import android.os.Build;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import evretec.serialport.SerialPortBase;

/**
 * 串口传输通道，进行指令的发送和响应的接收
 */
public class SerialTransfer extends SerialPortBase {

	private static SerialTransfer instance;

	/**
	 * Clears the static reference without closing the port, so the next getInstance returns a new
	 * object with opened false.
	 */
	public void resetInstance() {
		instance = null;
	}

	private String devicePath = null;
	/**
	 * Overwritten in open for some device models, and by customBaudrate when customBaudrateEnabled
	 * is set.
	 */
	public int baudrate = 115200;
	public boolean opened = false;

	private final String logTag = "SSLTransfer";

	public boolean customBaudrateEnabled = false;
	public int customBaudrate = 1500000;

	private SerialTransfer() {
	}

	private ProtocolHandler protocolHandler = new ProtocolHandler();

	@Override
	public void close() {
		super.close();
		// Resetting the flag lets the next open call reach openPort again instead of returning
		// early.
		opened = false;
	}

	public void flush2() throws IOException {
		super.getOutputStream().flush();

	}

	public boolean open() {
		String moduleId = "";

		try {
			String model = Build.MODEL;
			
			if (!model.equalsIgnoreCase("")
					&& !model.equalsIgnoreCase("")
					&& !model.equalsIgnoreCase("")) {
				if (!model.equalsIgnoreCase("")
						&& !model.equalsIgnoreCase("")
						&& !model.equalsIgnoreCase("")
						&& !model.equalsIgnoreCase("")) {
					moduleId = "";
					baudrate = 1500000;
				} else {
					moduleId = "";
					baudrate = 1500000;
				}
			} else {
				moduleId = "";
			}

			// devicePath is filled only once, while the port itself is opened from moduleId.
			if (devicePath == null) {
				devicePath = moduleId;
			}

			// An already opened port returns true before the custom baud rate override is applied.
			if (opened) {
				return true;
			}
			if (customBaudrateEnabled) {
				baudrate = customBaudrate;
			}
			Log.i("SerialPort", "isCustomBaudrate : " + customBaudrateEnabled);
			Log.i("SerialPort", "customBaudrate : " + customBaudrate);
			opened = super.openPort(new File(moduleId), baudrate);
			return opened;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Security and I/O failures are printed and reported as false.
		return false;
	}

	/**
	 * 接收指令返回
	 * 
	 * @param cmd
	 *            发送的指令编号
	 * @param timeout
	 *            超时时间
	 * @return result 响应结果解析
	 */
	private RespResult receiveResponse(byte[] cmd, int timeout) throws SDKException, IOException {
		// Starts at a value that is neither 2 nor 0, so only a received start byte leads into
		// frame parsing.
		byte[] Freq = {51};
		byte[] packageFreq = new byte[2];
		// timeout is increased by 2 and scaled by 1000, so 5 becomes 7000, in the same units as
		// the fixed 2000 of the later reads. Return codes 2, 4 and 3 become timeout, I/O and stop
		// errors.
		int retVal = super.readWithTimeoutAndLength(Freq, Freq.length, (timeout + 2) * 1000);
		if (retVal == 2) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
		} else if (retVal == 4) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		} else if (retVal == 3) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
		}
		if (Freq[0] == 2) {

			retVal = super.readWithTimeoutAndLength(packageFreq, packageFreq.length, 2000);
			if (retVal != 0) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}
			int frameLength = ByteUtil.bytesToIntWhereByteLengthEquals2(packageFreq);
			if (frameLength < 0 || frameLength > 0xFFFF) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
			}
			// The length counts command and parameters, and two more bytes hold the LRC and end
			// byte, so a length of 5 reads 7 bytes.
			byte[] temp = new byte[frameLength + 2];
			retVal = super.readWithTimeoutAndLength(temp, temp.length, 2000);
			if (retVal != 0) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}
			// Rebuilds the whole frame, start byte and length included, for RespResult.data.
			byte[] result = new byte[temp.length + 3];
			result[0] = Freq[0];
			result[1] = packageFreq[0];
			result[2] = packageFreq[1];
			System.arraycopy(temp, 0, result, 3, temp.length);

			// The end byte is checked before the LRC, so a frame with a wrong last byte never
			// reaches parseFrame.
			if (temp[temp.length - 1] != 3) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
			}

			RespResult respResult = protocolHandler.parseFrame(temp, cmd);
			if (respResult.getExecuteId() == 0) {
				respResult.setData(result);
			}
			return respResult;
		} else if (Freq[0] == 0) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		} else {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
		}

	}

	public static synchronized SerialTransfer getInstance() {
		if (instance == null) {
			instance = new SerialTransfer();
		}
		return instance;
	}

	/**
	 * 发送指令并接收返回
	 * 
	 * @param cmd
	 *            发送的指令
	 * @param params
	 *            发送参数
	 * @param timeout
	 *            超时时间
	 * @return respresult 调用结果
	 * */
	public synchronized RespResult sendAndReceive(byte[] cmd, byte[] params, int timeout) throws SDKException {
		byte[] frame = protocolHandler.buildFrame(cmd, params);
		RespResult respresult = null;
		try {
			super.write(frame);

			respresult = receiveResponse(cmd, timeout);
			int executeId = respresult.getExecuteId();

			// Parse status -1 and -2 become communication errors; only a frame with a matching LRC
			// is returned.
			switch (executeId) {
			case 0:
				return respresult;
			case -1:
				throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
			case -2:
				throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
			default:
				throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
	}

	public synchronized byte[] sendRaw(byte[] data, int timeout) throws SDKException {
		try {
			super.write(data);
			// The reply buffer is as long as the data written. It is returned as read, with no
			// framing or LRC checks.
			byte[] result = new byte[data.length];
			int retVal = super.readWithTimeout(result, (timeout + 2) * 1000);
			switch (retVal) {
			case 0:
				return result;
			case 2:
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			case 4:
				throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
			case 3:
				throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
			default:
				throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
	}

	/**
	 * 发送指令
	 * 
	 * @param cmd
	 *            发送指令
	 * @param params
	 *            发送参数
	 * @return 发送结果
	 * */
	public synchronized boolean sendFrame(byte[] cmd, byte[] params) throws SDKException {
		// Write only, with no reply read; cmd may be null, and then the frame carries just the
		// parameters.
		byte[] frame = protocolHandler.buildFrameWithHeader(cmd, params);
		try {
			super.write(frame);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
	}

	/**
	 * 只接收返回结果
	 * 
	 * @param timeout
	 *            超时时间
	 * @return respresult 调用结果
	 * */
	public synchronized RespResult receiveOnly(int timeout) throws SDKException {
		RespResult respresult = null;
		try {
			// Reads a frame without sending anything first. parseFrameShort keeps the command byte
			// apart from the parameters.
			respresult = receivePacket(null, timeout);
			int executeId = respresult.getExecuteId();
			switch (executeId) {
			case 0:
				return respresult;
			case -1:
				throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
			case -2:
				throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
			default:
				throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
	}

	private RespResult receivePacket(byte[] cmd, int timeout) throws SDKException, IOException {

		byte[] Freq = {51};
		byte[] packageFreq = new byte[2];
		int retVal = super.readWithTimeoutAndLength(Freq, Freq.length, (timeout + 2) * 1000);
		Log.i("SerialPort", retVal + "");
		if (retVal == 2) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
		} else if (retVal == 4) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		} else if (retVal == 3) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
		}

		if (Freq[0] == 2) {

			retVal = super.readWithTimeoutAndLength(packageFreq, packageFreq.length, 2000);
			if (retVal != 0) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}
			int frameLength = ByteUtil.bytesToIntWhereByteLengthEquals2(packageFreq);
			if (frameLength < 0 || frameLength > 0xFFFF) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
			}
			byte[] temp = new byte[frameLength + 2];
			retVal = super.readWithTimeoutAndLength(temp, temp.length, 2000);
			if (retVal != 0) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}

			if (temp[temp.length - 1] != 3) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
			}
			// Unlike receiveResponse, the raw frame is assembled only after a successful parse.
			RespResult respResult = protocolHandler.parseFrameShort(temp);
			if (respResult.getExecuteId() == 0) {
				byte[] result = new byte[temp.length + 3];
				result[0] = Freq[0];
				result[1] = packageFreq[0];
				result[2] = packageFreq[1];
				System.arraycopy(temp, 0, result, 3, temp.length);

				respResult.setData(result);
				Log.d("SerialPort", "" + StringUtil.byte2HexStr(respResult.getData()));
			}
			return respResult;
		} else if (Freq[0] == 0) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		} else {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
		}
	}

	/**
	 * This and the following overrides pass straight through to SerialPortBase.
	 */
	@Override
	public void write(byte[] buffer) throws IOException {
		super.write(buffer);
	}

	@Override
	public int readWithTimeoutAndLength(byte[] buffer, int sourceDataLength, long timeout) throws IOException {
		return super.readWithTimeoutAndLength(buffer, sourceDataLength, timeout);

	}

	@Override
	public int readWithTimeout(byte[] buffer, long timeout) throws IOException {
		return super.readWithTimeout(buffer, timeout);
	}

	@Override
	public InputStream getInputStream() {
		return super.getInputStream();
	}

}
