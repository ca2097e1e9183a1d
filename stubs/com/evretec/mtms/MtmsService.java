/*
 * Stand-in for the MTMS app's switch service (com.evretec.mtms, another app, not a part of this program), as the
 * binder a run or test registers for its bind intent: remote management enabled (1) or not (0); other values
 * are refused with -1.
 */
package com.evretec.mtms;

import com.evretec.aidl.driveupdate.MtmsInterface;

public class MtmsService extends MtmsInterface.Stub {
    private int enabled = 1;

    @Override
    public int getMTMSEnableVal() {
        return enabled;
    }

    @Override
    public int setMTMSEnableVal(int enable) {
        if (enable != 0 && enable != 1) {
            return -1;
        }
        enabled = enable;
        return 0;
    }
}
