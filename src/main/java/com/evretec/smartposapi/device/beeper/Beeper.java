package com.evretec.smartposapi.device.beeper;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Android 端蜂鸣：用 AudioTrack 播放指定频率的正弦音，按次数、时长、间隔重复
 */
public class Beeper {

    private static final int SAMPLE_RATE = 44100;

    private static Beeper instance;

    private AudioTrack track;

    private Beeper() {
    }

    public static synchronized Beeper getInstance() {
        if (instance == null) {
            instance = new Beeper();
        }
        return instance;
    }

    /**
     * 响铃，正在响的铃先停止
     *
     * @param context
     * @param hz       频率
     * @param count    次数
     * @param time     每次响铃时间（毫秒）
     * @param interval 两次响铃的间隔（毫秒）
     */
    public synchronized void startBeep(Context context, int hz, int count, long time, long interval) {
        stopBeep();
        if (count <= 0 || time <= 0) {
            return;
        }
        // 一个周期：响 time 毫秒，再静音 interval 毫秒；循环播放 count 次
        int toneFrames = (int) (SAMPLE_RATE * time / 1000);
        int periodFrames = toneFrames + (int) (SAMPLE_RATE * interval / 1000);
        short[] period = new short[periodFrames];
        for (int i = 0; i < toneFrames; i++) {
            period[i] = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * Short.MAX_VALUE * 0.8);
        }
        AudioTrack beepTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                periodFrames * 2, AudioTrack.MODE_STATIC);
        beepTrack.write(period, 0, periodFrames);
        if (count > 1) {
            beepTrack.setLoopPoints(0, periodFrames, count - 1);
        }
        beepTrack.play();
        track = beepTrack;
        new Thread(new TrackReleaser(beepTrack, count * (time + interval))).start();
    }

    /**
     * 停止响铃
     */
    public synchronized void stopBeep() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    private synchronized void release(AudioTrack finished) {
        if (track == finished) {
            stopBeep();
        }
    }

    /** 播放结束后释放 AudioTrack（若其间已被 stopBeep 或新的响铃替换则不做任何事） */
    private class TrackReleaser implements Runnable {

        final AudioTrack finished;
        final long duration;

        TrackReleaser(AudioTrack finished, long duration) {
            this.finished = finished;
            this.duration = duration;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            release(finished);
        }
    }
}
