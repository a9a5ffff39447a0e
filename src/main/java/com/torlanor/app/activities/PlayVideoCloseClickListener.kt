/*
 * Click handler that closes the given AlertDialog whenever its view is tapped.
 */
package com.torlanor.app.activities

import android.app.AlertDialog
import android.view.View

internal class PlayVideoCloseClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
