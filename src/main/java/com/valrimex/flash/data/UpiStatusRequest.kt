/*
 * Reports a status for a task and a pg order id. Only the status is public and can be changed
 * after construction.
 */
package com.valrimex.flash.data

data class UpiStatusRequest(private var taskId: String?,
                            var status: String?,
                            private var pgOrderId: String?)
{
}
