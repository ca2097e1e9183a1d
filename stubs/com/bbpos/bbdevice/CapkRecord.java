/*
 * Stand-in for the BBPOS device SDK's CAPK record under its clear name (com.bbpos.bbdevice.CapkRecord, not a part of
 * this program): the fields com.bbpos.codec.ValueConverter fills from its own Capk.
 */
package com.bbpos.bbdevice;

public class CapkRecord {
    public String rid;
    public String index;
    public String exponent;
    public String modulus;
    public String checksum;
    public String size;
    public String location;
}
