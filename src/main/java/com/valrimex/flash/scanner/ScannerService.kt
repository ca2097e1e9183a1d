package com.valrimex.flash.scanner

import com.valrimex.flash.FlashApplication

// the hardware scanner is the barcode reader's broadcast source; disconnecting stops its delivery
object ScannerService {
    fun disconnect() {
        FlashApplication.fetchrApplicationClass.barcodeReader.unregisterBroadcast(FlashApplication.applicationContex)
    }
}
