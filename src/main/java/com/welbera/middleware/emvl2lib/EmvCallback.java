/*
 * Declares no methods. EmvApi.setCallback accepts an instance of it.
 */
package com.welbera.middleware.emvl2lib;

public interface EmvCallback {

}
