/*
 * Stand-in for the BBPOS SDK's over-the-air update controller (com.bbpos.bbdevice.ota, not a part of this program).
 * EmvSwipeController only looks the class up by name to learn whether the OTA part of the SDK is present.
 */
package com.bbpos.bbdevice.ota;

public class BBDeviceOTAController {
}
