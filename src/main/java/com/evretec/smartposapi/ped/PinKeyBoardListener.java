/*
 * Callbacks for PIN keyboard input: the final result or error, and reported key codes.
 */
package com.evretec.smartposapi.ped;

import com.evretec.exception.PINPADException;

public interface PinKeyBoardListener {

    void onInputResult(PINPADException e, byte[] data);

    void onKeyCodeCallback(int keyCode);
}
