/*
 * Stand-in for the PIN pad service (package com.evretec.pinpadservice, action com.evretec.aidlserver.PinPadService,
 * also what the ROM's SoSDKService hands out; not a part of this program): a PIN pad with a three-line text display
 * and PIN lengths (handed to the secure processor with each entry), whose entry takes the keys a run or test
 * enters with enter() (digits, B delete, C cancel, E confirm) and answers with the PIN block the secure processor
 * stand-in computes for the bundle's "mkeyidx", "keysType", "pinAlgMode" and "pan"; an offline entry ("encrypted"
 * false) answers the PIN digits.
 */
package com.evretec.pinpadservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.aidl.pinpadservice.PinPad;
import com.evretec.aidl.pinpadservice.PinPadErrorListener;
import com.evretec.aidl.pinpadservice.PinPadInputListener;

import evretec.serial.SecureProcessor;

public class PinPadService extends Service {
    private final Pad pad = new Pad();

    @Override
    public IBinder onBind(Intent intent) {
        return pad;
    }

    public static class Pad extends PinPad.Stub {
        private final String[] lines = new String[3];
        private int[] pinLengths = {4, 5, 6, 7, 8, 9, 10, 11, 12};
        private PinPadInputListener listener;
        private PinPadErrorListener errorListener;
        private Bundle param;
        private int keyIndex;
        private int length;

        @Override
        public synchronized void inputOnlinePin(int keyIndex, Bundle param, PinPadInputListener listener,
                                                PinPadErrorListener errorListener) {
            this.keyIndex = keyIndex;
            this.param = param;
            this.listener = listener;
            this.errorListener = errorListener;
            length = 0;
            SecureProcessor.getInstance().ped.startEntry(getMaxPINLength());
        }

        @Override
        public synchronized boolean cancelRequest() throws RemoteException {
            if (listener == null) {
                return false;
            }
            end().onCancel();
            return true;
        }

        @Override
        public synchronized void clearText() {
            java.util.Arrays.fill(lines, null);
        }

        @Override
        public synchronized int getMaxPINLength() {
            int max = 0;
            for (int length : pinLengths) {
                max = Math.max(max, length);
            }
            return max;
        }

        @Override
        public synchronized void setPINLength(int[] pinLength) {
            pinLengths = pinLength.clone();
        }

        @Override
        public synchronized int showText(int lineIndex, String text, boolean isCenter) {
            lines[lineIndex - 1] = text;
            return 0;
        }

        public synchronized String getLine(int lineIndex) {
            return lines[lineIndex - 1];
        }

        /** Keys pressed on the PIN pad. */
        public synchronized void enter(String keys) throws RemoteException {
            for (char key : keys.toCharArray()) {
                if (listener == null) {
                    return;
                }
                if (key == 'C') {
                    end().onCancel();
                } else if (key == 'E') {
                    confirm();
                } else if (key != 'B' && length >= getMaxPINLength()) {
                    continue;
                } else {
                    SecureProcessor.getInstance().ped.press(String.valueOf(key));
                    length = key == 'B' ? Math.max(0, length - 1) : length + 1;
                    listener.onInput(length, '*');
                }
            }
        }

        private void confirm() throws RemoteException {
            int format = param.getBoolean("encrypted", true) ? param.getInt("pinAlgMode", 0) : 8;
            try {
                byte[] block = SecureProcessor.getInstance().ped.pinBlock(param.getInt("keysType", 0), keyIndex,
                        format, param.getString("pan"))[0];
                end().onConfirm(block, block.length == 0);
            } catch (SecureProcessor.Refusal refusal) {
                PinPadErrorListener errors = errorListener;
                end();
                errors.onError(Integer.parseInt(refusal.code, 16));
            }
        }

        private PinPadInputListener end() {
            PinPadInputListener ended = listener;
            listener = null;
            return ended;
        }
    }
}
