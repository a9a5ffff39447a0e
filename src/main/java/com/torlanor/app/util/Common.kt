package com.torlanor.app.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.media.MediaScannerConnection
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

/**
 * Progress dialog, error toast and keyboard helpers (companion), and the media scan of a saved
 * chart image (instance).
 */
class Common {

    /**
     * Lets the gallery and other apps see the image saved at path.
     */
    fun scanImageFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    companion object {

        /**
         * A spinner that cannot be cancelled; the caller shows and dismisses it.
         */
        fun getProgress(activity: Activity?): ProgressDialog {
            val progress = ProgressDialog(activity)
            progress.setCancelable(false)
            return progress
        }

        fun showError(activity: Activity, message: String) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }

        fun hideKeyboard(view: View) {
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
