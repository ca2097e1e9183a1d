/*
 * Waits for one unsolicited event from the terminal during an EMV flow and hands it to the shared
 * EmvCommand callback. The event code selects the case. For the five interaction events it sets
 * the owner's matching pending flag, which lets the confirm method with the same command code,
 * 1C15 to 1C19, send its reply and start the next thread. Result events 0x20 and 0x26, and unknown
 * codes, set no pending flag. busy is cleared in every case and on SDKException.
 */
package com.evretec.command.emv;

import android.os.Bundle;

import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.HexUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class EmvEventThread extends Thread {
	final EmvCommand owner;
	
	EmvEventThread(EmvCommand owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try{
			// Passes no command code or payload and takes the next message from the device.
			Response2 rsp = Transfer
					.getInstance().translate(null, null, 8000, 2);
			Bundle resultBundle = new Bundle();
			switch(rsp.getCmd()){
				// Callback codes: 0 first result, 6 final result, 3 PIN, 1 app choice, 2 card
				// number, 4 ID check, 5 risk, -1 failure.
				case 0x20:
					EmvCommand.busy = false;
					resultBundle.putString("key_first_result", StringUtil.bytesToHexString(owner.cutOffLLVARLength(rsp.getParams())));
					EmvCommand.callback.callback(0, resultBundle);
					break;
				case 0x26:
					EmvCommand.busy = false;
					Map<String, String> transResult = TlvUtil.tlvToMap(StringUtil.bytesToHexString(owner.cutOffLLVARLength(rsp.getParams())));
					String transRespType = transResult.get("DF75");
					// Response type 09 carries card logs in DF76, which are parsed into a list
					// stored as a serializable value.
					if("09".equals(transRespType)){
						List<ICCardLog> logList = new ArrayList<ICCardLog>();
						logList = owner.parseCardLogs(transResult.get("DF76"));
						resultBundle.putSerializable("key_get_cardlog", (Serializable)logList);
					}
					resultBundle.putString("key_resp_type", transRespType);
					EmvCommand.callback.callback(6, resultBundle);
					break;
				case 0x17:
					owner.pinPending = true;
					// The first three bytes are read from the hex text as PIN style, tries left
					// and timeout; e.g. 01 03 3C gives style 01, 3 tries and 60. busy is cleared
					// only after the callback returns.
					String pinmsg = StringUtil.bytesToHexString(rsp.getParams());
					String pinStyle = pinmsg.substring(0, 2);
					int left = Integer.parseInt(pinmsg.substring(2, 4), 16);
					int timout = Integer.parseInt(pinmsg.substring(4, 6), 16);
					resultBundle.putString("key_pin_type", pinStyle);
					resultBundle.putInt("key_left_times", left);
					resultBundle.putInt("key_pin_timeout", timout);
					EmvCommand.callback.callback(3, resultBundle);
					EmvCommand.busy = false;
					break;
				case 0x15:
					EmvCommand.busy = false;
					owner.appChoosePending = true;
					String appList = StringUtil.bytesToHexString(owner.cutOffLLVARLength(rsp.getParams()));
					String choose = "";
					if(!StringUtil.isEmpty(appList)){
						// Skips the first byte (2 hex chars), then reads a length byte and a name
						// for each entry. For example, 0341424384025859 yields the names 414243
						// and 5859, joined with a bar, and the loop step skips the 84 between
						// them.
						if(appList.length()>2){
							appList = appList.substring(2);
							// each entry is its name's length and the name; the entries after the first begin with 84
							for (int i = 0; i + 2 <= appList.length(); i += 2) {
								int nameLength = Integer.parseInt(appList.substring(i, i + 2), 16) * 2;
								choose = choose + (new String(HexUtil.toBCD(appList.substring(i + 2, i + 2 + nameLength)))) + "|";
								i += 2 + nameLength;
							}
						}
					}
					// Drops the trailing bar; an empty list stays empty.
					resultBundle.putString("key_choose_app", choose.isEmpty() ? choose : choose.substring(0, choose.length() - 1));
					resultBundle.putBoolean("key_is_first", true);
					EmvCommand.callback.callback(1, resultBundle);
					break;
				case 0x16:
					EmvCommand.busy = false;
					owner.cardNoCheckPending = true;
					Map<String, String> checkdata = TlvUtil.tlvToMap(StringUtil.bytesToHexString(owner.cutOffLLVARLength(rsp.getParams())));
					// Tag 5A with every F removed, so padding such as a trailing FFFF is trimmed.
					resultBundle.putString("key_cardno_check", checkdata == null?null:checkdata.get("5A").replace("F", ""));
					EmvCommand.callback.callback(2, resultBundle);
					break;
				case 0x18:
					owner.idCheckPending = true;
					resultBundle.putString("key_id_check", StringUtil.bytesToHexString(owner.cutOffLLVARLength(rsp.getParams())));
					EmvCommand.callback.callback(4, resultBundle);
					EmvCommand.busy = false;
					break;
				case 0x19:
					EmvCommand.busy = false;
					owner.riskPending = true;
					resultBundle.putString("key_risk_manage", StringUtil.bytesToHexString(owner.cutOffLLVARLength(rsp.getParams())));
					EmvCommand.callback.callback(5, resultBundle);
					break;
				// Any other event code resets the terminal and reports -1 with no bundle.
				default:
					EmvCommand.busy = false;
					TerminalManager.getInstance().reset();
					EmvCommand.callback.callback(-1, null);
					break;
			}
		}catch(SDKException e){
				// Only SDKException is caught here; it resets the terminal, ignoring a second
				// failure there, and reports -1.
				Log.e("", "emv error:"+e.toString());
				e.printStackTrace();
				try {
					TerminalManager.getInstance().reset();
				} catch (SDKException e1) {
					e1.printStackTrace();
				}

				EmvCommand.busy = false;
				EmvCommand.callback.callback(-1, null);
		}
		// The thread was built without a Runnable, so Thread.run does nothing here.
		super.run();
	}
}
