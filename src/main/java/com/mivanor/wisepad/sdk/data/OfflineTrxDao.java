/*
 * Ties the offlinetrxdetails table name to the shared OfflineDbHelper instance obtained from the
 * given context.
 */
package com.mivanor.wisepad.sdk.data;

import android.content.Context;

public class OfflineTrxDao {

    OfflineDbHelper dbHelper = null;
    public final String tableName = "offlinetrxdetails";
    Context context;

    public OfflineTrxDao(Context context) {
        this.context = context;
        this.dbHelper = OfflineDbHelper.getInstance(context);
    }


}
