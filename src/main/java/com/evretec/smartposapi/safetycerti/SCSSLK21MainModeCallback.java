package com.evretec.smartposapi.safetycerti;

/** Events of the secure processor in its main mode (f.TerminalCommand.handleCallback). */
public interface SCSSLK21MainModeCallback {
    void onReqPwdCallback(byte[] params);

    void onTransResultCallback(byte[] params);

    void onPassthroughCallback(byte[] frame);
}
