/*
 * Contract for the image preview. It makes a named image file, compresses a captured image from a
 * URI into a File, uploads a possibly null file, deletes temporary files by name and takes an
 * Intent.
 */
package com.valrimex.flash.presenter

import android.content.Context
import android.content.Intent
import com.valrimex.flash.presenter.presenter_view.PreviewView
import java.io.File
import java.io.IOException

interface PreviewPresenter {
    fun onAttachView(context: Context, view: PreviewView)
    fun onDetachView()
    fun uploadFile(file: File?)
    fun createImageFile(context: Context, name: String): File
    fun deleteTempFiles(context: Context, fileName: String)
    /**
     * The IOException declaration matters to Java callers as a checked exception; Kotlin callers
     * are not forced to catch it.
     */
    @Throws(IOException::class)
    fun compressImage(imageUri: String, capturedImage: File)
    fun setIntent(intent: Intent)

}
