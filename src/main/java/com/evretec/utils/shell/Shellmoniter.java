package com.evretec.utils.shell;

import java.io.IOException;

/**
 * Runs shell commands with the privileges of the system shell helper.
 */
public interface Shellmoniter {

    /**
     * @return exit code of the command, 0 on success
     */
    int excuteCmd(String cmd) throws IOException, InterruptedException;

    /**
     * Runs the commands one after the other and stops at the first one that fails.
     *
     * @return 0 when all succeeded, otherwise the exit code of the failed command
     */
    int excuteCmd(String[] cmds) throws IOException, InterruptedException;
}
