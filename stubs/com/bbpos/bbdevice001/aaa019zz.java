/*
 * Stand-in for the obfuscated BBPOS device SDK's CAPK record (com.bbpos.bbdevice001.aaa019zz, not a part of this
 * program): the fields com.bbpos.codec.ValueConverter copies into its own Capk.
 */
package com.bbpos.bbdevice001;

public class aaa019zz {
    public String rid;
    public String index;
    public String exponent;
    public String modulus;
    public String checksum;
    public String size;
    public String location;
}
