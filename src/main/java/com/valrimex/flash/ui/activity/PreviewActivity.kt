package com.valrimex.flash.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.album_name
import com.valrimex.flash.constants.temp_files
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.presenter.PreviewPresenter
import com.valrimex.flash.presenter.presenter_view.PreviewView
import java.io.File

// takes (or picks) a photo of the acknowledgement slip, shows it and uploads it
class PreviewActivity : BaseActivity(), PreviewView {

    lateinit var mPresenter: PreviewPresenter
    private var photo: File? = null
    private var compressed: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        DaggerActivityComponent.builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
        mPresenter.onAttachView(this, this)
        mPresenter.setIntent(intent)
        findViewById<android.view.View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.btn_retake).setOnClickListener { takePhoto() }
        findViewById<android.view.View>(R.id.btn_gallery).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK)
        }
        findViewById<android.view.View>(R.id.btn_upload).setOnClickListener { compressed?.let { mPresenter.uploadFile(it) } }
        if (savedInstanceState == null) {
            takePhoto()
        } else {
            photo = savedInstanceState.getString(KEY_PHOTO)?.let { File(it) }
            compressed = savedInstanceState.getString(KEY_COMPRESSED)?.let { File(it) }
            compressed?.let { findViewById<ImageView>(R.id.iv_preview).setImageBitmap(BitmapFactory.decodeFile(it.path)) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PHOTO, photo?.path)
        outState.putString(KEY_COMPRESSED, compressed?.path)
    }

    private fun takePhoto() {
        photo = mPresenter.createImageFile(this, temp_files)
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", photo!!)
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == PICK) {
            photo = mPresenter.createImageFile(this, temp_files)
            contentResolver.openInputStream(data!!.data!!)!!.use { input -> photo!!.outputStream().use { input.copyTo(it) } }
        } else if (requestCode != CAPTURE) return
        compressed = mPresenter.createImageFile(this, album_name)
        mPresenter.compressImage(photo!!.path, compressed!!)
        mPresenter.deleteTempFiles(this, temp_files)
        findViewById<ImageView>(R.id.iv_preview).setImageBitmap(BitmapFactory.decodeFile(compressed!!.path))
    }

    override fun onShowProgress() {
        showProgress()
    }

    override fun onUploadSuccess() {
        hideProgress()
        setResult(Activity.RESULT_OK, Intent().putExtra("filePath", compressed!!.path))
        finish()
    }

    override fun onFailure(t: Throwable) {
        hideProgress()
        processError(t)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDetachView()
    }

    companion object {
        private const val CAPTURE = 11
        private const val PICK = 12
        private const val KEY_PHOTO = "photo"
        private const val KEY_COMPRESSED = "compressed"
    }
}
