/*
 * Stand-in for the feature-licence library (com.verifylicenselib, outside this program). It always refuses:
 * no licence file verifies and no element is read from one, so the licence check stays in force.
 */
package com.verifylicenselib;

public class VerifyLicenseApi {

    /** @return 0 for a valid licence; this stand-in answers -1 for every file */
    public int VerifyInterfaceAuthorizationDataEx(String licensePath, byte[] caCert) {
        return -1;
    }

    public byte[] getAuthorizationTlvFileElement(String licensePath, int tag) {
        return null;
    }
}
