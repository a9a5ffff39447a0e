/*
 * Takes the media scanner's result for a file. On the UI thread it hands the scanned path to the
 * BaseActivity and then opens that activity's audio preview dialog, with the path set first.
 */
package com.torlanor.app.activities

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

import java.io.File

class RecordingScanClient(private val activity: BaseActivity) :
    MediaScannerConnection.MediaScannerConnectionClient {
    override fun onMediaScannerConnected() {
    }

    override fun onScanCompleted(path: String, uri: Uri?) {
        val name = File(uri.toString()).name
        Log.e("path", path)
        Log.e("uri", uri.toString())

        activity.runOnUiThread {
            activity.setSelectedCommonPath(path)
            activity.dialogPreviewAudio(false)
        }
    }
}
