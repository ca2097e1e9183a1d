/*
 * Stand-in for the card reader's link (the audio jack, USB or Bluetooth connection a phone drives for the reader; a
 * device boundary, not a part of this program). start() connects to the stand-in reader (EmvReader) in this
 * process, write() hands it the phone's bytes, and the reader's bytes come back through the Receiver, on the
 * reader's own thread. The link's state goes to the BBPOS SDK listener (bbb034zz) as on a phone: the reader plugged
 * in or pulled out, and FAIL_TO_START_AUDIO when there is no reader to start.
 */
package com.bbpos.reader;

import android.content.Context;

import com.bbpos.bbdevice001.aaa015zz;

public class ReaderLink {
    /** Takes the bytes the reader sends. */
    public interface Receiver {
        void onReceive(byte[] data);
    }

    private final Receiver receiver;
    private final aaa015zz.bbb034zz events;
    private volatile boolean started;

    public ReaderLink(Context context, Receiver receiver, aaa015zz.bbb034zz events) {
        this.receiver = receiver;
        this.events = events;
    }

    public boolean start() {
        EmvReader reader = EmvReader.getInstance();
        if (!reader.isPlugged()) {
            events.aaa000(aaa015zz.bbb052zz.FAIL_TO_START_AUDIO, "no reader on the link");
            return false;
        }
        reader.connect(this);
        started = true;
        events.aaa003();
        return true;
    }

    public void stop() {
        started = false;
        EmvReader.getInstance().disconnect(this);
    }

    public boolean isStarted() {
        return started;
    }

    public void write(byte[] data) {
        if (started) {
            EmvReader.getInstance().receive(data);
        }
    }

    void deliver(byte[] data) {
        if (started) {
            receiver.onReceive(data);
        }
    }

    void unplugged() {
        started = false;
        events.aaa000();
    }
}
