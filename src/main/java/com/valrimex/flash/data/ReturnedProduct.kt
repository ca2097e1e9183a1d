/*
 * Records one returned line: its quantity, product code, ucode, item id and batch number. Only the
 * quantity is non-null.
 */
package com.valrimex.flash.data

data class ReturnedProduct(private val returnedQuantity : Int,
                    private val productCode : String?,
                    private val ucode : String?,
                    private val itemId : Int? ,
                    private val batchNumber: String ?)
