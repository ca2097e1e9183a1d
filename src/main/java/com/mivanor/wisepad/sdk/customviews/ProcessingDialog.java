/*
 * A non-cancelable dialog that shows a title, a message and an animated CustomProgressSDKAnimView.
 * The constructors only store text and make the window background transparent. onCreate inflates
 * the layout, binds the views and applies the text. show starts the animation, and dismiss or hide
 * stop it before the dialog closes.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.R;

public class ProcessingDialog extends Dialog {
	private CustomProgressSDKAnimView progressView;
	String message ;
	String title = "";

	private TextView titleView;
	private TextView messageView;


	/**
	 * The message is the charge-slip processing string, and the title stays empty.
	 */
	public ProcessingDialog(Context context) {
		super(context, R.style.StyleCustomProgressDlg_white);
		Resources resources = context.getResources();
		this.message = resources.getString(R.string.creditsalesignatureactivity_processing_chargeslip);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

	}

	/**
	 * The caller's title is used, and the message is the generic processing string.
	 */
	public ProcessingDialog(Context context, String title){
		super(context, R.style.StyleCustomProgressDlg_white);
		this.title = title;
		this.message = context.getResources().getString(R.string.processing);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	public ProcessingDialog(Context context,String title,String message) {
		super(context, R.style.StyleCustomProgressDlg_white);
		this.message = message;
		this.title = title;
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void dismiss() {
		// progressView stays null until onCreate runs, so a dialog that was never shown skips the
		// stop.
		if (this.progressView != null) {
			this.progressView.stopAnimation();
		}
		super.dismiss();
	}

	@Override
	public void hide() {
		if (this.progressView != null) {
			this.progressView.stopAnimation();
		}
		super.hide();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.ms_dialog_processings);
		this.progressView = ((CustomProgressSDKAnimView) findViewById(R.id.progess_dlg_CPA_processing));
		this.titleView = (TextView)findViewById(R.id.progess_dlg_TXT_title);
		this.messageView = ((TextView)findViewById(R.id.progess_dlg_LBL_processing));
		this.messageView.setText(this.message);
		this.titleView.setText(this.title);
		setCancelable(false);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window takes the full width and a
		// height that fits its content.
		getWindow().setLayout(-1, -2);
	}

	@Override
	public void show() {
		super.show();
		// This runs after super.show(), which calls onCreate on the first show, so progressView is
		// bound by then.
		this.progressView.beginAnimation();
	}



}
