/*
 * Turns pin action broadcasts into screen updates. The integer "key" extra chooses between
 * finishing the activity, beeping only, or redrawing the mask.
 */
package com.mivanor.wisepad.sdk.view.pinpad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PinPadReceiver extends BroadcastReceiver {
	final ActivityPinPad activity;
	
	PinPadReceiver(ActivityPinPad _activity) {
		activity = _activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to 0, which falls through to the mask branch and produces an
		// empty mask.
		int key=intent.getIntExtra("key", 0);

		
		if(key==200){
			activity.playBeep();
			activity.finish();
		} else if(key==201){
			activity.playBeep();
		} else {
			// any other value is the number of digits entered so far
			String pinText="";
			// For example, key 4 gives "****"; a negative value gives "".
			for(int i=0;i<key;i++)
				pinText=pinText+"*";
			activity.updatePin(pinText);
			activity.playBeep();
		}
	}
}
