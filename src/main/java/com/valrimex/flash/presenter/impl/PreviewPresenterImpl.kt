/*
 * Takes a captured image, shrinks it, and uploads it with the current task's ids, reporting
 * progress, success or failure to the attached view. onAttachView must come first, because it
 * creates the subscription container that uploads are added to. setIntent must run before
 * uploadFile, since the task and shipment ids read there are forced non-null. A typical flow is
 * createImageFile for a temp path, then compressImage into a file, then uploadFile. onDetachView
 * unsubscribes, so an upload still running at that point is cancelled and its result is dropped.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment

import com.valrimex.flash.constants.SIGNATURE_MEDIA_TYPE
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.presenter.PreviewPresenter
import com.valrimex.flash.presenter.presenter_view.PreviewView
import com.valrimex.flash.util.PreferenceHelper

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class PreviewPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : PreviewPresenter {


    /**
     * Null while detached; every view callback goes through a safe call, so nothing is shown when
     * this is null.
     */
    private var previewView: PreviewView? = null
    /**
     * Holds in-flight upload subscriptions so they can be cancelled together on detach.
     */
    private var compositeSubscription: CompositeSubscription? = null
    private var taskId: String? = null
    private var shipmentId: String? = null
    private var context: Context? = null


    override fun onAttachView(context: Context, view: PreviewView) {
        this.context = context
        previewView = view
        // A fresh container is needed on each attach, because an unsubscribed
        // CompositeSubscription rejects later additions.
        compositeSubscription = CompositeSubscription()

    }

    override fun onDetachView() {
        previewView?.apply {

            previewView = null
        }
        // Cancels any running upload, so its success or error callback never reaches a view.
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    override fun setIntent(intent: Intent) {
        // Either extra may be missing and left null, and uploadFile would then fail on the
        // non-null assertion.
        taskId = intent.getStringExtra("taskId")
        shipmentId = intent.getStringExtra("shipmentId")
    }


    @Throws(IOException::class)
    override fun createImageFile(context: Context, albumName: String): File {

        // A second-resolution stamp alone could repeat, so createTempFile below adds its own
        // unique suffix.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

        val storageDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName)
        // mkdirs also returns false when the directory already exists, which is the usual case
        // after the first photo.
        if (!storageDir.mkdirs()) {
            storageDir.mkdir()
        }

        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    fun uploadAcknowlegdment(file: MultipartBody.Part, taskId: RequestBody,
                             shipmentId: RequestBody, tripId: RequestBody) {
        previewView?.onShowProgress()
        // With the safe call, the upload is not even built or subscribed when no container exists,
        // i.e. before attach or after detach.
        compositeSubscription?.add(flashApiInteractor.uploadImage(file, taskId, shipmentId, tripId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> previewView?.onUploadSuccess() },
                        { error -> previewView?.onFailure(error) }))
    }

    fun createMultipartFormData(signatureFile: File): MultipartBody.Part {
        val file = File(signatureFile.toString())
        // The part is named "fileList" and carries the file's own name as its filename.
        val body = file.asRequestBody(SIGNATURE_MEDIA_TYPE.toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("fileList", file.getName(), body)

    }

    override fun uploadFile(file: File?) {
        val filePart = createMultipartFormData(file!!)
        val taskId = RequestBody.create(MultipartBody.FORM, this.taskId!!)
        val shipmentId = RequestBody.create(MultipartBody.FORM, this.shipmentId!!)
        // The trip id comes from stored preferences rather than the intent.
        val tripId = RequestBody.create(MultipartBody.FORM, PreferenceHelper.tripId.toString())
        uploadAcknowlegdment(filePart, taskId, shipmentId, tripId)

    }

    @Throws(IOException::class)
    override fun compressImage(path: String, output: File) {
        // The image is decoded at reduced resolution before re-encoding, so it still covers at
        // least 300x300 whenever the source allows.
        val bitmap = decodeImageFromFiles(path, 300, 300)
        val bos = ByteArrayOutputStream()
        // Encodes at JPEG quality 90 into memory, and the bytes are then written over any existing
        // content of output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos)
        val fos = FileOutputStream(output)
        fos.write(bos.toByteArray())
        fos.flush()
        fos.close()
        bos.close()

    }

    override fun deleteTempFiles(context: Context, albumName: String) {
        val storageDir = File(context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), albumName)
        if (storageDir.exists()) {
            // Only direct children are removed, and the final delete succeeds only if the
            // directory ends up empty.
            for (child in storageDir.list()) {
                File(storageDir.path, child).delete()
            }
        }
        storageDir.delete()
    }


    /* Decode files to reduce memory of image */
    fun decodeImageFromFiles(path: String, width: Int, height: Int): Bitmap {

        /* set factor to reduce the memory of image */
        var inSampleSize = 1
        val options = BitmapFactory.Options()
        // This pass only reads the image's dimensions into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)

        // The factor doubles while halving once more still meets both targets. For example,
        // 4000x3000 with 300x300 gives 1, then 2, 4 and 8: at 8 the size is 500x375, and halving
        // again would give 250, which is below 300.
        while (options.outWidth / inSampleSize / 2 >= width &&
                options.outHeight / inSampleSize / 2 >= height) {
            inSampleSize *= 2
        }
        // New options leave inJustDecodeBounds false, so this call returns real pixels subsampled
        // by the chosen power of two.
        val options2 = BitmapFactory.Options()
        options2.inSampleSize = inSampleSize
        return BitmapFactory.decodeFile(path, options2)
    }
}
