package com.evretec.utils.shell;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link Shellmoniter} running each command through the device's privileged
 * shell ("sosu -c &lt;command&gt;"), as com.evretec.smartposapi.system.ShellMonitor does.
 */
public class ShellmoniterImp implements Shellmoniter {

    private static final String PRIVILEGED_SHELL = "sosu";

    @Override
    public int excuteCmd(String cmd) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(new String[]{PRIVILEGED_SHELL, "-c", cmd});
        try {
            process.getOutputStream().close();
            Thread outputDrain = drain(process.getInputStream());
            Thread errorDrain = drain(process.getErrorStream());
            int exitCode = process.waitFor();
            outputDrain.join();
            errorDrain.join();
            return exitCode;
        } finally {
            process.destroy();
        }
    }

    @Override
    public int excuteCmd(String[] cmds) throws IOException, InterruptedException {
        for (String cmd : cmds) {
            int exitCode = excuteCmd(cmd);
            if (exitCode != 0) {
                return exitCode;
            }
        }
        return 0;
    }

    /**
     * Reads a stream of the process to its end so the process never blocks on
     * a full pipe; the returned thread is already started.
     */
    private static Thread drain(final InputStream in) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    while (in.read(buffer) != -1) {
                        // output is not needed
                    }
                } catch (IOException e) {
                    // process ended
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
        });
        thread.start();
        return thread;
    }
}
