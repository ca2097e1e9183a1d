/*
 * Five callbacks that GMSSL implements and registers with the command layer: send, receive, their
 * results, and the init result.
 */
package com.evretec.smartposapi.gmalgorithm;

public interface GMSSLK21MainModeCallback {
    
    public boolean onSendCallback(byte[] data);
    
    public void onReceiveCallback(int i, byte[] data);
    
    public void onSendResultCallback(byte[] data);
    
    public void onReceiveResultCallback(byte[] data);
    
    public void onInitResultCallback(boolean result);
}
