/*
 * Bridges the EMV L2 kernel's step-by-step status reports to a caller-supplied callback. Each
 * status either makes the next call on the same EMVL2 instance (application choice, card number
 * check, PIN input, identity check, risk management) or is passed on to the caller. Completion
 * (status 0) first adds field 55 data to the bundle. Unknown statuses and exceptions reset the
 * terminal and report -1.
 */
package com.evretec.smartposapi.emv.emvl2;

import android.os.Bundle;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.util.HashMap;
import java.util.Map;

class EmvFlowCallback implements EMVL2Callback {
    final EMVL2 emvl2;
    /**
     * Receives 0 with field 55 data, 3 for PIN types 01 and 02, and -1 on any failure.
     */
    final EMVL2Callback flowCallback;
    /**
     * Only its key index is read here, as the key for kernel-driven PIN input.
     */
    final PBOCData pbocData;

    EmvFlowCallback(EMVL2 emvl2, EMVL2Callback flowCallback, PBOCData pbocData) {
        this.emvl2 = emvl2;
        this.flowCallback = flowCallback;
        this.pbocData = pbocData;
    }

    @Override
    public void callback(int status, Bundle bundle) {
        try {
            Log.d("emv", "回调结果:" + status);
            if (status == 0) {
                Map<String, String> tlvMap = new HashMap<String, String>();

                // DF35: list of tags to read back for field 55
                tlvMap.put("DF35", "9F269F279F109F379F36959A9C9F025F2A829F1A9F039F339F349F359F1E849F099F41575A5f245f34df74df7e9F178F9F74DF3DDF3E");

                // Builds a TLV request from the DF35 tag list, asks the kernel for those tags'
                // values and hex-encodes the returned bytes. The text goes under "F55" in the same
                // bundle the kernel passed in, so the caller gets the kernel's data plus F55.
                String tlv = StringUtil.byte2HexStr(emvl2.getTLVData(TlvUtil.mapToTlv(tlvMap)));
                bundle.putString("F55", tlv);
                flowCallback.callback(0, bundle);
            } else if (1 == status) {
                Log.d("EMVL2", "执行应用选择");
                emvl2.chooseAid((byte) 1, 1);
            } else if (2 == status) {
                Log.d("EMVL2", "执行卡号确认-----------");
                emvl2.cardNoCheck((byte) 0);
            } else if (3 == status) {
                String pinType = bundle.getString("key_pin_type");
                Log.d("EMVL2", "执行输入pin   pinType：" + pinType);
                if ("01".equals(pinType) || "02".equals(pinType)) {
                    // pin types 01/02 are passed on to the caller
                    flowCallback.callback(3, bundle);
                } else {
                    // Any other PIN type has the kernel prompt for the PIN itself. That includes a
                    // missing key, since getString then returns null and neither equals matches.
                    // The key index from pbocData is narrowed to a byte, so an index of 200
                    // arrives as -56.
                    emvl2.inputPin((byte) pbocData.getmKeyIdx(), (byte) 0, (byte) 3, "FFFFFFFFFFFFFFFFFFFF", "123456", (byte) 1);
                }

            } else if (status == 4) {
                Log.d("EMVL2", "执行身份确认----------");
                emvl2.identityCheck((byte) 0);
            } else if (status == 5) {
                Log.d("EMVL2", "执行风险管理---------");
                emvl2.riskManage((byte) 0, 0L);
            } else {
                // Statuses outside 0 to 5 reset the terminal and forward -1 with the kernel's own
                // bundle.
                TerminalManager.getInstance().reset();
                flowCallback.callback(-1, bundle);
            }
        } catch (Exception e) {
            // An exception in any step resets the terminal and reports -1 with a null bundle, so a
            // -1 does not guarantee a bundle. An SDKException thrown by this recovery is only
            // printed.
            try {
                TerminalManager.getInstance().reset();
                flowCallback.callback(-1, null);
            } catch (SDKException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
