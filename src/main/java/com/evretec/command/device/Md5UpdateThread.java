/*
 * Runs an MD5-checked update from an input stream on its own thread. The whole stream is read into
 * memory, the shared TerminalCommand session is reset, and TerminalCommand.updateStepWithMd5 is
 * called until the session's state passes 3 or its failed flag is set. A true result needs both
 * progress at 100 and md5Upper equal to checksumTail.
 */
package com.evretec.command.device;

import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.OnUpdateCallback;

import java.io.InputStream;

class Md5UpdateThread extends Thread {
	final InputStream is;
	final OnUpdateCallback callback;
	final TerminalCommand session;

	Md5UpdateThread(final TerminalCommand paramTerminalCommand, final InputStream paramInputStream,
							final OnUpdateCallback paramOnUpdateCallback) {
		this.session = paramTerminalCommand;
		is = paramInputStream;
		callback = paramOnUpdateCallback;
	}

	@Override
	public void run() {
		try {
			if (this.is == null) {
				if (this.callback != null) {
					this.callback.onError(SDKException.SDK_CMD_ERROR_PARAM[0],"输入流不能为空");
				}
				return;
			}

			final byte[] arrayOfByte = TerminalCommand.readStreamBytes(this.session, this.is);
			// These fields are reset before looping so flags left by an earlier run cannot end the
			// loop at once. downloading stays true until the loop exits or an SDKException is
			// caught.
			this.session.failed = false;
			this.session.state = 1;
			this.session.progress = 0;
			this.session.offset = 0;
			this.session.downloading = true;
			do {
				TerminalCommand.updateStepWithMd5(this.session, arrayOfByte, this.callback);
				Log.d("Command", "step = " + this.session.state + " isExist = " + this.session.failed);
			} while ((this.session.state <= 3) && (!this.session.failed));
			this.session.downloading = false;
			if (this.callback != null) {
				if (this.session.progress == 100) {
					// For example, progress 100 with differing strings still reports false.
					if (this.session.md5Upper.equals(this.session.checksumTail)) {
						this.callback.onEndUpdate(true);
						return;
					} else {
						Log.i("Command", "MD5值校验失败");
						this.callback.onEndUpdate(false);
					}
				} else {
					this.callback.onEndUpdate(false);
				}

			}
		} catch (final SDKException localSDKException) {
			localSDKException.printStackTrace();
			this.session.downloading = false;
			if (this.callback != null) {
				this.callback.onError(localSDKException.getErrCode(), localSDKException.getMessage());
			}
		}
	}
}
