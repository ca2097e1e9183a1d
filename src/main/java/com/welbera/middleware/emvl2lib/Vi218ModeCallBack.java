/*
 * Declares no methods. EmvApi keeps one field of this type, initially null.
 */
package com.welbera.middleware.emvl2lib;

public interface Vi218ModeCallBack {

}
