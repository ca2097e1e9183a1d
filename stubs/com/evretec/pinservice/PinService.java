/*
 * Stand-in for the PIN service app (package com.evretec.pinservice, action com.evretec.aidlserver.PinService; not a
 * part of this program): its binder gives a PIN pad whose entry takes the keys a run or test enters with enter()
 * (digits, B delete, C cancel, E confirm) and answers with the PIN block the secure processor stand-in computes
 * for the key index asked for and the bundle's "keysType", "pinAlgMode" and card number ("selfPan" or "pan").
 */
package com.evretec.pinservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.aidl.pinservice.DeviceServiceEngine;
import com.evretec.aidl.pinservice.PinInputErrorListener;
import com.evretec.aidl.pinservice.PinInputListener;
import com.evretec.aidl.pinservice.PinPad;

import evretec.serial.SecureProcessor;

public class PinService extends Service {
    private final Pad pad = new Pad();
    private final DeviceServiceEngine.Stub engine = new DeviceServiceEngine.Stub() {
        @Override
        public PinPad getPinPad() {
            return pad;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return engine;
    }

    /** Keys pressed on the service's PIN entry screen. */
    public void enter(String keys) throws RemoteException {
        pad.enter(keys);
    }

    static class Pad extends PinPad.Stub {
        private PinInputListener listener;
        private PinInputErrorListener errorListener;
        private Bundle param;
        private int keyIndex;
        private int length;

        @Override
        public synchronized void inputOnlinePin(byte keyIndex, Bundle param, PinInputListener listener,
                                                PinInputErrorListener errorListener) {
            this.keyIndex = keyIndex;
            this.param = param;
            this.listener = listener;
            this.errorListener = errorListener;
            length = 0;
            SecureProcessor.getInstance().ped.press("R");
        }

        @Override
        public synchronized boolean cancelPinRequest() throws RemoteException {
            if (listener == null) {
                return false;
            }
            end().onCancel();
            return true;
        }

        synchronized void enter(String keys) throws RemoteException {
            for (char key : keys.toCharArray()) {
                if (listener == null) {
                    return;
                }
                if (key == 'C') {
                    end().onCancel();
                } else if (key == 'E') {
                    confirm();
                } else {
                    SecureProcessor.getInstance().ped.press(String.valueOf(key));
                    length = key == 'B' ? Math.max(0, length - 1) : length + 1;
                    listener.onInput(length, '*');
                }
            }
        }

        private void confirm() throws RemoteException {
            String pan = param.getString("selfPan", param.getString("pan"));
            int format = param.getBoolean("encrypted", true) ? param.getInt("pinAlgMode", 0) : 8;
            try {
                byte[] block = SecureProcessor.getInstance().ped.pinBlock(param.getInt("keysType", 0), keyIndex,
                        format, pan)[0];
                end().onConfirm(block, block.length == 0);
            } catch (SecureProcessor.Refusal refusal) {
                PinInputErrorListener errors = errorListener;
                end();
                errors.onError(Integer.parseInt(refusal.code, 16));
            }
        }

        private PinInputListener end() {
            PinInputListener ended = listener;
            listener = null;
            return ended;
        }
    }
}
