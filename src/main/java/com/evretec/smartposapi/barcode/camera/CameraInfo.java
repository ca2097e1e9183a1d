package com.evretec.smartposapi.barcode.camera;

import android.hardware.Camera;

/** The terminal's cameras: which one faces where, and how many pixels it takes. */
public class CameraInfo {

    /** Id of the front camera, or -1 when there is none. */
    public static int getFrontCamera() {
        return find(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** Id of the rear camera, or -1 when there is none. */
    public static int getRearCamera() {
        return find(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** Pixels of the largest picture the camera takes; "0" when there is no such camera. */
    public static String getPixels(int cameraId) {
        if (cameraId < 0) {
            return "0";
        }
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            long pixels = 0;
            for (Camera.Size size : camera.getParameters().getSupportedPictureSizes()) {
                pixels = Math.max(pixels, (long) size.width * size.height);
            }
            return String.valueOf(pixels);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "0";
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    static int find(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }
}
