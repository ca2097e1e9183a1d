/*
 * Powers off the contact IC slot after a delay in seconds, using an AlarmManager broadcast that
 * can wake the device. startBroast first registers a receiver for the timer's action, then alarm
 * schedules an exact ELAPSED_REALTIME_WAKEUP alarm. When the alarm fires, the receiver closes slot
 * 0, cancels the alarm and unregisters itself. stop does the same cancel and unregister without
 * closing the slot. The alarmManager and pendingIntent fields double as the running state that
 * isStart reports.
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

/**
 * Description: IC 卡定时下电<br>
 */
public class InsertCardTimer {
    private final static String TAG = InsertCardTimer.class.getSimpleName();
    /**
     * 30 秒
     */
    public static int TIME_30_SECOND = 30;
    /**
     * 3 分钟
     */
    public static int TIME_3_MINUTES = 3*60;
    /**
     * The PendingIntent's intent and the receiver's filter both use this action; the broadcast
     * reaches the receiver only because they match.
     */
    private static final String taskAction = "com.verifone.action.InsertCardTimerTask";
    private static PendingIntent pendingIntent;
    private static AlarmManager alarmManager;
    private static InsertCardReceiver mReceiver;

    /**
     * 触发一个定时任务
     * @param context the context param
     * @param timeOut time out param
     */
    public static void alarm(Context context, int timeOut) {
        Log.d(TAG, "alarm timeout=" + timeOut);
        // The manager and PendingIntent are built once and reused until cancelAlarmBroadcast
        // clears them; FLAG_UPDATE_CURRENT keeps a single PendingIntent for this action and
        // request code 0.
        if(alarmManager == null && pendingIntent == null){
            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction(taskAction);
            pendingIntent =PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // timeOut is in seconds, so 30 schedules the alarm 30000 ms after the current
        // elapsedRealtime. Below SDK 22 no alarm is set, but the fields above are filled anyway,
        // so isStart returns true.
        if (Build.VERSION.SDK_INT >= 22) {
            //ELAPSED_REALTIME（AlarmManager.ELAPSED_REALTIME）表示闹钟在手机睡眠状态下不可用，但开机的时候时钟会恢复并执行；
            //ELAPSED_REALTIME_WAKEUP （AlarmManager.ELAPSED_REALTIME_WAKEUP）表示闹钟在手机睡眠时在指定的延时后唤醒手机，
            //                             从开机情况下到alarm的时间，会包括手机的睡眠时间
            // 同时在API 19以上的版本，AlarmManager.setExact()是准确的
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeOut * 1000, pendingIntent);
        }
    }

    /**
     * cancel alarm
     */
    private static void cancelAlarmBroadcast() {
        if (alarmManager != null && pendingIntent != null) {
            //如果参数PendingIntent 的<Br><br>
            // Intent filter 和要匹配的 Intent 的 filter 一致的话, PendingIntent 就会被取消.<Br> <Br>
            // Flag 将被忽略. 而且, 和目标 Intent 一致的(也就是 Intent 的 filter 一样的) peding intents 都会被取消.<br>
            alarmManager.cancel(pendingIntent);
            // Clearing both makes isStart false and lets the next alarm rebuild them.
            alarmManager = null;
            pendingIntent = null;
        }
    }
    public static boolean isStart(){
        return alarmManager !=null;
    }
    private static void registerReveiver(Context context) {
        try {
            // Registered only once, and later starts reuse it; registration errors are only
            // printed.
            if (mReceiver == null) {
                Log.d(TAG, "registerReveiver ");
                mReceiver = new InsertCardReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(taskAction);
                context.registerReceiver(mReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(int timeOut) {
        // Takes its context from DeviceMaster.
        startBroast(DeviceMaster.getInstance().getContext(), timeOut);
    }
    public static void startBroast(Context context, int timeOut) {
        Log.d(TAG, "startBroast timeout=" + timeOut);
        registerReveiver(context);
        alarm(context, timeOut);
    }

    public static void stop(){
        Log.d(TAG, "stop");
        cancelAlarmBroadcast();
        unRegisterReveiver(DeviceMaster.getInstance().getContext());
    }

    private static void unRegisterReveiver(Context context) {
        try{
            // The mReceiver check makes a second stop, or a stop after the receiver has fired, do
            // nothing.
            if(mReceiver != null){
                Log.d(TAG, "unRegisterReveiver ");
                context.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

   static class InsertCardReceiver extends BroadcastReceiver {
        /**
         * 广播接收者，收到定时广播后关闭IC卡电源
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored.
            if (taskAction.equals(intent.getAction())){
                Log.d(TAG,"onReceive , com.verifone.action.InsertCardTimerTask");
                try {
                    Icc.getInstance().close((byte)0);
                } catch (SDKException e) {
                    e.printStackTrace();
                }finally {
                    // Runs even when closing the slot throws, so every delivered broadcast resets
                    // the alarm state and unregisters the receiver.
                    cancelAlarmBroadcast();
                    unRegisterReveiver(context);
                }
            }
        }

    }
}
