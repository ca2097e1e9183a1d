/*
 * Base activity that takes the shared SdkConfig instance in onCreate and sets the screen title by
 * gateway environment. In onStart it looks up the top-bar menu and cancel layouts, so subclasses
 * can reach them through public fields.
 */
package com.mivanor.wisepad.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.customviews.SdkProcessingDialog;
import com.mivanor.wisepad.sdk.data.SdkConfig;

public class WisepadBaseActivity extends Activity {

    public SdkConfig sdkConfig = null;

    public boolean enabled = true;

    public LinearLayout topbarMenuLayout = null;
    public LinearLayout topbarCancelLayout = null;

    private LinearLayout topbarLayout = null;

    public boolean paused = false;

    private SdkProcessingDialog loadingView = null;
    private BroadcastReceiver statusReceiver = null;

    public boolean finishing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkConfig = SdkConfig.getInstance();
        // Only PRODUCTION gets the live app name; any other value of defaultEnvironment gets the
        // labs name.
        if (SdkConfig.defaultEnvironment == MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION)
            setTitle(getString(R.string.app_name_live));
        else
            setTitle(getString(R.string.app_name_labs));
    }

    @Override
    protected void onStart() {
        // These lookups run in onStart, not onCreate, so they see the layout a subclass set with
        // setContentView. Both fields stay null if that layout lacks these ids.
        topbarMenuLayout = (LinearLayout) findViewById(R.id.topbar_LNR_topbar_menu);
        topbarCancelLayout = (LinearLayout) findViewById(R.id.topbar_LNR_topbar_cancel);
        super.onStart();
    }

}
