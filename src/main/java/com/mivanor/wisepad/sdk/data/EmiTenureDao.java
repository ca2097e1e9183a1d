/*
 * Stores EMI tenure offers in the emitenure table of the shared offline database and reads them
 * back for a two-step choice. getAllTenures lists the distinct tenures, and getBanksForTenure
 * returns one row per bank EMI code for a chosen tenure. insertEmiTenure encrypts one value into
 * the extraone column, and getBanksForTenure decrypts it on the way out. Each method fetches the
 * writable database into the shared database field before using it.
 */
package com.mivanor.wisepad.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.util.ArrayList;

public class EmiTenureDao {

    OfflineDbHelper helper = null;
    SQLiteDatabase database;
    public final String tableName = "emitenure";

    public EmiTenureDao(Context context) {
        helper = OfflineDbHelper.getInstance(context);
    }

    /**
     * Returns true when the row was inserted. SQLiteDatabase.insert reports failure as -1, and any
     * exception is folded into that same -1. Two parameters differ only by case: bankNo fills
     * bank_name, while bankno is encrypted into extraone.
     */
    public boolean insertEmiTenure(int tenure, String bankNo, String bankcode, String emiRate, String amtPayable,
                                   String emiAmt, String cashbackPERC, String cashbakAmt, String emiDescription, String minAmount, String maxAmount, String bankno) {
        long i;
        try {
            database = helper.getWritableDatabase();
            ContentValues emiTenure = new ContentValues();
            emiTenure.put("tenure", tenure);
            emiTenure.put("bank_name", bankNo);
            emiTenure.put("bank_emi_code", bankcode);
            emiTenure.put("emi_rate", emiRate);
            emiTenure.put("payable_amt", amtPayable);
            emiTenure.put("emi_amt", emiAmt);
            emiTenure.put("cash_back_rate", cashbackPERC);
            emiTenure.put("cash_back_amt", cashbakAmt);
            emiTenure.put("item_file_name", emiDescription);
            emiTenure.put("minAmount", minAmount);
            emiTenure.put("maxAmount", maxAmount);
            emiTenure.put("extraone", WisepadUtils.encrypt(bankno));
            i = database.insert("emitenure", null, emiTenure);
        } catch (Exception e) {
            i = -1;
            e.printStackTrace();
        }

        if (i != -1) {
            return true;
        }
        return false;
    }


    public ArrayList<EmiTenureRecord> getAllTenures() {
        ArrayList<EmiTenureRecord> emiList = new ArrayList<EmiTenureRecord>();
        // Any exception is swallowed, so the caller gets whatever records were added before it,
        // possibly an empty list.
        try {
            database = helper.getWritableDatabase();
            // DISTINCT with ORDER BY returns each tenure once, smallest first. For example, rows
            // with tenures 12, 6 and 12 yield records "6" then "12".
            String selectQuery = "SELECT distinct tenure FROM emitenure ORDER BY tenure ASC";
            Cursor dataset = database.rawQuery(selectQuery, null);
            if (dataset != null && dataset.moveToFirst()) {
                do {
                    EmiTenureRecord emiTenureRecord = new EmiTenureRecord();
                    // Only the tenure is filled, with the integer column turned into its decimal
                    // string. The record's other fields keep their empty defaults.
                    emiTenureRecord.setTenure("" + dataset.getInt(dataset.getColumnIndex("tenure")));
                    emiList.add(emiTenureRecord);
                }
                while (dataset.moveToNext());
                dataset.close();
            }
        } catch (Exception e) {
        }
        return emiList;
    }

    public ArrayList<EmiTenureRecord> getBanksForTenure(String selectedTenure) {
        ArrayList<EmiTenureRecord> emiList = new ArrayList<EmiTenureRecord>();
        // A tenure that Integer.parseInt rejects, such as "12 months" or " 12" with a leading
        // space, throws before the query runs, and the swallowed exception leaves the list empty.
        try {
            database = helper.getWritableDatabase();
            // rejects a non-numeric tenure before it goes into the query
            Integer.parseInt(selectedTenure);

            // GROUP BY bank_emi_code yields one row per bank code, and SQLite takes that row's
            // other columns from one of the group's rows. Several rows inserted for the same code
            // therefore collapse into a single record.
            String selectQuery = "SELECT * FROM emitenure where tenure = '" + selectedTenure + "' GROUP BY bank_emi_code";
            Cursor dataset = database.rawQuery(selectQuery, null);
            if (dataset != null && dataset.moveToFirst()) {
                do {
                    EmiTenureRecord emiTenureRecord = new EmiTenureRecord();
                    emiTenureRecord.setTenure("" + dataset.getInt(dataset.getColumnIndex("tenure")));
                    emiTenureRecord.setBankName(dataset.getString(dataset.getColumnIndex("bank_name")));
                    emiTenureRecord.setBankEmiCode(dataset.getString(dataset.getColumnIndex("bank_emi_code")));
                    emiTenureRecord.setEmiRate(dataset.getString(dataset.getColumnIndex("emi_rate")));
                    emiTenureRecord.setPayableAmt(dataset.getString(dataset.getColumnIndex("payable_amt")));
                    emiTenureRecord.setEmiAmt(dataset.getString(dataset.getColumnIndex("emi_amt")));
                    emiTenureRecord.setCashBackRate(dataset.getString(dataset.getColumnIndex("cash_back_rate")));
                    emiTenureRecord.setCashBackAmt(dataset.getString(dataset.getColumnIndex("cash_back_amt")));
                    emiTenureRecord.setItemFileName(dataset.getString(dataset.getColumnIndex("item_file_name")));
                    emiTenureRecord.setMinAmount(dataset.getString(dataset.getColumnIndex("minAmount")));
                    emiTenureRecord.setMaxAmount(dataset.getString(dataset.getColumnIndex("maxAmount")));
                    // Decrypting here undoes the encryption that insertEmiTenure applied to this
                    // column.
                    emiTenureRecord.setExtraOne(WisepadUtils.decrypt(dataset.getString(dataset.getColumnIndex("extraone"))));
                    emiList.add(emiTenureRecord);
                }
                while (dataset.moveToNext());
                dataset.close();
            }
        } catch (Exception e) {
        }
        return emiList;
    }

    /**
     * Deletes every row of emitenure. A failure is printed and not reported to the caller.
     */
    public void clearEmiTenures() {
        try {
            database = helper.getWritableDatabase();
            String query = "delete from emitenure";
            database.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
