package com.evretec.utils.shell;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs shell commands in one sh (or su) process and collects the result.
 */
public class ShellUtil {

    private static final String COMMAND_SH = "sh";
    private static final String COMMAND_SU = "su";
    private static final String COMMAND_EXIT = "exit\n";
    private static final String COMMAND_LINE_END = "\n";

    /**
     * Runs the commands one after the other in the same shell.
     *
     * @param commands        commands to run
     * @param isRoot          true to run them through su, false through sh
     * @param isNeedResultMsg true to collect what the commands write to
     *                        stdout and stderr
     * @param isNeedLineBreak true to keep a "\n" after every collected line
     * @return exit code of the shell (-1 when it could not be run) and, if
     *         asked for, its output
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean isNeedResultMsg,
            boolean isNeedLineBreak) {
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }

        Process process = null;
        DataOutputStream os = null;
        StreamCollector successCollector = null;
        StreamCollector errorCollector = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
            // read both streams while the shell runs, so that it never blocks on a full pipe
            successCollector = new StreamCollector(process.getInputStream(), isNeedResultMsg, isNeedLineBreak);
            errorCollector = new StreamCollector(process.getErrorStream(), isNeedResultMsg, isNeedLineBreak);
            successCollector.start();
            errorCollector.start();

            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) {
                    continue;
                }
                os.write(command.getBytes());
                os.writeBytes(COMMAND_LINE_END);
                os.flush();
            }
            os.writeBytes(COMMAND_EXIT);
            os.flush();

            result = process.waitFor();
            successCollector.join();
            errorCollector.join();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result,
                successCollector == null ? null : successCollector.getText(),
                errorCollector == null ? null : errorCollector.getText());
    }

    /**
     * Result of {@link #execCommand}.
     */
    public static class CommandResult {

        /** exit code of the shell, 0 when everything succeeded, -1 when it could not be run */
        public int result;
        /** what was written to stdout, null when not collected */
        public String successMsg;
        /** what was written to stderr, null when not collected */
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Reads one output stream of the shell until it ends.
     */
    private static class StreamCollector extends Thread {

        private final InputStream in;
        private final boolean keep;
        private final boolean lineBreak;
        private final StringBuilder text = new StringBuilder();

        StreamCollector(InputStream in, boolean keep, boolean lineBreak) {
            this.in = in;
            this.keep = keep;
            this.lineBreak = lineBreak;
        }

        @Override
        public void run() {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (keep) {
                        text.append(line);
                        if (lineBreak) {
                            text.append(COMMAND_LINE_END);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String getText() {
            return keep ? text.toString() : null;
        }
    }
}
