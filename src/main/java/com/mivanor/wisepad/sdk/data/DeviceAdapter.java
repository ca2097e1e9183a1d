package com.mivanor.wisepad.sdk.data;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mivanor.wisepad.sdk.R;

import java.util.ArrayList;

/** List of paired device names, one SDK list row each. */
public class DeviceAdapter extends ArrayAdapter<String> {

    public DeviceAdapter(Context context, ArrayList<String> deviceNames) {
        super(context, R.layout.ms_appcustomlstitem, R.id.appcustomlistitem_TXT_title, deviceNames);
    }
}
