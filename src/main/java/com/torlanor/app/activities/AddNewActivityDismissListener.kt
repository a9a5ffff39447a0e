/*
 * Click handler that closes the dialog it was given, no matter which view was tapped.
 */
package com.torlanor.app.activities

import android.app.Dialog
import android.view.View

internal class AddNewActivityDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
