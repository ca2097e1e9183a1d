/*
 * Declares a package-private class with no members at all.
 */
package com.evretec.smartposapi.emv2;

class EmptyEmvHolder {
}
