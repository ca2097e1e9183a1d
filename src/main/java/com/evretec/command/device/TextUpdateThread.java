/*
 * Runs an update on its own thread that sends a text string along with a file stream. The file is
 * read fully into memory, and the text is encoded to GBK bytes. The shared TerminalCommand session
 * is then reset, and TerminalCommand.updateStepWithText is called with both arrays until state
 * passes 3 or failed is set. Success is judged only by progress reaching 100, with no checksum
 * comparison.
 */
package com.evretec.command.device;

import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.utils.StringUtil;

import java.io.InputStream;

class TextUpdateThread extends Thread {
    final InputStream is;
    final OnUpdateCallback callback;
    final TerminalCommand session;
    final String text;

    TextUpdateThread(final TerminalCommand paramTerminalCommand, final InputStream paramInputStream,
                     final OnUpdateCallback paramOnUpdateCallback, final String paramString) {
        session = paramTerminalCommand;
        is = paramInputStream;
        callback = paramOnUpdateCallback;
        text = paramString;
    }

    @Override
    public void run() {
        try {
            // A null stream is reported through onError with the parameter error code. The thread
            // then returns without touching any session field.
            if (this.is == null) {
                if (this.callback != null) {
                    this.callback.onError(SDKException.SDK_CMD_ERROR_PARAM[0],"输入流不能为空");
                }
                return;
            }

            final byte[] fileByte = TerminalCommand.readStreamBytes(this.session, this.is);
            // The text is encoded once before the loop, so every step call reuses the same bytes.
            final byte[] textBytes = StringUtil.str2bytesGBK(this.text);

            this.session.failed = false;
            this.session.state = 1;
            this.session.progress = 0;
            this.session.offset = 0;
            this.session.downloading = true;
            do {
                TerminalCommand.updateStepWithText(this.session, textBytes, fileByte,
                        this.callback);
                Log.d("Command", "step = " + this.session.state + " isExist = "
                        + this.session.failed + " lastPro =" + this.session.progress);
            } while ((this.session.state <= 3) && (!this.session.failed));
            this.session.downloading = false;
            if (this.callback != null) {
                if (this.session.progress == 100) {
                    this.callback.onEndUpdate(true);
                } else {
                    this.callback.onEndUpdate(false);
                }
            }
        } catch (final SDKException localSDKException) {
            localSDKException.printStackTrace();
            // downloading is cleared on this path as well, since the normal exit after the loop is
            // never reached.
            this.session.downloading = false;
            if (this.callback != null) {
                this.callback.onError(localSDKException.getErrCode(),
                        localSDKException.getMessage());
            }
        }
    }
}
