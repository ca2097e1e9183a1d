/*
 * Reboots the device through the PowerManager system service, passing "POWER_SUB_REBOOT" as the
 * reboot reason.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.os.PowerManager;

public class PowerManagerUtils {

	public static void reboot(Context context) {
		PowerManager pManager = (PowerManager) context.getSystemService("power");
		pManager.reboot("POWER_SUB_REBOOT");
	}
	
}
