/*
 * Assigns a non-null integer priority to an optional shipment id and task id.
 */
package com.valrimex.flash.data

data class Priority(private var shipmentId: String?,
                    private var priority: Int,
                    private var taskId:Int?)
