/*
 * Wraps one FlashServices instance and gives one method per remote call, each forwarding its
 * arguments and returning the service's rx Single unchanged. Presenters built by ActivityModule
 * and FragmentModule take this interactor as their only constructor argument. No method here
 * subscribes, picks a scheduler or maps errors, so the caller decides when each Single runs and
 * how failures are handled. Only two methods add anything of their own: one prepends an asset id
 * from PreferenceHelper, and another builds a CommonRequest from two ids.
 */
package com.valrimex.flash.di.interactor

import com.valrimex.flash.api_services.FlashServices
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
import com.valrimex.flash.util.PreferenceHelper
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import rx.Single

/**
 * Holds no state besides the injected service, so the same instance can be handed to every
 * presenter without calls affecting each other.
 */
class FlashApiInteractor(private val flashServices: FlashServices) {

    /**
     * Returns the raw ResponseBody, since no typed result is parsed for logout.
     */
    fun logout(credentials: Credentials): Single<ResponseBody> {
        return flashServices.logout(credentials)
    }

    /**
     * Maps to flashServices.numberSignIn, not to otpLogin; both take the same Credentials type and
     * both yield a Profile.
     */
    fun getOtpLogin(credentials: Credentials): Single<Profile> {
        return flashServices.numberSignIn(credentials)
    }

    fun otpLogin(credentials: Credentials): Single<Profile> {
        return flashServices.otpLogin(credentials)
    }

    fun getUserDetails(): Single<UserProfile> {
        return flashServices.getUserDetails()
    }

    /**
     * The service method is named markYourPresent; its MarkPresent result type is also what
     * arrivedAtLocation returns.
     */
    fun markYourPresence(): Single<MarkPresent> {
        return flashServices.markYourPresent()
    }

    fun scanMedicine(shipment: PickupScanRequest): Single<Item> {
        return flashServices.scanMedicine(shipment)
    }

    fun getAllTasks(): Single<Tasks> {
        return flashServices.getAllTasks()
    }

    /**
     * tripId goes to the service as a plain String, not wrapped in a request object.
     */
    fun endCurrentTrip(tripId: String): Single<ResponseBody> {
        return flashServices.endCurrentTrip(tripId)
    }

    fun completeTask(completeTask: CompleteTaskRequest): Single<CompleteTaskResponse> {
        return flashServices.completeTask(completeTask)
    }

    fun completePickupTask(completeTask: CompletePickupRequest): Single<CompleteTaskResponse> {
        return flashServices.completePickupTask(completeTask)
    }

    fun getPartialAmount(partialDeliveryAmountRequest: PartialDeliveryAmountRequest): Single<PartialAmount> {
        return flashServices.getPartialAmount(partialDeliveryAmountRequest)
    }

    /**
     * Takes the same InitiatePayment body as initiatePayment, but the service answers with a
     * PartialAmount instead of a PaymentResponse.
     */
    fun getPaymentStatus(initiatePayment: InitiatePayment): Single<PartialAmount> {
        return flashServices.getPaymentStatus(initiatePayment)
    }

    /**
     * PreferenceHelper.Asset_Id is read each time this runs, so whatever value it holds at that
     * moment is sent ahead of the caller's CommonRequest.
     */
    fun arrivedAtLocation(commonRequest: CommonRequest): Single<MarkPresent> {
        return flashServices.markArrivedAtLocation(PreferenceHelper.Asset_Id, commonRequest)
    }

    /**
     * The caller must already have wrapped all four values as multipart parts; they are passed on
     * in the order file, taskId, shipmentId, tripId.
     */
    fun uploadSignature(file: MultipartBody.Part,
                        taskId: RequestBody,
                        shipmentId: RequestBody,
                        tripId: RequestBody): Single<ResponseBody> {
        return flashServices.uploadSignature(file, taskId,shipmentId,tripId)
    }

    fun outForDelivery(outForDelivery: OutForDelivery): Single<ResponseBody> {
        return flashServices.outForDelivery(outForDelivery)
    }

    fun orderCancelled(commonRequest: CommonRequest): Single<CompleteTaskResponse> {
        return flashServices.orderCancelled(commonRequest)
    }

    fun taskUnfinished(unfinisedTask: UnfinisedTask): Single<CompleteTaskResponse> {
        return flashServices.taskUnfinished(unfinisedTask)
    }

    /**
     * The parameter is named commonRequest but is typed CompletePickupRequest, so postponing
     * reuses the pickup-completion body.
     */
    fun taskPostponed(commonRequest: CompletePickupRequest): Single<CompleteTaskResponse> {
        return flashServices.taskPostponed(commonRequest)
    }


    fun updateFCMToken(fcmToken: FcmToken): Single<ResponseBody> {
        return flashServices.updateFCMToken(fcmToken)
    }

    fun initiatePayment(initiatePayment: InitiatePayment): Single<PaymentResponse> {
        return flashServices.initiatePayment(initiatePayment)
    }

    /**
     * Only the first two fields are filled; for example ("S1", "T9") becomes CommonRequest("S1",
     * "T9", null, null, null), so the other three are always sent as null.
     */
    fun getShipmentInfo(shipmentId: String, tripId: String): Single<TaskList> {
        return flashServices.getShipmentInfoById(CommonRequest(shipmentId, tripId, null, null, null))
    }

    /**
     * Returns the same Tasks type as getAllTasks, but through the separate summary call.
     */
    fun getSummary(): Single<Tasks> {
        return flashServices.getSummary()
    }

    fun getGPSConfig(): Single<GPSConfig> {
        return flashServices.getGPSConfig()
    }

    /**
     * Takes the same four multipart parts as uploadSignature and forwards them to
     * flashServices.uploadImage.
     */
    fun uploadImage(file: MultipartBody.Part,
                        taskId: RequestBody,
                        shipmentId: RequestBody,
                        tripId: RequestBody): Single<ResponseBody> {
        return flashServices.uploadImage(file, taskId,tripId,shipmentId)
    }

    fun sendPaymentLink(paymentLink: PaymentLink): Single<SuccessPaymentLink> {
        return flashServices.sendPaymentLink(paymentLink)
    }

    fun getPayoutDetails(selectedMonth: PayoutRequest): Single<EarningsList> {
        return flashServices.getPayoutDetails(selectedMonth)
    }

    /**
     * callAnswered is sent as a bare Int, and the returned CallStatus comes entirely from the
     * service.
     */
    fun getActionOnCallStatus(callAnswered: Int): Single<CallStatus> {
        return flashServices.getActionOnCallStatus(callAnswered)
    }

    fun generateUpiQrCode(taskId: String, upiRequest: UpiRequest): Single<UpiQrDetails> {
        return flashServices.generateUpiQrCode(taskId, upiRequest)
    }

    /**
     * Same arguments and result type as generateUpiQrCode; only the service method differs.
     */
    fun reGenerateUpiQrCode(taskId: String, upiRequest: UpiRequest): Single<UpiQrDetails> {
        return flashServices.reGenerateUpiQrCode(taskId, upiRequest)
    }

    /**
     * Takes only pgOrderId, and the result is typed UpiStatusRequest even though it is what the
     * call returns.
     */
    fun checkUpiStatus(pgOrderId: String): Single<UpiStatusRequest> {
        return flashServices.checkUpiStatus(pgOrderId)
    }

    fun completeAdhocTask(completeRequest: CompleteAdhocTaskRequest): Single<ResponseBody> {
        return flashServices.completeAdhocTask(completeRequest)
    }

    fun markPaymentCompleted(paymentComplete: PaymentComplete): Single<ResponseBody> {
        return flashServices.markPaymentCompleted(paymentComplete)
    }


}
