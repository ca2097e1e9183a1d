/*
 * Byte link that a caller supplies so GMSSL can send and read data.
 */
package com.evretec.smartposapi.gmalgorithm;

public interface IDataTransceiver {

    public boolean send(byte[] data);
    
    public int read(byte[] data, int length, long timeOut);
}
