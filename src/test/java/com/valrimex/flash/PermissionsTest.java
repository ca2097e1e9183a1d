package com.valrimex.flash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.valrimex.flash.util.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    // J1: on first start the permission screen asks for every missing permission and closes once they are answered
    @Test
    public void asksForMissingPermissionsThenCloses() {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = {Manifest.permission.RECORD_AUDIO, "android.permission.BBPOS", Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        assertArrayEquals(asked, request.requestedPermissions);
        assertFalse(activity.isFinishing());

        int[] granted = new int[asked.length];
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(request.requestCode, asked, granted);
        assertTrue(activity.isFinishing());

        // all granted already: the screen closes at once without asking
        PermissionsActivity again = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertTrue(again.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }
}
