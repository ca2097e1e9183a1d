package com.mivanor.wisepad.sdk.core.common;

/** A request a screen has outstanding; the screens only hold and clear it. */
public class PendingTask {
}
