/*
 * Callbacks for over-the-air updates of the reader: PROGRESS or COMPLTED is reported with a
 * progress number, and failures come through onError with a reason code.
 */
package com.mivanor.wisepad.sdk.device;

public interface MSWisepadOTADeviceControllerResponseListener {
    enum OTAWisePadResults {
        COMPLTED,
        PROGRESS
    }

    enum Error {
        BATTERY_LOW_ERROR,
        DEVICE_COMM_ERROR,
        FAILED,
        NO_UPDATE_REQUIRED,
        SERVER_COMM_ERROR,
        SETUP_ERROR,
        STOPPED
    }

    void onReturnWisePadOTAResults(OTAWisePadResults results, double progress);

    void onError(Error error);
}
