/*
 * Stand-in for the "UpdateService" app's driver update service (com.evretec.updateservice, another app, not a part
 * of this program), as the binder a run or test registers for its bind intent. It holds the terminal's drivers
 * and versions; a driver package is a file named "<driver>_<version>.<ext>": updating from it sets that driver's
 * version and records the result, a missing or misnamed file fails.
 */
package com.evretec.updateservice;

import android.os.RemoteException;

import com.evretec.aidl.driveupdate.DriveUpdate;
import com.evretec.aidl.driveupdate.DriveUpdateServiceEngine;
import com.evretec.aidl.driveupdate.UpdateInfo;
import com.evretec.aidl.driveupdate.UpdateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DriveUpdateService extends DriveUpdateServiceEngine.Stub {
    private final Map<String, String> drivers = new LinkedHashMap<>();
    private final List<UpdateInfo> results = new ArrayList<>();

    private final DriveUpdate.Stub update = new DriveUpdate.Stub() {
        @Override
        public String getTmDriveVer() {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> d : drivers.entrySet()) {
                text.append(text.length() == 0 ? "" : ";").append(d.getKey()).append(':').append(d.getValue());
            }
            return text.toString();
        }

        @Override
        public List<UpdateInfo> getTmDriveVerOri() {
            List<UpdateInfo> list = new ArrayList<>();
            for (Map.Entry<String, String> d : drivers.entrySet()) {
                list.add(new UpdateInfo(d.getKey(), d.getValue(), true));
            }
            return list;
        }

        @Override
        public List<UpdateInfo> checkUpdateResult() {
            return new ArrayList<>(results);
        }

        @Override
        public void updatePackage(String fileName, UpdateListener listener) throws RemoteException {
            File file = new File(fileName);
            String name = file.getName();
            int sep = name.indexOf('_');
            int dot = name.lastIndexOf('.');
            if (!file.isFile() || sep < 1 || dot < sep) {
                listener.onEndUpdate(false, "bad package " + fileName);
                return;
            }
            String driver = name.substring(0, sep);
            String version = name.substring(sep + 1, dot);
            listener.onProgressMessage("updating " + driver);
            drivers.put(driver, version);
            results.add(new UpdateInfo(driver, version, true));
            listener.onEndUpdate(true, driver + ":" + version);
        }
    };

    public DriveUpdateService(String... driverVersions) {
        for (String dv : driverVersions) {
            String[] p = dv.split(":");
            drivers.put(p[0], p[1]);
        }
    }

    @Override
    public DriveUpdate getDriveUpdate() {
        return update;
    }
}
