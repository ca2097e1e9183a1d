/*
 * Schedules one delayed power-off of the contact IC slot (type 0) or the contactless slot (type 4)
 * on a java.util.Timer, and holds a partial wake lock until the task runs. CardReader calls start
 * after a find and reads isStart in stopSearch. A new start cancels any pending task; stop cancels
 * it and releases the lock.
 */
package com.evretec.smartposapi.card;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.icc.Icc;

import java.util.Timer;
import java.util.TimerTask;

public class CardTimerTask {

    private static Timer timer ;
    private static PowerManager.WakeLock mWakeLock;

    public static int cardType;
    /**
     * 3 * 60 * 1000 = 180000 ms, three minutes.
     */
    public static int TIME = 3*60*1000;
    private final static String TAG = CardTimerTask.class.getSimpleName();

    /**
     * 获取唤醒锁
     */
    public static void acquireWakeLock() {
        // At most one lock is held: repeated starts reuse it, and with no context none is taken.
        if (DeviceMaster.getInstance().getContext() != null && mWakeLock == null) {
            PowerManager pm = (PowerManager) DeviceMaster.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
    }

    public static boolean isStart(){
    // Only start and stop set timer to null, so this stays true after the task has run.
    return timer!=null;
    }

    /**
     * 释放唤醒锁
     */
    private static void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     *
     * @param timeOut 定时关闭IC卡电源的时间（ms）
     * @param cardType 卡类型(0: IC卡, 4: 非接卡)
     */
    public static void start(int timeOut, int cardType){
        Log.d(TAG, "start timeout="+timeOut+",type="+cardType);
        if(timer!=null){
            timer.cancel();
            timer =null;
        }
        acquireWakeLock();
        // Read by TimeoutTask when it fires, to pick the slot to close.
        CardTimerTask.cardType = cardType;
        timer = new Timer();
        timer.schedule(new TimeoutTask(), timeOut);
    }

    public static void stop(){
        Log.d(TAG, "stop");
        if(timer!=null){
            timer.cancel();
            timer =null;
        }
        releaseWakeLock();
    }

   static class TimeoutTask extends TimerTask{

        @Override
        public void run() {
            try {
                Log.d(TAG, "task run type = "+cardType);
                // A type other than 0 or 4 closes nothing; the finally block still releases the
                // lock.
                if(cardType == 4){
                    Icc.getInstance().close((byte)4);
                }else if(cardType ==0){
                    Icc.getInstance().close((byte)0);
                }
            } catch (SDKException e) {
                e.printStackTrace();
            }finally {
                releaseWakeLock();
            }
        }
    }

}
