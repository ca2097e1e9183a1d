package com.evretec.smartposapi.barcode.camera;

import android.hardware.Camera;

/** The scanner's camera. */
public class c_2 {

    /** Whether the terminal has a camera to scan codes with. */
    public static boolean a_8() {
        return CameraInfo.find(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0
                || CameraInfo.find(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }
}
