/*
 * Stand-in for the BBPOS device SDK's BBDeviceController (com.bbpos.bbdevice, not a part of this program): only the
 * currency-character enum the payment SDK's settings (com.mivanor.wisepad.sdk.data.SdkConfig) name.
 */
package com.bbpos.bbdevice;

public class BBDeviceController {
    public enum CurrencyCharacter { RUPEE }
}
