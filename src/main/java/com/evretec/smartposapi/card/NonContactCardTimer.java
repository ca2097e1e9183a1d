/*
 * Closes the card reader through Icc after a delay, using an exact elapsed-realtime alarm whose
 * broadcast is caught by a receiver registered at run time. start and startBroast register the
 * receiver first and then arm the alarm. When the broadcast arrives, the receiver calls Icc close
 * with value 4, then cancels the alarm and unregisters itself. stop does the same teardown without
 * closing anything. The alarm manager, pending intent and receiver are static and shared by every
 * caller, and isStart reports that a timer is armed while the alarm manager is held.
 */
package com.evretec.smartposapi.card;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.Log;

public class NonContactCardTimer {

    private static final String TAG = NonContactCardTimer.class.getSimpleName();
    private static TimeoutReceiver mReceiver;
    private static final String taskAction = "com.verifone.action.NonContactCardTimerTask";
    private static AlarmManager alarmManager = null;
    private static PendingIntent pendingIntent = null;

    /**
     * Timeout values in seconds, meant to be passed as the timeout argument of start or alarm.
     */
    public static int TIME_30_SECOND = 30;
    public static int TIME_3_MINUTES = 180;

    static class TimeoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (taskAction.equals(intent.getAction())) {
                Log.d(TAG, "onReceive , " + taskAction);
                try {
                    Icc.getInstance().close((byte) 4);
                } catch (SDKException e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally so the teardown happens even when close throws SDKException,
                    // leaving the timer free to be armed again.
                    cancelAlarmBroadcast();
                    unRegisterReveiver(context);
                }
            }
        }
    }

    public static void alarm(Context context, int timeout) {
        Log.d(TAG, "alarm timeout=" + timeout);
        // Both objects are built once and kept until cancelAlarmBroadcast clears them. A second
        // call while armed reuses the same PendingIntent, so setExact replaces the pending alarm
        // instead of adding another one.
        if (alarmManager == null && pendingIntent == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction(taskAction);
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Below API level 22 no alarm is set, yet the fields stay non-null, so isStart still
        // returns true.
        if (Build.VERSION.SDK_INT >= 22) {
            // The timeout is in seconds and is scaled to milliseconds as an int. For example,
            // TIME_30_SECOND fires at elapsedRealtime plus 30000.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeout * 1000,
                    pendingIntent);
        }
    }

    private static void cancelAlarmBroadcast() {
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            alarmManager = null;
            pendingIntent = null;
        }
    }

    public static boolean isStart() {
        return (alarmManager != null);
    }

    private static void registerReveiver(Context context) {
        try {
            // The null check keeps repeated starts from registering a second receiver;
            // registration errors are logged and swallowed.
            if (mReceiver == null) {
                Log.d(TAG, "registerReveiver ");
                mReceiver = new TimeoutReceiver();
                final IntentFilter filter = new IntentFilter();
                filter.addAction(taskAction);
                context.registerReceiver(mReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(int timeout) {
        startBroast(DeviceMaster.getInstance().getContext(), timeout);
    }

    public static void startBroast(Context context, int timeout) {
        Log.d(TAG, "startBroast timeout=" + timeout);
        registerReveiver(context);
        alarm(context, timeout);
    }

    public static void stop() {
        Log.d(TAG, "stop");
        cancelAlarmBroadcast();
        unRegisterReveiver(DeviceMaster.getInstance().getContext());
    }

    private static void unRegisterReveiver(Context context) {
        try {
            if (mReceiver != null) {
                Log.d(TAG, "unRegisterReveiver ");
                context.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
