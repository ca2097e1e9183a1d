/*
 * Stand-in for the hidden platform service com.android.internal.os.storage.ExternalStorageFormatter (part of the
 * ROM's framework, not of this program, and absent from android-all): only its component name, which
 * FactoryResetUtil gives the intent that formats the SD card and resets the device. The ROM runs the service.
 */
package com.android.internal.os.storage;

import android.content.ComponentName;

public class ExternalStorageFormatter {
    public static final ComponentName COMPONENT_NAME = new ComponentName("android", ExternalStorageFormatter.class.getName());
}
