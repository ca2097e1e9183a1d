/*
 * Fragment-to-activity callbacks; each has an empty default, so implementers override only what
 * they use.
 */
package com.valrimex.flash.ui.interfaces

import android.graphics.Bitmap

import java.io.File

interface FragmentToActivityCommunicator {

    fun onYesSelected(id: Int) {}

    fun onPriorityChange(priority: Int?) {}

    fun onSignatureCaptured(file: File?, signatureBitmap: Bitmap) {}

}
