/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Each method returns an RxJava
 * Single, which emits one parsed response or one error, and paths are relative to the base URL the
 * Retrofit instance was built with. Authentication calls go under user-service. Trip, task, scan
 * and payout calls go mostly under trip-service, while payment-link, QR and some status calls go
 * under trip-handler. The FCM token is registered with messaging-service. Request objects are
 * serialised by the Retrofit converter, and methods typed ResponseBody hand back the raw body
 * unparsed.
 */
package com.valrimex.flash.api_services

import com.valrimex.flash.data.CommonRequest
import com.valrimex.flash.data.CompleteAdhocTaskRequest
import com.valrimex.flash.data.CompletePickupRequest
import com.valrimex.flash.data.CompleteTaskRequest
import com.valrimex.flash.data.CompleteTaskResponse
import com.valrimex.flash.data.Credentials
import com.valrimex.flash.data.FcmToken
import com.valrimex.flash.data.GPSConfig
import com.valrimex.flash.data.InitiatePayment
import com.valrimex.flash.data.OutForDelivery
import com.valrimex.flash.data.PartialAmount
import com.valrimex.flash.data.PartialDeliveryAmountRequest
import com.valrimex.flash.data.PaymentComplete
import com.valrimex.flash.data.PaymentLink
import com.valrimex.flash.data.PaymentStatus
import com.valrimex.flash.data.PayoutRequest
import com.valrimex.flash.data.PickupScanRequest
import com.valrimex.flash.data.UnfinisedTask
import com.valrimex.flash.data.UpiRequest
import com.valrimex.flash.data.UpiStatusRequest
import com.valrimex.flash.models.CallStatus
import com.valrimex.flash.models.EarningsList
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.MarkPresent
import com.valrimex.flash.models.PaymentResponse
import com.valrimex.flash.models.Profile
import com.valrimex.flash.models.SuccessPaymentLink
import com.valrimex.flash.models.TaskList
import com.valrimex.flash.models.Tasks
import com.valrimex.flash.models.UpiQrDetails
import com.valrimex.flash.models.UserProfile

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Single

interface FlashServices {

    /**
     * login, numberSignIn and otpLogin all send Credentials and return a Profile. numberSignIn
     * starts number-based sign-in, and otpLogin posts to that path's /verify sub-path.
     */
    @POST("user-service/auth/signIn")
    fun login(@Body appCredentials: Credentials): Single<Profile>

    @POST("user-service/auth/numberSignIn")
    fun numberSignIn(@Body data: Credentials): Single<Profile>

    @POST("user-service/auth/numberSignIn/verify")
    fun otpLogin(@Body data: Credentials): Single<Profile>

    /**
     * The result is a raw ResponseBody, so no sign-out model is parsed.
     */
    @POST("user-service/auth/signOut")
    fun logout(@Body email: Credentials): Single<ResponseBody>

    @POST("trip-service/shipments/item/details")
    fun scanMedicine(@Body requestBody: PickupScanRequest): Single<Item>

    @POST("trip-service/trips/task/completed")
    fun completeTask(@Body completedTask: CompleteTaskRequest): Single<CompleteTaskResponse>

    @POST("trip-service/trips/task/cancelled")
    fun orderCancelled(@Body assetId: CommonRequest): Single<CompleteTaskResponse>

    @POST("trip-service/trips/task/unfinished")
    fun taskUnfinished(@Body completedTask: UnfinisedTask): Single<CompleteTaskResponse>

    @POST("trip-service/trips/task/postpone")
    fun taskPostponed(@Body completedPickup: CompletePickupRequest): Single<CompleteTaskResponse>

    @POST("trip-service/trips/task/remove")
    fun removeTask(@Body taskList: CommonRequest): Single<ResponseBody>

    /**
     * This posts a CommonRequest to the bare trip-service/trips/task path and returns the body
     * unparsed.
     */
    @POST("trip-service/trips/task")
    fun partialDeliveryAmount(@Body taskList: CommonRequest): Single<ResponseBody>

    /**
     * These POST calls send no request body; the server identifies the agent without one.
     */
    @POST("trip-service/agents/available")
    fun markYourPresent(): Single<MarkPresent>

    @GET("trip-handler/trips/location-config")
    fun getGPSConfig(): Single<GPSConfig>

    @POST("messaging-service/sns/register/fcmtoken")
    fun updateFCMToken(@Body fcmToken: FcmToken): Single<ResponseBody>

    @POST("trip-service/payments/initiate")
    fun initiatePayment(@Body paymentId: InitiatePayment): Single<PaymentResponse>

    @POST("trip-service/trips/out_for_delivery")
    fun outForDelivery(@Body outForDelivery: OutForDelivery): Single<ResponseBody>

    @POST("trip-service/trips/task/payment_completed")
    fun markPaymentCompleted(@Body paymentComplete: PaymentComplete): Single<ResponseBody>

    @POST("trip-service/payments/get_current_status")
    fun getPaymentStatus(@Body paymentStatusRequest: InitiatePayment): Single<PartialAmount>

    @POST("trip-service/agents/profile")
    fun getUserDetails(): Single<UserProfile>

    @POST("trip-service/trips/summary/last")
    fun getSummary(): Single<Tasks>

    @POST("trip-service/trips/assigned")
    fun getAllTasks(): Single<Tasks>

    /**
     * Typed as Any, so the runtime type of the result depends on the converter, and callers must
     * inspect or cast it.
     */
    @POST("trip-service/payments/status")
    fun getTransactionPaymentStatus(@Body paymentStatus: PaymentStatus): Single<Any>

    @POST("trip-service/payments/partial_delivery/amount")
    fun getPartialAmount(@Body paymentStatusRequest: PartialDeliveryAmountRequest): Single<PartialAmount>

    /**
     * taskId goes in the query string of this POST, not in a body.
     */
    @POST("trip-handler/trips/undeliveredStatus")
    fun getActionOnCallStatus(@Query("taskId") taskId: Int): Single<CallStatus>

    /**
     * The assetId travels as an HTTP header, separate from the CommonRequest body.
     */
    @POST("trip-service/trips/task/arrived")
    fun markArrivedAtLocation(@Header("assetId") id: String, @Body taskItem: CommonRequest): Single<MarkPresent>

    /**
     * Retrofit substitutes taskId into {id} and URL-encodes it, so callers pass the plain value.
     */
    @POST("trip-service/trips/scan/shipment/{id}")
    fun scanShipment(@Path("id") taskId: String): Single<TaskList>

    @POST("trip-service/trips/scan/shipment/info")
    fun getShipmentInfoById(@Body shipmentInfoRequest: CommonRequest): Single<TaskList>

    @POST("trip-service/trips/task/return")
    fun completePickupTask(@Body completedPickupRequest: CompletePickupRequest): Single<CompleteTaskResponse>

    @POST("trip-handler/payments/sendPaymentLink")
    fun sendPaymentLink(@Body paymentLinkRequest: PaymentLink): Single<SuccessPaymentLink>

    @POST("trip-handler/trips/task/create_adhoc")
    fun completeAdhocTask(@Body completedCreateTask: CompleteAdhocTaskRequest): Single<ResponseBody>

    @POST("trip-service/payouts/breakup/details")
    fun getPayoutDetails(@Body payoutRequest: PayoutRequest): Single<EarningsList>

    @Multipart
    @POST("trip-service/trips/task/signature_delivery")
    fun uploadSignature(@Part image: MultipartBody.Part, @Part("taskId") taskId: RequestBody, @Part("shipmentId") shipmentId: RequestBody, @Part("tripId") tripId: RequestBody): Single<ResponseBody>

    @POST("trip-service/trips/{id}/end")
    fun endCurrentTrip(@Path("id") id: String): Single<ResponseBody>

    @Multipart
    @POST("trip-service/trips/task/acknowledgment_slip")
    fun uploadImage(@Part image: MultipartBody.Part, @Part("taskId") taskId: RequestBody, @Part("tripId") tripId: RequestBody, @Part("shipmentId") shipmentId: RequestBody): Single<ResponseBody>

    /**
     * Regenerate and get share a signature: the task ID goes in the path and UpiRequest goes in
     * the body, and both return UpiQrDetails.
     */
    @POST("trip-handler/payments/task/regenerate_qr/{taskId}")
    fun reGenerateUpiQrCode(@Path("taskId") taskId: String, @Body upiRequest: UpiRequest): Single<UpiQrDetails>

    @POST("trip-handler/payments/task/get_qr/{taskId}")
    fun generateUpiQrCode(@Path("taskId") taskId: String, @Body upiRequest: UpiRequest): Single<UpiQrDetails>

    /**
     * Only the task ID in the path is sent, and the reply is parsed as UpiStatusRequest.
     */
    @POST("trip-handler/payments/online_payment/task/check_qr_status/{taskId}")
    fun checkUpiStatus(@Path("taskId") taskId: String): Single<UpiStatusRequest>

}
