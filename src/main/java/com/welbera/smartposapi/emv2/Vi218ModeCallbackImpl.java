/*
 * Package-private implementation of the library's Vi218ModeCallBack interface, with no members of
 * its own.
 */
package com.welbera.smartposapi.emv2;

import com.welbera.middleware.emvl2lib.Vi218ModeCallBack;

class Vi218ModeCallbackImpl implements Vi218ModeCallBack {
    Vi218ModeCallbackImpl() {
    }
}
