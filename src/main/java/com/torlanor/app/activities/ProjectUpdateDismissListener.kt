/*
 * Click handler that dismisses the given AlertDialog and does nothing else.
 */
package com.torlanor.app.activities

import android.app.AlertDialog
import android.view.View

internal class ProjectUpdateDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
