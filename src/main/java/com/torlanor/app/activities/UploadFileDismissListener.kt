/*
 * Click handler that dismisses its AlertDialog; the clicked view is ignored.
 */
package com.torlanor.app.activities

import android.app.AlertDialog
import android.view.View

internal class UploadFileDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
