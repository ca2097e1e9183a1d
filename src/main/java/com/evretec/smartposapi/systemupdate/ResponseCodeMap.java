/*
 * Declares a package-private class that has no fields or methods.
 */
package com.evretec.smartposapi.systemupdate;

class ResponseCodeMap
{
}
