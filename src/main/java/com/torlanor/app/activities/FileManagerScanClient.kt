/*
 * Receives media scan results, looks up the scanned file's MIME type and hands the work to the UI
 * thread, because the runnable updates views.
 */
package com.torlanor.app.activities

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

class FileManagerScanClient internal constructor(internal val activity: BaseActivity) : MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Nothing happens on connect; work starts only when a scan completes.
     */
    override fun onMediaScannerConnected() {

    }

    override fun onScanCompleted(path: String, uri: Uri?) {
        Log.e("uri", uri.toString())
        val types = arrayOfNulls<String>(1)
        // A null uri leaves the type null, which the runnable handles as "others".
        types[0] = uri?.let { activity.contentResolver.getType(it) }
        activity.runOnUiThread(FileManagerScanRunnable(this, types, uri, path))
    }

}
