/*
 * Full-screen step that makes sure six runtime permissions are granted, including the custom
 * "android.permission.BBPOS" string, and then closes itself. Each onResume checks them all; if
 * every one is granted the activity finishes at once, otherwise it requests only the missing ones
 * in a single dialog. When the system reports back, the activity finishes whatever the user chose,
 * so the caller learns nothing about the outcome from this class.
 */
package com.valrimex.flash.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valrimex.flash.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permissions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestPermissions();
    }

    private void requestPermissions() {
        // Activity.checkSelfPermission and requestPermissions exist from API level 23, so this
        // path needs that level or higher.
        int recordAudioPermissionGranted = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        int BBposPermissionGranted = checkSelfPermission("android.permission.BBPOS");
        int phoneStatePermissionGranted = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int readStoragePermissionGranted = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermissionGranted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int coarseLocationPermissionGranted = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        // All six must be granted to skip the request; a single missing permission sends control
        // to the else branch.
        if (recordAudioPermissionGranted == PackageManager.PERMISSION_GRANTED &&
                BBposPermissionGranted == PackageManager.PERMISSION_GRANTED &&
                phoneStatePermissionGranted == PackageManager.PERMISSION_GRANTED &&
                readStoragePermissionGranted == PackageManager.PERMISSION_GRANTED &&
                writeStoragePermissionGranted == PackageManager.PERMISSION_GRANTED &&
                coarseLocationPermissionGranted == PackageManager.PERMISSION_GRANTED) {

            permissionsGranted();
        } else {
            // Missing permissions are added in the same order as the checks above; for example, if
            // only audio and coarse location are missing, the array requested is [RECORD_AUDIO,
            // ACCESS_COARSE_LOCATION].
            List<String> permissions = new ArrayList<String>();
            if (recordAudioPermissionGranted != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (BBposPermissionGranted != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.BBPOS");
            }
            if (phoneStatePermissionGranted != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (readStoragePermissionGranted != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (writeStoragePermissionGranted != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (coarseLocationPermissionGranted != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (!permissions.isEmpty()) {
                // The request code 6 is the value the system passes back to
                // onRequestPermissionsResult as requestCode.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 6);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length == 1) {
                int bluetoothPermission = grantResults[0];
            }
        }

        if (requestCode == 1) {
            if (grantResults.length == 1) {
                int locationPermission = grantResults[0];
            }
        }

        if (requestCode == 2) {
            if (grantResults.length == 1) {
                int audioRecordPermission = grantResults[0];
            }
        }

        if (requestCode == 3) {
            if (grantResults.length == 1) {
                int readPhoneStatePermission = grantResults[0];
            }
        }

        if (requestCode == 4) {
            if (grantResults.length == 1) {
                int readStoragePermission = grantResults[0];
            }
        }

        if (requestCode == 5) {
            if (grantResults.length == 1) {
                int writeStoragePermission = grantResults[0];
            }
        }

        // Reached for any request code and any grant results, so the activity closes even when the
        // user denies every permission.
        permissionsGranted();
    }

    private void permissionsGranted() {
        // Closing returns control to the activity that started this one; no result is set before
        // finishing.
        finish();
    }
}
