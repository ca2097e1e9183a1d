// Stand-in for Anko's dialogs (served by no registry): the indeterminate progress dialog, shown at once as Anko's is.
@file:JvmName("DialogsKt")

package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context

fun Context.indeterminateProgressDialog(message: CharSequence? = null): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        setMessage(message)
        show()
    }
