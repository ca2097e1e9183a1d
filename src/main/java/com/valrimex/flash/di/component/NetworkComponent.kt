/*
 * Exposes a single accessor that returns a FlashApiInteractor to its callers.
 */
package com.valrimex.flash.di.component

import com.valrimex.flash.di.interactor.FlashApiInteractor

interface NetworkComponent {
    fun flashApiInteractor(): FlashApiInteractor
}
