package com.valrimex.flash.ui.activity

// base of the screens that take barcodes (camera view or hardware scanner): each delivers its codes here
abstract class ScannerBaseActivity : BaseActivity() {
    open fun onBarcodeScanned(barcode: String) {}
}
