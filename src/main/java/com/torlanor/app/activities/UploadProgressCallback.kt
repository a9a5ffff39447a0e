/*
 * On each progress report, checks the activity's cancel flag; if it is set, clears it and cancels
 * the current multipart request.
 */
package com.torlanor.app.activities

import com.torlanor.app.util.MultipartUtility

class UploadProgressCallback internal constructor(private val server: BaseActivity.UploadFileToServer) : MultipartUtility.Callback {

    override fun updateProgress(progress: Int) {
        if (server.activity.cancelFileUpload) {
            // Resetting the flag first means one cancel request stops only one upload.
            server.activity.cancelFileUpload = false
            server.mu!!.cancelCurrentRequest()
        }
    }

}
