/*
 * Shows a full-screen PIN entry screen whose keypad is drawn by a KeypadView built from the device
 * controller's shared button table. While the activity is resumed, a PinPadReceiver listens for
 * the pin action broadcast and calls back into updatePin and playBeep. onResume registers the
 * receiver and onPause unregisters it, so the two calls stay paired. Back presses are ignored, so
 * the screen closes only when the receiver calls finish.
 */
package com.mivanor.wisepad.sdk.view.pinpad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;

public class ActivityPinPad extends Activity {
	
	/**
	 * Hands the masked string to the view, then invalidates it so the view is redrawn.
	 */
	void updatePin(String pin){

		keypadView.setPinMask(pin);
		keypadView.invalidate();

	}

	private BroadcastReceiver receiver = null;
	private KeypadView keypadView;
	LinearLayout pinLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);

		// Must come before setContentView, because Android rejects a window feature request once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // will hide the title
		getWindow().getDecorView().setSystemUiVisibility(			                                                     
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

		setContentView(R.layout.ms_pinpad_activity);

		// The view keeps a reference to the static key-name-to-rectangle table and uses it for
		// every redraw.
		keypadView = new KeypadView(getApplicationContext(), MSWisepadDeviceController.mPinButtonLayout);

		pinLayout = (LinearLayout)findViewById(R.id.linPinLayout);
		
		pinLayout.addView(keypadView);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
			
		// receiver was assigned in onResume, which always runs before onPause.
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter("android.intent.action.BBPOSPINACTION");
		// A fresh receiver is made on each resume, replacing the one unregistered in the last
		// pause.
		receiver = new PinPadReceiver(this);			
		// From API 33 a registration flag can be given; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

		
	protected void playBeep(){
		// Each beep builds its own generator at full volume on the music stream.
		ToneGenerator toneGenerator= new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
		toneGenerator.startTone(89);
			
	}
	
	@Override
	public void onBackPressed() {
		//Do Nothing
	}

}
