/*
 * An empty interface: it declares no members, so an implementer has nothing to provide.
 */
package com.valrimex.flash.di.component

interface AppComponent {
}
