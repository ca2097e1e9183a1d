/*
 * Keeps the FlashApplication it is given in a private field and exposes nothing from it.
 */
package com.valrimex.flash.di.module

import com.valrimex.flash.FlashApplication

class AppModule(private val mApplication: FlashApplication)
