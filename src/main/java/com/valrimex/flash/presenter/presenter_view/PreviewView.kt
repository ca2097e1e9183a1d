/*
 * Upload preview callbacks: progress, upload success and a non-null failure.
 */
package com.valrimex.flash.presenter.presenter_view

interface PreviewView {
    fun onShowProgress()
    fun onUploadSuccess()
    fun onFailure(t: Throwable)
}
