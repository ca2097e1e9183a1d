/*
 * Lists the feature types that can be licensed. Each carries the string code that
 * verifyLicenseFile compares with the type element of the license file.
 */
package com.evretec.smartposapi.license;

public enum LicenseType {
    QRCODE("1"), ID_CARD("2"), FACE("3"),PLATE("4");
    private String value;

    private LicenseType(String value) {
        this.value = value;
    }

    /**
     * Matches the constant name, such as "FACE", not its code "3"; an unknown name throws
     * IllegalArgumentException.
     */
    public static LicenseType parse(String name) {
        return Enum.valueOf(LicenseType.class, name);
    }

    public static LicenseType[] getAllTypes() {
        return LicenseType.values().clone();
    }

    public String getValue() {
        return value;
    }
}
