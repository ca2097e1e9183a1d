/*
 * Handles a tap on a tenure row by loading the banks that offer that tenure from the local EMI
 * tenure store. If any exist, it records the chosen index, bank list and tenure months on the
 * activity, redraws the tenure list and opens the next dialog. Otherwise it shows a "no data
 * found" dialog and leaves the activity state unchanged.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;
import android.widget.AdapterView;

import com.mivanor.wisepad.sdk.data.EmiTenureDao;
import com.mivanor.wisepad.sdk.data.EmiTenureRecord;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.util.ArrayList;

class EmiItemSelectListener implements AdapterView.OnItemClickListener {
    final MSEMICardSaleActivity activity;

    EmiItemSelectListener(MSEMICardSaleActivity msEMICardSaleActivity) {
        activity = msEMICardSaleActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        EmiTenureDao emiTenureDao = new EmiTenureDao(activity);
        ArrayList<EmiTenureRecord> emiTenureRecordArrayList = emiTenureDao.getBanksForTenure(activity.tenureList.get(position).getTenure());
        if (emiTenureRecordArrayList.size() > 0) {
            activity.selectedTenureIndex = position;
            activity.bankList = emiTenureRecordArrayList;
            // Next is disabled here and is re-enabled only when a bank with a non-empty code is
            // tapped in the brand screen.
            activity.tenureNextButton.setEnabled(false);
            MSEMICardSaleActivity msEMICardSaleActivity = activity;
            msEMICardSaleActivity.tenureMonths = msEMICardSaleActivity.tenureList.get(position).getTenure();
            activity.tenureAdapter.notifyDataSetChanged();
            activity.showPairedDevicesDialog();

        } else {
            WisepadUtils.showInfoDialog(activity, "", "no data found");
        }
    }
}
