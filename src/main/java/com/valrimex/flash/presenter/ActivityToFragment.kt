/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.valrimex.flash.presenter

interface ActivityToFragment {

}
