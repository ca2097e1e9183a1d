package com.evretec.smartposapi.card.rf;

import com.evretec.command.card.RfCommand;
import com.evretec.exception.SDKException;

/**
 * NTAG 指令（READ 30、FAST_READ 3A、WRITE A2、COMPATIBILITY_WRITE A0、PWD_AUTH 1B），经非接通讯通道发给卡片。
 * 卡片只回 4 位 ACK/NAK 时，tag 即为该值；回数据时 tag 为 ACK，data 为数据；无应答时 tag 保持初值。
 */
public class NtagManager {
	private static NtagManager instance;

	public static synchronized NtagManager getIntance() {
		if (instance == null) {
			instance = new NtagManager();
		}
		return instance;
	}

	public NtagInfo read(byte page) {
		return transceive(new byte[] { 0x30, page });
	}

	public NtagInfo fastRead(byte startPage, byte endPage) {
		return transceive(new byte[] { 0x3A, startPage, endPage });
	}

	public NtagInfo write(byte page, byte[] data) {
		return transceive(concat(new byte[] { (byte) 0xA2, page }, data));
	}

	public NtagInfo compatibilityWrite(byte page, byte[] data) {
		NtagInfo info = transceive(new byte[] { (byte) 0xA0, page });
		if (info.getTag() != NtagInfo.CONSTANT_TAG_ACK) {
			return info;
		}
		byte[] frame = new byte[16];
		System.arraycopy(data, 0, frame, 0, Math.min(data.length, 16));
		return transceive(frame);
	}

	public NtagInfo pwdAuth(byte[] data) {
		return transceive(concat(new byte[] { 0x1B }, data));
	}

	private static byte[] concat(byte[] head, byte[] data) {
		byte[] cmd = new byte[head.length + data.length];
		System.arraycopy(head, 0, cmd, 0, head.length);
		System.arraycopy(data, 0, cmd, head.length, data.length);
		return cmd;
	}

	private NtagInfo transceive(byte[] cmd) {
		NtagInfo info = new NtagInfo();
		try {
			NfcCommInfo resp = RfCommand.getInstance().transceiveNfc(NfcDriver.CARD_TYPE_RF_NFC, cmd);
			byte[] data = resp.getData();
			if (resp.getCode() != 0 || data == null || data.length == 0) {
				return info;
			}
			if (data.length == 1) {
				info.setTag(data[0]);
			} else {
				info.setTag(NtagInfo.CONSTANT_TAG_ACK);
				info.setData(data);
			}
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return info;
	}
}
