/*
 * Opens the offline SQLite database through a single shared helper and defines its two tables,
 * offlinetrxdetails and emitenure. getInstance hands every caller the same helper.
 * SQLiteOpenHelper calls onCreate when the file is first created, and onUpgrade when the file was
 * stored at a version below 2.
 */
package com.mivanor.wisepad.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDbHelper extends SQLiteOpenHelper {

    private static OfflineDbHelper instance;
    Context context = null;
    public static String lockKey = "dblock";

    private OfflineDbHelper(Context context) {
        // Version 2 is compared with the version stored in the file, and raising it runs onUpgrade
        // on existing databases.
        super(context, "MSwipeOflineData.db", null, 2);
        this.context = context;
    }

    /**
     * The singleton keeps the context from the first call, and contexts passed in later calls are
     * ignored.
     */
    public static synchronized OfflineDbHelper getInstance(Context context) {
        synchronized (lockKey) {
            if (instance == null) {
                instance = new OfflineDbHelper(context);
            }

            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table offlinetrxdetails(trx_id integer primary key autoincrement, userId varchar(250), referenceId varchar(250), sessiontoken varchar(250), status varchar(250), status_message varchar(250), trx_type varchar(250),  total_amount varchar(250), card_type varchar(250), trx_date varchar(250), first_six_digits varchar(250), last_four_digits varchar(250), pt_data varchar(250), pn_data varchar(250), tv_data varchar(250),fielda varchar(250), fieldb varchar(250)," +
                "fieldc varchar(250), fieldd varchar(250), fielde varchar(250)," +
                "fieldf varchar(250), fieldg varchar(250),fieldh varchar(250), fieldi varchar(250), fieldj varchar(250)," +
                "extraa varchar(250),extrab varchar(250),extrac varchar(250),extrad varchar(250),extrae varchar(250),extraf varchar(250),extrag varchar(250)," +
                "extrah varchar(250),extrai varchar(250),extraj varchar(250));");
        // This emitenure definition must stay identical to the one in onUpgrade, so that fresh and
        // upgraded databases end up with the same columns.
        db.execSQL("create table emitenure (tenure integer DEFAULT 0, bank_name varchar(100), bank_emi_code varchar(100), emi_rate varchar(100), payable_amt varchar(100), emi_amt varchar(100), cash_back_rate varchar(100), cash_back_amt varchar(100), item_file_name varchar(100), minAmount varchar(100), maxAmount varchar(100), extraone varchar(5000), extratwo varchar(5000), extrathree varchar(5000), extrafour varchar(5000), extrafive varchar(5000), extrasix varchar(5000), extratseven varchar(5000), extraeight varchar(5000), extranine varchar(5000), extraten varchar(5000));");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database stored at version 1 or below gets only emitenure created here, and
        // offlinetrxdetails is left as it was in the older file. A database already at version 2
        // runs nothing.
        if (oldVersion <= 1) {
            db.execSQL("create table emitenure (tenure integer DEFAULT 0, bank_name varchar(100), bank_emi_code varchar(100), emi_rate varchar(100), payable_amt varchar(100), emi_amt varchar(100), cash_back_rate varchar(100), cash_back_amt varchar(100), item_file_name varchar(100), minAmount varchar(100), maxAmount varchar(100), extraone varchar(5000), extratwo varchar(5000), extrathree varchar(5000), extrafour varchar(5000), extrafive varchar(5000), extrasix varchar(5000), extratseven varchar(5000), extraeight varchar(5000), extranine varchar(5000), extraten varchar(5000));");

        }
    }
}
