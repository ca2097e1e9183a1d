/*
 * A callback that takes no arguments, invoked as onScanned, and carries no scan data.
 */
package com.valrimex.flash.ui.interfaces

interface ScantoPickupCommunicator {
    fun onScanned()
}
