/*
 * Contract for completing a task. The view is attached, then completeTask sends the request, and
 * onSignatureCaptured takes a captured signature as multipart parts.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.data.CompleteTaskRequest
import com.valrimex.flash.presenter.presenter_view.CompleteTaskView
import okhttp3.MultipartBody
import okhttp3.RequestBody

interface CompleteTaskPresenter {
    fun onAttachView(context: Context, view: CompleteTaskView)
    fun onDetachView()
    fun completeTask(completeTaskRequest: CompleteTaskRequest)
    /**
     * The image is a multipart file part, and task id, order id and action are separate
     * RequestBody parts, matching OkHttp's multipart form model.
     */
    fun onSignatureCaptured(
        image: MultipartBody.Part,
        taskId: RequestBody,
        orderId: RequestBody,
        action: RequestBody
    )

    /**
     * The last three parameters default to null, so callers may omit any trailing ones.
     */
    fun logEvents(context: Context, type: String, desc: String? = null, action: String? = null, taskData: String? = null)
}
