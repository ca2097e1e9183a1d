package com.valrimex.flash.ui.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.valrimex.flash.R
import com.valrimex.flash.constants.SIGNATURE_ALBUM
import com.valrimex.flash.ui.interfaces.FragmentToActivityCommunicator
import java.io.File
import java.io.FileOutputStream

// the customer signs on the pad; the signature is saved as a JPEG in the SignaturePad album
class SignatureFragment : DialogFragment() {

    private lateinit var pad: Pad

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_signature, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pad = Pad(requireContext())
        view.findViewById<FrameLayout>(R.id.signature_pad).addView(pad)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btn_payment).setOnClickListener {
            val bitmap = pad.bitmap()
            val dir = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), SIGNATURE_ALBUM).apply { mkdirs() }
            val file = File(dir, "signature_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            (activity as FragmentToActivityCommunicator).onSignatureCaptured(file, bitmap)
            dismiss()
        }
    }

    private class Pad(context: Context) : View(context) {
        private val path = Path()
        private val paint = Paint().apply { color = Color.BLACK; style = Paint.Style.STROKE; strokeWidth = 5f; isAntiAlias = true }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) path.moveTo(event.x, event.y) else path.lineTo(event.x, event.y)
            invalidate()
            return true
        }

        override fun onDraw(canvas: Canvas) = canvas.drawPath(path, paint)

        fun bitmap(): Bitmap = Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply { drawColor(Color.WHITE); drawPath(path, paint) }
        }
    }
}
