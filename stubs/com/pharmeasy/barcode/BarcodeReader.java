// Stand-in for the PharmEasy barcode library (served by no registry): the scanner front. A device without a camera
// has a hardware scanner (UIView true), whose codes arrive as ACTION_SCAN broadcasts with the code in EXTRA_BARCODE;
// otherwise the screen's camera view decodes them. Either way each code is posted to barcodeData as one Event.
package com.pharmeasy.barcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class BarcodeReader {
    public static final String ACTION_SCAN = "com.pharmeasy.barcode.SCAN";
    public static final String EXTRA_BARCODE = "barcode";
    private static MutableLiveData<Event<String>> scanned;
    public static LiveData<Event<String>> barcodeData;
    private static BarcodeReader instance;

    public Boolean UIView;
    private final Context app;
    private DecoratedBarcodeView cameraView;
    private Context registeredIn;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra(EXTRA_BARCODE);
            if (code != null) scanned.setValue(new Event<>(code));
        }
    };

    private BarcodeReader(Context context) {
        app = context;
        UIView = !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static synchronized BarcodeReader getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new BarcodeReader(context.getApplicationContext());
            barcodeData = scanned = new MutableLiveData<>();
        }
        return instance;
    }

    public static LiveData<Event<String>> getBarcodeData() {
        return barcodeData;
    }

    public Boolean getUIView() {
        return UIView;
    }

    /** Sets the screen's camera view (by id) to decode continuously when the device has no hardware scanner. */
    public void initializeScanner(Activity activity, Intent intent, int viewId) {
        if (UIView) return;
        cameraView = activity.findViewById(viewId);
        cameraView.initializeFromIntent(intent);
        cameraView.decodeContinuous(result -> scanned.setValue(new Event<>(result.getText())));
    }

    public void onResume() {
        if (cameraView != null) cameraView.resume();
    }

    public void onPause() {
        if (cameraView != null) cameraView.pause();
    }

    /** Listens for the hardware scanner's broadcasts in this context (one context at a time, so each code comes once). */
    public void registerBroadcast(Context context) {
        if (registeredIn == context) return;
        if (registeredIn != null) registeredIn.unregisterReceiver(receiver);
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ACTION_SCAN), ContextCompat.RECEIVER_EXPORTED);
        registeredIn = context;
    }

    public void unregisterBroadcast(Context context) {
        if (registeredIn != context) return;
        context.unregisterReceiver(receiver);
        registeredIn = null;
    }
}
