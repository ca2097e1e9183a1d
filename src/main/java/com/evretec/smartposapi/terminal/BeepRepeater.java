/*
 * Sends up to count single-beep commands to the terminal on a background thread and stops early
 * once TerminalManager.isBeep is cleared. A failed command is printed and the loop goes on.
 */
package com.evretec.smartposapi.terminal;

import com.evretec.command.device.TerminalCommand;
import com.evretec.exception.SDKException;

class BeepRepeater implements Runnable {

    final TerminalManager manager;
    final int count;

    BeepRepeater(TerminalManager manager, int count) {
        this.manager = manager;
        this.count = count;
    }

    @Override
    public void run() {
        for (int n = 0; n < count; n++) {
            if (TerminalManager.isBeep) {
                try {
                    TerminalCommand.getInstance().setParameters(1, 3000, 100, 100);
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        // Cleared on every exit, so isBeep reads false after the run whether it finished or was
        // stopped.
        TerminalManager.isBeep = false;
    }

}
