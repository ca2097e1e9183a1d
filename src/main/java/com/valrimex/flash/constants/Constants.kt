/*
 * Declares top-level values shared across the app: user-facing error texts, header names, request
 * codes, a storage permission array and labels. Many are mutable vars that any importer can
 * reassign.
 */
package com.valrimex.flash.constants

import android.Manifest

val APP_NAME = "FLASH_APP"

val SERVER_ERROR = "Server error, Please try again"

val UNABLE_PROCESS = "Unexpected error. Please try again"

const val SNACKBAR_DURATION =  2000



// API

val authKey = "Authorization"

const val version = "version"

//Request Codes
var CAMERA_REQ = 100
/**
 * Unlike the var request codes, this and RC_SIGN_IN are const, so they are fixed at compile time.
 */
const val CALL_REQ = 200

var REQUEST_CODE_PERMISSION = 2
var MSWIPE_SUCCESS_CODE = 2
var SCAN_SUCCESS_CODE = 4

const val RC_SIGN_IN = 1001
var REQUEST_EXTERNAL_STORAGE = 1
val PERMISSIONS_STORAGE = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)

var SIGNATURE_ALBUM = "SignaturePad"
var SIGNATURE_MEDIA_TYPE = "image/jpg"
var UPLOAD_FILE_MSG = "Uploading signature..."
var FIREBASE_MSG = "data"


/**
 * Nullable, unlike SELECTED_PRIORITY; both start at 0.
 */
var CURRENT_PRIORITY: Int? = 0
var SELECTED_PRIORITY = 0

const val PAY_INITIATE = true

var MAX_TIME = 30


  var FILTER_DEBOUNCE = 300L
 var LABEL = "label"

 var album_name = "Acknowledgement_Album"
 var temp_files = "TEMP_FILES"

var TOTAL_ORDER = 0
